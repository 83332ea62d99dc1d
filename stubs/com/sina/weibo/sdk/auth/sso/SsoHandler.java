/*
 * Stand-in for the Weibo SDK's sign-in (no Weibo app here): authorize grants at once and answers
 * the listener with a uid and token made from the app key; unless refuseNext says the user cancels
 * ("cancel") or the sign-in fails (the error's message).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {
    private final String appKey;
    /** How the user answers the next sign-in: null grants, "cancel" cancels, other text is an error. */
    public static String refuseNext;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        appKey = authInfo.getAppKey();
    }

    public void authorize(WeiboAuthListener listener) {
        String refuse = refuseNext;
        refuseNext = null;
        if ("cancel".equals(refuse)) {
            listener.onCancel();
            return;
        } else if (refuse != null) {
            listener.onWeiboException(new WeiboException(refuse));
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", "wb" + Integer.toHexString(String.valueOf(appKey).hashCode()));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
