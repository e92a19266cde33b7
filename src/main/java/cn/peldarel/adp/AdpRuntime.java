/*
 * Records the last activity passed to onActivityCreated in a static weak reference, which does not
 * keep that activity from being collected.
 */
package cn.peldarel.adp;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the most recently created activity.
 */
public class AdpRuntime {
    private static WeakReference<Activity> lastCreated = new WeakReference<>(null);

    public static void onActivityCreated(Activity activity) {
        lastCreated = new WeakReference<>(activity);
    }
}
