/*
 * Counts the running processes that share this app's Linux user id, as the activity manager
 * reports them. The count is 0 when the service or its process list is unavailable.
 */
package cn.peldarel.adk.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import cn.peldarel.baobao.config.AppConfig;

import java.util.List;

/**
 * Counts this app's running processes.
 */
public class ProcessManager {
    private static ProcessManager instance;

    public static ProcessManager getInstance() {
        if (instance == null) {
            instance = new ProcessManager();
        }
        return instance;
    }

    public int getProcessCount() {
        ActivityManager am = (ActivityManager) AppConfig.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        int count = 0;
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // Matching by uid rather than by process name also counts any other process that
                // runs under the same uid.
                if (info.uid == Process.myUid()) {
                    count++;
                }
            }
        }
        return count;
    }
}
