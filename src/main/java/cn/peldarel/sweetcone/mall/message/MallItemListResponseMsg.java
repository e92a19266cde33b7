/*
 * Decodes the mall answer by reading its "mall" field as a string and mapping it with JsonUtils
 * into MallData.
 */
package cn.peldarel.sweetcone.mall.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.data.MallData;

import org.json.JSONObject;

/** The mall (1044001). */
public class MallItemListResponseMsg extends JsonHttpResponsedMessage {
    private MallData data;

    public MallItemListResponseMsg(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        data = JsonUtils.fromJson(json.optString("mall"), MallData.class);
    }

    public MallData getData() {
        // Null until decodeLogicInBackGround has run.
        return data;
    }
}
