package cn.peldarel.adk.core.connection;

import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;

public class ConnectionStatic {
    static {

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
