package cn.peldarel.adk.post.message;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.sweetcone.data.ChatMsgData;

/** A picture upload, carrying the chat entry it belongs to and the picture's size. */
public class UploadPicReqMessage extends BBBaseHttpMessage<Object> {
    public ChatMsgData msgData;
    public int width;
    public int height;

    public UploadPicReqMessage(int cmd) {
        super(cmd);
    }
}
