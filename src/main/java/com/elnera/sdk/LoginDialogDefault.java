/*
 * Runs the SDK login entry and hosts the login fragments in one activity. doLogin saves the
 * calling activity and callback in static fields, builds the dialogs and reads the saved
 * auto-login data. If the platform is not initialised, it first runs the init request and then
 * opens this activity. Otherwise it either opens this activity or shows an auto-login dialog and
 * hands off to DoNetRequest.autoLogin. onCreate restores the callback, stores itself and its
 * FragmentManager statically and adds the default fragment. showFragment and closeLoginDialog use
 * that static state, so they only work after onCreate has run.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.AutoLoginDialog;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.MyParcelable;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginDialogDefault extends FragmentActivity {
	/**
	 * Shared with the fragments and restored from saved state in onCreate.
	 */
	public static ElneraSDKInterface mCallback;
	/**
	 * Set in onCreate; showFragment fails with a NullPointerException if it is called before this
	 * is set.
	 */
	private static FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Created lazily by getUiThreadHandler.
	 */
	static Handler mUiThreadHandler;
	/**
	 * The activity passed to doLogin. It starts this activity, hosts the init dialogs and is
	 * handed to the default fragment.
	 */
	public static Activity fromWhere;

	public static final String THIRDTYPE_QQ = "1";// 三方类型 QQ
	public static final String THIRDTYPE_TXWEIBO = "2";// 三方类型 腾讯微博
	public static final String THIRDTYPE_XLWEIBO = "3";// 三方类型 新浪微博
	public static final String THIRDTYPE_WEIXIN = "4";// 三方类型 微信
	public static final String THIRDTYPE_ZQB = "001";


	public static String thirdType = null;

    /**
     * Set in onCreate to this activity instance; closeLoginDialog finishes whatever it refers to.
     */
    private static Context context;

    private static AccessTokenKeeper accessTokenKeeper;
    static CusProcessDialog cusProcessDialogLogin;
    private static Dialog autoLoginDialog;
    static CusProcessDialog cusProcessDialogNetwork;

    private static SharedPreferences passwordPrefs;
    private static SharedPreferences spInitPlantform;
    private static SharedPreferences splastLoginInfo;
    private static SharedPreferences spAutoLogin;
    // 当前是否是自动登陆状态
    private static boolean autoLoginState = true;//默认开启自动登录

    // 当前是否是第三方登陆状态
    private static boolean thirdLogin;

    // 上次登陆记录的用户名
    private static String mUserName;
    /**
     * Plain form of the stored password, passed to auto-login.
     */
    private static String mPassword;
    /**
     * The stored string under "password", before ZQSDK_3DesKey.DES3_Decrypt is applied.
     */
    private static String threeDesmPassword;

    public static void closeLoginDialog() {

        // Does nothing if the activity has never been created.
        if (context != null) {
            ((Activity) context).finish();
        }

    }

    /**
     * 登陆
     *
     * @param context
     * @param forceLogin 是否跳过自动登录，直接显示登录界面
     */
    public static void doLogin(Context context, Boolean forceLogin, ElneraSDKInterface callBack) {

        // The cast throws ClassCastException unless context is an Activity.
        fromWhere = (Activity) context;
        mCallback = callBack;
        accessTokenKeeper = new AccessTokenKeeper(context);

        // All three dialogs are rebuilt on each doLogin call and bound to the caller's context.
        cusProcessDialogLogin = new CusProcessDialog(context, "登录中...", false);
        cusProcessDialogNetwork = new CusProcessDialog(context, "登陆初始化...", false);
        autoLoginDialog = AutoLoginDialog.createLoadingDialog(context, "自动登录中...");

        passwordPrefs = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        // "autoLoginInfo" holds the keys state, thirdLogin, name, password and switch.
        spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
        // Auto-login defaults to on when no value has been saved.
        autoLoginState = spAutoLogin.getBoolean("state", true);

        thirdLogin = spAutoLogin.getBoolean("thirdLogin", false);
        mUserName = spAutoLogin.getString("name", "");
        threeDesmPassword = spAutoLogin.getString("password", "");
        mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword);

        // When init is still needed, the login screen opens after the init request succeeds and
        // the auto-login branch is skipped.
        if (!accessTokenKeeper.getInitState()) {//是否初始化登陆平台，true已经初始化，false未初始化
            loginInitNetwork(context);
        } else {
            // Any one of these shows the full login screen. For example, a saved name of "" opens
            // it even when auto-login is on.
            if (thirdLogin || !autoLoginState || forceLogin || mUserName == null || mUserName.equals("")) {
                // 不自动登录，跳转到登陆界面
                Intent intent = new Intent(fromWhere, LoginDialogDefault.class);
                fromWhere.startActivity(intent);
            } else {
                // 自动登录
                autoLoginDialog.show();
                // These views are looked up by name in the auto-login dialog's layout.
                TextView cuAccount = (TextView) autoLoginDialog.findViewById(MResource.getIdByName(context, "id",
                        "currentAccount"));
                TextView accountType = (TextView) autoLoginDialog.findViewById(MResource.getIdByName(context, "id",
                        "accountType"));
                accountType.setText("当前账号：");
                cuAccount.setText(mUserName);


                LinearLayout switchAccount = (LinearLayout) autoLoginDialog.findViewById(MResource
                        .getIdByName(context, "id", "switchAccount"));

                switchAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Writes "switch" as true and commits it synchronously before the login
                        // screen starts.
                        SharedPreferences.Editor autoLoginEditer = spAutoLogin.edit();
                        autoLoginEditer.putBoolean("switch", true);

                        autoLoginEditer.commit();

                        Intent intent = new Intent(fromWhere, LoginDialogDefault.class);
                        fromWhere.startActivity(intent);
                        autoLoginDialog.dismiss();
                    }
                });

                // Passes the stored name, the decrypted password, the auto-login dialog and the
                // callback to DoNetRequest.autoLogin.
                DoNetRequest.autoLogin(context, fromWhere, mUserName, mPassword, autoLoginDialog, mCallback);

            }
        }
    }

    /**
     * 获取主线程的handler
     */
    public static synchronized Handler getUiThreadHandler() {
        /**
         * 如果mainThreadHandler为空，那么重新赋值，值为获取一个用主线程的looper对象初始化的handler
         * ，保证了handler的任务是在主线程中进行的
         */
        if (mUiThreadHandler == null) {
            // Bound to the main looper, so posted tasks run on the UI thread. The synchronized
            // method lets concurrent first calls create only one handler.
            mUiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mUiThreadHandler;
    }

    public static void loginInitNetwork(final Context context) {
        // Relies on doLogin having set fromWhere and cusProcessDialogNetwork first.
        fromWhere.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cusProcessDialogNetwork.show();
            }
        });
        spInitPlantform = context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
        // Saves the ElneraSDK advert and game id values, each through its own editor and commit.
        spInitPlantform.edit().putString("advert", ElneraSDK.uAdvert).commit();
        spInitPlantform.edit().putString("gameId", ElneraSDK.iGameId).commit();

        HttpUtil.elneRa_DoGet(
                HttpUtil.elneRa_InitNetwork("1.0", "0", ElneraSDK.getAdvertInfo(context), ElneraSDK.getGameId
                        (context), ElneraSDK.getAppKey(), "0"),
                new RequestListener() {

                    @Override
                    public void onIOException(IOException e) {
                        // IO failures are wrapped and routed to onError, so both produce the same
                        // toast.
                        onError(new ZQException(e));
                    }

                    @Override
                    public void onError(ZQException e) {
                        fromWhere.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cusProcessDialogNetwork.dismiss();
                                Toast.makeText(context, "网络异常，请检查网络后重试", Toast
                                        .LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onComplete(int networkStatus, final String response) {
                        ZqDebug.debug("==网络初始化回调==",
                                response);
                        // On 200 the init data is parsed by HttpUtil.elneRa_AnalyticalInitData and
                        // the login screen is opened. Any other status only shows a toast and does
                        // not retry.
                        if (networkStatus == 200) {
                            fromWhere.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cusProcessDialogNetwork.dismiss();
                                    HttpUtil.elneRa_AnalyticalInitData(response, context);
                                    ZqDebug.debug("", spAutoLogin + "@" + response);
                                    fromWhere.startActivity(new Intent(fromWhere, LoginDialogDefault.class));
                                }
                            });
                        } else {
                            fromWhere.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cusProcessDialogNetwork.dismiss();
                                    Toast.makeText(context, "网络异常，请检查网络后重试", Toast
                                            .LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the orientation to ElneraSDK.sStatus. Any other value keeps the default behaviour.
        if (ElneraSDK.sStatus == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ElneraSDK.sStatus == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Pairs with onSaveInstanceState. If the list holds several callbacks, the last one wins.
        if (savedInstanceState != null) {
            // 恢复变量
            if (savedInstanceState.getParcelable("game") != null) {
                ArrayList<Object> myList = ((MyParcelable) savedInstanceState.getParcelable("game")).getList();
                for (int i = 0; i < myList.size(); i++) {
                    Object obj = myList.get(i);
                    if (obj instanceof ElneraSDKInterface) {
                        mCallback = (ElneraSDKInterface) obj;
                    }
                }
            }
        }
        View view = LayoutInflater.from(this).inflate(MResource.getIdByName(this, "layout",
                "zq_login_dialog_default"),
                null);
        setContentView(view);
        // Stores this activity and its FragmentManager statically for closeLoginDialog and
        // showFragment.
        context = LoginDialogDefault.this;
        fm = getSupportFragmentManager();

        LoginDialogDefaultFrament df = new LoginDialogDefaultFrament();
        // The fragment gets the caller activity saved by doLogin, not this activity.
        df.setValues(fromWhere, mCallback);
        ft = fm.beginTransaction();
        // The tag lets showFragment find the fragment again by name.
        ft.add(MResource.getIdByName(this, "id", "fragment_root"), df, "defaultFragment");
        ft.commit();

    }

    /**
     * 拦截返回键按下事件，不关闭登陆界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press so the login screen cannot be dismissed with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super is never called, so the activity's default touch handling, such as closing on an
        // outside touch, does not run.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Wraps the current callback under "game" so onCreate can restore it after recreation.
        MyParcelable myp = new MyParcelable();
        ArrayList<Object> myList = new ArrayList<Object>();
        myList.add(mCallback);
        myp.setList(myList);
        outState.putParcelable("game", myp);
        super.onSaveInstanceState(outState);
    }


    public static void showFragment(String tag, Fragment frag) {
        FragmentTransaction ft = fm.beginTransaction();
        // The list can contain nulls, which the loop below skips.
        List<Fragment> fragments = fm.getFragments();
        Fragment checkFragment = fm.findFragmentByTag(tag);

        // 先隐藏所有已添加的 Fragment
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // An unknown tag adds frag. A known tag ignores frag and shows the existing fragment.
        if (checkFragment == null) {
            ft.add(MResource.getIdByName(context, "id", "fragment_root"), frag, tag);
        } else {
            if (!checkFragment.isVisible()) {
                ft.show(checkFragment);
            } else {
                // Already visible: returns without committing, so the queued hides are discarded
                // and nothing changes.
                return;
            }
        }
        ft.commit();
    }


}
