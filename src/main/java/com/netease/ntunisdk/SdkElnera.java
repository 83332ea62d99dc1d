/*
 * Adapts the ElneRa channel SDK to the SdkBase interface. Calls from the base are forwarded to
 * ElneRa static methods, and ElneRa reports back through the ElneRaSdkListener callbacks on this
 * same object. Login takes two steps: loginFinish stores the account properties and starts a
 * certification query, and onResult with code 100 then records real-name status and calls
 * loginDone(0). Payment also splits in two: checkOrder caches the order and its parsed orderEtc
 * JSON and builds PayData, then payFinish updates the cached order and reports it. Init works the
 * same way, with init storing the listener that initFinish later notifies.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.beldaza.ElneRa;
import com.beldaza.ElneRaSdkListener;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ElneRa listener in initSdk, login, logout, exitGame, pay and
 * queryCertification, so every result returns to the matching callback here.
 */
public class SdkElnera extends SdkBase implements ElneRaSdkListener {

    private static final String VERSION = "3.1.2";
    private static final String CHANNEL = "elnera";
    private static final String TAG = "UniSDK ElneRa";

    /**
     * Holds the order from the latest checkOrder; payFinish reads it, and each new checkOrder
     * replaces it, so only one payment is tracked at a time.
     */
    private OrderInfo mCachedOrder;
    /**
     * Set only when APPID and APP_KEY are both present, just before initSdk, so initFinish can
     * report to the caller.
     */
    private OnFinishInitListener mInitListener;
    /**
     * Holds orderEtc parsed as JSON, unwrapped to its "data" object when the status is 200;
     * getValue and getLongValue read from it.
     */
    private JSONObject mCacheObj;

    // ======================================================================
    // life cycle
    // ======================================================================

    public SdkElnera(Context ctx) {
        super(ctx);
    }

    @Override
    public void exit() {
        // Runs only with an Activity context; otherwise neither ElneRa.onDestroy nor super.exit
        // runs. On the UI thread, ElneRa is destroyed before the base exit.
        if (myCtx != null && myCtx instanceof Activity) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ElneRa.onDestroy(myCtx);
                    SdkElnera.super.exit();
                }
            });
        }
    }

    // ======================================================================
    // methods
    // ======================================================================

    @Override
    public void init(OnFinishInitListener delegate) {
        UniSdkUtils.d(TAG, "init");

        // Tells the base that this channel supports logout, united login and its own exit view.
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);
        setFeature("FEATURE_EXIT_VIEW", true);

        final String appId = getPropStr("APPID", null);
        final String appKey = getPropStr("APP_KEY", null);
        final int screenOritation = getPropInt("SCR_ORIENTATION", 0);
        // Fails early without touching ElneRa; hasInit is reset only when a delegate is given.
        if (appId == null || appKey == null) {
            UniSdkUtils.e(TAG, "invalid appId or appKey.");
            if (delegate != null) {
                delegate.finishInit(1);
                hasInit = false;
            }
            return;
        }
        // The init result arrives later in initFinish, so the listener must be stored before
        // initSdk.
        mInitListener = delegate;
        ElneRa.initSdk(myCtx, appId, appKey, screenOritation, this);
    }

    @Override
    public void initFinish(int code) {
        UniSdkUtils.d(TAG, "initFinish, code=" + code);
        final int status;
        // Any non-zero code counts as failure: the caller gets 1 and hasInit is cleared.
        switch (code) {
        case 0:
            status = 0;
            break;
        default:
            status = 1;
            hasInit = false;
            break;
        }
        if (mInitListener != null) {
            mInitListener.finishInit(status);
        }
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login.");
        ElneRa.login(myCtx, this);
    }

    @Override
    public void loginFinish(int code, LoginData loginData) {
        UniSdkUtils.d(TAG, "loginFinish, code=" + code + ", loginData=" + loginData);
        switch (code) {
        case 0: {
            setLoginStat(1);
            // An empty channel user id becomes "0". UIN is always set to "0", so getLoginUid
            // returns "0" rather than the channel id.
            String uid = loginData.getUserId();
            if (TextUtils.isEmpty(uid)) {
                uid = "0";
            }
            setPropStr("UIN", "0");
            setPropStr("USER_ID", uid);
            setPropStr("SESSION", loginData.getSessionId());
            setPropStr("USR_NAME", loginData.getUsername());
            setPropStr("CPID", loginData.getExtData());
            // setJFSauth is called only when methodExist finds it declared on SdkBase.
            if (methodExist()) {
                setJFSauth("cpid", loginData.getExtData(), false);
                setJFSauth("userid", uid, false);
            }
            // loginDone is not called yet; success is reported from onResult code 100 once
            // certification returns.
            ElneRa.queryCertification(myCtx, this);
            break;
        }
        // Code 2 maps to login status 1. Any other non-zero code clears the common properties and
        // reports 10.
        case 2:
            loginDone(1);
            break;
        default:
            resetCommonProp();
            loginDone(10);
            break;
        }
    }

    @Override
    public void onResult(int code, String content) {
        UniSdkUtils.d(TAG, "code:" + code);
        UniSdkUtils.d(TAG, "result:" + content);
        // Only code 100, the certification result, is handled; other codes are only logged.
        switch (code) {
            case 100:
                try {
                   JSONObject json = new JSONObject(content);
                   int errorCode = json.optInt("errorCode");
                   int has_realname = json.optInt("realName");
                   int adultType = json.optInt("adultType");
                   // realname_type starts at 2 and changes only for a verified user. With
                   // realName=1 and adultType=1, REAL_NAME_VERIFIED is 1 and type is 1. With
                   // adultType=2, they are 2 and 0. With adultType=0, they are 0 and 2.
                   int type = 2;
                   JSONObject net_json = new JSONObject();
                   // A non-zero errorCode or an unverified user still sends realname_type 2 and
                   // completes the login.
                   if (errorCode != 0) {
                       setPropInt("REAL_NAME_VERIFIED", 0);
                   } else if (has_realname != 1) {
                       setPropInt("REAL_NAME_VERIFIED", 0);
                   } else {
                       switch (adultType) {
                           case 0:
                               setPropInt("REAL_NAME_VERIFIED", 0);
                               break;
                           case 1:
                               setPropInt("REAL_NAME_VERIFIED", 1);
                               type = 1;
                               break;
                           case 2:
                               setPropInt("REAL_NAME_VERIFIED", 2);
                               type = 0;
                               break;
                           default:
                               break;
                       }
                   }
                   net_json.putOpt("realname_type", type);
                   setJFSauth("realname", net_json.toString(), true);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "showRealnameDialog JSONException:" + e.getMessage());
                    e.printStackTrace();
                }
                // Also reached after a JSONException, so a malformed result still completes the
                // login.
                loginDone(0);
                break;
        }
    }

    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "logout.");
        ElneRa.logout(myCtx, this);
    }

    @Override
    public void logoutFinish(int code) {
        UniSdkUtils.d(TAG, "logoutFinish, code=" + code);
        switch (code) {
        case 0: {
            // Properties are cleared and logout reported first; only then is the role-quit message
            // sent through ntExtendFunc.
            resetCommonProp();
            logoutDone(0);
            JSONObject logoutParams = new JSONObject();
            try {
                logoutParams.put("methodId", "unisdkChannelAASRoleQuit");
                logoutParams.put("code", 0);
                logoutParams.put("step", "logoutDone");
                ntExtendFunc(logoutParams.toString());
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit JSONException:" + e.getMessage());
            }

            break;
        }
        default:
            logoutDone(1);
            break;
        }
    }

    @Override
    public void onSessionInvalid(int code, LoginData loginData) {
        UniSdkUtils.e(TAG, "onSessionInvalid, code=" + code + ", loginData=" + loginData);
        switch (code) {
        // Only code 0 is handled, as a forced logout reported with status 3.
        case 0:
            resetCommonProp();
            logoutDone(3);
            break;
        }
    }

    @Override
    public void openManager() {
    }

    @Override
    public boolean openExitView() {
        UniSdkUtils.d(TAG, "openExitView");
        // Returning true means the channel dialog takes over; exitDone follows only when
        // exitFinish gets code 0.
        ElneRa.exitGame(myCtx, this);
        return true;
    }

    @Override
    public void exitFinish(int code) {
        UniSdkUtils.d(TAG, "exitFinish, code=" + code);
        switch (code) {
        case 0:
            exitDone();
            break;
        }
    }

    @Override
    public void checkOrder(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "checkOrder, order=" + OrderInfo.obj2Json(orderInfo).toString());
        // The stored order is the one payFinish updates and hands to checkOrderDone.
        mCachedOrder = new OrderInfo(orderInfo);
        setObj(orderInfo);
        // The values come from the orderEtc JSON. A missing key makes getValue return null, which
        // becomes "" here.
        String notifyURL = (String) getValue("notify_url");
        if (notifyURL == null) {
            notifyURL = "";
        }
        String ptOrderId = (String) getValue("platorder");
        if (ptOrderId == null) {
            ptOrderId = "";
        }
        // Is 0 when absent or not numeric; the PayData create time then falls back to the current
        // time.
        long orderCreateTime = getLongValue("createtime");

        PayData payData = new PayData();
        // The amount is in hundredths, rounded to the nearest. For example, count 3 at price 4.35
        // gives 1305.
        payData.setAmount(Math.round(orderInfo.getCount() * orderInfo.getProductCurrentPrice() * 100));
        int GAME_MONEY_AMOUNT = getPropInt("GAME_MONEY_AMOUNT", 0);
        // Without a configured GAME_MONEY_AMOUNT, game money is the amount divided by 10 with
        // integer division, e.g. 1200 gives 120.
        if (GAME_MONEY_AMOUNT == 0) {
        	payData.setGameMoneyAmount(payData.getAmount()/10);
        } else {
        	payData.setGameMoneyAmount(GAME_MONEY_AMOUNT);
        }
        payData.setGameOrderId(orderInfo.getOrderId());
        payData.setProductId(orderInfo.getProductId());
        payData.setProductName(orderInfo.getProductName());
        payData.setUserBalance(getPropStr("USERINFO_BALANCE", ""));
        // This is the UIN property, so it is "0" after login and "" otherwise.
        payData.setUserId(getLoginUid());
        payData.setVipLevel(getPropStr("USERINFO_VIP", "0"));
        payData.setPtOrderId(ptOrderId);
        payData.setNoticeUrl(notifyURL);
        payData.setCreateTime(0 == orderCreateTime ? System.currentTimeMillis() : orderCreateTime);
        UniSdkUtils.d(TAG, "order PayData=" + payData.toString());
        ElneRa.pay(myCtx, payData, this);
    }

    /**
     * JSONObject.getLong throws on a missing or non-numeric key, so the fallback is 0.
     */
    private long getLongValue(String key) {
        long ret = 0;
        if (mCacheObj != null) {
            try {
                ret = mCacheObj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns null when no JSON is cached or the key is missing.
     */
    private Object getValue(String key) {
        Object ret = null;
        if (mCacheObj != null) {
            try {
                ret = mCacheObj.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A null order or null orderEtc leaves mCacheObj empty (null). For example,
     * {"status":200,"data":{...}} caches the inner object, and JSON with no "data" key is cached
     * whole.
     */
    private void setObj(OrderInfo info) {
        mCacheObj = null;
        if (info != null && info.getOrderEtc() != null) {
            try {
                mCacheObj = new JSONObject(info.getOrderEtc());
                if (mCacheObj.has("data")
                        && 200 == mCacheObj.getInt("status")) {
                    mCacheObj = mCacheObj.getJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mCacheObj = null;
            }
        }
    }

    /**
     * Builds role info from the USERINFO properties for the createRole, enterGame and userUpLevel
     * reports; missing level defaults to "0", other fields to "".
     */
    private PlayerData getParam() {
        PlayerData pdData = new PlayerData();
        pdData.setServerNo(getPropStr("USERINFO_HOSTID", ""));
        pdData.setServerName(getPropStr("USERINFO_HOSTNAME", ""));
        pdData.setRoleId(getPropStr("USERINFO_UID", ""));
        pdData.setLevel(getPropStr("USERINFO_GRADE", "0"));
        pdData.setRoleName(getPropStr("USERINFO_NAME", ""));
        pdData.setPartyName(getPropStr("USERINFO_ORG", ""));

        return pdData;
    }

    @Override
    public void payFinish(int code) {
        UniSdkUtils.d(TAG, "payFinish, code=" + code);
        // A result that arrives before any checkOrder is logged and dropped.
        if (mCachedOrder == null) {
            UniSdkUtils.e(TAG, "no order yet");
            return;
        }

        // Code 0 marks the order with status 2. Any other code marks it 3 and records the raw code
        // as the reason.
        switch (code) {
        case 0:
            mCachedOrder.setOrderStatus(2);
            checkOrderDone(mCachedOrder);
            break;
        default:
            mCachedOrder.setOrderStatus(3);
            mCachedOrder.setOrderErrReason("returned code=" + code);
            checkOrderDone(mCachedOrder);
            break;
        }
    }

    @Override
    public void antiAddiction(String accessToken) {
        // Only logs the token.
        UniSdkUtils.d(TAG, "antiAddiction, accessToken=" + accessToken);
    }
 
    // ======================================================================
    // getters
    // ======================================================================

    @Override
    protected String getUniSDKVersion() {
        // Yields "3.1.2(2)".
        return getSDKVersion() + "(2)";
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        String uin = "";
        // Empty until login; loginFinish sets UIN to "0".
        if (hasLogin()) {
            uin = getPropStr("UIN");
        }
        return uin;
    }

    @Override
    public String getLoginSession() {
        String session = "not_login";
        // Returns "not_login" until login, then the session id stored by loginFinish.
        if (hasLogin()) {
            session = getPropStr("SESSION");
        }
        return session;
    }

    // ======================================================================
    // setters
    // ======================================================================

    @Override
    public void setFloatBtnVisible(boolean visible) {
        // visible:false表示隐藏游戏悬浮按钮，true表示显示
        UniSdkUtils.d(TAG, "setFloatBtnVisible, boolean=" + visible);
        // Showing needs a logged-in user, while hiding is always forwarded.
        if (visible) {
            if (hasLogin()) {
                ElneRa.showToolBar(myCtx);
            }
        }
        if (!visible) {
            ElneRa.closeToolBar(myCtx);
        }
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo");
        String stage = getPropStr("USERINFO_STAGE", "");
        PlayerData pdData = getParam();
        // Maps the USERINFO_STAGE property to the matching ElneRa report; any other stage sends
        // nothing.
        if ("USERINFO_STAGE_CREATE_ROLE".equals(stage)) {
    		ElneRa.createRole(myCtx, pdData);
        } else if ("USERINFO_STAGE_ENTER_SERVER".equals(stage)) {
    		ElneRa.enterGame(myCtx, pdData);
        } else if ("USERINFO_STAGE_LEVEL_UP".equals(stage)) {
        	ElneRa.userUpLevel(myCtx, pdData);
        }
    }
    
    // ======================================================================
    // event handlers
    // ======================================================================

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult, requestCode=" + requestCode + ", resultCode="
                + resultCode + ", intent=" + data);
        // Passes the activity result on unchanged so ElneRa can handle its own requests.
        ElneRa.onActivityResult(myCtx, requestCode, resultCode, data);
    }

    @Override
    public void sdkOnNewIntent(Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult, intent=" + data);
        ElneRa.onNewIntent(myCtx, data);
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.d(TAG, "sdkOnPause");
        ElneRa.onPause(myCtx);
    }

    @Override
    public void sdkOnRestart() {
        UniSdkUtils.d(TAG, "sdkOnRestart");
        ElneRa.onRestart(myCtx);
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
        ElneRa.onResume(myCtx);
    }

    @Override
    public void sdkOnStop() {
        UniSdkUtils.d(TAG, "sdkOnStop");
        ElneRa.onStop(myCtx);
    }

    /**
     * getDeclaredMethod finds only methods declared on SdkBase itself, not inherited ones. Either
     * exception leaves the result false.
     */
    private boolean methodExist() {
        boolean isExist = false;
        try {
            SdkBase.class.getDeclaredMethod("setJFSauth", String.class, String.class, boolean.class);
            isExist = true;
        } catch (NoSuchMethodException e) {
            UniSdkUtils.w(TAG, "setJFSauth NoSuchMethodException");
        } catch (NullPointerException e) {
            UniSdkUtils.w(TAG, "setJFSauth NullPointerException");
        }
        return isExist;
    }
}
