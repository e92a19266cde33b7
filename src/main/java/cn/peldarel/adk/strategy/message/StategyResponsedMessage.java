/*
 * Response type for the strategy sync command: decodeLogicInBackGround turns the reply's JSON
 * object into a StategyData through JsonUtils, and getData returns it; mData stays null when no
 * JSON object arrives.
 */
package cn.peldarel.adk.strategy.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.data.StategyData;
import cn.peldarel.adp.lib.util.JsonUtils;

import org.json.JSONObject;

public class StategyResponsedMessage extends JsonHttpResponsedMessage {

    private StategyData mData;

    public StategyResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int resultNo, JSONObject jsonObj) throws Exception {
        if (jsonObj != null) {
            mData = JsonUtils.fromJson(jsonObj.toString(), StategyData.class);
        }
    }

    public StategyData getData() {
        return mData;
    }
}
