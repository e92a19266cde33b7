/*
 * Reads three plain fields from the login answer's JSON; bolSurvey is public while the other two
 * go through getters.
 */
package cn.peldarel.sweetcone.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;

import org.json.JSONObject;

/** The login answer (1001001): the user's id, whether they must register, whether to survey. */
public class LoginResponsedMessage extends JsonHttpResponsedMessage {
    private String uId;
    private int needReg;
    public int bolSurvey;

    public LoginResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        uId = json.optString("uId");
        // optInt and optString fall back to defaults, 0 for ints, instead of throwing when a key
        // is missing.
        needReg = json.optInt("needReg");
        bolSurvey = json.optInt("bolSurvey");
    }

    public String getUId() {
        return uId;
    }

    public int getNeedReg() {
        return needReg;
    }
}
