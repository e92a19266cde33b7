/*
 * Decodes the profile response by parsing its user field with Gson into a User, which getUserData
 * returns as UserProfileData.
 */
package cn.peldarel.baobao.personal.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.data.User;

import org.json.JSONObject;

/** The own user's profile (1003010). */
public class SyncUserInfoMessage extends JsonHttpResponsedMessage {
    private User user;

    public SyncUserInfoMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        // Text that does not parse leaves user null, so callers of getUserData must check for
        // null.
        user = JsonUtils.fromJson(json.optString("user"), User.class);
    }

    public UserProfileData getUserData() {
        return user;
    }
}
