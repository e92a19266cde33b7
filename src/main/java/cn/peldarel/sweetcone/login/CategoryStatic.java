/*
 * Registers, once when the class is first loaded, an HTTP task for message id 1011001 aimed at the
 * usertag path on the media host, with replies parsed as CategoryResponsedMessage, and adds a
 * header-decorating rule for that same id.
 */
package cn.peldarel.sweetcone.login;

import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.sweetcone.login.message.CategoryResponsedMessage;

public class CategoryStatic {

    static {
        HttpMessageTask categoryNetTask = new HttpMessageTask(1011001, HostConfig.mediaConeHost + "s/usertag");
        categoryNetTask.setResponsedClass(CategoryResponsedMessage.class);
        MessageManager.getInstance().registerTask(categoryNetTask);
        MessageManager.getInstance().addMessageRule(new HttpHeaderDecorator(1011001));
    }
}
