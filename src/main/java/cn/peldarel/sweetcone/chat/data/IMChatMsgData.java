/*
 * Serializable page of chat messages, held as a linked list, with two string paging fields, an int
 * has-more flag and a message count.
 */
package cn.peldarel.sweetcone.chat.data;

import cn.peldarel.sweetcone.data.ChatMsgData;

import java.io.Serializable;
import java.util.LinkedList;

public class IMChatMsgData implements Serializable {

    public LinkedList<ChatMsgData> msg;
    public String pageKey;
    public String pageValue;
    public int hasMore;
    public int msgNum;

}
