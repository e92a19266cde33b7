package cn.fraudmetrix.android;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the device-risk SDK: a token that names this app process on this device.
 */
public class FMAgent {
    private static final String token = UUID.randomUUID().toString();

    public static String a(Context context) {
        return context.getPackageName() + ":" + token;
    }
}
