/*
 * Hosts a UnityPlayer as the activity's content view and forwards lifecycle, key, focus,
 * configuration and permission events to UnityPlayer, AndroidPlugin and PushManager. It also
 * exposes methods the Unity side calls: starting the web view and camera activities, notch and
 * memory queries, clipboard access, voice recording and playback, a self-update download, and a
 * restart. Startup is split in two: onCreate checks two runtime permissions and either calls
 * StartPermissionDone at once or waits until onRequestPermissionsResult calls it after a dialog.
 * The update path runs from update() to a main-thread Handler, then to a worker thread running
 * downloadAPK, and back through the Handler to install the APK or show a retry dialog. The static
 * onWindowFocusChangedTag is shared between MyReceiver and onWindowFocusChanged so that Unity
 * learns the web view closed once this activity regains focus.
 */
package com.alrelix.music;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.PritaRio.UniCamera.CameraAty;
import com.netease.ntunisdk.unisdk4PritaRio.AndroidPlugin;
import com.netease.pushclient.PushManager;
import com.dralanix.uniwebview.UniWebViewAndroidPlugin;
import com.dralanix.uniwebview.UniWebViewPerson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

public class XiuWuActivity extends Activity {

    /**
     * Static, so every instance of this activity shares one player. It is constructed in onCreate
     * before the permission check, but it gets a view and init() only in StartPermissionDone.
     * Lifecycle callbacks that run while the permission dialog is still open therefore reach a
     * player that has not been initialized.
     */
    private static UnityPlayer mUnityPlayer;
    /**
     * Holds the activity so the anonymous PermissionListner can pass it to requestPermissions,
     * because inside that listener `this` is the listener itself.
     */
    private XiuWuActivity m_this;

    private MediaPlayer mediaPlayer = null;
    private MediaRecorder mediaRecorder = null;
    /**
     * Path of the raw recording. startRecord sets it, and stopRecord reads it to copy the audio
     * into the caller's file.
     */
    private String tempfilename = "";

    /**
     * Starts true, and within this class it is only ever cleared, in onStop, when
     * isAppOnForeground finds the process no longer in the foreground.
     */
    public boolean isAppForeground = true;

    /**
     * Holds "1" when idle. MyReceiver stores the BroadcastTag reference here, and
     * onWindowFocusChanged compares against that same reference, so the == check matches exactly
     * when the receiver has fired.
     */
    public static String onWindowFocusChangedTag = "1";
    /**
     * The Unity object name last passed to Init. onWindowFocusChanged sends "Close" to it.
     */
    public static String CallBackGameObject = "";
    /**
     * Used both as the broadcast action for MyReceiver's filter and as the marker value placed in
     * onWindowFocusChangedTag.
     */
    public static String BroadcastTag = "com.uniwebview.close";
    /**
     * Fetched lazily on the first clipboard call and then reused for all instances.
     */
    public static ClipboardManager clipboard;

    private String log = "android logcat XiuWuActivity ";

    /**
     * Written by the insets listener in AdaptationAndroidP and by IsCutout. hasNotchScreen reads
     * it first and trusts it if it is true.
     */
    private boolean isNotchScreen = false;

    /**
     * Pixel width of the left safe inset, taken from the latest insets dispatch. It stays 0 until
     * the listener has run once.
     */
    private int NotchHeight=0;

    private static String Tag = "Permission";

    /**
     * Identifies this activity's own permission request among the results that
     * onRequestPermissionsResult also forwards to the plugins.
     */
    private static final int REQUEST_PERMISSIONS_STATE_CODE = 88;

    /**
     * On API 28 and above, sets the short-edges cutout mode so content can extend into the cutout
     * area. It then installs a decor-view listener that re-records whether a cutout exists, and
     * its left inset, on every insets dispatch. Any exception is only logged.
     */
    private void AdaptationAndroidP() {
        Log.e("Test", "get in AdaptationAndroidP ");
        try {
            Log.e("TestP", "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (lp != null) {
                    Log.e("TestP", "WindowManager.LayoutParams lp is Exit");
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);
                }
                // This replaces any earlier insets listener on the decor view. Returning the
                // insets unchanged lets normal inset handling continue.
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            isNotchScreen = false;
                        } else {
                            isNotchScreen = true;
                            // getNotchHeight reports only the left safe inset. The other three
                            // insets are logged and discarded.
                            NotchHeight = cutout.getSafeInsetLeft();
                            Log.e("test", "cutout.getSafeInsetTop(): " + cutout.getSafeInsetTop() +
                                    ",cutout.getSafeInsetBottom(): " + cutout.getSafeInsetBottom() +
                                    ",cutout.getSafeInsetLeft(): " + cutout.getSafeInsetLeft() +
                                    ",cutout.getSafeInsetRight(): " + cutout.getSafeInsetRight());
                        }
                        return insets;
                    }
                });
            }
        } catch (Exception e) {
            Log.e("TestP", "Exception: " + e);
        }
    }

    /**
     * Static entry called from Unity. It packs the object key, the four edge values and the URL
     * into a serializable UniWebViewPerson and passes it under the "Person" extra to
     * UniWebViewAndroidPlugin. That activity is started from UnityPlayer.currentActivity. The key
     * is also kept in CallBackGameObject so the close notification can be routed back to that
     * object.
     */
    public static void Init(String objectKey, int top, int left, int bottom, int right, String url)
    {
        // 获取Unity传过来的数据
        UniWebViewPerson person = new UniWebViewPerson();
        person.setName(objectKey);
        person.settop(top);
        person.setleft(left);
        person.setbottom(bottom);
        person.setright(right);
        person.seturl(url);
        CallBackGameObject = objectKey;

        // 启动Activity
        Intent intent = new Intent(UnityPlayer.currentActivity, UniWebViewAndroidPlugin.class);
        // 通过Bundle传Person
        Bundle bundle = new Bundle();
        bundle.putSerializable("Person", person);
        intent.putExtras(bundle);
        UnityPlayer.currentActivity.startActivity(intent);

        //打印接受数据
        person.ToLog();
    }

    /**
     * Sets CameraAty's three static callback fields before starting it, so the names are already
     * in place when the camera activity launches.
     */
    public static void InitUniCamera(String objectKey, String callbackOnSuccess, String callbackOnCancel)
    {
        CameraAty.callbackObjName = objectKey;
        CameraAty.callbackOnSuccess = callbackOnSuccess;
        CameraAty.callbackOnCancel = callbackOnCancel;
        Intent intent = new Intent(UnityPlayer.currentActivity, CameraAty.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Reaches getRootWindowInsets and getDisplayCutout through reflection. If root insets are not
     * yet available, the call on null throws and the catch keeps the previous isNotchScreen. Below
     * API 28 it also just returns the stored value.
     */
    private boolean IsCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                //cur为android.view.DisplayCutout对象
                View decorView = getWindow().getDecorView();
                Object mInsets = decorView.getClass().getMethod("getRootWindowInsets").invoke(decorView);
                Object cur = mInsets.getClass().getMethod("getDisplayCutout").invoke(mInsets);
                if (cur == null) {
                    isNotchScreen = false;
                } else {
                    isNotchScreen = true;
                }
                Log.e("Test", "isCutOut is :" + isNotchScreen);
            } catch (Exception e) {
                Log.e("Test", "get cutoutinfo failed, Exception :" + e);
            }
        }
        return isNotchScreen;
    }

    /**
     * Logs the three strings, then relays them unchanged to UnityPlayer.UnitySendMessage.
     */
    public static void _UnitySendMessage(String GameObject, String arg1, String arg2) {
        Log.e("AndroidPlugin", "GameObject:" + GameObject + "arg1:" + arg1 + "arg2:" + arg2);
        UnityPlayer.UnitySendMessage(GameObject, arg1, arg2);
    }

    /**
     * Attached to both buttons of the startup dialog, so accepting and refusing both dismiss it
     * and open the system permission request. The outcome then comes back through
     * onRequestPermissionsResult.
     */
    DialogInterface.OnClickListener PermissionListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityCompat.requestPermissions(m_this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , REQUEST_PERMISSIONS_STATE_CODE);
        }
    };

    /**
     * Second half of startup, reached either directly from onCreate or from
     * onRequestPermissionsResult. It initializes the shared player with settings from Unity,
     * attaches the GPU info view and makes the player the content view. It then sets up cutout
     * handling, starts push, and registers MyReceiver for the web-view close broadcast.
     */
    public void StartPermissionDone() {
        // An instance launched only to bring an existing task to the front finishes here without
        // touching the player. onDestroy checks the same flag so it does not quit the player that
        // the original instance is still using.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The "hide_status_bar" setting defaults to true, so the window goes fullscreen unless
        // Unity's settings say otherwise.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // "gles_mode" defaults to 1 when the setting is absent, and the value is passed straight
        // to init.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        View playerView = mUnityPlayer.getView();
        // gpu info
        {
            // Receives the player view cast to ViewGroup before that view becomes the content
            // view.
            XiuWuGpuInfo.makeView(this, (ViewGroup) playerView);
        }
        setContentView(playerView);
        playerView.requestFocus();

        //适配刘海屏
        AdaptationAndroidP();

        startPush();
        // The receiver only sets onWindowFocusChangedTag. The actual "Close" message to Unity
        // waits until this window regains focus.
        registerReceiver(new MyReceiver(), new IntentFilter(BroadcastTag));
    }

    /**
     * Order matters here. The window feature is requested before super.onCreate and before any
     * content is set, and the shader cache is deleted before the UnityPlayer is created. If either
     * permission is missing, startup pauses on a dialog that cannot be cancelled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_this = this;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DeleteShaderCacheFiles();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created before the permission check so the key and lifecycle handlers have a player
        // object even while the dialog is showing.
        mUnityPlayer = new UnityPlayer(this);


        int checkStateCode = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int checkExternalStorageStateCode = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 权限判断
        if (checkStateCode == PackageManager.PERMISSION_GRANTED && checkExternalStorageStateCode == PackageManager.PERMISSION_GRANTED) {
            StartPermissionDone();
        } else {
            Log.i("", "用戶缺少必要權限，申請授權");
            // setCancelable(false) prevents the back key from dismissing the dialog, so the only
            // way out is a button. Both buttons lead to the permission request.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("我们需要您设备的读写权限用于下载歌曲和文件访问,需要通过获取您的手机状态以改善游戏体验");
            alertDialog.setCancelable(false);
            alertDialog.setButton("接受", PermissionListner);
            alertDialog.setButton2("拒绝", PermissionListner);
            alertDialog.show();
        }

        {
            // Runs in both branches, including while the permission dialog is still pending, so
            // GameReport gets the activity before the player is initialized.
            GameReport.getInstance().SetXiuwuActivity(this);
        }
    }

    /**
     * Every result is passed to AndroidPlugin and PushManager whatever its request code. For this
     * activity's own code, a denied or empty result is only logged, and StartPermissionDone runs
     * anyway, so startup continues without the permissions.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndroidPlugin.HandleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSIONS_STATE_CODE) {
            if (grantResults != null) {
                // An empty result array, which the system delivers when the request is
                // interrupted, is logged as a failure like a denial.
                if (grantResults.length <= 0) {
                    Log.d(Tag, "获取授权失败");
                }
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Log.d(Tag, "获取授权失败");
                        break;
                    }
                }
            }
            StartPermissionDone();
        }
    }

    /**
     * setIntent is not called here, so getIntent() keeps returning the launch intent and the
     * brought-to-front checks still see the original flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AndroidPlugin.HandleOnNewIntent(intent);
    }

    /**
     * Skips both the plugin teardown and the player quit for an instance that was only a
     * brought-to-front duplicate, leaving the static player to the original instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            AndroidPlugin.HandleOnDestroy();
            mUnityPlayer.quit();
        }
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("unity", "xiuwu onpause");

        // An IllegalArgumentException from the plugin is caught so that Unity is still paused
        // after it.
        try {
            AndroidPlugin.HandleOnPause();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
            // When the activity is finishing, the player is quit here already. onDestroy may call
            // quit again later.
            if (isFinishing()) {
                mUnityPlayer.quit();
            }
        }
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("unity", "audition onResume");

        try {
            // As in onPause, a plugin IllegalArgumentException is swallowed so that the player
            // still resumes.
            AndroidPlugin.HandleOnResume();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
        AndroidPlugin.HandleOnConfigurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);

        if (hasFocus) {
            Log.e("AndroidPlugin", "onWindowFocusChanged:" + onWindowFocusChangedTag);
            // Runs once per close broadcast. It sends "Close"/"CloseOK" to the stored object,
            // resets the tag to "1" so later focus gains stay silent, and hides the system bars
            // again through ApplicationChrome.
            if (onWindowFocusChangedTag == BroadcastTag) {
                UnityPlayer.UnitySendMessage(CallBackGameObject, "Close", "CloseOK");
                onWindowFocusChangedTag = "1";
                ApplicationChrome.applyUIStates(this, ApplicationChrome.States.Hidden, ApplicationChrome.States.Hidden);
            }
        }
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whatever UnityPlayer returns decides whether the key counts as consumed. The same holds
        // for onKeyUp and onKeyMultiple below.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
    }

    // 关键代码，调用跳转的插件方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.e("unity", "onActivityResult");
            // Plugin IllegalArgumentExceptions are logged and swallowed so a failing handler does
            // not crash the result callback.
            AndroidPlugin.HandleOnActivityResult(requestCode, resultCode, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling in super runs first, and only afterwards is the plugin
        // notified.
        super.onBackPressed();

        AndroidPlugin.HandleOnBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AndroidPlugin.HandleOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        AndroidPlugin.HandleOnRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Checked after super.onStop, so the foreground test sees the state after this activity
        // stopped.
        if (!isAppOnForeground())
            isAppForeground = false;

        AndroidPlugin.HandleOnStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AndroidPlugin.HandleOnSaveInstanceState(outState);
    }

    /**
     * Flag passed as the argument of the reflective isFeatureSupport call in
     * hasNotchInScreenAtVoio.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽

    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角

    /**
     * Loads android.util.FtFeature by name through the context's class loader, scans its declared
     * methods for the first named isFeatureSupport (case-insensitive), and invokes it statically
     * with NOTCH_IN_SCREEN_VOIO. On devices without that class, or on any invocation error, it
     * logs and returns false.
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method[] mMethod = FtFeature.getDeclaredMethods();
            if (mMethod != null) {
                for (int i = 0; i < mMethod.length; i++) {
                    Method mt = mMethod[i];
                    if (mt != null) {
                        String name = mt.getName();
                        if (name != null) {
                            if (name.equalsIgnoreCase("isFeatureSupport")) {
                                ret = (boolean) mt.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
                                break;
                            }
                        }

                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TestVivo", "hasNotch" + ret);
        return ret;
    }

    /**
     * Returns PushManager.getDevId() unchanged, after logging it.
     */
    public static String getPushRegID() {
        String regId = PushManager.getDevId();
        Log.d("Ngpush", "devId=" + regId);
        return regId;
    }

    /**
     * System-wide available memory in bytes, taken from ActivityManager.MemoryInfo.availMem.
     */
    public long GetFreeMemory(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * Looks for a running process named after this package and returns its total PSS, which
     * Debug.MemoryInfo reports in kilobytes. If no process matches, it returns 0. If several
     * match, the last one wins.
     */
    public int GetTotalMemory() {
        int memCount = 0;

        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcessList){
            if(getPackageName().equals(appProcess.processName)){
                int[] pids = new int[]{appProcess.pid};
                android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
                if(memoryInfo.length > 0 && memoryInfo[0] != null)
                    memCount = memoryInfo[0].getTotalPss();
            }
        }
        return memCount;
    }

    /**
     * State of the update download, shared between the worker thread and the main thread.
     * readCount is the number of bytes written so far across resumes, allLength is the total size
     * taken from the first response, and errortimes counts consecutive failed attempts.
     */
    private ProgressDialog downloadProgress = null;
    private Dialog errorDialog = null;
    private int readCount = 0;
    private int allLength = 0;
    private int errortimes = 0;

    /**
     * Filled in by the caller before update(). createDialog reads the texts when it builds a
     * dialog, so later changes only reach dialogs created after them.
     */
    public String downloadLink = "";
    public String downloadfilePath = "";
    public String errorTitle = "";
    public String errorMessage = "";
    public String errorPositiveMsg = "";
    public String errorNegativeMsg = "";
    public String downloadProcessTitle = "";
    public String exitDownloadProcessTips = "";
    public String exitDownloadTitle = "";
    public String exitDownloadBTOK = "";
    public String exitDownloadBTCance = "";
    public String downloadBTCance = "";

    /**
     * Bound to the main looper so the worker thread can hand dialog and install work back to the
     * UI thread. DOWNLOAD starts a fresh worker and shows progress. COMPLETE and ERROR both
     * dismiss and drop the progress dialog, then either install the APK or show the retry dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            System.out.println(log + "handleMessage" + " what=" + msg.what);
            super.handleMessage(msg);
            if (msg.what == ON_DOWNLOAD_COMPLETE || msg.what == ON_DOWNLOAD_ERROR) {
                if (downloadProgress != null) {
                    System.out.println(log + "downloadProgress.dismiss");
                    downloadProgress.dismiss();
                    downloadProgress = null;
                }

                if (msg.what == ON_DOWNLOAD_COMPLETE) {
                    String path = (String) msg.obj;
                    installApk(path);
                } else {
                    show(UPDATE_ERROR_DIALOG);
                }
            } else if (msg.what == DOWNLOAD) {
                System.out.println(log + "handler what=" + msg.what);
                new Thread() {
                    public void run() {
                        // A skip of 0 makes downloadAPK reset its counters and delete any partial
                        // file, so this always starts over.
                        downloadAPK(downloadLink, downloadfilePath, 0);
                    }
                    ;
                }.start();

                // The worker may already be reading before the dialog exists. downloadAPK checks
                // downloadProgress for null before each update.
                show(PROGRESS);
            }
        }
    };

    private static final int DOWNLOAD = 1;
    private static final int PROGRESS = 2;
    private static final int ON_DOWNLOAD_COMPLETE = 3;
    private static final int ON_DOWNLOAD_ERROR = 4;
    private static final int UPDATE_ERROR_DIALOG = 7;

    /**
     * Shared by the progress dialog's cancel button and both exit-dialog buttons, with DialogTag
     * telling which dialog fired. Cancel on the progress dialog opens the exit dialog. There, OK
     * finishes the activity and cancel re-shows progress. No button touches the worker thread.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    System.out.println(log + "OnClickListener OK" + DialogTag);
                    // The reference comparison matches because, within this class, DialogTag is
                    // only assigned these same string literals, which Java interns.
                    if (DialogTag == "ExitDialog") {
                        finish();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    System.out.println(log + "update downloadLink=" + DialogTag);
                    if (DialogTag == "ExitDialog") {
                        show(PROGRESS);
                    } else if (DialogTag == "DownLoadDialog") {
                        ShowExitDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread and resumes from byte offset skip. Each exception adds one to
     * errortimes and retries by calling itself from readCount. The sixth consecutive failure posts
     * ON_DOWNLOAD_ERROR instead, which makes six attempts in total. For example, failing, failing,
     * then succeeding leaves errortimes at 2 before the success resets it to 0.
     */
    @SuppressLint("NewApi")
    public void downloadAPK(String addr, String filePath, int skip) {
        System.out.println(log + "downloadAPK addr=" + addr + " filePath=" + filePath + " skip=" + skip);
        if (skip == 0) {
            allLength = 0;
            readCount = 0;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            URL url = new URL(addr);
            URLConnection conn = url.openConnection();

            if (conn == null) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println(log + "close e=" + e.toString());
                    }
                }

                return;
            }

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Requests the rest of the file from skip onward. For example, skip 4096 sends
            // "bytes=4096-", and raf.seek(4096) below appends the new bytes exactly where the last
            // attempt stopped.
            conn.setRequestProperty("RANGE", "bytes=" + skip + "-");//断点续传
            int length = conn.getContentLength();
            System.out.println(log + "downloadAPK skip=" + skip + " length=" + length);
            // On a resumed request the content length covers only the remaining bytes, so only the
            // first response sets the total. With 10000 bytes in total and a failure at 4000, the
            // resume reports 6000, allLength stays 10000, and readCount climbs from 4000 to 10000.
            if (allLength == 0) {
                allLength = length;
            }

            if (downloadProgress != null) {
                downloadProgress.setMax(allLength);
            }

            System.out.println(log + length);
            is = conn.getInputStream();
            raf = new RandomAccessFile(filePath, "rw");
            // Because the file is opened in "rw" mode and positioned at skip, bytes already on
            // disk are kept rather than truncated.
            raf.seek(skip);
            int readlen = 0;
            byte[] data = new byte[1024];

            while (readlen != -1) {
                System.out.println(log + "readCount=" + readCount + " length=" + length + " readlen=" + readlen);
                readlen = is.read(data);
                if (readlen != -1) {
                    readCount += readlen;
                    raf.write(data, 0, readlen);
                }

                if (downloadProgress != null) {
                    downloadProgress.setProgress(readCount);
                }

            }

            // The path travels in msg.obj so the handler can pass it to installApk on the main
            // thread.
            Message message = Message.obtain();
            message.obj = filePath;
            message.what = ON_DOWNLOAD_COMPLETE;
            handler.sendMessage(message);
            System.out.println(log + "\u5a75\u70b4\u57b6\u93b8\u6401\ue516\u936b\u6f9d\u5f52\u5d36\u923a\u5b2b\u5af9\u95bb\u71b8\u6f98\u9868\u6b11\u7d12\u986d\u6393\u5af9");
            // Reset only after the completion message is posted, so the next update() starts with
            // a clean total and retry count.
            allLength = 0;
            errortimes = 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(log + "e=" + e.toString());

            // Counts consecutive failures. It is cleared on success and by the retry button in the
            // error dialog.
            errortimes++;
            if (errortimes > 5) {
                handler.sendEmptyMessage(ON_DOWNLOAD_ERROR);
                System.out.println(log + "\u5a75\u70b4\u57b6\u93b8\u6401\ue516\u936b\u6f9d\u5f52\u5d36\u9852\u4f7a\u53c6\u5a75\u70b2\u68d9\u752f\u2545\u5d35\u93cd\u3127\u7bbe\u95b8\u2033\u7e50\u6fa7\u67e5\u67e1\u9361\ue15f\u5af9" + errortimes + "\u95c2\u4f78\u6e71\u7eee\ue21e\u5d1d\u59a4\u546d\u03a6\u6fee\u6a3f\u57d6\u934b\u3129\u67d5\u6fe0\u5fd5\u7571\u95bb\u64c4\u62f7");
                return;
            }

            if (errortimes <= 5) {
                downloadAPK(addr, filePath, readCount);
                System.out.println(log + "\u5a75\u70b4\u57b6\u93b8\u6401\ue516\u936b\u6f9d\u5f52\u5d36\u9852\ufffd\u7ec0\u52ec\u7e5b\u5bb8\ue1bb\u7c3c\u95ba\u5483\u62f7 \u95c2\u4f78\u642b\u934b\u55db\u5d22\u6963\u51a8\u78fb\u95bf\u6fc6\u68db\u923b\u65c8\u6097\u951d\u5ea1\u5e57\u7f01\u4f8a\u62f7");
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(log + "close e=" + e.toString());
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(log + "close e=" + e.toString());
                }
            }

        }

    }

    /**
     * Builds a view intent with the package-archive MIME type. From API 24 on it uses a
     * FileProvider URI under the authority package name plus ".fileprovider" and grants read
     * access, since file URIs passed to other apps are rejected there. getUriForFile throws
     * IllegalArgumentException for files outside the provider's configured paths, which is caught
     * and logged.
     */
    public void installApk(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File apk = new File(path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.e("LKTest", "getUriForFile........." + apk);
                Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                Log.e("LKTest", "apkUri........." + apkUri);
            } else {
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            }

            Log.e("LKTest", "startActivity..s.5......");
            // Started through UnityPlayer.currentActivity with FLAG_ACTIVITY_NEW_TASK, so the
            // installer opens in its own task.
            UnityPlayer.currentActivity.startActivity(intent);
            Log.e("LKTest", "startActivity...e..5....");
        } catch (IllegalArgumentException e) {
            Log.e("LKTest", "catch........." + e);
        }
    }

    /**
     * Entry point for the update flow. It logs the configured link, path and dialog texts, then
     * posts DOWNLOAD so the worker thread is started from the main thread.
     */
    public void update() {
        System.out.println(log + "update");
        System.out.println(log + "update downloadLink=" + downloadLink);
        System.out.println(log + "update downloadfilePath=" + downloadfilePath);
        System.out.println(log + "update errorTitle=" + errorTitle);
        System.out.println(log + "update errorMessage=" + errorMessage);
        System.out.println(log + "update errorPositiveMsg=" + errorPositiveMsg);
        System.out.println(log + "update errorNegativeMsg=" + errorNegativeMsg);
        System.out.println(log + "update downloadProcessTitle=" + downloadProcessTitle);
        System.out.println(log + "update ExitdownloadProcessTips=" + exitDownloadProcessTips);
        System.out.println(log + "update exitDownloadTitle=" + exitDownloadTitle);
        System.out.println(log + "update exitDownloadBTOK=" + exitDownloadBTOK);
        System.out.println(log + "update exitDownloadBTCance=" + exitDownloadBTCance);
        System.out.println(log + "update downloadBTCance=" + downloadBTCance);
        handler.sendEmptyMessage(DOWNLOAD);
    }

    /**
     * Creates the requested dialog lazily and shows it. Only the progress dialog sets DialogTag,
     * which is what routes its cancel button to ShowExitDialog.
     */
    private void show(int id) {
        System.out.println(log + "show id=" + id);

        if (id == PROGRESS) {
            if (downloadProgress == null) {
                downloadProgress = (ProgressDialog) createDialog(id);
            }
            downloadProgress.show();
            DialogTag = "DownLoadDialog";
        } else if (id == UPDATE_ERROR_DIALOG) {
            if (errorDialog == null) {
                errorDialog = createDialog(id);
            }
            errorDialog.show();
        }
    }

    String DialogTag = "";

    /**
     * Returns the cached dialog if one exists. Otherwise it builds the horizontal, non-cancelable
     * progress dialog with one negative button, or the non-cancelable error dialog. Retry on the
     * error dialog clears errortimes, resumes from readCount and clears errorDialog so the next
     * failure builds a fresh one. Give-up clears it and tells Unity through
     * AndroidCheckUpdateCallBack with an empty argument.
     */
    private Dialog createDialog(int id) {

        System.out.println(log + "onCreateDialog id=" + id);
        Dialog dialog = null;

        if (id == PROGRESS) {

            if (downloadProgress != null) {
                return downloadProgress;
            }
            downloadProgress = new ProgressDialog(this);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgress.setTitle(downloadProcessTitle);
            downloadProgress.setCancelable(false);
            downloadProgress.setButton2(downloadBTCance, listener);
            dialog = downloadProgress;
        } else if (id == UPDATE_ERROR_DIALOG) {
            if (errorDialog != null) {
                return errorDialog;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(errorTitle);
            builder.setCancelable(false);
            builder.setPositiveButton(errorPositiveMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errortimes = 0;
                    new Thread() {
                        @SuppressLint("NewApi")
                        public void run() {
                            // Resuming from readCount keeps the bytes already written, and
                            // downloadAPK's Range header fetches only the remainder.
                            downloadAPK(downloadLink, downloadfilePath, readCount);
                        }
                        ;
                    }.start();
                    show(PROGRESS);
                    errorDialog = null;
                }
            });
            builder.setNegativeButton(errorNegativeMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errorDialog = null;
                    UnityPlayer.UnitySendMessage("CommonScript/PlatformMgr", "AndroidCheckUpdateCallBack", "");
                }
            });
            builder.setMessage(errorMessage);
            AlertDialog mAlertDialog = builder.create();
            errorDialog = mAlertDialog;
            dialog = mAlertDialog;
        }
        return dialog;
    }

    /**
     * The tag is set before the dialog is shown, so either button is routed by listener as an
     * exit-dialog click.
     */
    void ShowExitDialog() {
        DialogTag = "ExitDialog";
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(exitDownloadTitle);
        alertDialog.setMessage(exitDownloadProcessTips);
        alertDialog.setCancelable(false);
        alertDialog.setButton(exitDownloadBTOK, listener);
        alertDialog.setButton2(exitDownloadBTCance, listener);
        alertDialog.show();
    }

    /**
     * Returns true only when some running process named after this package has
     * IMPORTANCE_FOREGROUND. A null process list is treated as not in the foreground.
     */
    private boolean isAppOnForeground() {


        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager

                .getRunningAppProcesses();

        if (appProcesses == null)
        {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }

        return false;
    }

    /**
     * Invokes the static getNotchSize of HwNotchSizeUtil by reflection and returns its array. On
     * any failure the result stays {0, 0}, and getNotchHeight reads only index 1.
     */
    public int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException ");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException ");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception ");
        }
        return ret;
    }

    /**
     * On API 28 and above it returns the inset stored by the insets listener, which is 0 before
     * the first dispatch. Below that, devices passing isXiaomi use the "notch_height" framework
     * dimension. All others use index 1 of the reflective size array when it is positive. If
     * reflection fails, the array is {0, 0}, so the result is 0.
     */
    public int getNotchHeight() {
        int h=0;
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.P){
            h=NotchHeight;
        } else if (isXiaomi()) {
            h=getNotchHeight(mUnityPlayer.getContext());
        } else {
            int[] huaweiNotchSize = getHuaweiNotchSize(mUnityPlayer.getContext());
            if (huaweiNotchSize[1] > 0){
                h=huaweiNotchSize[1];
            }
        }
        return h;
    }

    public boolean hasNotchScreen() {
        boolean ret = false;
        // The || chain stops at the first true. The cached cutout flag comes first, then the
        // system property (getInt returns 0 unless isXiaomi is true), then the three reflective or
        // feature checks.
        if(isNotchScreen || getInt("ro.miui.notch", this) == 1 || hasNotchAtHuawei(mUnityPlayer.getContext()) || hasNotchInOppo(mUnityPlayer.getContext()) || hasNotchInScreenAtVoio(mUnityPlayer.getContext())) {
            ret = true;
            Log.e("Test", "hasNotchScreen is true");
        } else {
            Log.e("Test", "hasNotchScreen is false");
        }
        return ret;
    }

    /**
     * getIdentifier returns 0 when the framework defines no "status_bar_height" dimension, so 0 is
     * returned in that case.
     */
    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * A case-sensitive, exact match on Build.MANUFACTURER. Calling equals on the constant keeps a
     * null manufacturer from throwing.
     */
    public static boolean isXiaomi() {
        Log.e("aaa", "是不是小米手机" + "Xiaomi".equals(android.os.Build.MANUFACTURER));
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);

    }
    /**
     * Same lookup as getStatusBarHeight, but for the "notch_height" framework dimension. It
     * returns 0 when that is undefined.
     */
    public int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(
                    resourceId);
        }
        return 0;
    }

    /**
     * Only when isXiaomi is true does it call SystemProperties.getInt(key, 0) through reflection;
     * the class object is passed as the receiver, which a static method ignores. In every other
     * case, and on any reflective failure, the result is 0.
     */
    @SuppressLint("UseValueOf")
    public static int getInt(String key, Activity activity)
    {
        int i = 0;
        if(isXiaomi()){
            try
            {
                Class<?> clz = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method method = clz.getMethod("getInt", String.class, Integer.TYPE);
                i = ((Integer)method.invoke(clz, key, new Integer(0))).intValue();
            }
            catch (ClassNotFoundException e) {
                Log.e("TestMi", "TestMi1");
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e("TestMi", "TestMi2");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("TestMi", "TestMi3");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.e("TestMi", "TestMi4");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("TestMi", "TestMi5");
                e.printStackTrace();
            }

        }
        Log.e("TestMi", "result is:" + i);
        return i;
    }

    /**
     * Calls the static hasNotchInScreen of HwNotchSizeUtil by reflection. Because the return is
     * inside finally, any throwable from the block is discarded and ret is returned, which is
     * false unless the invoke succeeded.
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            Log.e("testhuawei", "当前的ret is :" + ret);
        } catch (ClassNotFoundException e) {
            Log.e("testhuawei", "hasNotchInScreen ClassNotFoundException" + e);
        } catch (NoSuchMethodException e) {
            Log.e("testhuawei", "hasNotchInScreen NoSuchMethodException" + e);
        } catch (Exception e) {
            Log.e("testhuawei", "hasNotchInScreen Exception" + e);
        } finally {
            return ret;
        }
    }

    /**
     * True only if the package manager reports the named system feature.
     */
    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public void startPush() {
        AndroidPlugin.startPush(this);
    }

    /**
     * Arms an RTC alarm one second ahead to broadcast the custom reboot action, then goes to the
     * home screen and ends the process with System.exit. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses the same PendingIntent, so repeated calls replace the pending alarm instead of adding
     * more. Exceptions are swallowed silently.
     */
    public void reboot() {
        System.out.println("android logcat java reboot");
        Intent mStartActivity = new Intent("com.renrenxiuwu.reboot");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 1); // Add 1 second
        mgr.set(AlarmManager.RTC, cal.getTimeInMillis(), mPendingIntent);

        int apiLevel = Build.VERSION.SDK_INT;
        try {
            // Any API level above 7 takes the first branch, so it is System.exit, not
            // restartPackage, that ends the process.
            if (apiLevel > 7) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            } else {
                ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.restartPackage(getPackageName());
                activityMgr.killBackgroundProcesses(getPackageName());
            }
        } catch (Exception e) {
        }
    }

    public static void unityLog(String str) {
        Log.e("unity", str);
    }

    public String GetBundleId()
    {
        return XiuWuActivity.this.getPackageName();
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted or not
     * removable. It falls back to the internal files directory when the external one is
     * unavailable, and returns "" if neither exists. The numbered log tags record which branch
     * ran.
     */
    public String getDiskFilesDir()
    {
        Log.e("AndroidPlugin", "getDiskFilesDir: 11");
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            Log.e("AndroidPlugin", "getDiskFilesDir: 12");
            if (this == null) {
                Log.e("AndroidPlugin", "getDiskFilesDir: this == null");
            } else if (this.getExternalFilesDir(null) == null) {
                Log.e("AndroidPlugin", "getDiskFilesDir: this.getExternalFilesDir(null) == null");
                if (this.getFilesDir() == null) {
                    Log.e("AndroidPlugin", "getDiskFilesDir: this.getFilesDir() == null");
                } else {
                    path = this.getFilesDir().getPath();
                }
            } else {
                path = this.getExternalFilesDir(null).getPath();
            }
            Log.e("AndroidPlugin", "getDiskFilesDir: 13");
        } else {
            Log.e("AndroidPlugin", "getDiskFilesDir: 14");
            if (this == null) {
                Log.e("AndroidPlugin", "getDiskFilesDir: this == null");
            } else if (this.getFilesDir() == null) {
                Log.e("AndroidPlugin", "getDiskFilesDir: this.getFilesDir() == null");
            } else {
                path = this.getFilesDir().getPath();
            }
            Log.e("AndroidPlugin", "getDiskFilesDir: 15");
        }
        Log.e("AndroidPlugin", "getDiskFilesDir:" + path);
        return path;
    }

    /**
     * Derives the shader cache path from the files path by textual replacement, so ".../files"
     * becomes ".../cache/UnityShaderCache". String.replace rewrites every occurrence of "files" in
     * the path, not only the last segment. Any exception is logged and startup continues.
     */
    void DeleteShaderCacheFiles(){
        try {
            String unityFiledir= getDiskFilesDir();
            Log.e("AndroidPlugin", "rootPath::" + unityFiledir);
            if (unityFiledir != null)
            {
                String shaderCachePath = unityFiledir;
                shaderCachePath=shaderCachePath.replace("files", "cache/UnityShaderCache");
                Log.e("AndroidPlugin", "shaderCachePath::" + shaderCachePath);
                deleteDir(shaderCachePath);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteDir(String path) {
        File dir = new File(path);
        deleteDirWihtFile(dir);
    }

    /**
     * Deletes depth-first: plain files first, then each subdirectory recursively, and finally the
     * directory itself once it is empty. A null, missing or non-directory argument does nothing,
     * and the results of delete are ignored.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()){
            return;
        }

        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
        }
        dir.delete();// 删除目录本身
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "data".
     */
    public void CopyTextToClipboard(String text){
        if (clipboard == null) {
            clipboard = (ClipboardManager) this.getSystemService(this.CLIPBOARD_SERVICE);
        }
        ClipData mClipData = ClipData.newPlainText("data",text);
        clipboard.setPrimaryClip(mClipData);
    }

    /**
     * Reads only when the primary clip is plain text, and takes only its first item. In every
     * other case it returns "".
     */
    public String GetTextFromClipboard(){
        String copytext="";
        if (clipboard == null) {
            clipboard = (ClipboardManager) this.getSystemService(this.CLIPBOARD_SERVICE);
        }

        if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
            ClipData primaryClip = clipboard.getPrimaryClip();
            ClipData.Item item = primaryClip.getItemAt(0);
            copytext = item.getText().toString();
        }

        return copytext;
    }

    /**
     * Reuses one MediaPlayer and resets it to idle before each use. The first call after a reset
     * saves the current music volume, and each call then sets the volume to the saved value times
     * the given factor. Because setTag stays 0 until ResetStreamVolume runs, repeated calls scale
     * from the saved value and do not compound. Completion and error both restore the volume and
     * notify Unity through OnPlatformPlayFinish.
     */
    private void startPlay(String fileName,float volume) {
        System.out.println("android logcat startPlay fileName=" + fileName);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();

        /// set audio stream type ///
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // api is new than AudioManager.STREAM_MUSIC
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            AudioAttributes audioAttributes = builder.build();
            mediaPlayer.setAudioAttributes(audioAttributes);

            Log.e("Unity", "setAudioStreamType is Begin");
        } catch(Exception e) {
            Log.e("Unity", "setAudioStreamType is Error");
        }

        if (audioManager == null)
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (setTag == -1)
        {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setTag = 0;
        }
        // For example, a saved volume of 8 with factor 1.5 gives 12. Factor 2.5 gives 20, which is
        // clamped to a maximum of 15.
        int setVolume = Math.round(currentVolume * volume);
        if (setVolume > max)
            setVolume = max;
        Log.e("", "max:" + max + "current:" + currentVolume + "setVolume:" + setVolume);
        if (setTag == 0)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);

        /// set data source ///
        try {
            File phoneFile = new File(fileName);
            // The data source is set only when the file exists, and otherwise the player stays
            // unconfigured for prepare and start.
            if (phoneFile.exists()) {
                FileInputStream fis = new FileInputStream(phoneFile);
                mediaPlayer.setDataSource(fis.getFD());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /// set complete listener ///
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ResetStreamVolume();
                UnityPlayer.UnitySendMessage("CommonScript/Chat", "OnPlatformPlayFinish", "");
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ResetStreamVolume();
                UnityPlayer.UnitySendMessage("CommonScript/Chat", "OnPlatformPlayFinish", "");
                // Returning false means MediaPlayer also calls the completion listener after this
                // error, as its documented contract states.
                return false;
            }
        });

        /// prepare & start
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }

    /**
     * Restores the saved volume before stopping, then releases the player and nulls it so the next
     * startPlay builds a new one.
     */
    private void stopPlay() {
        System.out.println("android logcat stopPlay");
        if(mediaPlayer != null){
            ResetStreamVolume();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reuses one MediaRecorder, resets it, and configures it in the order MediaRecorder requires:
     * source before output format, format before encoder, and everything before prepare. The AMR
     * narrowband output goes to a fixed temp file under getDiskFilesDir, which is cleared first.
     */
    @SuppressLint("NewApi")
    private void startRecord(int channels,int samplingRate) {
        System.out.println("android logcat startRecord channels=" + channels + " samplingRate=" + samplingRate);
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder.reset();

        mediaRecorder.setAudioChannels(channels);
        mediaRecorder.setAudioSamplingRate(samplingRate);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        tempfilename = getDiskFilesDir() + "/tempVoive";
        // Calls the overridden deleteFile below, which takes a full path and removes only a
        // regular file.
        deleteFile(tempfilename);
        mediaRecorder.setOutputFile(tempfilename);
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Not prepared: no recording, and stopRecord finds no recorder to stop.
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        mediaRecorder.start();
    }

    /**
     * Stops the recorder, then copies the temp recording into fileName in 512-byte chunks. If stop
     * throws, fileName is nulled so no copy is made. A null or empty name also skips the copy. In
     * every case the recorder is released and nulled, while the temp file stays until the next
     * startRecord deletes it.
     */
    private void stopRecord(String fileName) {
        System.out.println("android logcat stopRecord fileName=" + fileName);
        if(mediaRecorder != null){
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after start: no valid recording, so nothing is copied.
                e.printStackTrace();
                fileName = null;
            }
            if (fileName != null && !fileName.isEmpty()) {
                File recordTemp= new File(tempfilename);
                if (recordTemp.exists()) {
                    File recordfile = new File(fileName);
                    if (!recordfile.exists()) {
                        try {
                            recordfile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        FileInputStream in = new FileInputStream(recordTemp);
                        FileOutputStream out = new FileOutputStream(recordfile);
                        byte[] buff = new byte[512];
                        while (true) {
                            int t = in.read(buff); // 流读到buff中，返回本次读取的字节个数
                            if (t == -1) {
                                break; // 若返回-1表示读完了
                            }
                            out.write(buff, 0, t);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // 可以处理,也可以不用处理
                    }
                }
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * setTag -1 means no volume is saved. 0 means currentVolume holds the volume from before
     * playback and the scaled volume has been applied.
     */
    AudioManager audioManager = null;
    int currentVolume = -1;
    int setTag = -1;

    /**
     * Writes the saved volume back to the music stream and clears setTag, so the next startPlay
     * samples the system volume again.
     */
    void ResetStreamVolume()
    {
        if (audioManager==null)
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        setTag = -1;
    }

    /**
     * Overrides Context.deleteFile to take an absolute path instead of a name in the private files
     * directory. It returns true only when a regular file existed and was deleted. Directories are
     * left alone.
     */
    @Override
    public boolean deleteFile(String fileName){
        boolean result = false;
        File file = new File(fileName);
        if(file.isFile() && file.exists()){
            result = file.delete();
        }
        return result;
    }

    /**
     * Inner receiver registered in StartPermissionDone for BroadcastTag. It only marks the close,
     * and the message to Unity is sent later from onWindowFocusChanged.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onWindowFocusChangedTag = BroadcastTag;
        }
    }


}
