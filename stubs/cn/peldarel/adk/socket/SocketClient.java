package cn.peldarel.adk.socket;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;

/**
 * Stand-in for the long connection to the pipe server, which is not here: nothing is ever
 * connected, so send reports not sent (-1) and the caller falls back to HTTP.
 */
public class SocketClient {
    private static SocketClient instance;

    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public long send(BBBaseHttpMessage<?> message) {
        return -1;
    }
}
