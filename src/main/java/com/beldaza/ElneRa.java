/*
 * Static facade the game calls, forwarding every account, role, payment, toolbar, certification
 * and lifecycle call unchanged to one SdkBase adapter. initSdk must come first: it stores the app
 * id, key and context and sets the init flag, which only the lifecycle forwards check. The stored
 * context also backs runOnUiThread and toastMakeText, and a permission result arriving in
 * onActivityResult can finish the activity.
 */
package com.beldaza;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

public class ElneRa {

	public static final String TAG = "ElneRaCommonSdk";
	// 流程成功
	public final static int SUCCESS = 0;
	// 流程失败
	public final static int FAILED = 1;
	// 取消流程
	public final static int CANCEL = 2;
	// 查询状态返回
	public final static int UNKNOWN = 3;
	// 余额查询
	public final static int BALANCEQUERY = 4;
	// 实名认证返回
	public final static int REALNAMEQUERY = 100;

	/**
	 * Resolved once, when this class is first initialized; every method here forwards to this same
	 * object.
	 */
	private static SdkBase sdkInstance = MainApplication
			.getInstance().getSdkInstance();

	/**
	 * Holds what initSdk received, which getAppId returns; SdkCommonObject's getters read
	 * appConfig.properties instead.
	 */
	private static String _appId;
	private static String _appKey;
	private static Context _context;
	private static boolean hasInit = false;
	// 是否处于debug调试模式
	public static boolean _debugMode;
	public static void initSdk(Context context, String appId, String appKey,
			int screenOrientation, ElneRaSdkListener listener) {
		_appId = appId;
		_appKey = appKey;
		_debugMode = true;
		_context = context;
		// A null context is only logged; the adapter is still initialized and hasInit still
		// becomes true.
		if (_context == null){
			Log.e(TAG,"init context 不能为空!");
		}
		sdkInstance.init(context, screenOrientation, listener);
		// Set after sdkInstance.init returns; if init throws, the flag stays false and lifecycle
		// forwards keep being skipped.
		hasInit = true;
	}

	public static String getAppId() {
		return _appId;
	}

	public static String getAppKey() {
		return _appKey;
	}

	/**
	 * This and the other request methods do not check hasInit; they forward even before initSdk
	 * has run.
	 */
	public static void login(Context activity, ElneRaSdkListener listener) {
		sdkInstance.login(activity, listener);
	}

	public static void enterGame(Context context, PlayerData playerInfo) {
		sdkInstance.enterGame(context, playerInfo);
	}

	public static void userUpLevel(Context context, PlayerData playerInfo) {
		sdkInstance.userUpLevel(context, playerInfo);
	}

	public static void createRole(Context context, PlayerData playerInfo) {
		sdkInstance.createRole(context, playerInfo);
	}

	public static void pay(Context activity, PayData payData,
			ElneRaSdkListener listener) {
		sdkInstance.pay(activity, payData, listener);
	}

	public static void showToolBar(Context context) {
		sdkInstance.showToolBar(context);
	}

	public static void logout(Context activity, ElneRaSdkListener listener) {
		sdkInstance.logout(activity, listener);
	}

	public static void exitGame(Context context, ElneRaSdkListener listener) {
		sdkInstance.exitGame(context, listener);
	}

	public static void queryCertification(Context context, ElneRaSdkListener listener) {
		sdkInstance.queryCertification(context, listener);
	}

	public static void closeToolBar(Context context) {
		sdkInstance.closeToolBar(context);
	}
	public static void onStop(Context context) {
		Log.d(TAG,"ElneRa onStop");
		// Until initSdk has completed, lifecycle hooks are dropped with only a debug log.
		if (hasInit) {
			sdkInstance.onStop(context);
		}else{
			Log.d(TAG,"Has not init success");
		}
	}

	public static void onDestroy(Context context) {
		Log.d(TAG,"ElneRa onDestroy");
		if (hasInit) {
			sdkInstance.onDestroy(context);
		}else{
			Log.d(TAG,"Has not init success");
		}
	}

	public static void onResume(Context context) {
		Log.d(TAG,"ElneRa onResume");
		if (hasInit) {
			sdkInstance.onResume(context);
		}else{
			Log.d(TAG,"Has not init success");
		}
	}

	public static void onPause(Context context) {
		Log.d(TAG,"ElneRa onPause");
		if (hasInit) {
			sdkInstance.onPause(context);
		}else{
			Log.d(TAG,"Has not init success");
		}
	}

	public static void onRestart(Context context) {
		Log.d(TAG,"ElneRa onRestart");
		if (hasInit) {
			sdkInstance.onRestart(context);
		}else{
			Log.d(TAG,"Has not init success");
		}
	}

	public static void onNewIntent(Context context, Intent intent) {
		Log.d(TAG,"ElneRa onNewIntent");
		if (hasInit) {
			sdkInstance.onNewIntent(context, intent);
		}else{
			Log.d(TAG,"Has not init success");
		}
	}

	public static void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		// Forwarded before the request-code check and without the hasInit guard, so the adapter
		// sees every result.
		sdkInstance.onActivityResult(context, requestCode, resultCode, data);
		// REQUEST_CODE is 0, the code startPermissionsActivity launches with; requestCode 0 with
		// resultCode 1 finishes the activity, and any other pair only reaches the adapter.
		if (requestCode == REQUEST_CODE) {
			// 权限被拒绝时结束当前界面
			if (resultCode == 1) {
				((Activity)context).finish();
			}
		}
	}

    public static void runOnUiThread(Runnable runnable){
		// Works only if initSdk received an Activity; with any other context or null the runnable
		// never runs and an error is logged.
		if(_context instanceof Activity){
			((Activity) _context).runOnUiThread(runnable);
		}else {
			Log.e(TAG,"SDK初始化错误，请确定initSdk传入参数类型正确");
		}
	}

    public static void toastMakeText(String message){
		// Any non-null stored context, Activity or not, shows the toast; only a null context
		// reaches the error log.
		if(_context != null || _context instanceof Activity){
			Toast.makeText(_context,message,Toast.LENGTH_SHORT).show();
		}else {
			Log.e(TAG,"SDK初始化错误，请确定initSdk传入参数类型正确");
		}
	}

	private static final int REQUEST_CODE = 0;
	static final String[] PERMISSIONS = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			// 读取手机状态权限
	};

	/**
	 * Launches PermissionsActivity for a result with REQUEST_CODE, so when the host forwards that
	 * result, onActivityResult's REQUEST_CODE branch handles it.
	 */
	private static void startPermissionsActivity(Activity activity) {
		PermissionsActivity.startActivityForResult(activity, REQUEST_CODE,
				ElneRa.PERMISSIONS);
	}

}
