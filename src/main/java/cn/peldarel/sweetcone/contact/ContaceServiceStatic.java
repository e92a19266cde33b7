/*
 * Registers two HTTP tasks with the shared MessageManager inside a static initializer.
 * Registration therefore runs once, when this class is first initialized, and must come before any
 * message with these command ids is sent. Each block binds a command id to a path under
 * HostConfig.mediaConeHost and sets the class the reply is decoded into. It also adds an
 * HttpHeaderDecorator rule for the same id.
 */
package cn.peldarel.sweetcone.contact;

import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.baobao.chat.msg.message.UploadPicResMessage;

public class ContaceServiceStatic {
    static {
        MessageManager messageManager = MessageManager.getInstance();

        {
            HttpMessageTask httpMessageTask = new HttpMessageTask(
                    1040006, HostConfig.mediaConeHost + "c/send");
            httpMessageTask.setResponsedClass(CSendResponseMsg.class);
            messageManager.registerTask(httpMessageTask);
            messageManager.addMessageRule(
                    new HttpHeaderDecorator(1040006));
        }

        {
            HttpMessageTask uploadTask = new HttpMessageTask(1007004, HostConfig.mediaConeHost + "c/upload");
            uploadTask.setResponsedClass(UploadPicResMessage.class);
            messageManager.registerTask(uploadTask);
            messageManager.addMessageRule(new HttpHeaderDecorator(1007004));
        }
    }
}
