/*
 * Maps two system broadcasts onto AppForegroundMonitor: screen-off counts as the app pausing and
 * user-present, sent after the keyguard is dismissed, as resuming; every other action is ignored.
 */
package cn.peldarel.adk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.peldarel.adk.base.mananger.AppForegroundMonitor;

/**
 * Screen off sends the app to the background; unlocking brings it back.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppForegroundMonitor.getInstance().onAppPaused();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            AppForegroundMonitor.getInstance().onAppResumed();
        }
    }
}
