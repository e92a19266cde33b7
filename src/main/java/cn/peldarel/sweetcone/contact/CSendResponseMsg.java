/*
 * Decodes the reply to a chat-send request. decodeLogicInBackGround parses the JSON "chat" field
 * into a ChatData, and getData then returns it.
 */
package cn.peldarel.sweetcone.contact;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.data.ChatData;

import org.json.JSONObject;

public class CSendResponseMsg extends JsonHttpResponsedMessage {
    private ChatData chatData;

    public CSendResponseMsg(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject obj) throws Exception {
        // The "chat" value arrives as a string holding JSON, so it is parsed a second time into
        // ChatData. chatData stays null until this has run.
        chatData = JsonUtils.fromJson(obj.optString("chat"), ChatData.class);
    }

    public ChatData getData() {
        return chatData;
    }
}
