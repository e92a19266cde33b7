package cn.peldarel.adp.framework.listener;

import cn.peldarel.adp.framework.message.ResponsedMessage;

/**
 * Receives, on the main thread, the responses for the command it is registered under.
 */
public abstract class MessageListener {
    private final int cmd;

    public MessageListener(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public abstract void onMessage(ResponsedMessage message);
}
