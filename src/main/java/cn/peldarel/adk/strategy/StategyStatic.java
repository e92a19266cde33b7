/*
 * Registers, once per class load, the HTTP task for command 1013001 that posts to the media host's
 * sys/syncext path and decodes replies as StategyResponsedMessage, plus a header decorator rule
 * for the same command. It also registers a listener for activity state messages (2007000). Each
 * time the app reports a non-background state, the listener starts StategySyncService, disables
 * the image cache manager and sends a socket request. StategySyncService sends and listens on that
 * same 1013001 command id.
 */
package cn.peldarel.adk.strategy;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.ImageCacheManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.data.ActivityStateData;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adk.core.message.ActivityStateMessage;
import cn.peldarel.adk.strategy.message.StategyResponsedMessage;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.CustomMessageListener;
import cn.peldarel.adp.framework.message.CustomResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.framework.task.HttpMessageTask;

public class StategyStatic {

    static{
        // Static initialiser: it runs once when the class is loaded, so nothing here is registered
        // until StategyStatic is first referenced.
        MessageManager manager = MessageManager.getInstance();
        HttpMessageTask createTask = new HttpMessageTask(1013001, HostConfig.mediaConeHost + "sys/syncext");
        createTask.setResponsedClass(StategyResponsedMessage.class);
        manager.registerTask(createTask);
        // The rule is tied to the same command id as the task registered just above.
        manager.addMessageRule(new HttpHeaderDecorator(1013001));
        CustomMessageListener stateListener = new CustomMessageListener(2007000) {

            @Override
            public void onMessage(ResponsedMessage msg) {
                handleStateChange((CustomResponsedMessage<?>) msg);
            }

            public void handleStateChange(CustomResponsedMessage<?> msg) {
                // The cast assumes every message on 2007000 is an ActivityStateMessage; any other
                // type throws ClassCastException here.
                ActivityStateMessage message = (ActivityStateMessage) msg;
                ActivityStateData stateData = message.getData();
                // back in the foreground: sync the strategy again
                if (!stateData.mIsBackground) {
                    StategySyncService.startSync(AppConfig.getContext());
                    ImageCacheManager.getInstance().setEnabled(false);
                    sendSocketRequest();
                }
            }
        };
        MessageManager.getInstance().registerListener(stateListener);
    }

    public static void sendSocketRequest() {
        BBBaseHttpMessage request = new BBBaseHttpMessage(1003010);
        request.mSocketCmd = 0;
        // The request is built first but is dispatched only when the user's new uid is non-empty;
        // otherwise nothing is sent.
        if (!StringUtils.isNotEmpty(UserManager.getInstance().getNewUid())) {
            return;
        }
        MessageRouter.getInstance().dispatch(request);
    }
}
