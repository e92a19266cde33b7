/*
 * Holds process-wide app settings in static fields that any code can read or overwrite. The stored
 * context and the activity flag are reached only through their accessors.
 */
package cn.peldarel.baobao.config;

import android.content.Context;

import cn.peldarel.adk.R;

public class AppConfig {

    public static String appName = "app_bb";

    public static int appVersionCode = 0;

    public static int appBuildNumber = 0;

    public static String packageName = "cn.peldarel.baobao";

    public static String deviceToken = null;

    public static String channelId = null;

    private static Context context;

    private static boolean activityCreated = false;

    /**
     * Replaces the default name with the app's string resource, so it needs a valid context.
     */
    public static void initAppName(Context context){
        appName = context.getString(R.string.api_app_name);
    }

    /**
     * Returns null until setContext has been called.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static void setActivityCreated(boolean created) {
        activityCreated = created;
    }
}
