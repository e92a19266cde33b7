package cn.peldarel.adk.core.connection;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.framework.task.HttpMessageTask;

public class ConnectionStatic {
    static {
        HttpMessageTask pollTask = new HttpMessageTask(1007001, HostConfig.mediaConeHost + "m/poll");
        pollTask.setResponsedClass(JsonHttpResponsedMessage.class);
        MessageManager.getInstance().registerTask(pollTask);
        MessageManager.getInstance().addMessageRule(new HttpHeaderDecorator(1007001));

        HttpMessageListener httpResponseListener = new HttpMessageListener(1024000) {
            @Override
            public void onMessage(ResponsedMessage message) {
                handleHttpResponse((HttpResponsedMessage) message);
            }


            public void handleHttpResponse(HttpResponsedMessage message) {
                PollingController.getInstance().requestPoll();
            }
        };
        MessageManager.getInstance().registerListener(httpResponseListener);

    }

}
