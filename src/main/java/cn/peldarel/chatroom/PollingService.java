/*
 * A started, unbound service running a repeating task on a Handler: each run requests one poll and
 * reposts itself, and onDestroy removes the task and stops polling.
 */
package cn.peldarel.chatroom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.peldarel.adk.core.connection.PollingController;
import cn.peldarel.sweetcone.polling.PollingManager;

/**
 * Asks PollingController for a poll at PollingManager's status interval while it runs.
 */
public class PollingService extends Service {
    private final Handler handler = new Handler();

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            PollingController.getInstance().requestPoll();
            // The interval is read again on every run, so a changed status polling time takes
            // effect from the next round; it is in seconds, hence times 1000.
            handler.postDelayed(this, PollingManager.getInstance().getStatusPollingTime() * 1000L);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PollingService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing before posting keeps repeated starts from running several poll loops; the first
        // poll runs at once.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        PollingController.getInstance().stopPolling();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
