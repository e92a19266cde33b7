/*
 * Decodes the status answer by mapping its "user" field, read as a string, into a User with
 * JsonUtils.
 */
package cn.peldarel.sweetcone.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.data.User;

import org.json.JSONObject;

/** The user's status (1001007). */
public class SyncStatusResponseMessage extends JsonHttpResponsedMessage {
    private User user;

    public SyncStatusResponseMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        user = JsonUtils.fromJson(json.optString("user"), User.class);
    }

    public User getUser() {
        // Null until decodeLogicInBackGround has run.
        return user;
    }
}
