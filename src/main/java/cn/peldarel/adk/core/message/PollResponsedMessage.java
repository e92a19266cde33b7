package cn.peldarel.adk.core.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.chat.data.IMChatData;

import org.json.JSONObject;

/** The poll's answer (1007001): the new chat messages for this user, one IMChatData per sender. */
public class PollResponsedMessage extends JsonHttpResponsedMessage {
    private IMChatData[] chatList;

    public PollResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        chatList = JsonUtils.fromJson(json.optString("chatList"), IMChatData[].class);
    }

    public IMChatData[] getData() {
        return chatList;
    }
}
