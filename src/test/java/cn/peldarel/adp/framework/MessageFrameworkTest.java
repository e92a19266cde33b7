package cn.peldarel.adp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.sweetcone.message.SysResumeResponse;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

public class MessageFrameworkTest extends AppTest {

    private final List<ResponsedMessage<?>> received = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    private void listen(int cmd) {
        MessageManager.getInstance().registerListener(new HttpMessageListener(cmd) {
            @Override
            public void onMessage(ResponsedMessage message) {
                received.add(message);
                threads.add(Thread.currentThread());
            }
        });
    }

    @Test
    public void requestGoesThroughRouterWithCommonParamsAndAnswerReachesListenerOnMainThread() {
        listen(1001008);
        BBBaseHttpMessage<?> message = new BBBaseHttpMessage<>(1001008);
        message.addParam("counter", 0);
        message.setTag(77);
        MessageRouter.getInstance().send(message);

        waitFor(() -> !received.isEmpty());
        ApiServer.Request request = server.requests("sys/resume").get(0);
        assertEquals("api.service.example", request.host);
        assertEquals("0", request.params.get("counter"));
        assertNotNull(request.params.get("netType"));
        assertEquals("1", request.params.get("apiVersion"));
        assertEquals(32, request.params.get("").length());

        ResponsedMessage<?> answer = received.get(0);
        assertTrue(answer instanceof SysResumeResponse);
        assertFalse(answer.hasError());
        assertSame(message, answer.getOrginalMessage());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void errorAnswerArrivesWithHasErrorAndItsMessage() {
        listen(1003010);
        MessageRouter.getInstance().send(new BBBaseHttpMessage<>(1003010));

        waitFor(() -> !received.isEmpty());
        assertTrue(received.get(0).hasError());
        assertEquals("未登录", received.get(0).getErrorString());
    }
}
