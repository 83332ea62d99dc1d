/*
 * Connects the game-facing SDK calls inherited from SdkCommonObject to YSDK login, payment,
 * sharing, role reporting and anti-addiction, and reports activation, login, role creation and
 * payment events to ZQBInternalAnalytics. init must run first: it stores the Activity context and
 * the static protocol_sp that login reads, builds the server URLs, registers this object as YSDK's
 * user, Bugly and anti-addiction listener, and polls for an OAID before reporting activation. A
 * login ends in OnLoginNotify, which calls letUserLogin; that fills userId, pf, pfKey, userKey and
 * mToken. The balance and order queries later send these fields. Payment runs from pay, through
 * the balance query and PayActivity, into onActivityResult, then into YSDK recharge or a server
 * order query, and OnPayNotify hands the recharge outcome back to sendQueryRequest. Server calls
 * run on ThreadPoolUtils tasks, and dialogs and activities are posted through
 * ElneRa.runOnUiThread.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldaza.SdkCommonObject;
import com.beldaza.ElneRa;
import com.beldaza.ElneRaSdkListener;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;
import com.beldaza.plugin.ZQBInternalAnalytics;
import com.beldaza.util.DeviceUtils;
import com.beldaza.util.HttpClientUtil;
import com.beldaza.util.LogUtil;
import com.beldaza.util.PermissionsChecker;
import com.beldaza.util.ThreadPoolUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkObject extends SdkCommonObject implements UserListener, BuglyListener, PayListener,
        AntiAddictListener {
    /**
     * Each entry point (init, login, loginQQ, logout, pay, exitGame) replaces this listener, so
     * every later callback goes to the listener passed most recently.
     */
    private ElneRaSdkListener mListener = null;
    private static final String TAG = GameSdkObject.class.getSimpleName();
    /**
     * Preference file name that clearOrder wipes completely.
     */
    private final String ELNERA_PREF = "ELNERA_PREF";
    /**
     * Preference file opened into lockSettings in init; clearOrder writes the qurey_order_state
     * flag there.
     */
    private final String ELNERA_QUERY_ORDER = "ELNERA_QUERY_ORDER";
    /**
     * Built in init from ElneRa.getAppId(); the Env property set to "test" switches both URLs to
     * the test host. Empty until init runs.
     */
    private String QUERY_URL = "";
    private String GET_BALANCE_URL = "";
    /**
     * Replaced on each successful login path; reportLogin reads its user and session ids, so it
     * must have been built before that report is sent.
     */
    private LoginData _loginData = null;
    /**
     * Set by enterGame, userUpLevel and createRole; the payment analytics in sendQueryRequest
     * check it for null because payment can happen before any role report.
     */
    private PlayerData _playerData = null;
    /**
     * Taken from the PlatformId or WXPlatformId property, depending on the login platform; it is
     * sent as "ext" and is part of every request signature.
     */
    private String platformId = "";
    /**
     * Set once in init and cast to Activity in many places, so init must receive an Activity.
     */
    private Context _context = null;
    private boolean isInit = false;
    private String LANG = "java";
    private boolean isFirstLogin = false;
    /**
     * The YSDK open_id of the current login; sent as "openid" in balance and order queries.
     */
    private String userId = "";
    /**
     * The YSDK pay token, filled for platform 1 and 2 logins; sent as "pay_token".
     */
    private String userKey = "";
    private String sessionId = "";
    private String sessionType = "";
    private String zoneId = "";
    /**
     * Game-currency amount from the current PayData, kept as text because YSDKApi.recharge takes a
     * string; it is also the divisor when onActivityResult converts a paid amount.
     */
    private String saveValue = "";
    /**
     * pf and pfKey come from the login record and are sent with the balance and order queries.
     */
    private String pf = "";
    private String pfKey = "";
    private String acctType = "";
    private String tokenUrl = "";
    /**
     * Drawable id looked up by name in pay; its decoded image becomes appResData.
     */
    private int resId = 0;
    /**
     * PNG bytes of that drawable, passed as the image argument of each YSDKApi.recharge call.
     */
    private byte[] appResData = null;
    private long pauseTime = 0;
    private boolean firstStart = false;
    private StringBuffer buffer = new StringBuffer();
    private ProgressDialog loadingActivity = null;
    /**
     * Game order id and amount of the payment in progress; OnPayNotify and onActivityResult reuse
     * them, so a second pay call before the first finishes overwrites them.
     */
    private String mOrderId = "";
    private int mAmount = 0;
    /**
     * Set when the player taps switch account in the auto-login dialog, so that TimeCount.onFinish
     * does not auto-login; onFinish clears it again.
     */
    private boolean isChangeAccount = false;
    /**
     * Screen orientation passed to WebViewActivity for the ad page and the real-name page.
     */
    private int orientation = 1;
    /**
     * Forum page address read from the remote config in openAdPage; an empty value stops the page
     * from opening.
     */
    private String ad_url = "";
    /**
     * PayData of the payment in progress, read by the payment analytics once the server confirms
     * delivery.
     */
    private PayData mPayData = null;
    /**
     * 开定时器，检测oaid获取状态，获取成功后执行激活
     */
    private Timer oaidTimer;
    /**
     * Timer task that polls oaid; both fields are set to null once activation has been reported.
     */
    private TimerTask oaidTask;
    /**
     * Account id saved after loginFinish; the login and create-role reports wait once when it is
     * empty.
     */
    private String mAccountId = null;
    /**
     * Written by methodOnSupport on whatever thread the identifier library calls back on, and read
     * by the oaidTimer thread.
     */
    private String oaid = null;
    private String mUserName;
    private int updateMode = 0;
    private boolean isAppForeground = true;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell login, payment
     * and real-name results apart.
     */
    public static final int LOGINREQUSET = 10;
    private static final int REQUEST_CODE = 0;

    // YSDK
    private ProgressDialog mAutoLoginWaitingDlg;
    private ProgressDialog mUpdateProgressDialog;
    private RoundDialog mRoundDialog = null;

    public static final int PAYREQUSET = 100;
    public static final int UPDATEREQUSET = 1000;
    private static int _payState = -100;
    private static int retCode = -100;
    /**
     * Sent as the "retMessage" field of each order query.
     */
    private static String retMessage = "";
    /**
     * Login platform as YSDK reports it; the branches in this class treat 1 as QQ and 2 as WeChat.
     * letUserLogin and OnWakeupNotify set it.
     */
    protected static int platform;
    public static final int ANTIADDICTREQUSET = 10000;

    /**
     * True while an anti-addiction page or dialog is showing; executeInstruction drops new
     * instructions until it is reset.
     */
    private boolean mAntiAddictExecuteState = false;

    /**
     * The modal value of the last anti-addiction instruction; 1 makes closing the page or dialog
     * log the player out.
     */
    private int modal = 0;

    static {
        // Loads YSDK's native library when the class loads; UnsatisfiedLinkError is caught too, so
        // a missing library only prints a stack trace and does not fail class loading.
        try {
            java.lang.System.loadLibrary("YSDK");
            Log.d("TEST", "......load ysdk..........");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }


    /**
     * Calling init again with the same context finishes that Activity and returns, and nothing
     * else is set up again. The order of steps matters: the OAID request starts before the polling
     * timer, initFinish is reported as SUCCESS before YSDK is initialised, and protocol_sp must be
     * assigned here because login reads it.
     */
    @Override
    public void init(Context context, int orientation, final ElneRaSdkListener listener) {
        Log.d(TAG, "init");

        if (_context != null && _context.equals(context)) {
            Log.d(TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            ((Activity) context).finish();
            return;
        }

        this.orientation = orientation;
        _context = context;
        // Starts the asynchronous OAID request; the value arrives later in methodOnSupport.
        getOAID(context);

        // 初始化事件成功回调
        mListener = listener;
        // Success is reported here without depending on anything that follows in init.
        mListener.initFinish(ElneRa.SUCCESS);
        LogUtil.d(TAG, "init success");

        // YSDK 敏感权限隐私保护取消弹窗提示
        YSDKApi.setSensitivePermissionSwitchStatus(false);

        protocol_sp = context.getSharedPreferences("protocol_sp", Context.MODE_PRIVATE);
        // initYsdk always writes SP_PROTOCOL_KEY as 1, so once init has run, the privacy check in
        // login passes.
        initYsdk();

        oaidTimer = new Timer();
        // Runs on the Timer's own thread once a second, starting at once. It reports activation
        // the first time oaid is non-empty and then cancels both the timer and the task, so
        // activation is reported once; while oaid stays empty it keeps polling.
        oaidTask = new TimerTask() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(oaid)) {
                    reportActivition();
                    if (oaidTimer != null) {
                        oaidTimer.cancel();
                        oaidTimer = null;
                        cancel();
                        oaidTask = null;
                    }
                }
            }
        };
        oaidTimer.schedule(oaidTask, 0, 1000);
        GET_BALANCE_URL = "https://sdk.gamevendor.example/" + ElneRa.getAppId() + "/sdk/get_balance";
        QUERY_URL = "https://sdk.gamevendor.example/" + ElneRa.getAppId() + "/sdk/query_order";
        // The value of the Env property picks the server host; any value other than "test" keeps
        // the default.
        if ("test".equals(getPropertiesByKey(context, "Env"))) {
            QUERY_URL = "https://test.sdk.gamevendor.example/" + ElneRa.getAppId() + "/sdk/query_order";
            GET_BALANCE_URL = "https://test.sdk.gamevendor.example/" + ElneRa.getAppId() + "/sdk/get_balance";
        }
        lockSettings = context.getSharedPreferences(ELNERA_QUERY_ORDER, Context.MODE_PRIVATE);
        initIconListener();
    }

    // region 用户隐私保护条款展示

    private static boolean isLogined;

    private static boolean isPointLogin;

    private Dialog autoLoginDialog;

    private TextView loadingText;

    private TimeCount mTimer;

    private SharedPreferences lockSettings;

    static final String[] YSDK_PERMISSIONS = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private static SharedPreferences protocol_sp;

    private String mToken;

    /**
     * 用户隐私保护条款
     *
     * @param context
     */
    private void openProtocolDialog(final Context context) {
        ElneRa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 判断是否已经阅读过隐私保护条款
                int result = protocol_sp.getInt("SP_PROTOCOL_KEY", 0);
                ProtocolDialog protocolDialog = new ProtocolDialog(context);
                protocolDialog.setCallback(new ProtocolDialog.ProtocolDialogCallback() {
                    @Override
                    public void agree() {
                        // 同意后进行初始化
                        initYsdk();
                    }

                    @Override
                    public void cancel() {
                        // do nothing
                    }
                });
                protocolDialog.setCanceledOnTouchOutside(false);
                if (result != 1) {
                    // 没阅读过，弹出弹框
                    protocolDialog.show();
                } else {
                    // 阅读过，直接进行初始化
                    initYsdk();
                }
            }
        });

    }

    /**
     * 获设备设备唯一id（oaid）后为激活行为上报
     */
    private void reportActivition() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (PermissionsChecker.getInstance(_context).lacksPermissions(YSDK_PERMISSIONS)) {
                jsonObject.put("act_time", "" + (new Date()).getTime());
                jsonObject.put("act_system", "android " + DeviceUtils.getReleaseVersion());
                jsonObject.put("act_local_ip", "unknown");
                jsonObject.put("act_platform_id", getPlatformId(_context));
                jsonObject.put("act_adcode", "unknown");
                jsonObject.put("act_game_id", TextUtils.isEmpty(ElneRa.getAppId()) ? "unknown" : ElneRa.getAppId());
                jsonObject.put("act_cp_id", "unknown");
                jsonObject.put("act_phone_info", TextUtils.isEmpty(DeviceUtils.getProductInfo()) ? "unknown" : DeviceUtils.getProductInfo());
                jsonObject.put("act_operator", TextUtils.isEmpty("" + DeviceUtils.getProviderName(_context)) ? "unknown" : DeviceUtils.getProviderName(_context) + "");
                jsonObject.put("act_mac_address", "unknown");
                jsonObject.put("act_unique_id", TextUtils.isEmpty(oaid) ? "unknown" : oaid);
            } else {
                jsonObject.put("act_time", "" + (new Date()).getTime());
                jsonObject.put("act_system", "android " + DeviceUtils.getReleaseVersion());
                jsonObject.put("act_local_ip", getIPAddress(true));
                jsonObject.put("act_platform_id", getPlatformId(_context));
                jsonObject.put("act_adcode", "unknown");
                jsonObject.put("act_game_id", TextUtils.isEmpty(ElneRa.getAppId()) ? "unknown" : ElneRa.getAppId());
                jsonObject.put("act_cp_id", "unknown");
                jsonObject.put("act_phone_info", TextUtils.isEmpty(DeviceUtils.getProductInfo()) ? "unknown" : DeviceUtils.getProductInfo());
                jsonObject.put("act_operator", TextUtils.isEmpty("" + DeviceUtils.getProviderName(_context)) ? "unknown" : DeviceUtils.getProviderName(_context) + "");
                jsonObject.put("act_mac_address", TextUtils.isEmpty(DeviceUtils.getMacAddressInfo(_context)) ? "unknown" : DeviceUtils.getMacAddressInfo(_context));
                jsonObject.put("act_unique_id", TextUtils.isEmpty(oaid) ? "unknown" : oaid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZQBInternalAnalytics.getInstance().activation(jsonObject.toString());
    }

    /**
     * Stores the privacy agreement with a synchronous commit before YSDK starts, then registers
     * this object for user, Bugly and anti-addiction callbacks, so OnLoginNotify, OnPayNotify and
     * the limit notifications all arrive here. The SandBoxEnv property set to "test" also turns on
     * anti-addiction logging.
     */
    private void initYsdk() {
        SharedPreferences sp = _context.getSharedPreferences("protocol_sp", Context.MODE_PRIVATE);
        sp.edit().putInt("SP_PROTOCOL_KEY", 1).commit();
        // ysdk初始化
        YSDKApi.init();
        // 设置用户监听器
        YSDKApi.setUserListener(this);
        // 设置Bugly监听器
        YSDKApi.setBuglyListener(this);
        // 设置防沉迷回调监听器
        YSDKApi.setAntiAddictListener(this);
        // 增加防沉迷调试功能
        if ("test".equals(getPropertiesByKey(_context, "SandBoxEnv"))) {
            YSDKApi.setAntiAddictLogEnable(true);
        }
    }

    /**
     * Gives YSDK a screenshot source for sharing and registers a share callback that only logs
     * success, failure or cancel with the share type and extra info.
     */
    private void initIconListener() {

        /*
         * 设置游戏截屏源
         */
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            // Captures the Activity's decor view from its drawing cache and crops off the status
            // bar. Example: frame.top 72 on a 1080 by 2340 screen gives a 1080 by 2268 bitmap that
            // starts at y = 72. The cache is destroyed afterwards so it is not kept between
            // captures.
            public Bitmap caputureImage() {
                //获取该Activity的View
                View view = ((Activity) _context).getWindow().getDecorView();

                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Rect frame = new Rect();

                //获取状态栏高度
                view.getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;

                //获取屏幕宽和高
                WindowManager windowManager = ((Activity) _context).getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int height = outMetrics.heightPixels;

                //生成图片
                Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight,
                        width, height - statusBarHeight);
                //销毁缓存信息
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
                return bmp;
            }
        });

        /*
         * 注册分享回调通知
         */
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                Log.d("Share", "分享成功！  分享路径：" + shareRet.shareType.name() +
                        " 透传信息：" + shareRet.extInfo);
            }
            @Override
            public void onError(ShareRet shareRet) {
                Log.d("Share", "分享失败  分享路径：" + shareRet.shareType.name() +
                        " 错误码：" + shareRet.retCode + " 错误信息：" + shareRet.retMsg +
                        " 透传信息：" + shareRet.extInfo);
            }
            @Override
            public void onCancel(ShareRet shareRet) {
                Log.d("Share", "分享用户取消！  分享路径：" + shareRet.shareType.name() +
                        " 透传信息：" + shareRet.extInfo);
            }
        });
    }

    private void initSelfUpdateSDK() {

        String mBuglyAppId = getPropertiesByKey(_context, "SLAppKey");
        if (TextUtils.isEmpty(mBuglyAppId)) {
            return;
        }
    }

    /**
     * YSDK receives every result first, including cancelled ones, before this class filters for
     * RESULT_OK. LOGINREQUSET starts a QQ or WeChat login from the USER_TYPE extra. PAYREQUSET
     * either recharges or asks the server to deliver. ANTIADDICTREQUSET handles the return from
     * the real-name page.
     */
    @Override
    public void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == LOGINREQUSET) {
            // A result without USER_TYPE, such as from a back press inside LoginActivity, starts
            // no login.
            if (!data.hasExtra("USER_TYPE")) {
                Log.d(TAG, "不存在登录数据 return");
                return;
            }
            String type = data.getStringExtra("USER_TYPE");
            if ("TYPE_QQ".equals(type)) {
                loginQQ(_context, mListener);
            } else if ("TYPE_WX".equals(type)) {
                loginWeiXin();
            }
        } else if (requestCode == PAYREQUSET) { // 充值返回
            if (!data.hasExtra("pay_status")) {
                Log.d(TAG, "不存在支付数据 return");
                return;
            }
            String state = data.getStringExtra("pay_status");
            // "pay" means the player must top up through YSDK; "buy" means the player is paying
            // from the existing balance, so the server is asked at once to deliver the order with
            // state 3.
            if ("pay".equals(state)) {
                String money = data.getStringExtra("pay_money");
                // Converts the paid amount into a recharge quantity: mAmount / saveValue is the
                // amount per unit of game money, and the paid money is divided by it. Example:
                // mAmount 600 and saveValue "60" give 10, so pay_money "300" recharges 30. The
                // division is integer division and truncates, so mAmount 600 with saveValue "70"
                // gives 8, and "600" becomes 75.
                int scale = Integer.valueOf(money) / (mAmount / Integer.valueOf(saveValue));
                YSDKApi.recharge("1", String.valueOf(scale), false,
                        appResData, mOrderId, this);
            } else if ("buy".equals(state)) {
                String money = data.getStringExtra("pay_money");
                // The "buy" path replaces the shared dialog; sendQueryRequest dismisses it when
                // the server replies or the request fails.
                dialog = new CusProcessDialog(context, "正在购买商品，请稍等···", false);
                dialog.show();
                sendQueryRequest(3, mOrderId, Integer.valueOf(money), true);
            }
        } else if (requestCode == ANTIADDICTREQUSET) { // 实名认证返回
            // A forced (modal 1) real-name request ends in logout when its page returns; in either
            // case the execute flag is cleared so later instructions can show again.
            if (modal == 1) {
                letUserLogout();
            }
            changeExecuteState(false); // 重置防沉迷界面执行状态
        }
    }



    /**
     * 设置浮标跳转数据
     *
     * @param context
     */
    private void openAdPage(final Context context) {
        // Runs on a new thread because it makes a blocking HTTP request. Without an area_id
        // property it stops at once. The config reply must have code 200 and a "data" field
        // holding a JSON string whose "gamebbs" entry is non-empty; only then is WebViewActivity
        // opened on the UI thread. A missing code counts as 403. Parse errors and other exceptions
        // are logged, and nothing is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String areaId = getPropertiesByKey(context, "area_id");
                    if (TextUtils.isEmpty(areaId)) {
                        Log.d(TAG, "area_id is null or ''");
                        return;
                    }
                    String configUrl = "https://g.gamevendor.example/phone/android/config/" + areaId + "/0";
                    Log.d(TAG, configUrl);
                    String body = HttpClientUtil.getBody(configUrl);
                    Log.d(TAG, body);
                    if (TextUtils.isEmpty(body)) {
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code", 403);
                    String data = json.optString("data", "");
                    if (code == 200) {
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        JSONObject dataJson = new JSONObject(data);
                        ad_url = dataJson.optString("gamebbs", "");
                        if (TextUtils.isEmpty(ad_url)) {
                            return;
                        }
                        ElneRa.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("ad_url", ad_url);
                                intent.putExtra("orientation", orientation);
                                intent.putExtra("isShowTitle", false);
                                ((Activity) context).startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "json err");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // endregion

    // region 用户登录

    @Override
    public void login(Context context, ElneRaSdkListener listener) {
        // Login stops with only a toast and the privacy dialog when SP_PROTOCOL_KEY is not 1, and
        // the listener gets no callback in that case. Otherwise the flag of a new UserLoginRet
        // chooses the path. A non-zero flag either shows the three-second auto-login dialog, when
        // a previous login succeeded, or opens LoginActivity for a result. A zero flag uses the
        // cloud-game path.
        mListener = listener;
        // 没阅读过隐私保护条款进行弹框提示
        if (protocol_sp.getInt("SP_PROTOCOL_KEY", 0) != 1) {
            openProtocolDialog(context);
            ElneRa.toastMakeText("阅读并同意隐私政策后才能使用该功能");
            return;
        }
        // isPointLogin must be true for letUserLogin and letCloudUserLogin to deliver loginFinish;
        // enterGame clears it, so later login refreshes do not report again.
        isPointLogin = true;
        UserLoginRet ret = new UserLoginRet();
        if (ret.flag != 0) {
            // 拉起登录界面并设置自动登录界面
            if (isLogined) {
                Log.d(TAG, "直接登录");
                autoLoginDialog = AutoLoginDialog.createLoadingDialog(context, "自动登录中···");
                autoLoginDialog.show();

                LinearLayout switchAccount = (LinearLayout) autoLoginDialog.findViewById(MResource.getIdByName(context, "id", "switchAccount"));
                loadingText = (TextView) autoLoginDialog.findViewById(MResource.getIdByName(context, "id", "loadingText"));
                // 3000 ms in total with a tick every 1000 ms; when it finishes, TimeCount calls
                // letUserLogin unless switch account was tapped first.
                mTimer = new TimeCount(3000, 1000);// 构造CountDownTimer对象
                mTimer.start();

                switchAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Setting isChangeAccount stops the running countdown from logging in with
                        // the old account. YSDK is logged out before LoginActivity opens, so the
                        // choice made there starts a new login.
                        isChangeAccount = true;
                        isLogined = false;
                        YSDKApi.logout();
                        Intent intent = new Intent(context, LoginActivity.class);
                        ((Activity) _context).startActivityForResult(intent, LOGINREQUSET);
                        autoLoginDialog.dismiss();
                    }
                });
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                ((Activity) _context).startActivityForResult(intent, LOGINREQUSET);
            }
        } else { // 云游戏登录
            Log.d(TAG, "云游戏登录");
            letCloudUserLogin(ret);
        }
    }

    /**
     * index 0 starts a QQ login and 1 a WeChat login. Any other index only sets isPointLogin and
     * starts nothing. The same privacy check applies as in the two-argument login.
     */
    public void login(Context context, ElneRaSdkListener listener, int index) {
        // 初始化事件成功回调
        mListener = listener;
        // 没阅读过隐私保护条款进行弹框提示
        if (protocol_sp.getInt("SP_PROTOCOL_KEY", 0) != 1) {
            openProtocolDialog(context);
            ElneRa.toastMakeText("阅读并同意隐私政策后才能使用该功能");
            return;
        }
        isPointLogin = true;
        if (index == 0) { // QQ登录
            loginQQ(context, listener);
        } else if (index == 1) { // 微信登录
            loginWeiXin();
        }
    }

    // 手动QQ登录
    public void loginQQ(Context context, ElneRaSdkListener listener) {
        // 初始化事件成功回调
        mListener = listener;
        // The outcome arrives asynchronously in OnLoginNotify.
        YSDKApi.login(ePlatform.QQ);
        isPointLogin = true;
    }

    // 手动微信登录
    public void loginWeiXin() {
        YSDKApi.login(ePlatform.WX);
        isPointLogin = true;
    }

    /**
     * Builds LoginData from the given ret and the static platform rather than from a fresh login
     * record. For QQ, the session JSON holds the access token as openkey, plus the IPv4 address
     * and version "ysdk". For WeChat it holds the access token and version only. For any other
     * platform the session stays "" and platformId keeps its previous value.
     */
    private void letCloudUserLogin(UserLoginRet ret) {
        if (isPointLogin) {
            YSDKApi.setAntiAddictGameStart();
        }
        Log.d(TAG, "flag: " + ret.flag);
        Log.d(TAG, "platform: " + platform);
        _loginData = new LoginData();
        userId = ret.open_id;
        String sessionData = "";
        try {
            if (platform == 1) { // QQ
                mToken = ret.getPayToken();
                String ip = getIPAddress(true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("openkey", ret.getAccessToken());
                jsonObject.put("userip", ip);
                jsonObject.put("version", "ysdk");
                sessionData = jsonObject.toString();
                platformId = getPropertiesByKey(_context, "PlatformId");
            } else if (platform == 2) { // 微信
                mToken = ret.getAccessToken();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("openkey", mToken);
                jsonObject.put("version", "ysdk");
                sessionData = jsonObject.toString();
                platformId = getPropertiesByKey(_context, "WXPlatformId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "登录异常");
        }
        _loginData.setUserId(userId);
        _loginData.setSessionId(sessionData);
        _loginData.setExtData(platformId);
        Log.d(TAG, "login success");
        ElneRa.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Delivery is skipped when no listener is set or enterGame has already cleared
                // isPointLogin. On delivery the account id is saved before reportLogin, so its
                // ten-second wait is skipped unless open_id was empty.
                if (mListener != null & isPointLogin) {
                    Log.d(TAG, _loginData.toString());
                    mListener.loginFinish(ElneRa.SUCCESS, _loginData);
                    // 设置用户登录账号
                    mAccountId = _loginData.getUserId();
                    openAdPage(_context);
                    reportLogin();
                }

            }
        });
    }

    /**
     * Runs on the UI thread after a successful OnLoginNotify or when the auto-login countdown
     * ends. It reads the login record YSDK keeps, stores the platform in the static field, and
     * fills the identity fields that the balance and order queries send later. A non-zero ret.ret
     * ends in logout instead of loginFinish.
     */
    public void letUserLogin() {
        ElneRa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPointLogin) {
                    YSDKApi.setAntiAddictGameStart();
                }
                // 登录态刷新后,从YSDKLoginRet里获取具体的登录信息，已登录的平台
                UserLoginRet ret = new UserLoginRet();
                // getLoginRecord fills ret and also returns the platform, so the session branches
                // below use that return value while userKey uses ret.platform.
                platform = YSDKApi.getLoginRecord(ret);
                Log.d(TAG, "ret:" + ret.toString());
                userId = ret.open_id;
                pf = ret.pf;
                pfKey = ret.pf_key;
                if (ret.platform == 1) {
                    userKey = ret.getPayToken();
                } else if (ret.platform == 2) {
                    userKey = ret.getPayToken();
                }

                // userId, pf, pfKey and userKey are set before this check, so a failed record
                // still overwrites them before the logout.
                if (ret.ret != 0) {
                    Log.d(TAG, "UserLogin error!!!");
                    letUserLogout();
                    return;
                }

                _loginData = new LoginData();
                userId = ret.open_id;
                String sessionData = "";
                try {
                    if (platform == 1) { // QQ
                        // For QQ, mToken holds the pay token, while the session openkey uses the
                        // access token; for WeChat both use the access token.
                        mToken = ret.getPayToken();
                        String ip = getIPAddress(true);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("openkey", ret.getAccessToken());
                        jsonObject.put("userip", ip);
                        jsonObject.put("version", "ysdk");
                        sessionData = jsonObject.toString();
                        platformId = getPropertiesByKey(_context, "PlatformId");
                    } else if (platform == 2) { // 微信
                        mToken = ret.getAccessToken();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("openkey", mToken);
                        jsonObject.put("version", "ysdk");
                        sessionData = jsonObject.toString();
                        platformId = getPropertiesByKey(_context, "WXPlatformId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "登录异常");
                }
                _loginData.setUserId(userId);
                _loginData.setSessionId(sessionData);
                _loginData.setExtData(platformId);
                Log.d(TAG, "login success");
                // A second post to the UI thread, so loginFinish runs after the current UI task
                // completes.
                ElneRa.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mListener != null & isPointLogin) {
                            Log.d(TAG, _loginData.toString());
                            mListener.loginFinish(ElneRa.SUCCESS, _loginData);
                            // 设置用户登录账号
                            mAccountId = _loginData.getUserId();
                            openAdPage(_context);
                            reportLogin();
                        }

                    }
                });
            }
        });
    }

    /**
     * The payload is built on the calling thread; only the send runs on the pool. If mAccountId is
     * still empty, the task sleeps 10 seconds once and then sends anyway, and the data already
     * built is not rebuilt.
     */
    private void reportLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("act_time", "" + (new Date()).getTime());
            jsonObject.put("act_local_ip", getIPAddress(true));
            jsonObject.put("act_platform_id", getPlatformId(_context));
            jsonObject.put("act_adcode", "unknown");
            jsonObject.put("act_unique_id", TextUtils.isEmpty(oaid) ? "unknown" : oaid);
            jsonObject.put("act_account_id", TextUtils.isEmpty(_loginData.getUserId()) ? "unknown" : _loginData.getUserId());
            jsonObject.put("act_session_id", TextUtils.isEmpty(_loginData.getSessionId()) ? "unknown" : _loginData.getSessionId());
            jsonObject.put("act_game_id", TextUtils.isEmpty(ElneRa.getAppId()) ? "unknown" : ElneRa.getAppId());
            jsonObject.put("act_cp_id", "unknown");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAccountId)) {
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ZQBInternalAnalytics.getInstance().login(data);
            }
        });
    }

    /**
     * 获取手机IP地址并返回IP地址
     *
     * @param useIPv4 是否采用IPv4，如果为false则表示采用IPv6
     */
    public static String getIPAddress(boolean useIPv4) {
        // Walks every network interface and returns the first non-loopback address of the
        // requested family, upper-cased, in enumeration order. For IPv6 the zone suffix is cut, so
        // "FE80::1%WLAN0" becomes "FE80::1". Any exception, or no matching address, gives "".
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int index = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return index < 0 ? sAddr : sAddr.substring(0, index);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Runs on the UI thread. It logs out of YSDK, clears isLogined and reports logoutFinish
     * SUCCESS. Every login failure in OnLoginNotify ends here, so the game sees a logout rather
     * than a failed login.
     */
    public void letUserLogout() {
        ElneRa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "logout");
                YSDKApi.logout();
                isLogined = false;
                if (mListener != null) {
                    Log.d(TAG, "logout game");
                    mListener.logoutFinish(ElneRa.SUCCESS);
                }
            }
        });
    }

    public void startWaiting() {
        ElneRa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startWaiting");
                // A new dialog is created on every call; stopWaiting then dismisses whatever
                // mAutoLoginWaitingDlg refers to at the moment it runs.
                mAutoLoginWaitingDlg = new ProgressDialog(_context);
                stopWaiting();
                mAutoLoginWaitingDlg.setTitle("自动登录中...");
                mAutoLoginWaitingDlg.show();
            }
        });
    }

    /**
     * OnLoginNotify calls this before handling any flag, so a waiting dialog closes on every login
     * result.
     */
    public void stopWaiting() {
        ElneRa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "stopWaiting");
                if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                    mAutoLoginWaitingDlg.dismiss();
                }
            }
        });
    }

    /**
     * Returns the enum of the recorded platform only when the record's flag is 0, otherwise
     * ePlatform.None.
     */
    public ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    // endregion

    // region 用户注销

    @Override
    public void logout(Context context, ElneRaSdkListener listener) {
        // Unlike letUserLogout, this runs on the calling thread and reports logoutFinish before
        // returning.
        mListener = listener;
        Log.d(TAG, "call logout");
        YSDKApi.logout();
        isLogined = false;
        if (mListener != null) {
            mListener.logoutFinish(ElneRa.SUCCESS);
        }
    }

    // endregion

    // region 订单支付

    @Override
    public void pay(Context context, PayData payData, ElneRaSdkListener listener) {
        // Stores the order id, amount, game-money amount and PayData that the later callbacks
        // read. It then prepares the recharge image and starts the balance query behind a progress
        // dialog. The result reaches the game only later, through payFinish from sendQueryRequest
        // or OnPayNotify.
        mListener = listener;
        mPayData = payData;
        // A missing sample_yuanbao drawable gives an id of 0 here.
        resId=context.getResources().getIdentifier("sample_yuanbao", "drawable", context.getPackageName());
        mOrderId = payData.getGameOrderId();
        mAmount = payData.getAmount();
        android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes the image as PNG; the quality argument 100 has no effect on PNG, which is
        // lossless.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
        appResData = baos.toByteArray();

        saveValue = String.valueOf(payData.getGameMoneyAmount());
        Log.d(TAG, "amount:" + mAmount);
        Log.d(TAG, "game amount:" + saveValue);
        dialog = new CusProcessDialog(context, "正在查询余额，请稍等···", false);
        dialog.show();
        sendQueryBalanceRequest(context,payData.getProductName(),""+mAmount);
    }

    /**
     * Posts to BALANCE_URL on a pool thread. The sign is the MD5 of platformId, the query JSON and
     * the app key joined in that order, and the server must build it the same way. Replies of 200
     * and 403 both open PayActivity with the returned balance (0 when missing). 401 offers a
     * re-login. Any other state only closes the dialog. Exceptions, such as a non-JSON body, show
     * a network toast. The return value is always 0.
     */
    private int sendQueryBalanceRequest(final Context ctx,final String productName,final String productPrice) {
        Log.d(TAG, "pay sendQueryRequest start");
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "开始查询余额：productName[" + productName + "] productPrice[" + productPrice + "]");

                    JSONObject qp = new JSONObject();
                    qp.put("openid", userId);
                    qp.put("openkey", mToken);
                    qp.put("pay_token", userKey);
                    qp.put("pf", pf);
                    qp.put("pfkey", pfKey);
                    qp.put("zoneid", "1");
                    qp.put("version", "ysdk");
                    String queryParam = qp.toString();

                    // Any change to the query_param JSON above changes this sign as well.
                    String sign = DigestUtil.md5(platformId + queryParam + ElneRa.getAppKey());
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("ext", platformId);
                    params.put("query_param", queryParam);
                    params.put("sign", sign);
                    String resultBody = HttpClientUtil.postMapData(GET_BALANCE_URL, params);
                    Log.d(TAG, "resultBody:" + resultBody);
                    JSONObject json = new JSONObject(resultBody);
                    // A reply without a state field is treated as 403 and still opens PayActivity.
                    final int state = json.optInt("state", 403);
                    final String msg = json.optString("msg", "query_order failed");
                    final int balance = json.optInt("balance",0);
                    dialog.dismiss();
                    if (state == 200) {
                        Log.d(TAG, msg);
                        ElneRa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ctx, PayActivity.class);
                                intent.putExtra("product_name", productName);
                                intent.putExtra("product_price", productPrice);
                                intent.putExtra("user_balance", "" + balance);
                                ((Activity) ctx).startActivityForResult(intent, PAYREQUSET);
                            }
                        });
                    } else if (state == 403) {
                        // A 403 opens the same PayActivity as 200, so the player can still choose
                        // to top up.
                        Log.d(TAG, msg);
                        ElneRa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ctx, PayActivity.class);
                                intent.putExtra("product_name", productName);
                                intent.putExtra("product_price", productPrice);
                                intent.putExtra("user_balance", "" + balance);
                                ((Activity) ctx).startActivityForResult(intent, PAYREQUSET);
                            }
                        });
                    } else if (state == 401) {
                        // An expired login is not reported to the game; the player chooses between
                        // logging out and cancelling.
                        Log.d(TAG, msg);
                        ElneRa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RoundDialog.Builder builder = new RoundDialog.Builder(_context);
                                builder.setTitle("提示")
                                        .setMessage("检测到登录失效，存在充值失败风险，请重新登录后重试")
                                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                letUserLogout();
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                mRoundDialog = builder.create();
                                WindowManager.LayoutParams params = mRoundDialog.getWindow().getAttributes();
                                params.width = RoundDialog.dip2px(_context, 300);
                                mRoundDialog.getWindow().setAttributes(params);
                                mRoundDialog.show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ElneRa.toastMakeText("网络异常，请稍后重试");
                        }
                    });
                    Log.d(TAG, "发送余额查询异常-1");
                }
            }
        });
        return 0;
    }

    /**
     * Progress dialog shared by the balance query, the "buy" path and the order query; each
     * replaces it and each query result closes it.
     */
    protected CusProcessDialog dialog;

    /**
     * Asks the server to settle the order on a pool thread with a two-minute timeout. The state
     * codes sent from this class are 0 after a successful recharge, 1 after a failed one, and 3
     * for a balance purchase or an unknown recharge outcome. The server's reply, not the state
     * sent, decides the outcome: 200 reports SUCCESS even after state 1. 403 fails the order or
     * offers a recharge. 401 offers a re-login.
     */
    private void sendQueryRequest(final Integer state, final String orderId, final int amount, final boolean isPay) {
        Log.d(TAG, "pay sendQueryRequest start");
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "开始查询订单：orderId[" + orderId + "] amount[" + amount + "]");

                    JSONObject qp = new JSONObject();
                    qp.put("openid", userId);
                    qp.put("openkey", mToken);
                    qp.put("pay_token", userKey);
                    qp.put("pf", pf);
                    qp.put("pfkey", pfKey);
                    qp.put("zoneid", "1");
                    qp.put("version", "ysdk");
                    String queryParam = qp.toString();
                    // The int amount comes first, so the whole expression is string concatenation:
                    // amount 600 and platformId "p1" start the signed text with "600p1", followed
                    // by orderId, query JSON, state and app key.
                    String sign = DigestUtil.md5(amount + platformId + orderId + queryParam + String.valueOf(state) + ElneRa.getAppKey());
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("ext", platformId);
                    params.put("gameorder", orderId);
                    params.put("amount", String.valueOf(amount));
                    params.put("query_param", queryParam);
                    params.put("state", String.valueOf(state));
                    params.put("retMessage", retMessage);
                    params.put("sign", sign);
                    String resultBody = HttpClientUtil.postMapData(QUERY_URL, params, 2 * 60000);
                    Log.d(TAG, "resultBody:" + resultBody);
                    JSONObject json = new JSONObject(resultBody);
                    final int resultState = json.optInt("state", 403);
                    final String msg = json.optString("msg", "query_order failed");
                    // payFinish SUCCESS is called from the pool thread here, before the toast is
                    // posted to the UI thread.
                    if (resultState == 200) {
                        Log.d(TAG, msg);
                        if (state != null) {
                            mListener.payFinish(ElneRa.SUCCESS);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ElneRa.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every call in this class passes isPay as true, so the
                                    // "balance enough" toast and the recharge branch for 403 are
                                    // reached only if another caller passes false.
                                    if (isPay) {
                                        ElneRa.toastMakeText("发货成功");
                                    } else {
                                        ElneRa.toastMakeText("余额充足，已发货");
                                    }
                                }
                            });
                            // ZQB支付分析
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("act_time", "" + (new Date()).getTime());
                                jsonObject.put("act_local_ip", getIPAddress(true));
                                jsonObject.put("act_platform_id", getPlatformId(_context));
                                // mPayData is the payment set in pay; unlike _playerData it is not
                                // checked for null.
                                jsonObject.put("act_account_id", TextUtils.isEmpty(mPayData.getUserId()) ? "unknown" : mPayData.getUserId());
                                jsonObject.put("act_cp_id", "unknown");
                                jsonObject.put("act_adcode", "unknown");
                                jsonObject.put("act_game_id", TextUtils.isEmpty(ElneRa.getAppId()) ? "unknown" : ElneRa.getAppId());
                                jsonObject.put("act_server_id", _playerData == null || TextUtils.isEmpty(_playerData.getServerNo()) ? "unknown" : _playerData.getServerNo());
                                jsonObject.put("act_role_id", _playerData == null || TextUtils.isEmpty(_playerData.getRoleId()) ? "unknown" : _playerData.getRoleId());
                                jsonObject.put("act_client_server", "1");
                                jsonObject.put("act_plat_order", TextUtils.isEmpty(mPayData.getPtOrderId()) ? "unknown" : mPayData.getPtOrderId());
                                jsonObject.put("act_game_order", TextUtils.isEmpty(mPayData.getGameOrderId()) ? "unknown" : mPayData.getGameOrderId());
                                jsonObject.put("act_goods_id", TextUtils.isEmpty(mPayData.getProductId() ) ? "unknown" : mPayData.getProductId())   ;
                                jsonObject.put("act_gold", TextUtils.isEmpty(mPayData.getGameMoneyAmount()+"") ? "unknown" : mPayData.getGameMoneyAmount()+"");
                                jsonObject.put("act_amount", TextUtils.isEmpty(mPayData.getAmount()+"") ? "unknown" : mPayData.getAmount()+"");
                                jsonObject.put("act_role_level", _playerData == null || TextUtils.isEmpty(_playerData.getLevel()) ? "unknown" : _playerData.getLevel());
                                jsonObject.put("act_vip_level", "unknown");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String data = jsonObject.toString();
                            ZQBInternalAnalytics.getInstance().pay(data);
                        }
                    } else if (resultState == 403) {
                        Log.d(TAG, msg);
                        if (state != null) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ElneRa.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
									// A failed purchase reports FAILED to the game; otherwise the
									// shortfall opens a YSDK recharge for the full saveValue.
									if (isPay) {
										ElneRa.toastMakeText("发货失败");
                                        GameSdkObject.this.mListener.payFinish(ElneRa.FAILED);
									}else {
										ElneRa.toastMakeText("余额不足，请充值");
                                        YSDKApi.recharge("1", saveValue, false,
                                                appResData, mOrderId, GameSdkObject.this);
									}
                                }
                            });
                        }
                    } else if (resultState == 401) {
                        // The dialog text tells the player that a charged amount stays in the
                        // wallet balance and can pay for the item after logging in again; no
                        // payFinish is sent.
                        Log.d(TAG, msg);
                        ElneRa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RoundDialog.Builder builder = new RoundDialog.Builder(_context);
                                builder.setTitle("提示")
                                        .setMessage("检测到登录失效，扣款失败，充值金额进入钱包余额，重新登录后再次拉起对应商品，可用钱包余额直接进行购买")
                                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                letUserLogout();
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                mRoundDialog = builder.create();
                                WindowManager.LayoutParams params = mRoundDialog.getWindow().getAttributes();
                                params.width = RoundDialog.dip2px(_context, 300);
                                mRoundDialog.getWindow().setAttributes(params);
                                mRoundDialog.show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any failure of the request or of parsing its reply opens a YSDK recharge for
                    // saveValue instead of reporting a result; its outcome returns through
                    // OnPayNotify.
                    e.printStackTrace();
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            YSDKApi.recharge("1", saveValue, false,
                                    appResData, mOrderId, GameSdkObject.this);
                        }
                    });
                    Log.d(TAG, "发送订单查询异常-1");
                }
            }
        });
    }

    /**
     * Wipes every key in ELNERA_PREF and stores false under qurey_order_state in lockSettings;
     * both writes use synchronous commit.
     */
    private void clearOrder() {
        SharedPreferences.Editor editor = _context.getSharedPreferences(ELNERA_PREF, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        SharedPreferences.Editor lockEditor = lockSettings.edit();
        lockEditor.putBoolean("qurey_order_state", false);
        lockEditor.commit();
    }

    // endregion

    @Override
    public void showToolBar(Context _context) {
        // The context argument is ignored; the toolbar feature needs no context.
        showToolBar();
    }

    @Override
    public void closeToolBar(Context _context) {

    }

    public void destroyToolBar() {

    }

    public void showToolBar() {
        ElneRa.runOnUiThread(new Runnable() {
            public void run() {
                // Opens YSDK's immersive icon "bbs" feature on the UI thread.
                ImmersiveIconApi.getInstance().performFeature("bbs");
            }
        });
    }

    // region 游戏数据提交方法

    @Override
    public void enterGame(Context context, PlayerData playerData) {
        // Reports the role to YSDK and clears isPointLogin, so a later login refresh does not call
        // loginFinish again. A non-numeric party name falls back to -1. The level must be numeric
        // text because Integer.valueOf sits outside the try, and bad input throws to the caller.
        _playerData = playerData;
        // 游戏数据提交
        Log.d(TAG, "enterGame" + playerData.toString());
        isPointLogin = false;
        long partyid = -1;
        try {
            partyid = Long.valueOf(playerData.getPartyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The trailing -1 and null are passed unchanged for every role report in this class.
        YSDKApi.reportGameRoleInfo(playerData.getServerNo(), playerData.getServerName(), playerData.getRoleId(), playerData.getRoleName(), partyid, Integer.valueOf(playerData.getLevel()), -1, null);
    }

    @Override
    public void userUpLevel(Context context, PlayerData playerData) {
        // Same role report as enterGame, but isPointLogin is left as it is.
        _playerData = playerData;
        // 游戏数据提交
        Log.d(TAG, "userUpLevel" + playerData.toString());
        long partyid = -1;
        try {
            partyid = Long.valueOf(playerData.getPartyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        YSDKApi.reportGameRoleInfo(playerData.getServerNo(), playerData.getServerName(), playerData.getRoleId(), playerData.getRoleName(), partyid, Integer.valueOf(playerData.getLevel()), -1, null);
    }

    @Override
    public void createRole(Context context, PlayerData playerData) {
        // Reports the role to YSDK like enterGame, leaves isPointLogin as it is, and also sends a
        // create-role event to ZQBInternalAnalytics.
        _playerData = playerData;
        // 游戏数据提交
        Log.d(TAG, "createRole" + playerData.toString());
        long partyid = -1;
        try {
            partyid = Long.valueOf(playerData.getPartyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        YSDKApi.reportGameRoleInfo(playerData.getServerNo(), playerData.getServerName(), playerData.getRoleId(), playerData.getRoleName(), partyid, Integer.valueOf(playerData.getLevel()), -1, null);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("act_time", "" + System.currentTimeMillis());
            jsonObject.put("act_local_ip", getIPAddress(true));
            jsonObject.put("act_cp_id", "unknown");
            jsonObject.put("act_platform_id", getPlatformId(_context));
            jsonObject.put("act_adcode", "unknown");
            jsonObject.put("act_account_id", TextUtils.isEmpty(mAccountId) ? "unknown" : mAccountId);
            jsonObject.put("act_role_id", TextUtils.isEmpty(_playerData.getRoleId() + "") ? "unknown" : _playerData.getRoleId() + "");
            jsonObject.put("act_game_id", TextUtils.isEmpty(ElneRa.getAppId()) ? "unknown" : ElneRa.getAppId());
            jsonObject.put("act_server_id", TextUtils.isEmpty(_playerData.getServerNo()) ? "unknown" : _playerData.getServerNo());
            jsonObject.put("act_session_id", "unknown");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        // If no account id is known yet, the task waits 30 seconds once before sending the payload
        // built above; it does not wait again.
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAccountId)) {
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ZQBInternalAnalytics.getInstance().createRole(data);
            }
        });
    }

    @Override
    public void exitGame(Context context, ElneRaSdkListener listener) {
        // The listener hears SUCCESS only after confirmation and CANCEL on the cancel button; it
        // hears nothing if the dialog is closed in any other way.
        mListener = listener;
        ElneRa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoundDialog.Builder builder = new RoundDialog.Builder(_context);
                builder.setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mListener.exitFinish(ElneRa.SUCCESS);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mListener.exitFinish(ElneRa.CANCEL);
                    }
                });
                mRoundDialog = builder.create();
                WindowManager.LayoutParams params = mRoundDialog.getWindow().getAttributes();
                // Fixes the dialog width at 300 dp converted to pixels, the same width every
                // RoundDialog in this class uses.
                params.width = RoundDialog.dip2px(_context, 300);
                mRoundDialog.getWindow().setAttributes(params);
                mRoundDialog.show();
            }
        });
    }

    @Override
    public void onRestart(Context context) {
        Log.d(TAG, "onRestart");
    }

    @Override
    public void onResume(Context context) {
        Log.d(TAG, "onResume");

        // The YSDK debug icon appears on each resume only in the sandbox environment.
        if("test".equals(getPropertiesByKey(context, "SandBoxEnv"))) {
            ElneRa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YSDKApi.showDebugIcon((Activity) context);
                }
            });
        }
    }

    @Override
    public void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop(Context context) {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(Context context) {
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void showUserCenter() {

    }


    /**
     * YSDK's login result. Each non-zero flag shows a matching toast (1001 to 1005 for QQ, 2000 to
     * 2004 for WeChat, 3100 for an expired login, 3101 and 3103 for missing real-name
     * verification) and then logs out. Unknown flags log out without a toast. Only flag 0 marks
     * the player as logged in and runs letUserLogin.
     */
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        Log.d(TAG, "called");

        Log.d(TAG, "ret.flag" + userLoginRet.flag);
        Log.d(TAG, "ret:" + userLoginRet.toString());
        stopWaiting();
        switch (userLoginRet.flag) {
            case 1001:
                ElneRa.toastMakeText("用户取消授权，请重试");
                letUserLogout();
                break;

            case 1002:
                ElneRa.toastMakeText("QQ登录失败，请重试");
                letUserLogout();
                break;

            case 1003:
                ElneRa.toastMakeText("QQ登录异常，请重试");
                letUserLogout();
                break;

            case 1004:
                ElneRa.toastMakeText("手机未安装手Q，请安装后重试");
                letUserLogout();
                break;

            case 1005:
                ElneRa.toastMakeText("手机手Q版本太低，请升级后重试");
                letUserLogout();
                break;

            case 2000:
                ElneRa.toastMakeText("手机未安装微信，请安装后重试");
                letUserLogout();
                break;

            case 2001:
                ElneRa.toastMakeText("手机微信版本太低，请升级后重试");
                letUserLogout();
                break;

            case 2002:
                ElneRa.toastMakeText("用户取消授权，请重试");
                letUserLogout();
                break;

            case 2003:
                ElneRa.toastMakeText("用户拒绝了授权，请重试");
                letUserLogout();
                break;
            case 2004:
                ElneRa.toastMakeText("微信登录失败，请重试");
                letUserLogout();
                break;

            case 3100:
                ElneRa.toastMakeText("您尚未登录或者之前的登录已过期，请重试");
                letUserLogout();
                break;

            case 3101:
            case 3103:
                ElneRa.toastMakeText("您的账号没有进行实名认证，请实名认证后重试");
                letUserLogout();
                break;
            // isLogined must be set before letUserLogin, because executeInstruction ignores
            // anti-addiction instructions while it is false.
            case 0:
                isLogined = true;
                Log.d(TAG, "login success");
                letUserLogin();
                break;
            default:
                letUserLogout();
                break;
        }
    }

    /**
     * Records the platform from the wakeup result. 3303 is only logged and 3302 does nothing.
     * 3301, and every other flag including 0, logs the player out.
     */
    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.d(TAG, "called");
        Log.d(TAG, "flag:" + wakeupRet.flag);
        Log.d(TAG, "msg:" + wakeupRet.msg);
        Log.d(TAG, "platform:" + wakeupRet.platform);

        platform = wakeupRet.platform;
        switch (wakeupRet.flag) {
            case 3303:
                Log.d(TAG, "diff account");
                break;
            case 3301:
                Log.d(TAG, "need login");
                letUserLogout();
                break;
            case 3302:
                break;
            default:
                Log.d(TAG, "logout");
                letUserLogout();
                break;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        String result = "flag:" + userRelationRet.flag + "\n";
        result = result + "msg:" + userRelationRet.msg + "\n";
        result = result + "platform:" + userRelationRet.platform + "\n";
        // Only the first returned person is logged; the relation result goes nowhere else.
        if (userRelationRet.persons != null && userRelationRet.persons.size() > 0) {
            PersonInfo personInfo = userRelationRet.persons.firstElement();
            String personText = "nick_name: " + personInfo.nickName + "\n";
            personText = personText + "open_id: " + personInfo.openId + "\n";
            personText = personText + "userId: " + personInfo.userId + "\n";
            personText = personText + "gender: " + personInfo.gender + "\n";
            personText = personText + "picture_small: " + personInfo.pictureSmall + "\n";
            personText = personText + "picture_middle: " + personInfo.pictureMiddle + "\n";
            personText = personText + "picture_large: " + personInfo.pictureLarge + "\n";
            personText = personText + "provice: " + personInfo.province + "\n";
            personText = personText + "city: " + personInfo.city + "\n";
            personText = personText + "country: " + personInfo.country + "\n";
            result = result + "UserInfoResponse json: \n" + personText;
        } else {
            result = result + "relationRet.persons is bad";
        }

        Log.d(TAG, "OnRelationNotify" + result);
    }

    /**
     * No binary data is attached to Bugly crash reports.
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {// bugly的回调方法
        Log.d(TAG, String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
        Date curDate = new Date();
        // The pattern uses hh, a 12-hour clock with no AM or PM marker, so one in the morning and
        // one in the afternoon print the same hour.
        String str_data = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(curDate);
        return "new Upload extra crashing message for bugly on " + str_data;
    }

    /**
     * Recharge result from YSDK. When ret.ret is 0, payState 0 and 2 settle the order on the
     * server with state 0 or 1, 1 reports CANCEL, and -1 settles it with state 3; any other
     * payState does nothing. When ret.ret is not 0, the flag decides: 3100 logs out, 4001 reports
     * CANCEL, and 4002 and other flags are only logged.
     */
    @Override
    public void OnPayNotify(final PayRet ret) {
        Log.d(TAG, ret.toString());
        if (ret.ret == 0) { // 充值业务请求成功
            switch (ret.payState) { // 充值状态
                case 0: // 充值成功
                    // 界面提示“充值成功”即可
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // sendQueryRequest hands the network work to the pool, so posting it
                            // to the UI thread does not block the UI; the game hears the final
                            // result from the server reply.
                            sendQueryRequest(0, mOrderId, mAmount, true);
                            ElneRa.toastMakeText("充值成功");
                        }
                    });
                    break;
                case 2: // 充值失败
                    // 界面提示“充值失败”即可
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendQueryRequest(1, mOrderId, mAmount, true);
                            ElneRa.toastMakeText("充值失败");
                            Log.d(TAG, "充值异常：" + ret.toString());
                        }
                    });
                    break;
                case 1: // 用户点击取消支付
                    // 界面提示“充值取消”即可
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ElneRa.toastMakeText("充值取消");
                            // mListener is not checked for null on the cancel paths, so it must be
                            // set by pay before YSDK reports.
                            mListener.payFinish(ElneRa.CANCEL);
                        }
                    });
                    break;
                case -1: // 充值结果未知，建议查询余额
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendQueryRequest(3, mOrderId, mAmount, true);
                            Log.d(TAG, "用户充值结果未知，建议查询余额：" + ret.toString());
                        }
                    });
                    break;
            }
        } else { // api调用错误
            switch (ret.flag) {
                case 3100: // 登录态过期，需重新拉起登录
                    Log.d(TAG, "登录态过期，请重新登录：" + ret.toString());
                    letUserLogout();
                    break;
                case 4002: // 参数错误
                    Log.d(TAG, "支付失败，参数错误：" + ret.toString());
                    break;
                case 4001: // 用户未完成支付
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "充值取消 flag");
                            ElneRa.toastMakeText("充值取消");
                            mListener.payFinish(ElneRa.CANCEL);
                        }
                    });
                    break;
                default: // 其他情况直接打印错误字符串
                    Log.d(TAG, "支付异常：" + ret.toString());
                    break;
            }
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        Log.d(TAG, "onTimeLimitNotify");
        // Every branch of the ruleFamily switch is empty, so any successful notification reaches
        // executeInstruction whatever its family.
        if (ret.ret == 0) {
            String ruleFamily = ret.ruleFamily;
            switch (ruleFamily) {
                case "xg_holiday_noplay":
                case "xg_alltime_noplaytime":
                    break;
                case "xg_holiday_tip":
                case "xg_work_tip":
                    break;
                case "xg_work_noplay":
                    break;
                default:
                    break;

            }
            // Only notifications with ret.ret equal to 0 reach executeInstruction; others are
            // ignored.
            executeInstruction(ret);
        }
    }

    /**
     * Handles login-time limits the same way onTimeLimitNotify handles time limits.
     */
    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        Log.d(TAG, "onLoginLimitNotify");
        if (ret.ret == 0) {
            String ruleFamily = ret.ruleFamily;
            switch (ruleFamily) {
                case "xg_holiday_noplay":
                case "xg_alltime_noplaytime":
                    break;
                case "xg_holiday_tip":
                case "xg_work_tip":
                    break;
                case "xg_work_noplay":
                    break;
                default:
                    break;

            }
            executeInstruction(ret);
        }
    }

    /**
     * 防沉迷处理
     *
     * @param ret
     */
    public void executeInstruction(final AntiAddictRet ret) {
        // Ignored unless a login has succeeded. Type 3 opens the real-name web page for a result,
        // types 1 and 2 show a dialog, and other types do nothing. While one page or dialog is up,
        // mAntiAddictExecuteState drops later instructions, though modal is still overwritten by
        // each call.
        Log.d(TAG, "executeInstruction");
        if (!isLogined) { // 用户没有登录的情况下，退出流程
            Log.d(TAG, "executeInstruction not login");
            return;
        }

        // Stored in a field because the check happens later, when the dialog button is tapped or
        // the real-name page returns in onActivityResult.
        modal = ret.modal;

        switch (ret.type) {
            case 3:
                // 拉实名认证界面
                if (!mAntiAddictExecuteState) {
                    // Set before posting to the UI thread, so a second instruction that arrives
                    // before the page opens is already dropped.
                    mAntiAddictExecuteState = true;
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(_context, WebViewActivity.class);
                            intent.putExtra("ad_url", ret.url);
                            intent.putExtra("orientation", orientation);
                            intent.putExtra("isShowTitle", false);
                            ((Activity) _context).startActivityForResult(intent, ANTIADDICTREQUSET);
                        }
                    });
                    // The display is reported to YSDK right after posting, with the current time
                    // in milliseconds.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis()); // 防沉迷界面弹出上报
                }
                break;
            case 1:
            case 2:
                // 弹出提示界面或者登出界面
                if (!mAntiAddictExecuteState) {
                    Log.d(TAG, "TYPE_TIPS TYPE_LOGOUT executeInstruction");
                    mAntiAddictExecuteState = true;
                    ElneRa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RoundDialog.Builder builder = new RoundDialog.Builder(_context);
                            builder.setTitle(ret.title).setMessage(ret.content)
                                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // modal 1 forces a logout when the player
                                            // acknowledges; any other value only closes the dialog
                                            // and allows new instructions.
                                            if (modal == 1) { // 强制性提示界面
                                                letUserLogout();
                                            }
                                            changeExecuteState(false);
                                            dialog.dismiss();
                                        }
                                    });
                            mRoundDialog = builder.create();
                            WindowManager.LayoutParams params = mRoundDialog.getWindow().getAttributes();
                            params.width = RoundDialog.dip2px(_context, 300);
                            mRoundDialog.getWindow().setAttributes(params);
                            mRoundDialog.show();
                        }
                    });
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());// 防沉迷界面弹出上报
                }
                break;
        }
    }

    /**
     * 修改防沉迷执行状态
     *
     * @param executing
     */
    private void changeExecuteState(boolean executing) {
        // The single place that writes the execute flag outside executeInstruction;
        // onActivityResult and the dialog button call it to allow the next instruction.
        mAntiAddictExecuteState = executing;
    }

    @Override
    public void queryCertification(Context context, final ElneRaSdkListener listener) {
        // Passes YSDK's real-name status to the listener as JSON under ElneRa.REALNAMEQUERY. If
        // the JSON cannot be built, the listener gets a fixed string with all three fields set to
        // -1.
        YSDKApi.queryCertification(new QueryCertificationCallback() {
            @Override
            public void onQueryCertification(CertificationRect rect) {
                int errorCode = rect.getErrorCode();
                int realName = rect.isRealName();
                int adultType = rect.getAdultType();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("realName", realName);
                    jsonObject.put("adultType", adultType);
                    Log.d(TAG, "" + jsonObject.toString());
                    listener.onResult(ElneRa.REALNAMEQUERY, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onResult(ElneRa.REALNAMEQUERY, "{\"errorCode\":-1,\"realName\":-1,\"adultType\":-1}");
                }
            }
        });
    }

    /**
     * Handler behind the dynamic proxy created in getOAID. For every interface method call it
     * takes the second argument, reflectively calls its getOAID() and stores the text in oaid,
     * which the polling timer then finds. Any failure, such as a missing argument or method, is
     * only logged; the method always returns null.
     */
    public class methodOnSupport implements InvocationHandler {

        public methodOnSupport() {
            super();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                Class<?> idSupplierImpl = args[1].getClass();
                oaid = (String) idSupplierImpl.getMethod("getOAID").invoke(args[1]);
                Log.d(TAG, "OnSupport: oaid:" + oaid);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            return null;
        }
    }

    /**
     * Countdown behind the auto-login dialog, created in login with 3000 ms total and 1000 ms
     * ticks.
     */
    class TimeCount extends CountDownTimer {


        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            autoLoginDialog.dismiss();
            // Logs in with the stored account only when switch account was not tapped during the
            // countdown; the flag is cleared either way for the next countdown.
            if (!isChangeAccount) {
                letUserLogin();
            }
            isChangeAccount = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick sets the same text; the remaining time is not shown.
            loadingText.setText("自动登录中 ···");
        }
    }

    /**
     * Looks up the OAID library classes by name through reflection and starts its SDK with a proxy
     * listener, so the OAID arrives later through methodOnSupport. The return code is compared
     * with the library's ErrorCode constants and logged together with the time taken. If the
     * classes are missing or a call fails, the exception is logged, oaid stays null, and the init
     * timer keeps polling.
     */
    public void getOAID(Context cxt) {
        try {
            Class<?> callback = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object call = Proxy.newProxyInstance(callback.getClassLoader(),
                    new Class[]{callback},
                    new methodOnSupport());

            long startTime = System.currentTimeMillis();
            Class<?> core = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // InitSdk is static, so the target object is null; the boolean argument is passed as
            // true.
            int nres = (int) core.getMethod("InitSdk", Context.class, boolean.class, callback).invoke(null, cxt, true, call);

            long spend = System.currentTimeMillis() - startTime;

            Class<?> errCls = Class.forName("com.bun.miitmdid.core.ErrorCode");
            // Each error constant is read from the class at run time rather than fixed in this
            // code, and a return code that matches none of them is only logged.
            if (nres == (int) errCls.getField("INIT_ERROR_DEVICE_NOSUPPORT").get(null)) {
                Log.e(TAG, "不支持的设备");
            } else if (nres == (int) errCls.getField("INIT_ERROR_LOAD_CONFIGFILE").get(null)) {
                Log.e(TAG, "加载配置文件失败");
            } else if (nres == (int) errCls.getField("INIT_ERROR_MANUFACTURER_NOSUPPORT").get(null)) {
                Log.e(TAG, "不支持的设备厂商");
            } else if (nres == (int) errCls.getField("INIT_ERROR_RESULT_DELAY").get(null)) {
                Log.e(TAG, "数据异步返回");
            } else if (nres == (int) errCls.getField("INIT_HELPER_CALL_ERROR").get(null)) {
                Log.e(TAG, "反射调用失败");
            }
            Log.d(TAG, "consume time:" + spend + "ms");
            Log.d(TAG, "return value: " + nres);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
    }

    // endregion
}
