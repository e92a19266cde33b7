/*
 * Exercises ChatRoomPanel and CallWaitView set as the content of a MainActivity. The tests check
 * which controls show, what texts room data produces, which OperationEvent or CallWaitEvent gets
 * posted and what the server receives. Timed behaviour is checked by advancing the main looper's
 * clock with idleFor rather than by waiting in real time. Every test but the last calls openHost
 * first, which logs in, runs a forced sync and only then launches the host. The last test launches
 * the host with no login and no sync.
 */
package cn.peldarel.chatroom.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.peldarel.chatroom.R;
import cn.peldarel.chatroom.eventbusmsg.CallWaitEvent;
import cn.peldarel.chatroom.eventbusmsg.OperationEvent;
import cn.peldarel.chatroom.network.data.ChatRoomInfo;
import cn.peldarel.chatroom.network.data.GameResult;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.sweetcone.sync.SyncManager;
import cn.peldarel.sweetcone.sync.SyncService;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ChatRoomViewsTest extends AppTest {

    /**
     * Activity that panels and views are attached to. It is set by openHost, or directly by a
     * test, before any panel is built.
     */
    private MainActivity host;

    private void openHost() throws Exception {
        logIn("token-room", "观众");
        // SyncService is started by hand with force_update, and the next line waits until
        // SyncManager holds init data, so the host launches only after that data exists.
        Robolectric.buildService(SyncService.class, new Intent().putExtra("force_update", true)).create().startCommand(0, 1);
        waitFor(() -> SyncManager.getInstance().getSysInitData() != null);
        host = launch(MainActivity.class, new Intent());
    }

    private ChatRoomPanel panel(int mode) {
        // Every panel here gets 99 as its last constructor argument; only the mode differs between
        // tests.
        ChatRoomPanel panel = new ChatRoomPanel(host, mode, 99);
        host.setContentView(panel);
        return panel;
    }

    /**
     * Grade is fixed at 5 so CallWaitView's grade view has a value to show; room() gives isHost 1
     * to the anchor and 0 to the viewer.
     */
    private static User user(String nick, int isHost) {
        User user = new User();
        user.userBase.nickName = nick;
        user.userBase.isHost = isHost;
        user.userBase.grade = 5;
        return user;
    }

    /**
     * Each number is chosen so its formatted text can be checked. liveGainNum 20000 becomes "收入
     * 2.0万" (20000 / 10000 with one decimal). liveNum 125 becomes "02:05" (2 × 60 + 5). The
     * anchor's giftTtGainNum 321 is the "月榜" figure.
     */
    private static ChatRoomInfo room() {
        ChatRoomInfo info = new ChatRoomInfo();
        info.room = new ChatRoomInfo.Room();
        info.room.giftGainNum = 100;
        info.room.liveGainNum = 20000;
        info.room.gameGainNum = 5;
        info.room.liveNum = 125;
        info.user = user("主播", 1);
        info.user.userZhibo.giftTtGainNum = 321;
        info.yuser = user("观众", 0);
        return info;
    }

    /**
     * True if any entry in AppTest's events list is an OperationEvent whose type equals the given
     * operation.
     */
    private boolean posted(int operation) {
        for (Object e : events) {
            if (e instanceof OperationEvent && ((OperationEvent) e).type == operation) {
                return true;
            }
        }
        return false;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * In mode 1, charge, sgift and follow_anchor are visible while mute is GONE, and tapping
     * charge posts operation 4.
     */
    @Test
    public void mode1ShowsItsItemsAndAChargeClickPostsOperation4() throws Exception {
        openHost();
        ChatRoomPanel panel = panel(1);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.charge).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.sgift).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.follow_anchor).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.mute).getVisibility());

        panel.findViewById(R.id.charge).performClick();
        assertTrue(posted(4));

        // idleFor moves the paused looper's clock on by 11 seconds and runs everything scheduled
        // in that span, so a delayed hide of the operation area fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.operation).getVisibility());
    }

    @Test
    public void roomInfoShowsTheAnchorsNameAndIncome() throws Exception {
        openHost();
        ChatRoomPanel panel = panel(1);
        panel.setRoomInfo(room());

        assertEquals("主播", text(panel, R.id.anchor_name));
        // 20000 is shown in units of 万 (ten thousand) with one decimal, so it reads 2.0.
        assertEquals("收入 2.0万", text(panel, R.id.anchor_state));
        assertEquals("月榜 321", text(panel, R.id.monthlytoplist));
        assertEquals("02:05", text(panel, R.id.time));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.guess_wheel).getVisibility());
    }

    /**
     * Operation 10 must not be posted when the spin starts, only once the wheel has stopped.
     */
    @Test
    public void gameResult6LandsOnPrize1AndPostsOperation10AfterTheSpin() throws Exception {
        openHost();
        ChatRoomPanel panel = panel(1);
        WheelView wheel = panel.findViewById(R.id.big_wheel);
        GameResult result = new GameResult();
        result.dialResult = 6;

        panel.onGameResult(result);
        assertTrue(wheel.isSpinning());
        assertFalse(posted(10));

        // Four simulated seconds must be enough both for the spin to stop and for operation 10 to
        // be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(wheel.isSpinning());
        assertTrue(posted(10));
        float rotation = wheel.findViewById(R.id.plate).getRotation();
        // getRotation can include whole turns or be negative, so ((r % 360) + 360) % 360 folds it
        // into [0, 360). For example, 1050 and -30 both give 330.
        assertEquals(330f, ((rotation % 360) + 360) % 360, 0.01f);
    }

    @Test
    public void callWaitViewCyclesItsTextsAndCancelReachesTheServer() throws Exception {
        openHost();
        CallWaitView view = new CallWaitView(host, user("对方", 0), 1234, 0);
        host.setContentView(view);
        assertEquals("对方", text(view, R.id.name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.grade).getVisibility());

        // Each simulated second moves the status to the next text: wait_accept_2, then
        // wait_accept_3, then back to wait_accept_1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(host.getString(R.string.chat_room_wait_accept_2), text(view, R.id.status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(host.getString(R.string.chat_room_wait_accept_3), text(view, R.id.status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(host.getString(R.string.chat_room_wait_accept_1), text(view, R.id.status));

        // The cancel tap comes after setCancelReady. It must post a CallWaitEvent of type 2 and
        // send call/cancel with the 1234 given to the constructor as targetId.
        view.setCancelReady(user("对方", 0));
        view.findViewById(R.id.cancel).performClick();
        // Polls until a CallWaitEvent of type 2 shows up among the events; only then is the
        // recorded request checked.
        waitFor(() -> {
            for (Object e : events) {
                if (e instanceof CallWaitEvent && ((CallWaitEvent) e).type == 2) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("1234", server.requests("call/cancel").get(0).params.get("targetId"));

        // Thirty more simulated seconds after the cancel, the status reads chat_room_no_answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(host.getString(R.string.chat_room_no_answer), text(view, R.id.status));
    }

    /**
     * After the view is swapped out of the content, 31 simulated seconds leave its status text
     * unchanged. That is longer than the 30 seconds after which an attached view shows no-answer.
     */
    @Test
    public void aRemovedCallWaitViewStopsItsTimers() {
        host = launch(MainActivity.class, new Intent());
        CallWaitView view = new CallWaitView(host, user("对方", 0), 1234, 0);
        host.setContentView(view);
        view.setCancelReady(user("对方", 0));
        host.setContentView(new View(host));

        String status = text(view, R.id.status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(status, text(view, R.id.status));
    }
}
