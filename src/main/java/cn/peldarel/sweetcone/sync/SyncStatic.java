package cn.peldarel.sweetcone.sync;

import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.sweetcone.message.SysInitResponsedMessage;

/**
 * Registers the sys-init task and its header rule once, when the class is first loaded.
 */
public class SyncStatic {

    static {
        HttpMessageTask initTask = new HttpMessageTask(1001000, HostConfig.mediaConeHost + "sys/init");
        initTask.setResponsedClass(SysInitResponsedMessage.class);
        MessageManager.getInstance().registerTask(initTask);
        MessageManager.getInstance().addMessageRule(new HttpHeaderDecorator(1001000));
    }
}
