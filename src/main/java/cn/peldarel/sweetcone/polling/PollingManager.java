/*
 * Keeps three polling intervals, in seconds, in one shared instance. Each is read once from stored
 * preferences when the instance is first built, can be replaced through its setter, and is
 * reported by its getter. A getter falls back to 30, 3 or 5 whenever the held value is zero or
 * negative.
 */
package cn.peldarel.sweetcone.polling;

import cn.peldarel.adk.core.preference.PreferenceUtils;

/**
 * Polling intervals in seconds from sys init: app status, chat-room messages, waiting to be
 * accepted. Until sys init answers, the stored ones (or 30, 3, 5) hold.
 */
public class PollingManager {
    private static PollingManager instance;
    private int statusPollingTime;
    private int zmsgPollingTime;
    private int waitPollingTime;

    private PollingManager() {
        // The stored longs are narrowed to int here. Non-positive values are kept as they are;
        // only the getters swap them for defaults.
        statusPollingTime = (int) PreferenceUtils.getLong("app_polling_time");
        zmsgPollingTime = (int) PreferenceUtils.getLong("chatroom_polling_time");
        waitPollingTime = (int) PreferenceUtils.getLong("wait_accept_polling_time");
    }

    public static PollingManager getInstance() {
        if (instance == null) {
            instance = new PollingManager();
        }
        return instance;
    }

    public int getStatusPollingTime() {
        // For example, a held 0 or -4 reports 30 and a held 12 reports 12. Passing 0 to the setter
        // therefore brings the default back rather than stopping polling.
        return statusPollingTime > 0 ? statusPollingTime : 30;
    }

    public void setStatusPollingTime(int seconds) {
        statusPollingTime = seconds;
    }

    public int getZmsgPollingTime() {
        return zmsgPollingTime > 0 ? zmsgPollingTime : 3;
    }

    public void setZmsgPollingTime(int seconds) {
        zmsgPollingTime = seconds;
    }

    public int getWaitPollingTime() {
        return waitPollingTime > 0 ? waitPollingTime : 5;
    }

    public void setWaitPollingTime(int seconds) {
        waitPollingTime = seconds;
    }
}
