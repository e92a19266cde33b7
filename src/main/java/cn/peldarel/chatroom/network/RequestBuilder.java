package cn.peldarel.chatroom.network;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;

/** Builds the chat-room requests. */
public class RequestBuilder {

    /** Cancels the call this user placed to the target (1041003). */
    public static BBBaseHttpMessage<?> buildCancelCallMessage(String uid, long targetId) {
        BBBaseHttpMessage<?> msg = new BBBaseHttpMessage<>(1041003);
        msg.addParam("uId", uid);
        msg.addParam("targetId", targetId);
        return msg;
    }
}
