/*
 * Drives the service chat screen end to end. openChat logs in, forces a sync and reaches
 * ContactServiceActivity by tapping entry_contact on MainActivity. Messages go out through the
 * send button or an image pick. Their outcome is read from ChatMsgManager's list, where these
 * tests treat status 0 as sent and 1 as failed, and rows are rebuilt from the ListView's adapter
 * to check what is shown. Failures come from server switches (a host down, a banned uid), which
 * are cleared again before a tap resends. Poll results are awaited through an HttpMessageListener.
 */
package cn.peldarel.sweetcone.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldarel.adk.core.connection.PollingController;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.chatroom.manager.ChatMsgManager;
import cn.peldarel.chatroom.manager.NewChatMsgEvent;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.ChatMsgData;
import cn.peldarel.sweetcone.sync.SyncManager;
import cn.peldarel.sweetcone.sync.SyncService;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

public class ContactServiceActivityTest extends AppTest {

    /**
     * The id returned by logIn, which the server's ban switch and sendChat take as the chat user.
     */
    private String uid;
    private ContactServiceActivity chat;

    private void openChat() throws Exception {
        uid = logIn("token-chat", "小王");
        Robolectric.buildService(SyncService.class, new Intent().putExtra("force_update", true)).create().startCommand(0, 1);
        waitFor(() -> SyncManager.getInstance().getSysInitData() != null);
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.entry_contact).performClick();
        chat = launchNext(main, ContactServiceActivity.class);
    }

    /**
     * The button must be enabled once the field has text and disabled right after the click; both
     * asserts hold the screen to that.
     */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.edit_text)).setText(text);
        assertTrue(chat.findViewById(R.id.sendmsg).isEnabled());
        chat.findViewById(R.id.sendmsg).performClick();
        assertTrue(!chat.findViewById(R.id.sendmsg).isEnabled());
    }

    /**
     * True only when the list holds exactly count messages and each has status 0. A longer list,
     * or one still holding a failed or unfinished message, gives false.
     */
    private boolean allSent(int count) {
        List<ChatMsgData> list = ChatMsgManager.getInstance().getMsgList();
        if (list.size() != count) {
            return false;
        }
        for (ChatMsgData msg : list) {
            if (msg.status != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a 20 × 10 JPEG filled with one colour into the cache dir, taps select_img and answers
     * the picker intent that tap started with RESULT_OK and the file's URI. The colour is part of
     * the file name, so two picks don't overwrite each other.
     */
    private void pickPicture(int color) throws Exception {
        File file = new File(chat.getCacheDir(), "pick" + color + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picked = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            picked.eraseColor(color);
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.select_img).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Waits for status 1 at index, then lifts both failure switches before tapping so the resend
     * can succeed. The click position adds the header count because ListView positions include
     * headers. The wait afterwards needs every message up to index sent, not only this one.
     */
    private void tapRowOnceFailed(int index) {
        waitFor(() -> ChatMsgManager.getInstance().getMsgList().size() > index
                && ChatMsgManager.getInstance().getMsgList().get(index).status == 1);
        server.setHostDown("api.service.example", false);
        server.setBanned(uid, false);
        ListView list = chat.findViewById(R.id.list);
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + index);
        waitFor(() -> allSent(index + 1));
    }

    /**
     * Builds a fresh row for index from the adapter, with no convertView, so it reflects the data
     * at call time.
     */
    private View row(int index) {
        ListView list = chat.findViewById(R.id.list);
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void twoTextsComeBackSentInOrderWithTheOwnNickname() throws Exception {
        openChat();
        send("你好");
        send("在吗");

        waitFor(() -> allSent(2));
        List<ChatMsgData> list = ChatMsgManager.getInstance().getMsgList();
        assertEquals("你好", list.get(0).content);
        assertEquals("在吗", list.get(1).content);
        // The second c/send addresses the server's service uid in yUId.
        assertEquals(server.getCsUid(), server.requests("c/send").get(1).params.get("yUId"));
        assertEquals("小王", ((TextView) row(1).findViewById(R.id.nick_name)).getText().toString());
        // A sent row hides re_send with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.re_send).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsUploadedSentAndShownFromTheServerInItsRow() throws Exception {
        openChat();
        pickPicture(Color.GREEN);

        waitFor(() -> allSent(1));
        ChatMsgData msg = ChatMsgManager.getInstance().getMsgList().get(0);
        // mType 2 marks the picture message, and its content becomes the URL that the upload
        // returned.
        assertEquals(2, msg.mType);
        assertTrue(msg.content, msg.content.startsWith("http://files.app.example/"));
        assertEquals(1, server.requests("c/upload").size());
        ImageView picture = row(0).findViewById(R.id.imgcontent);
        // shows compares the ImageView's picture with green, which relies on the NATIVE graphics
        // mode set on this test.
        waitFor(() -> shows(picture, Color.GREEN));
        // The path after the file host prefix was requested exactly once, so the row loaded its
        // picture from the server.
        assertEquals(1, server.requests(msg.content.substring("http://files.app.example/".length())).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWhoseUploadOrSendFailedIsResentByATap() throws Exception {
        openChat();
        // With the API host down the first picture's message fails; after the tap its content is
        // an uploaded URL.
        server.setHostDown("api.service.example", true);
        pickPicture(Color.RED);
        tapRowOnceFailed(0);
        assertTrue(ChatMsgManager.getInstance().getMsgList().get(0).content.startsWith("http://files.app.example/"));

        // Under the ban the second picture reaches c/send and is refused there. Trace: the first
        // picture sends once after its tap, and the second sends once refused and once on the tap,
        // giving 3 c/send requests. The 2nd and 3rd must carry the same content.
        server.setBanned(uid, true);
        pickPicture(Color.BLUE);
        tapRowOnceFailed(1);
        List<ApiServer.Request> sends = server.requests("c/send");
        assertEquals(3, sends.size());
        assertEquals(sends.get(1).params.get("content"), sends.get(2).params.get("content"));
    }

    @Test
    public void repliesOfTheServiceUserArriveByPollAsTheOtherSidesRowsAfterTheOwn() throws Exception {
        openChat();
        List<ResponsedMessage<?>> polls = new ArrayList<>();
        // Collects each response for message 1007001, so the test can wait for the first and then
        // the second poll to finish.
        MessageManager.getInstance().registerListener(new HttpMessageListener(1007001) {
            @Override
            public void onMessage(ResponsedMessage message) {
                polls.add(message);
            }
        });
        send("你好");
        waitFor(() -> allSent(1));
        // Two messages from the service uid to this user are placed on the server; the second
        // one's mId is kept to check the next poll's lastMId.
        server.sendChat(server.getCsUid(), uid, 1, "您好", 0, 0, 0);
        long last = server.sendChat(server.getCsUid(), uid, 1, "请问有什么可以帮您？", 0, 0, 0).getLong("mId");

        PollingController.getInstance().requestPoll();
        waitFor(() -> polls.size() == 1);
        String[] replies = {"您好", "请问有什么可以帮您？"};
        // The own message comes first and the two replies after it, so the replies sit at rows 1
        // and 2, under the nickname 客服.
        assertEquals(3, ChatMsgManager.getInstance().getMsgList().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(replies[i], ((TextView) row(i + 1).findViewById(R.id.content)).getText().toString());
            assertEquals("客服", ((TextView) row(i + 1).findViewById(R.id.nick_name)).getText().toString());
        }

        // With events cleared, any NewChatMsgEvent found below can only come from the second poll.
        events.clear();
        PollingController.getInstance().requestPoll();
        waitFor(() -> polls.size() == 2);
        // The second m/poll sends the last reply's mId as lastMId, and the list stays at 3, so
        // nothing already received is added again.
        assertEquals(String.valueOf(last), server.requests("m/poll").get(1).params.get("lastMId"));
        assertEquals(3, ChatMsgManager.getInstance().getMsgList().size());
        for (Object e : events) {
            assertFalse(e instanceof NewChatMsgEvent);
        }
    }

    @Test
    public void aRefusedSendShowsTheResendMarkAndATapResendsIt() throws Exception {
        openChat();
        server.setBanned(uid, true);
        send("hello");
        // Under the ban the message ends with status 1, a toast appears, and the row shows
        // re_send.
        waitFor(() -> ChatMsgManager.getInstance().getMsgList().get(0).status == 1);
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.re_send).getVisibility());

        server.setBanned(uid, false);
        ListView list = chat.findViewById(R.id.list);
        // A position equal to the header count is the first message row.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        waitFor(() -> allSent(1));
        // The retried c/send, the second one recorded, carries the same text.
        assertEquals("hello", server.requests("c/send").get(1).params.get("content"));
    }

    @Test
    public void withoutAServiceUserOpeningReturnsItsMessage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        assertNotNull(ContactServiceActivity.openContactService(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
