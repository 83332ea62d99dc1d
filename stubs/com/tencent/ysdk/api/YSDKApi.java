/*
 * Stand-in for Tencent YSDK's front (not rebuilt): QQ/WeChat sign-in, billing and
 * anti-addiction. It keeps the listeners the game sets and the signed-in account; login signs in
 * at once with an id and tokens made from the request and calls OnLoginNotify; recharge answers
 * unpaid (flag 4001); queryCertification answers from the account's real-name state. Role and
 * anti-addiction reports are kept in reports, in order.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YSDKApi {
    public static UserListener userListener;
    public static AntiAddictListener antiAddictListener;
    public static BuglyListener buglyListener;
    public static IScreenImageCapturer screenCapturer;
    /** The account's real-name state as YSDK's server keeps it (1 = verified; adult type 1 = adult). */
    public static int realName = 1;
    public static int adultType = 1;
    public static final List<String> reports = new ArrayList<String>();
    private static UserLoginRet record;
    private static int logins;

    public static void init() {
    }

    public static void setSensitivePermissionSwitchStatus(boolean on) {
    }

    public static void setAntiAddictLogEnable(boolean on) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /**
     * Empty here, while YSDK needs this call to pass on the QQ app's sign-in result; this stub's
     * login answers without it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void showDebugIcon(Activity activity) {
        reports.add("debugIcon");
    }

    /**
     * Answers at once, on the caller's thread, through OnLoginNotify; YSDK answers later, once the
     * QQ or WeChat app returns.
     */
    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = platform.val;
        ret.open_id = platform.name().toLowerCase() + "_openid";
        ret.pf = platform.name().toLowerCase() + "_m";
        ret.pf_key = "pfkey_" + (++logins);
        ret.accessToken = "access_" + logins;
        ret.payToken = "pay_" + logins;
        record = ret;
        userListener.OnLoginNotify(ret);
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            return ePlatform.None.val;
        }
        ret.flag = record.flag;
        ret.ret = record.ret;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        return ret.platform;
    }

    public static void logout() {
        record = null;
    }

    public static void queryCertification(QueryCertificationCallback callback) {
        callback.onQueryCertification(new CertificationRect(record == null ? -1 : 0, realName, adultType));
    }

    /**
     * Opens no payment page and always answers ret 1 with flag 4001, whatever the amount; YSDK
     * first shows its payment page to the user.
     */
    public static void recharge(String zoneId, String saveValue, boolean canChange, byte[] appResData, String ext, PayListener listener) {
        reports.add("recharge " + saveValue + " " + ext);
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = 4001;
        listener.OnPayNotify(ret);
    }

    public static void setAntiAddictGameStart() {
        reports.add("gameStart");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        reports.add("antiAddictExecute " + ret.type);
    }

    public static void reportGameRoleInfo(String serverNo, String serverName, String roleId, String roleName,
                                          long partyId, int level, long vip, HashMap<String, String> ext) {
        reports.add("role " + serverNo + " " + serverName + " " + roleId + " " + roleName + " " + partyId + " " + level);
    }
}
