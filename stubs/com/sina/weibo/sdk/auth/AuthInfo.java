package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK (sign-in service, not rebuilt): the app key, redirect URL and scope. */
public class AuthInfo {
    public final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
