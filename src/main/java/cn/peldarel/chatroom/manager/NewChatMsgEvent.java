package cn.peldarel.chatroom.manager;

/** Posted on EventBus when the chat messages changed. */
public class NewChatMsgEvent {
}
