/*
 * Tracks whether the app is in the foreground by checking, after activity and app lifecycle
 * callbacks, whether the top running task belongs to this package, and caches the answer in a
 * static flag. Each change of that flag goes through notifyBackgroundChanged. It dispatches an
 * ActivityStateMessage to the UI and, on a move to the foreground, sends command 1001008 carrying
 * the per-user resume counter. The listener registered in the constructor handles the reply to
 * that same command: it increments the counter kept in preferences and reposts the reply on the
 * default EventBus. The constructor also registers a receiver for screen on, off and unlock
 * broadcasts.
 */
package cn.peldarel.adk.base.mananger;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.data.ActivityStateData;
import cn.peldarel.adk.core.message.ActivityStateMessage;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.receiver.ScreenBroadcastReceiver;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.sweetcone.message.SysResumeResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppForegroundMonitor {
    private static AppForegroundMonitor instance;
    /**
     * Starts true, so the first check that finds this app on top counts as a change and triggers a
     * notification and a resume report.
     */
    private static volatile boolean isBackground=true;
    /**
     * Last activity class seen by a resume or pause; it is copied into each ActivityStateMessage
     * as the top activity.
     */
    private static String topActivityName;
    /**
     * Changed only by onAppResumed and onAppPaused, independent of the task check.
     */
    private boolean resumed = true;
    private Activity currentActivity;

    private AppForegroundMonitor() {
        //监听屏幕点亮、熄灭和解锁广播
        IntentFilter filter =  new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            // A failed registration is printed and ignored, so the monitor still works without
            // screen events.
            AppConfig.getContext().registerReceiver(new ScreenBroadcastReceiver(), filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageManager.getInstance().registerListener(resumeListener);
    }

    private HttpMessageListener resumeListener = new HttpMessageListener(1001008) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage)responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage response) {
            if (!response.hasError()) {
                if (response instanceof SysResumeResponse) {
                    // The counter is incremented before the reply is posted, so EventBus
                    // subscribers calling getResumeCounter already see the new value.
                    incrementResumeCounter();

                    SysResumeResponse sysResumeResponse = (SysResumeResponse)response;
                    EventBus.getDefault().post(sysResumeResponse);
                }
            }
        }
    };

    public static AppForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new AppForegroundMonitor();
        }
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        topActivityName=activity.getClass().getName();

        // A Handler created here uses the calling thread's looper, so the check runs after the
        // current message on that looper finishes rather than inside the callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean isDirtyBackground = checkBackground();
                // Only a change notifies, so resuming another activity while already in the
                // foreground sends nothing.
                if (isBackground != isDirtyBackground) {
                    isBackground = isDirtyBackground;
                    notifyBackgroundChanged(isBackground);
                }
            }
        });
    }

    public static void resetResumeCounter() {
        // The key is the new uid followed by the suffix, giving each user a separate counter; with
        // a null uid the key becomes "nullkey_resume_counter".
        PreferenceUtils.putInt(UserManager.getInstance().getNewUid() + "key_resume_counter", 0);
    }

    public static void incrementResumeCounter() {
        // Example: a stored 3 is read and 4 is written back under the same per-user key.
        int resumeCounter = getResumeCounter();
        PreferenceUtils.putInt(UserManager.getInstance().getNewUid() + "key_resume_counter", resumeCounter + 1);
    }

    public static int getResumeCounter() {
        return PreferenceUtils.getInt(UserManager.getInstance().getNewUid() + "key_resume_counter");
    }

    public void onActivityPaused(Activity activity) {
        // Cleared only if the paused activity is still the current one, so a late pause of an
        // older activity does not erase a newer resumed one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        // The check waits 1000 ms, which gives a following activity of this app time to reach the
        // top; the check then finds no change and nothing is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isDirtyBackground = checkBackground();
                if (isBackground != isDirtyBackground) {
                    isBackground = isDirtyBackground;
                    notifyBackgroundChanged(isBackground);
                }
            }
        },1000);

        topActivityName=activity.getClass().getName();
    }

    public void onAppResumed() {
        resumed = true;

        // Unlike the activity callbacks, this check runs immediately on the caller's thread.
        boolean isDirtyBackground = checkBackground();
        if (isBackground != isDirtyBackground) {
            isBackground = isDirtyBackground;
            notifyBackgroundChanged(isBackground);
        }
    }

    public void onAppPaused() {
        resumed = false;

        // Marks the app as background without querying tasks, and notifies only if it was in the
        // foreground.
        if (!isBackground) {
            isBackground = true;
            notifyBackgroundChanged(isBackground);
        }
    }

    public boolean isAppBackground() {
        // Asks the system on every call instead of returning the cached flag, so it can differ
        // from the last state notified.
        return checkBackground();
    }

    public boolean isResumed() {
        return resumed;
    }

    private static void notifyBackgroundChanged(boolean isBackground) {
        // The HTTP report is sent before the UI message is dispatched.
        sendBackgroundStat(isBackground);

        ActivityStateData dataAct=new ActivityStateData();
        dataAct.mIsBackground=isBackground;
        dataAct.mTopActivity=topActivityName;
        ActivityStateMessage message=new ActivityStateMessage(dataAct);
        MessageManager.getInstance().dispatchResponsedMessageToUI(message);
    }

    public static boolean checkBackground() {
        try {
            ActivityManager am = (ActivityManager) AppConfig.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

            // An empty task list falls through to false and counts as foreground.
            if (!runningTaskInfo.isEmpty()) {
                ComponentName componentInfo = runningTaskInfo.get(0).topActivity;

                // Example: if another package owns the top activity, the result is true
                // (background); if this package owns it, the result is false.
                if(!componentInfo.getPackageName().equals(AppConfig.getContext().getPackageName()))
                {
                    //Current App BG
                    return true;
                }
            }


            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception thrown by the lookup makes the app count as background.
        return true;
    }

    private static void sendBackgroundStat(boolean isBackground) {
        // Only moves to the foreground are reported to the server.
        if (!isBackground) {
            BBBaseHttpMessage httpMessage = new BBBaseHttpMessage(1001008);
            httpMessage.addParam("", UserManager.getInstance().getNewUid());
            // Sends the counter value from before this report's reply increments it.
            httpMessage.addParam("counter", getResumeCounter());
            MessageRouter.getInstance().dispatch(httpMessage);
        }
    }
    public Activity getCurrentActivity(){
        return currentActivity;
    }
}
