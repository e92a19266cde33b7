package cn.peldarel.chatroom.network;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;

/**
 * Registers the cancel-call task and its header rule once, when the class is first loaded.
 */
public class ChatRoomStatic {

    static {
        HttpMessageTask cancelTask = new HttpMessageTask(1041003, HostConfig.mediaConeHost + "call/cancel");
        cancelTask.setResponsedClass(JsonHttpResponsedMessage.class);
        MessageManager.getInstance().registerTask(cancelTask);
        MessageManager.getInstance().addMessageRule(new HttpHeaderDecorator(1041003));
    }
}
