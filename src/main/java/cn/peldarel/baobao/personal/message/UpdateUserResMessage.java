/*
 * Response message that, in the background decode step, parses the reply's "user" JSON field as a
 * User and exposes it through getData.
 */
package cn.peldarel.baobao.personal.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.data.User;

import org.json.JSONObject;

public class UpdateUserResMessage extends JsonHttpResponsedMessage {

    private UserProfileData mData;

    public UpdateUserResMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject data)
            throws Exception {
        // optString returns an empty string, not null, when "user" is absent; getData stays null
        // until this decode has run.
        mData = JsonUtils.fromJson(data.optString("user"),
                User.class);
    }

    public UserProfileData getData() {
        return mData;
    }

}
