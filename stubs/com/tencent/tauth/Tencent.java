package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (sign-in service, not rebuilt): login answers at once for this device's
 * account, with a token and openid made from the app id and the device id.
 */
public class Tencent {
    private final String appId;
    private final Context context;
    private boolean loggedIn;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return loggedIn;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            JSONObject response = new JSONObject().put("access_token", "qq-" + appId + "-" + device)
                    .put("openid", "openid-" + device);
            loggedIn = true;
            listener.onComplete(response);
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.toString(), null));
        }
        return 0;
    }

    public void logout(Context context) {
        loggedIn = false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
