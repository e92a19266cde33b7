package cn.peldarel.chatroom.eventbusmsg;

/** A change of a waiting call (2: cancelled), posted on EventBus. */
public class CallWaitEvent {
    public final int type;
    public final Object data;

    public CallWaitEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
