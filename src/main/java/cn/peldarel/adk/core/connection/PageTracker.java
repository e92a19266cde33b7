package cn.peldarel.adk.core.connection;

import android.app.Activity;

import cn.peldarel.adk.base.mananger.AppForegroundMonitor;

/**
 * The page the user is on: the resumed activity's name, empty when none is.
 */
public class PageTracker {
    private static PageTracker instance;

    public static PageTracker getInstance() {
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }

    public String getPage() {
        Activity activity = AppForegroundMonitor.getInstance().getCurrentActivity();
        return activity == null ? "" : activity.getClass().getSimpleName();
    }
}
