/*
 * Each of the three blocks binds a command number to a path under mediaConeHost and the class that
 * decodes its answer, registers the task, then adds a header rule for that same number.
 */
package cn.peldarel.sweetcone.mall;

import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adk.pay.message.PayResponsedMessage;
import cn.peldarel.adk.pay.message.PayResultResMessage;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.sweetcone.mall.message.MallItemListResponseMsg;

/**
 * Registers the mall's and payment's tasks and their header rules once, when the class is first
 * loaded.
 */
public class MallStatic {

    static {
        // Runs on first use of the class, so these tasks exist only after something has touched
        // MallStatic.
        MessageManager manager = MessageManager.getInstance();

        HttpMessageTask itemsTask = new HttpMessageTask(1044001, HostConfig.mediaConeHost + "mall/items");
        itemsTask.setResponsedClass(MallItemListResponseMsg.class);
        manager.registerTask(itemsTask);
        // Keep the rule's number equal to the task's when adding or changing a command.
        manager.addMessageRule(new HttpHeaderDecorator(1044001));

        HttpMessageTask orderTask = new HttpMessageTask(1033000, HostConfig.mediaConeHost + "pay/order");
        orderTask.setResponsedClass(PayResponsedMessage.class);
        manager.registerTask(orderTask);
        manager.addMessageRule(new HttpHeaderDecorator(1033000));

        HttpMessageTask resultTask = new HttpMessageTask(1033001, HostConfig.mediaConeHost + "pay/result");
        resultTask.setResponsedClass(PayResultResMessage.class);
        manager.registerTask(resultTask);
        manager.addMessageRule(new HttpHeaderDecorator(1033001));
    }
}
