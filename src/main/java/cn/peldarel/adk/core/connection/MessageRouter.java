/*
 * Routes outgoing messages. A BBBaseHttpMessage takes two TaskRunner stages: it is prepared by
 * MessageManager's controller in execute, then passed to dispatch in onResult. Any other message
 * goes straight to MessageManager. dispatch drops commands not in noLoginCmds while logged out,
 * reads ConnectionController's state, and builds the socket payload when the socket is chosen. It
 * then sends over SocketClient and falls back to HTTP when that send returns 0 or less.
 */
package cn.peldarel.adk.core.connection;

import android.util.SparseIntArray;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.task.TaskRunner;
import cn.peldarel.adk.socket.SocketClient;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.message.BaseMessage;
import cn.peldarel.adp.lib.util.LogUtils;

import com.umeng.analytics.MobclickAgent;

public class MessageRouter {

    public static MessageRouter instance;
    private RouteCallback routeCallback = null;

    // 未登录时也允许发送的命令
    public SparseIntArray noLoginCmds = new SparseIntArray();

    private MessageRouter() {
        noLoginCmds.put(1001001, 1);
        noLoginCmds.put(1001004, 1);
        noLoginCmds.put(1001002, 1);
        noLoginCmds.put(1035010, 1);
        noLoginCmds.put(1035002, 1);
        noLoginCmds.put(1035003, 1);
        noLoginCmds.put(1035001, 1);
        noLoginCmds.put(1035004, 1);
        noLoginCmds.put(1035005, 1);
        noLoginCmds.put(1003012, 1);
        noLoginCmds.put(1013001, 1);
    }

    public static MessageRouter getInstance() {
        if (instance == null) {
            instance = new MessageRouter();
        }
        return instance;
    }

    /**
     * Returns true for HTTP messages as soon as they are handed to TaskRunner; a later refusal in
     * dispatch, for example while logged out, never reaches the caller.
     */
    public boolean send(final BaseMessage<?> message) {
        if (message instanceof BBBaseHttpMessage) {
            final BBBaseHttpMessage httpMessage = (BBBaseHttpMessage) message;
            TaskRunner.run(new TaskRunner.Task() {
                @Override
                public Object execute() {
                    MessageManager.getInstance().getController().prepareMessage(httpMessage);
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    MessageRouter.this.dispatch(httpMessage);
                }
            });
            return true;
        }
        return MessageManager.getInstance().sendMessage(message);

    }

    public boolean dispatch(final BBBaseHttpMessage<?> message) {
        // A hasLogin value of 0 means logged out; only listed commands such as 1001001 get past
        // this point, and every other command returns false and is not sent.
        if (UserManager.getInstance().getHasLogin() == 0) {
            int cmd = message.getCmd();
            if (noLoginCmds.get(cmd, 0) == 0) {
                return false;
            }
        }

        // 1: 走长连接；0、2: 走 HTTP
        final int state = ConnectionController.getInstance().isConnectable();

        TaskRunner.run(new TaskRunner.Task() {
            @Override
            public Object execute() {
                // The socket payload is built only for the socket route; if building it fails, the
                // exception is only printed and the socket send is still attempted.
                if (state == 1) {
                    try {
                        message.genCDPJson();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onResult(Object result) {
                switch (state) {
                    case 1:
                        // A positive return counts as sent; zero or a negative value falls through
                        // to the HTTP case below.
                        long ret = SocketClient.getInstance().send(message);
                        LogUtils.log("####### sendNetMessage system result=" + ret);
                        if (ret > 0) {
                            MobclickAgent.onEvent(AppConfig.getContext(), "socket_requst");
                            break;
                        }
                        // 长连接发送失败时退回 HTTP
                        MobclickAgent.onEvent(AppConfig.getContext(), "socket_requst_error");
                    case 0:
                    case 2:
                        MessageManager.getInstance().sendMessage(message);
                        MobclickAgent.onEvent(AppConfig.getContext(), "http_requst");
                        break;
                }
            }
        });

        // true means the send was scheduled, not that it succeeded.
        return true;
    }


    public interface RouteCallback {
    }
}
