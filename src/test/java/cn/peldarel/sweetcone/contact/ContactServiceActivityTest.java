package cn.peldarel.sweetcone.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldarel.chatroom.manager.ChatMsgManager;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.ChatMsgData;
import cn.peldarel.sweetcone.sync.SyncManager;
import cn.peldarel.sweetcone.sync.SyncService;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ContactServiceActivityTest extends AppTest {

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

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.edit_text)).setText(text);
        assertTrue(chat.findViewById(R.id.sendmsg).isEnabled());
        chat.findViewById(R.id.sendmsg).performClick();
        assertTrue(!chat.findViewById(R.id.sendmsg).isEnabled());
    }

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
        assertEquals(server.getCsUid(), server.requests("c/send").get(1).params.get("yUId"));
        assertEquals("小王", ((TextView) row(1).findViewById(R.id.nick_name)).getText().toString());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.re_send).getVisibility());
    }

    @Test
    public void aPickedPictureIsUploadedAndSent() throws Exception {
        openChat();
        File file = new File(chat.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.select_img).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        waitFor(() -> allSent(1));
        ChatMsgData msg = ChatMsgManager.getInstance().getMsgList().get(0);
        assertEquals(2, msg.mType);
        assertTrue(msg.content, msg.content.startsWith("http://files.app.example/"));
        assertEquals(1, server.requests("c/upload").size());
    }

    @Test
    public void aRefusedSendShowsTheResendMarkAndATapResendsIt() throws Exception {
        openChat();
        server.setBanned(uid, true);
        send("hello");
        waitFor(() -> ChatMsgManager.getInstance().getMsgList().get(0).status == 1);
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.re_send).getVisibility());

        server.setBanned(uid, false);
        ListView list = chat.findViewById(R.id.list);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        waitFor(() -> allSent(1));
        assertEquals("hello", server.requests("c/send").get(1).params.get("content"));
    }

    @Test
    public void withoutAServiceUserOpeningReturnsItsMessage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        assertNotNull(ContactServiceActivity.openContactService(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
