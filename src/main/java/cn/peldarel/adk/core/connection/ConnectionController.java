/*
 * Singleton that combines link-health flags into one connectable value, 1 or 0, that MessageRouter
 * uses to choose between the socket and HTTP. Each setter stores a 0/1 flag and recomputes the
 * value. The result is 1 only when the api, media and pipe links are active and sync is not
 * closed. A watchdog on a Handler fires after 310 seconds unless scheduleWatchdog runs again, and
 * records an analytics event and a flag. The constructor creates that Handler, so the first
 * getInstance call must run on a thread that has a Looper.
 */
package cn.peldarel.adk.core.connection;

import android.os.Handler;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.DebugSettings;
import cn.peldarel.adk.core.preference.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

public class ConnectionController {
    private static ConnectionController instance;
    private static Handler handler;

    public static String maxApiNumKey = "cs_max_api_num";
    public static String maxMediaNumKey = "cs_max_media_num";
    public static String maxPipeNumKey = "cs_max_pipe_num";
    public static String maxPipeNumKeyLegacy = "cs_max_pipe_num";
    public static String apiBackHostKey = "cs_api_back_host";
    public static String mediaBackHostKey = "cs_media_back_host";
    public static String pipeBackHostKey = "cs_pipe_back_host";
    public static String pipeBackHostKeyLegacy = "cs_pipe_back_host";
    public static String passportHostKey = "cs_passport_host";

    /**
     * A value of 1 means the link is down; api and media start at 1, so connectable stays 0 until
     * both are reported active.
     */
    private int apiInactive = 1;
    private int mediaInactive = 1;
    /**
     * Loaded from the "connect_server_key" preference in the constructor; if that read fails, it
     * stays 0.
     */
    private int syncClosed = 0;
    private int sessionExpired = 0;
    private int watchdogFired = 0;
    private int pipeInactive = 0;

    private int connectable = 1;

    private ConnectionController() {
        handler = new Handler();
        scheduleWatchdog();
        try {
            syncClosed = PreferenceUtils.getInt("connect_server_key", 0);
        } catch (Exception e) {

        }
    }

    public static ConnectionController getInstance() {
        if (instance == null) {
            instance = new ConnectionController();
        }
        return instance;
    }

    /**
     * When the debug settings report several processes, the pipe flag is taken from debug connect
     * mode before the value is recomputed.
     */
    public int isConnectable() {
        if (DebugSettings.getInstance().hasMultipleProcesses()) {
            setPipeActive(DebugSettings.getInstance().isDebugConnectMode());
        }
        updateConnectable();
        return connectable;
    }

    private void onWatchdogTimeout() {
        MobclickAgent.onEvent(AppConfig.getContext(), "connect_watch_dog_yalp");
        watchdogFired = 1;
        updateConnectable();
    }

    public void clearWatchdogFired() {
        watchdogFired = 0;
    }

    /**
     * State 2 closes sync; any other value reopens it.
     */
    public void onSyncState(int state) {
        if (state == 2) {
            MobclickAgent.onEvent(AppConfig.getContext(), "connect_sync_close");
            syncClosed = 1;
        } else {
            syncClosed = 0;
        }
        updateConnectable();
    }

    /**
     * State 100 marks the session expired; any other value clears it.
     */
    public void setSessionState(int state) {
        if (state == 100) {
            sessionExpired = 1;
        } else {
            sessionExpired = 0;
        }
        updateConnectable();
    }

    public void setApiActive(boolean active) {
        if (active) {
            apiInactive = 0;
        } else {
            apiInactive = 1;
        }
        updateConnectable();
    }

    public void setMediaActive(boolean active) {
        if (active) {
            mediaInactive = 0;
        } else {
            mediaInactive = 1;
        }
        updateConnectable();
    }

    public void setPipeActive(boolean active) {
        if (active) {
            pipeInactive = 0;
        } else {
            pipeInactive = 1;
        }
        updateConnectable();
    }

    // 1: 可走长连接；任一条件不满足则为 0
    private int updateConnectable() {
        // Starts at 1, and each failing check drops it to 0. For example, api, media and sync are
        // fine but the pipe is inactive: the last check sets 0. Only four flags enter the result.
        connectable = 1;

        if (apiInactive == 1) {
            connectable = 0;
        }

        if (mediaInactive == 1) {
            connectable = 0;
        }

        if (syncClosed == 1) {
            connectable = 0;
        }

        if (pipeInactive == 1) {
            connectable = 0;
        }

        return connectable;
    }

    /**
     * Removing the pending task first keeps at most one watchdog queued. Each call pushes the
     * deadline 310 seconds out and clears the fired flag, so it works as a heartbeat.
     */
    public void scheduleWatchdog() {
        handler.removeCallbacks(watchdogTask);
        handler.postDelayed(watchdogTask, 310 * 1000L);
        clearWatchdogFired();
    }

    private Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            onWatchdogTimeout();
        }
    };
}
