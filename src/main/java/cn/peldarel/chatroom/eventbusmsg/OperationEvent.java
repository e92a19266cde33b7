package cn.peldarel.chatroom.eventbusmsg;

/** An operation chosen on the chat-room panel, posted on EventBus. */
public class OperationEvent {
    public final int type;

    public OperationEvent(int type) {
        this.type = type;
    }
}
