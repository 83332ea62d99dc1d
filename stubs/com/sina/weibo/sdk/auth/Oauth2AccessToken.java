/* Stand-in for the Weibo SDK: a signed-in user's uid and token, read from a Bundle. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /**
     * Only uid, access_token and expires_in are read here; the Weibo SDK's token also takes
     * refresh_token from the Bundle.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = values.getString("uid", "");
            t.token = values.getString("access_token", "");
            String expires = values.getString("expires_in");
            t.expiresTime = expires == null || expires.equals("") ? 0 : System.currentTimeMillis() + Long.parseLong(expires) * 1000;
        }
        return t;
    }

    public boolean isSessionValid() {
        return !token.equals("") && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
