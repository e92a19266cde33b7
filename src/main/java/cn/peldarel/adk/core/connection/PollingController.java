/*
 * Singleton that limits how often the long poll runs, using Handler messages: what 1 checks, what
 * 2 sends, and what 3 marks the in-flight poll as answered. requestPoll sets immediatePoll and
 * posts a check, and the check posts a send if a poll is wanted. A successful send marks polling
 * active. ConnectionStatic's poll listener calls onPollAnswered, which clears that state and posts
 * a new check, so a pending request is served then. The Handler binds to the Looper of the thread
 * that first calls getInstance.
 */
package cn.peldarel.adk.core.connection;

import android.os.Handler;
import android.os.Message;

import cn.peldarel.adk.base.mananger.AppForegroundMonitor;
import cn.peldarel.adk.base.mananger.DeviceManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adp.framework.IdGenerator;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.lib.parse.NumberParser;
import cn.peldarel.adp.lib.util.LogUtils;

public class PollingController {
    private static PollingController instance;


    /**
     * One id shared by every poll, so stopPolling can remove the in-flight one from
     * MessageManager.
     */
    private static final int pollingMessageId = IdGenerator.getInstance().generateId();
    /**
     * Sent with the next poll request and then cleared, along with groupIds.
     */
    private String channelIds;
    private String groupIds;

    /**
     * True from a successful send until the answer arrives.
     */
    private boolean pollingActive = false;
    private long lastPollTime = 0L;
    /**
     * Cleared only when a send goes out, so a refused send, for example while logged out, leaves
     * the request pending for the next check.
     */
    private boolean immediatePoll = false;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long now = System.currentTimeMillis();
                    // While a poll is active, a check within 15 seconds of the last send is
                    // dropped. For example, a send at 1000 and a check at 10000 gives 9000, which
                    // is under 15000, so the check breaks.
                    if (pollingActive) {
                        // If the clock has moved backwards, the last send time is clamped to now,
                        // so the wait becomes 15 seconds from the present.
                        if (lastPollTime > now) {
                            lastPollTime = now;
                        }
                        if (now - lastPollTime < 15 * 1000) {
                            break;
                        }
                    } else {
                        // With no poll active and less than 500 ms since the last send, the check
                        // is posted again for the rest of the gap; 200 ms elapsed gives a 300 ms
                        // delay. Execution then continues to the immediatePoll check below.
                        if (now - lastPollTime < 500) {
                            long laterTime = 500 - (now - lastPollTime);
                            handler.removeMessages(msg.what);
                            handler.sendEmptyMessageDelayed(msg.what, laterTime);
                        }
                    }
                    if (immediatePoll) {
                        // Removing any queued send first keeps at most one send pending.
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    // The state changes only when a request actually went out.
                    if (sendPollRequest()) {
                        pollingActive = true;
                        lastPollTime = System.currentTimeMillis();
                        immediatePoll = false;
                    }
                    break;
                case 3:
                    pollingActive = false;
                    // Pending checks are removed before one new check is posted, so only a single
                    // check is queued.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                    break;
            }
            return false;
        }
    });

    private PollingController() {

    }

    public static PollingController getInstance() {
        if (instance == null) {
            instance = new PollingController();
        }
        return instance;
    }

    public void requestPoll() {
        immediatePoll = true;
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /** The poll in flight was answered: polling is no longer active, so the next request polls. */
    public void onPollAnswered() {
        handler.sendEmptyMessage(3);
    }

    public void stopPolling() {
        // A null token removes every pending message and callback, and the in-flight poll is then
        // removed from MessageManager by its id.
        handler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeMessage(pollingMessageId);
    }

    private boolean sendPollRequest() {
        if (UserManager.getInstance().getHasLogin() == 0){
            return false;
        }

        // Product type 1 does not poll while the app is in the background.
        if (AppForegroundMonitor.getInstance().isAppBackground() && 1==UserManager.getInstance().getProductType()){
            return false;
        }

        BBBaseHttpMessage message = new BBBaseHttpMessage(1007001);
        message.mSocketCmd = 1001;

        long lastMId = 0;
        long lastUMId = 0;
        boolean live = false;

        String uid = UserManager.getInstance().getNewUid();
        if (uid != null) {
            MessageManager.getInstance().removeMessage(message.getCmd(), 0);

            // Stored ids are parsed, with 0 used when a value cannot be parsed.
            lastMId = NumberParser.parseLong(UserManager.getInstance().getLastMid(), 0L);
            lastUMId = NumberParser.parseLong(UserManager.getInstance().getLastUmid(), 0L);
            // live is 1 only when the app is in the foreground and an activity is resumed.
            live = !AppForegroundMonitor.getInstance().isAppBackground() && AppForegroundMonitor.getInstance().isResumed();
            LogUtils.logDebug("PollingModel loadData lastMId:" + lastMId);
        } else {
            return false;
        }
        message.addParam("lastMId", lastMId);
        message.addParam("lastUMId", lastUMId);
        message.addParam("live", (live) ? 1 : 0);
        message.addParam("page", PageTracker.getInstance().getPage());
        message.addParam("cIds", channelIds);
        message.addParam("gIds", groupIds);
        message.addParam("deviceId", DeviceManager.getInstance().getDeviceId());

        // Cleared after being added, so each id list goes out with only one poll.
        channelIds = null;
        groupIds = null;
        message.setTag(pollingMessageId);
        MessageRouter.getInstance().send(message);
        return true;
    }
}
