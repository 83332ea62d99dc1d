/*
 * Stand-in for the Weibo SDK's sign-in (no Weibo app here): authorize grants at once and answers
 * the listener with a uid and token made from the app key.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private final String appKey;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        appKey = authInfo.getAppKey();
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", "wb" + Integer.toHexString(String.valueOf(appKey).hashCode()));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
