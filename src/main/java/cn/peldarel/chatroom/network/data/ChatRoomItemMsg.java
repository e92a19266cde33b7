/*
 * A serializable carrier for one chat-room message's text content.
 */
package cn.peldarel.chatroom.network.data;

import java.io.Serializable;

public class ChatRoomItemMsg implements Serializable {
    public String content;
}
