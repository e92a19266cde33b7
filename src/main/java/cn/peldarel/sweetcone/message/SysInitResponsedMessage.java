/*
 * Maps the whole response JSON, not one nested field, into SysInitData with JsonUtils.
 */
package cn.peldarel.sweetcone.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.sync.data.SysInitData;

import org.json.JSONObject;

/** The sys-init answer (1001000). */
public class SysInitResponsedMessage extends JsonHttpResponsedMessage {
    private SysInitData data;

    public SysInitResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        // The object is turned back into text first because JsonUtils.fromJson takes a string
        // here.
        data = JsonUtils.fromJson(json.toString(), SysInitData.class);
    }

    public SysInitData getData() {
        // Null until decodeLogicInBackGround has run.
        return data;
    }
}
