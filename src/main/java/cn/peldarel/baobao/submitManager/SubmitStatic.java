package cn.peldarel.baobao.submitManager;

import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;

/**
 * Registers the picture upload task and its header rule once, when the class is first loaded.
 */
public class SubmitStatic {

    static {
        HttpMessageTask uploadTask = new HttpMessageTask(1004003, HostConfig.mediaConeHost + "u/upload");
        uploadTask.setResponsedClass(SubmitUploadImgResponsedMessage.class);
        MessageManager.getInstance().registerTask(uploadTask);
        MessageManager.getInstance().addMessageRule(new HttpHeaderDecorator(1004003));
    }
}
