package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** Stand-in for the Weibo SDK's token: read from the values of a sign-in. */
public class Oauth2AccessToken {
    private String token;
    private long expiresTime;

    /**
     * Only the token and expiry are read here; the SDK's token also holds the uid and refresh
     * token.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.token = values.getString("access_token");
        t.expiresTime = System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in", "0"));
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
