/*
 * Stand-in for the QQ sign-in SDK (Tencent Open API; no QQ app here): login signs the user in at
 * once and answers the listener with an openid and token made from the app id, and holds them;
 * unless refuseNext says the user cancels ("cancel") or the sign-in fails (the error's message).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresIn;
    /** How the user answers the next sign-in: null grants, "cancel" cancels, other text is an error. */
    public static String refuseNext;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String refuse = refuseNext;
        refuseNext = null;
        if ("cancel".equals(refuse)) {
            listener.onCancel();
            return;
        } else if (refuse != null) {
            listener.onError(new UiError(refuse));
            return;
        }
        openId = "qq" + Integer.toHexString(String.valueOf(appId).hashCode());
        accessToken = UUID.randomUUID().toString().replace("-", "");
        expiresIn = 7776000L;
        JSONObject response = new JSONObject();
        try {
            response.put("openid", openId).put("access_token", accessToken).put("expires_in", expiresIn);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(response);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresIn = 0;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
