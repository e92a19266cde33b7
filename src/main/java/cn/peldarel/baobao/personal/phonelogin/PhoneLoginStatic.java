/*
 * When the class is initialized, registers an HTTP task that maps command 1001004 to the sys/vcode
 * path on HostConfig.mediaConeHost. Replies are decoded as JsonHttpResponsedMessage, and
 * HttpHeaderDecorator rules are added for that command.
 */
package cn.peldarel.baobao.personal.phonelogin;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;

public class PhoneLoginStatic {
    public PhoneLoginStatic() {
    }

    static {
        // A static block runs only when the class is first initialized, so some code must touch
        // PhoneLoginStatic before command 1001004 is sent.
        HttpMessageTask task = new HttpMessageTask(1001004,
                HostConfig.mediaConeHost + "sys/vcode");
        task.setResponsedClass(JsonHttpResponsedMessage.class);
        MessageManager.getInstance().registerTask(task);
        MessageManager.getInstance().addMessageRule(
                new HttpHeaderDecorator(1001004));
        MessageManager.getInstance().addMessageRule(
                new HttpHeaderDecorator(1001004));
    }
}
