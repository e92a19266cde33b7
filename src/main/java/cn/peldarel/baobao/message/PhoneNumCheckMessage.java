package cn.peldarel.baobao.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;

import org.json.JSONObject;

/** The phone check answer (1003005): 9 illegal, 3 bound to this user, otherwise free to bind. */
public class PhoneNumCheckMessage extends JsonHttpResponsedMessage {
    private int status;

    public PhoneNumCheckMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        status = json.optInt("status");
    }

    public int getStatus() {
        return status;
    }
}
