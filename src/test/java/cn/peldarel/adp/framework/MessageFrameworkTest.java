/*
 * Robolectric tests that push real messages through MessageRouter and MessageManager to the
 * ApiServer held in server. Listeners added with listen record each answer and the thread it
 * arrived on. Each test sends a BBBaseHttpMessage, waits with waitFor until an answer is recorded,
 * then checks the request the server saw and the answer delivered. Covered are the common
 * parameters and the sign, the gate before login, the HTTP fallback when the long connection is
 * usable, dropping a removed message's answer, and error answers.
 */
package cn.peldarel.adp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import cn.peldarel.adk.base.mananger.UserManager;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.ConnectionController;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.baobao.ndkadapter.NDKAdapterInterface;
import cn.peldarel.sweetcone.message.SysResumeResponse;
import cn.peldarel.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

public class MessageFrameworkTest extends AppTest {

    /**
     * Filled by the listeners from listen in arrival order; threads holds the arrival thread at
     * the same index.
     */
    private final List<ResponsedMessage<?>> received = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    /**
     * Each call adds one more listener for the command, and every listener feeds the same two
     * lists.
     */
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
        // The int 0 must reach the server as the string "0".
        message.addParam("counter", 0);
        message.setTag(77);
        MessageRouter.getInstance().send(message);

        waitFor(() -> !received.isEmpty());
        // Command 1001008 is routed to the sys/resume path.
        ApiServer.Request request = server.requests("sys/resume").get(0);
        assertEquals("api.service.example", request.host);
        assertEquals("0", request.params.get("counter"));
        // Besides its own counter, the request gains common parameters: netType, apiVersion "1",
        // and the sign under the empty key. The sign is 32 characters long, the length of an MD5
        // digest in hex.
        assertNotNull(request.params.get("netType"));
        assertEquals("1", request.params.get("apiVersion"));
        assertEquals(32, request.params.get("").length());

        ResponsedMessage<?> answer = received.get(0);
        // The answer arrives as SysResumeResponse, the class this command answers with.
        assertTrue(answer instanceof SysResumeResponse);
        assertFalse(answer.hasError());
        // The answer points back to the very message that was sent.
        assertSame(message, answer.getOrginalMessage());
        // The listener ran on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void theSignIsTheMd5OfTheEncodedParamsAndUploadsAreNotSigned() throws Exception {
        // prepareMessage is called directly, so the sign can be checked without sending anything.
        BBBaseHttpMessage<?> message = new BBBaseHttpMessage<>(1003010);
        message.addParam("a", 1);
        MessageManager.getInstance().getController().prepareMessage(message);
        String sign = (String) message.getKey("");
        // The sign is removed before encoding because it was computed over the other params, not
        // over itself.
        message.removeParam("");
        // The params become a JSON string, UTF-8 bytes, then Base64 without line breaks; the
        // native getRequestSign of that string must equal the sign read above.
        String encoded = Base64.encodeToString(new JSONObject(message.getParams()).toString().getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals(NDKAdapterInterface.sharedInstance().getRequestSign(encoded), sign);

        // Command 1004003, an upload, gets common parameters such as netType but no sign.
        BBBaseHttpMessage<?> upload = new BBBaseHttpMessage<>(1004003);
        MessageManager.getInstance().getController().prepareMessage(upload);
        assertNull(upload.getKey(""));
        assertNotNull(upload.getKey("netType"));
    }

    @Test
    public void beforeLoginOnlyTheListedCommandsGoOut() {
        // Marks the user as logged out, the state in which dispatch sends only the allowed
        // commands.
        UserManager.getInstance().setHasLogin(0);
        listen(1001001);
        listen(1003010);
        // dispatch returns false for 1003010 and true for the login command 1001001.
        assertFalse(MessageRouter.getInstance().dispatch(new BBBaseHttpMessage<>(1003010)));
        BBBaseHttpMessage<?> login = new BBBaseHttpMessage<>(1001001);
        login.addParam("type", 9);
        assertTrue(MessageRouter.getInstance().dispatch(login));

        waitFor(() -> !received.isEmpty());
        assertEquals(1001001, received.get(0).getCmd());
        // The login reaches the server with a deviceId parameter, and the server sees no u/info
        // request.
        assertTrue(server.requests("u/login").get(0).params.containsKey("deviceId"));
        assertTrue(server.requests("u/info").isEmpty());
    }

    @Test
    public void withTheLongConnectionUsableAnUnsentMessageFallsBackToHttp() {
        // Setting the api, media and pipe flags makes isConnectable return 1, the long connection
        // counted as usable.
        ConnectionController.getInstance().setApiActive(true);
        ConnectionController.getInstance().setMediaActive(true);
        ConnectionController.getInstance().setPipeActive(true);
        assertEquals(1, ConnectionController.getInstance().isConnectable());
        listen(1001008);
        BBBaseHttpMessage<?> message = new BBBaseHttpMessage<>(1001008);
        MessageRouter.getInstance().send(message);

        waitFor(() -> !received.isEmpty());
        // The message was given a CDP JSON form, yet the server still gets exactly one HTTP
        // sys/resume request.
        assertNotNull(message.getCDPJson());
        assertEquals(1, server.requests("sys/resume").size());
    }

    @Test
    public void aRemovedMessagesAnswerIsDropped() throws Exception {
        listen(1001008);
        BBBaseHttpMessage<?> dropped = new BBBaseHttpMessage<>(1001008);
        dropped.setTag(5);
        BBBaseHttpMessage<?> kept = new BBBaseHttpMessage<>(1001008);
        kept.setTag(6);
        // the stand-in server answers nothing while its lock is held, so the removal comes first
        synchronized (server) {
            MessageManager.getInstance().sendMessage(dropped);
            // removeMessage is given the tag, 5, not the command; the kept message with tag 6 is
            // sent only after the removal.
            MessageManager.getInstance().removeMessage(5);
            MessageManager.getInstance().sendMessage(kept);
        }

        // Waits for both requests and one answer.
        waitFor(() -> server.requests("sys/resume").size() == 2 && !received.isEmpty());
        // The sleep and the final waitFor give any late answer for the removed message time to be
        // recorded before counting.
        Thread.sleep(200);
        waitFor(() -> true);
        // Only the kept message's answer was recorded.
        assertEquals(1, received.size());
        assertSame(kept, received.get(0).getOrginalMessage());
    }

    @Test
    public void errorAnswerArrivesWithHasErrorAndItsMessage() {
        listen(1003010);
        // No login is done here, and ApiServer answers 1003010 with an error.
        MessageRouter.getInstance().send(new BBBaseHttpMessage<>(1003010));

        waitFor(() -> !received.isEmpty());
        // hasError is true, and getErrorString carries the server's error text.
        assertTrue(received.get(0).hasError());
        assertEquals("未登录", received.get(0).getErrorString());
    }
}
