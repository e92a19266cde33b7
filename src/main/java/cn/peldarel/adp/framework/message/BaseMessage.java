package cn.peldarel.adp.framework.message;

/**
 * A request identified by its command number. The tag names the sender (an activity's or model's
 * unique id), the extra carries the sender's own data through to the response.
 */
public abstract class BaseMessage<T> {
    private final int cmd;
    private int tag;
    private Object extra;

    public BaseMessage(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
