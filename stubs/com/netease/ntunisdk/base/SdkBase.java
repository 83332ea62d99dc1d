/*
 * Stand-in for the NetEase UniSDK host framework's channel base class (not rebuilt). The host
 * keeps the game's props and the channel's features, and records what the channel reports
 * (loginDone, logoutDone, exitDone, checkOrderDone, extend calls) in reports, in order, so runs
 * and tests can read them.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkBase {
    protected Context myCtx;
    protected boolean hasInit;
    private int loginStat;
    public final Map<String, String> props = new HashMap<String, String>();
    public final Map<String, Boolean> features = new HashMap<String, Boolean>();
    public final Map<String, String> jfSauth = new HashMap<String, String>();
    /** Each report as text: "loginDone 0", "checkOrderDone <orderId> <status> <reason>", ... */
    public final List<String> reports = new ArrayList<String>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);
    public abstract void login();
    public abstract void logout();
    public abstract void openManager();
    public abstract boolean openExitView();
    public abstract void checkOrder(OrderInfo order);
    public abstract void antiAddiction(String accessToken);
    protected abstract String getUniSDKVersion();
    public abstract String getSDKVersion();
    public abstract String getChannel();
    public abstract String getLoginUid();
    public abstract String getLoginSession();
    public abstract void setFloatBtnVisible(boolean visible);
    public abstract void upLoadUserInfo();
    public abstract void sdkOnActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void sdkOnNewIntent(Intent intent);
    public abstract void sdkOnPause();
    public abstract void sdkOnRestart();
    public abstract void sdkOnResume();
    public abstract void sdkOnStop();

    public void exit() {
        report("exit");
    }

    public void setFeature(String name, boolean on) {
        features.put(name, on);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String def) {
        return props.containsKey(key) ? props.get(key) : def;
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    public boolean hasLogin() {
        return loginStat == 1;
    }

    /** Clears what a login set. */
    public void resetCommonProp() {
        loginStat = 0;
        for (String key : new String[] {"UIN", "USER_ID", "SESSION", "USR_NAME", "CPID"}) {
            props.remove(key);
        }
    }

    public void setJFSauth(String key, String value, boolean last) {
        jfSauth.put(key, value);
    }

    public void ntExtendFunc(String json) {
        report("ntExtendFunc " + json);
    }

    public void loginDone(int code) {
        report("loginDone " + code);
    }

    public void logoutDone(int code) {
        report("logoutDone " + code);
    }

    public void exitDone() {
        report("exitDone");
    }

    public void checkOrderDone(OrderInfo order) {
        report("checkOrderDone " + order.getOrderId() + " " + order.status + " " + order.errReason);
    }

    private void report(String text) {
        synchronized (reports) {
            reports.add(text);
        }
    }
}
