package cn.peldarel.adk.core.socket.data;

import java.io.Serializable;

/** A jump target: its type and its JSON info. */
public class PushData implements Serializable {
    public String type;
    public String info;
}
