/*
 * A static initializer registers four HTTP tasks with the shared MessageManager, each pairing a
 * cmd id with a path under HostConfig.mediaConeHost and a response class, plus a
 * HttpHeaderDecorator rule keyed by the same id.
 */
package cn.peldarel.baobao.personal.phonenum;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.baobao.message.PhoneNumCheckMessage;

/**
 * Registers the phone binding tasks and their header rules once, when the class is first loaded.
 */
public class PhoneNumStatic {

    static {
        MessageManager manager = MessageManager.getInstance();

        // The ids 1003005 to 1003008 are the ones PhoneNumManager sends.
        HttpMessageTask checkTask = new HttpMessageTask(1003005, HostConfig.mediaConeHost + "u/phonecheck");
        // Only the check answer gets its own response class, whose status the caller reads; bind,
        // unbind and pin use the plain JSON response.
        checkTask.setResponsedClass(PhoneNumCheckMessage.class);
        manager.registerTask(checkTask);
        manager.addMessageRule(new HttpHeaderDecorator(1003005));

        HttpMessageTask bindTask = new HttpMessageTask(1003006, HostConfig.mediaConeHost + "u/phonebind");
        bindTask.setResponsedClass(JsonHttpResponsedMessage.class);
        manager.registerTask(bindTask);
        manager.addMessageRule(new HttpHeaderDecorator(1003006));

        HttpMessageTask unbindTask = new HttpMessageTask(1003007, HostConfig.mediaConeHost + "u/phoneunbind");
        unbindTask.setResponsedClass(JsonHttpResponsedMessage.class);
        manager.registerTask(unbindTask);
        manager.addMessageRule(new HttpHeaderDecorator(1003007));

        HttpMessageTask pinTask = new HttpMessageTask(1003008, HostConfig.mediaConeHost + "u/phonepin");
        pinTask.setResponsedClass(JsonHttpResponsedMessage.class);
        manager.registerTask(pinTask);
        manager.addMessageRule(new HttpHeaderDecorator(1003008));
    }
}
