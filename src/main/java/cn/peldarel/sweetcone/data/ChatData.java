/*
 * A serializable wrapper holding a batch of chat messages in chatMsg.
 */
package cn.peldarel.sweetcone.data;

import java.io.Serializable;
import java.util.List;

public class ChatData implements Serializable {
    public List<ChatMsgData> chatMsg;
}
