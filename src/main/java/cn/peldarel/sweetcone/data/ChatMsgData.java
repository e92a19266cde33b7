package cn.peldarel.sweetcone.data;

import java.io.Serializable;

/**
 * One chat message. mType 1 text, 2 picture, 100 time row; status 0 sent, 1 failed, 2 sending;
 * time in seconds.
 */
public class ChatMsgData implements Serializable {
    public long mId;
    public long localMId;
    public int mType;
    public String content;
    public String localpath;
    public int status;
    public int isSelf;
    public int isRead;
    public String yUId;
    public int width;
    public int height;
    public long time;
}
