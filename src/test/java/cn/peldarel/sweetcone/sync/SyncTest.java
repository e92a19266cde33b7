package cn.peldarel.sweetcone.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import cn.peldarel.adk.base.mananger.AppForegroundMonitor;
import cn.peldarel.adk.base.mananger.ConfigManager;
import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.ConnectionController;
import cn.peldarel.adk.core.connection.PollingController;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.adk.strategy.StategySyncService;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.MessageListener;
import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.baobao.network.HostManager;
import cn.peldarel.sweetcone.polling.PollingManager;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ApiServer;

public class SyncTest extends AppTest {

    /**
     * The cast is needed because shadowOf must be given an Application to read its queue of
     * started services.
     */
    private Application app() {
        return (Application) AppConfig.getContext();
    }

    /** Runs the started services of this class, as the system would, and returns the last one. */
    private Intent runStarted(Class<? extends Service> cls) {
        Intent found = null;
        // Each call takes an intent off the shadow queue, so starts of other service classes are
        // dropped without being run. Each matching start builds a fresh service, runs onCreate and
        // then onStartCommand with flags 0 and startId 1. When nothing matches, the method returns
        // null.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
            }
        }
        return found;
    }

    /**
     * Because the field is static, null is passed as the target. A class without a declared field
     * named instance throws NoSuchFieldException.
     */
    private static void resetSingleton(Class<?> cls) throws Exception {
        Field f = cls.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void sysInitAfterALoginIsAppliedAndNotSentAgainWithinTenMinutes() throws Exception {
        // These are the values the stub server's sys/init answer carries; the 45 is checked below
        // in both the polling manager and the stored preference.
        server.settings.put("statusPollingTime", 45).put("backupHost", "spare.service.example");
        logIn("token-sync", "同步");
        SyncService.restartSync(app());
        runStarted(SyncService.class);

        waitFor(() -> SyncManager.getInstance().getSysInitData() != null);
        // The FMAgent stub builds this value as the package name, a colon and a UUID drawn once
        // per process, so only the prefix can be checked.
        assertTrue(server.requests("sys/init").get(0).params.get("tdBlackBox").startsWith("cn.peldarel.sweetcone:"));
        assertEquals(45, PollingManager.getInstance().getStatusPollingTime());
        assertEquals(45L, PreferenceUtils.getLong("app_polling_time"));
        // The backup host is stored as a full URL, with the scheme and a trailing slash added.
        assertEquals("http://spare.service.example/", PreferenceUtils.getString(ConnectionController.apiBackHostKey));
        assertEquals(0, PreferenceUtils.getInt("connect_server_key", -1));
        // If no StategySyncService start was queued, runStarted returns null and this line throws.
        assertTrue(runStarted(StategySyncService.class).getBooleanExtra("key_force", false));

        app().startService(new Intent(app(), SyncService.class));
        runStarted(SyncService.class);
        // The sleep gives any background send time to happen, and waitFor(() -> true) idles the
        // main looper once so posted callbacks run before the count is read; a count of one means
        // the second start sent nothing.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, server.requests("sys/init").size());
    }

    @Test
    public void theStrategySyncStoresTheServersAnswer() throws Exception {
        server.settings.put("questionVersion", 7);
        logIn("token-strategy", "策略");
        StategySyncService.startForcedSync(app());
        runStarted(StategySyncService.class);

        waitFor(() -> ConfigManager.getInstance().getConfig().questionVersion == 7);
        assertEquals("127.0.0.1", ConfigManager.getInstance().getConfig().clientIP);
        boolean posted = false;
        // The events list holds everything AppTest's subscriber received. Calling equals on
        // Integer.valueOf(7) keeps a null extra from throwing.
        for (Object e : events) {
            posted |= e instanceof AppEvent && ((AppEvent) e).type == 1003 && Integer.valueOf(7).equals(((AppEvent) e).extra);
        }
        assertTrue(posted);
    }

    @Test
    public void goingToTheBackgroundAndBackSendsTheResumeStatAndSyncsTheStrategy() throws Exception {
        logIn("token-resume", "回来");
        // The listener of the monitor already in place is unregistered before its singleton is
        // cleared; AppTest does not reset this class, so otherwise an older instance's listener
        // would still react alongside the new one.
        Field listener = AppForegroundMonitor.class.getDeclaredField("resumeListener");
        listener.setAccessible(true);
        MessageManager.getInstance().unRegisterListener((MessageListener) listener.get(AppForegroundMonitor.getInstance()));
        resetSingleton(AppForegroundMonitor.class);
        AppForegroundMonitor.getInstance();
        // logIn has already sent one u/info request, so the wait below looks for a further one.
        int infoBefore = server.requests("u/info").size();

        // Screen-off followed by user-present stands for leaving the app and coming back.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));

        waitFor(() -> !server.requests("sys/resume").isEmpty() && server.requests("u/info").size() > infoBefore);
        assertEquals("0", server.requests("sys/resume").get(0).params.get("counter"));
        waitFor(() -> AppForegroundMonitor.getResumeCounter() == 1);
        assertTrue(runStarted(StategySyncService.class) != null);
    }

    @Test
    public void aPollCarriesTheStoredLastMid() throws Exception {
        logIn("token-poll", "轮询");
        UserManager.getInstance().setLastMid("42");
        PollingController.getInstance().requestPoll();

        waitFor(() -> !server.requests("m/poll").isEmpty());
        ApiServer.Request poll = server.requests("m/poll").get(0);
        // The manager's setter is named lastMid, but the request parameter is spelled lastMId.
        assertEquals("42", poll.params.get("lastMId"));
        assertEquals("1", poll.params.get("live"));
    }

    @Test
    public void afterElevenFailuresAgainstTheApiHostALoggedInProfileRefreshGoesToTheBackupHost() throws Exception {
        HostManager.getInstance().setThresholds(10, 10, 10, 10);
        HostManager.getInstance().setHosts("backup.service.example", "backup.service.example", "backup.service.example", "backup.service.example");
        resetSingleton(HostManager.class);
        HostManager.getInstance();
        String uid = logIn("token-backup", "备用");
        server.setHostDown("api.service.example", true);

        // That is eleven failing requests, one more than the threshold of 10 set above; each one
        // fails because the API host was marked down after login.
        for (int i = 0; i < 11; i++) {
            assertTrue(sendAndWait(new BBBaseHttpMessage<>(1001008)).hasError());
        }
        // The nickname is changed on the server so the wait can tell that a fresh profile has
        // arrived.
        server.user(uid).getJSONObject("userBase").put("nickName", "换了");
        UserManager.getInstance().syncUserInfo();
        waitFor(() -> "换了".equals(UserInfoManager.getInstance().getUser().userBase.nickName));
        List<ApiServer.Request> infos = server.requests("u/info");
        // Only the latest u/info request is checked: the one made after the failures. The earlier
        // one came from logIn.
        assertEquals("backup.service.example", infos.get(infos.size() - 1).host);
    }
}
