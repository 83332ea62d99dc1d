/*
 * Answers the Unity game's queries about the device, the clipboard, runtime permissions and the
 * notch, and forwards activation and login reports to RenRenGamesKit helpers. One lazily created
 * instance serves every call. Every Android lookup goes through the activity that getActivity
 * takes from UnityPlayer on first use and then keeps. Notch answers depend on SetXiuwuActivity
 * having been called first; without it they fall back to 0 or false. Permission tags such as
 * "Microphone" are mapped to Android permissions separately in hasUserAuthorization and
 * requestUserAuthorization, so a new tag must be added to both chains.
 */
package com.alrelix.music;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.renren.gameskit.renren.RenRenGamesKitHttpService;
import com.renren.gameskit.renren.RenRenGamesKitUtil;
import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GameReport {
	/**
	 * Recording parameters for the microphone probe in isHasPermission; they are public and
	 * static, so changing any of them changes every later probe.
	 */
	public static int audioSource = MediaRecorder.AudioSource.MIC;
	public static int sampleRateInHz = 44100;
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Overwritten with AudioRecord.getMinBufferSize on each probe, so a value set from outside
	 * does not survive a probe.
	 */
	public static int bufferSizeInBytes = 0;
	/**
	 * One request code per tag, passed to ActivityCompat.requestPermissions so that results
	 * delivered to the activity can be told apart.
	 */
	private static final int REQUEST_CODE_MICROPHONE = 90;
	private static final int REQUEST_CODE_CONTACT = 91;
	private static final int REQUEST_CODE_WEBCAM = 92;
	private static final int REQUEST_CODE_LOCATION = 93;
	private static final int REQUEST_CODE_WRITE = 94;
	private static final int REQUEST_CODE_READSTATE = 95;
	/**
	 * Tags are matched with String.equals, so they are case-sensitive and must match exactly.
	 */
	private static final String PERMISSION_MICROPHONE = "Microphone";
	private static final String PERMISSION_CONTACT = "Contact";
	private static final String PERMISSION_WEBCAM = "Webcam";
	private static final String PERMISSION_LOCATION = "Location";
	private static final String PERMISSION_WRITE = "Write";
	private static final String PERMISSION_READ_PHONE_STATE = "ReadState";

	private static GameReport instance = null;
	/**
	 * Shared between the clipboard methods: getClipBoardContent fetches it again on every call,
	 * while copyTextToClipboard fetches it only when it is still null.
	 */
	public static ClipboardManager clipboard = null;
	private static String log = "android logcat GameReport ";
	/**
	 * Filled from UnityPlayer.currentActivity only while null, so once set it is never refreshed,
	 * even if Unity's current activity changes.
	 */
	private static Activity _activity = null;
	private XiuWuActivity xiuwuActivity = null;

	private static Activity getActivity() {
		if (_activity == null)
			_activity = UnityPlayer.currentActivity;
		return _activity;
	}

	/**
	 * Builds a semicolon-terminated list of package names for running processes that resolve
	 * through AppUtils, are not flagged as system apps and are not this app; for example, two such
	 * apps give "a.b;c.d;". It returns null when the process list is empty and "" when no process
	 * qualifies. Lollipop and later use the ProcessManager library; older releases use
	 * ActivityManager.
	 */
	private String getAndroidProcess() {
		String tempProcess = "";
		Context context = getActivity();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		AppUtils pm = new AppUtils(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<AndroidAppProcess> processes;//进程列表
			processes = ProcessManager.getRunningAppProcesses();
			//这里需要判断是否为空
			if ((processes.isEmpty()) || processes.size() == 0)
				return null;
			Iterator<AndroidAppProcess> iterator = processes.iterator();
			while (iterator.hasNext()) {
				AndroidAppProcess processInfo = iterator.next();
				ApplicationInfo info = pm.getApplicationInfo(processInfo.name);
				if (info != null) {
					// FLAG_SYSTEM is a single bit, so the masked value is either 0 or the flag
					// itself, and "<= 0" means the app is not a system app.
					if (!context.getPackageName().equals(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {

						tempProcess += info.packageName + ";";
					}
				}
			}
		} else {
			List<ActivityManager.RunningAppProcessInfo> processes;//进程列表
			processes = mActivityManager.getRunningAppProcesses();
			//这里需要判断是否为空
			if ((processes.isEmpty()) || processes.size() == 0) {
				return null;
			}
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
				ApplicationInfo info = pm.getApplicationInfo(processInfo.processName);
				if (info != null) {
					if (!context.getPackageName().equals(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {

						tempProcess += info.packageName + ";";
					}
				}
			}
		}
		return tempProcess;
	}

	/**
	 * Returns Build.HARDWARE, or "" if reading it throws.
	 */
	private String getCpu() {
		String ret = "";
		try {
			ret = Build.HARDWARE;
		} catch (Exception e) {
			System.out.println(log + "getCpu: " + e);
		}
		return ret;
	}

	public static GameReport getInstance() {
		if (instance == null) {
			instance = new GameReport();
		}
		return instance;
	}

	/**
	 * Scans network interfaces for one named "wlan0", ignoring case. Each address byte is
	 * formatted as two uppercase hex digits and a colon, and the last colon is then dropped; for
	 * example, bytes 0x0A and 0xAB give "0A:AB", because the formatter treats a negative byte as
	 * unsigned. It returns "" when there is no such interface, when it has no hardware address, or
	 * when anything throws.
	 */
	private static String getWifiMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : interfaces) {
				if (!ni.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}
				byte[] macBytes = ni.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					res1.append(String.format("%02X:", b));
				}

				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Tests microphone access by actually starting a recording with the minimum buffer size and
	 * checking whether the recorder reached the recording state. The recorder is released on both
	 * paths, so the microphone is never left held. hasUserAuthorization uses this only below
	 * Android M.
	 */
	public static boolean isHasPermission() {
		bufferSizeInBytes = 0;
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);//创建AudioRecorder对象
		try {
			//开始录音
			audioRecord.startRecording();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// A failed startRecording is caught above, so this state check alone decides the result.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			return false;
		} else {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			return true;
		}
	}

	public void SetXiuwuActivity(XiuWuActivity activity) {
		xiuwuActivity = activity;
	}

	/**
	 * Replaces the primary clip with a plain-text clip holding text.
	 */
	public void copyTextToClipboard(final String text)   // text是拷贝到剪切板中的内容
	{
		Log.e("unity", "copyTextToClipboard 0" + text);
		// Looper.prepare throws if the thread already has a Looper, so this check makes sure it is
		// called at most once per calling thread.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		if (clipboard == null) {
			clipboard = (ClipboardManager) getActivity().getSystemService(
					Context.CLIPBOARD_SERVICE);
			Log.e("unity", "copyTextToClipboard 1" + text);
		}
		if (clipboard != null) {
			ClipData clip = ClipData.newPlainText("text", text);
			clipboard.setPrimaryClip(clip);
			Log.e("unity", "copyTextToClipboard setPrimaryClip" + text);
		}
	}

	public String getAppID() {
		return RenRenGamesKitUtil.getAppID(getActivity());
	}

	public String getAppVersion() {
		return RenRenGamesKitUtil.getAppVersion(getActivity());
	}

	/**
	 * Returns the text of the first item of the primary clip, but only when that clip is described
	 * as text/plain; in every other case it returns null. Like copyTextToClipboard, it gives the
	 * calling thread a Looper first if it has none.
	 */
	public String getClipBoardContent() {
		System.out.println(log + "getClipBoardContent :Star");
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		System.out.println(log + "getClipBoardContent :Star1");
		clipboard = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		System.out.println(log + "getClipBoardContent :Star2");
		if (clipboard != null) {
			if (clipboard.hasPrimaryClip()) {
				//只读取纯文本内容
				if(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
					System.out.println(log
							+ "getClipBoardContent :Star3");
					ClipData cd = clipboard.getPrimaryClip();
					System.out.println(log
							+ "getClipBoardContent :Star4");
					// Only the first item is read; any further items in the clip are ignored.
					ClipData.Item item = cd.getItemAt(0);
					System.out.println(log
							+ "getClipBoardContent " + item.getText().toString());
					return item.getText().toString();
				}else{
					System.out.println(log
							+ "getClipBoardContent ->hasMimeType :Null");
					System.out.println(log
							+ "getClipBoardContent ->hasMimeType :Null"+clipboard.getPrimaryClipDescription().toString());
				}

			} else {
				System.out.println(log
						+ "getClipBoardContent ->hasPrimaryClip :Null");
			}
		}
		System.out.println(log
				+ "getClipBoardContent :Null");
		return null;
	}

	/*
	 * 获取设备的名字
	 * */
	public String getDetailDeviceType() {
		return RenRenGamesKitUtil.getDetailDeviceType();
	}

	/*
	 * 获取设备的品牌
	 * */
	public String getDeviceBrand() {
		String result = Build.BRAND;
		if (result == null || result.length() <= 0) {
			result = "null";
		}
		System.out.println(log + "getDeviceModel " + result);
		return result;
	}

	/*
	 * 获取设备型号
	 * */
	public String getDeviceModel() {
		String result = Build.MODEL;
		if (result == null || result.length() <= 0) {
			result = "null";
		}
		System.out.println(log + "getDeviceModel " + result);
		return result;
	}

	/*
	 * 获取设备型号
	 * */
	public String getDeviceType() {
		String result = Build.MODEL;
		if (result == null || result.length() <= 0) {
			result = "null";
		}
		System.out.println(log + "getDeviceType " + result);
		return result;
	}

	/*
	 * 获取版本号
	 * */
	public String getDeviceVersion() {
		String result = Build.VERSION.RELEASE;
		if (result == null || result.length() <= 0) {
			result = "null";
		}
		System.out.println(log + "getDeviceVersion " + result);
		return result;
	}

	public String getF() {
		return RenRenGamesKitUtil.getF(getActivity());
	}

	/*
	 * 获取手机的MAC地址
	 * */
	public String getMAC() {
		String result = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				result = getWifiMacAddress();
			} else {
				WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {
						result = info.getMacAddress();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(log + "getMAC: " + e);
		}
		if (result == null || result.length() <= 0) {
			result = "null";
		}
		System.out.println(log + "getMAC: " + result);
		return result;
	}

	/*
	 * 获取手机的安全高度
	 * */
	public int getNotchHeight() {
		try {
			if (xiuwuActivity != null)
				return xiuwuActivity.getNotchHeight();
		} catch (Exception e) {
			Log.e("Teste", "getNotchHeight() Exception :  " + e);
		}
		return 0;
	}

	public String getRRFastLoginID() {
		return RenRenGamesKitUtil.getRRFastLoginID(getActivity());
	}

	/*
	 * 获取唯一设备标识
	 * */
	public String getUUID2() {
		return RenRenGamesKitUtil.getUUID2(getActivity());
	}

	/*
	 * 适配刘海屏
	 * */
	public boolean getisAutoAlign() {
		boolean isLiHaiPing = false;
		try {
			if (xiuwuActivity != null)
				isLiHaiPing = xiuwuActivity.hasNotchScreen();
			Log.e("Test", "isLiHaiPing is\ufffd\ufffd" + isLiHaiPing);
		} catch (Exception e) {
			Log.e("Teste", "getisAutoAlign() Exception:  " + e);
			isLiHaiPing = false;
		}
		return isLiHaiPing;

	}

	/**
	 * Returns false for an unknown tag. Location needs both the fine and the coarse permission.
	 * Below Android M, the microphone answer comes from the live recording probe rather than from
	 * a permission check.
	 */
	public boolean hasUserAuthorization(String tag) {
		Log.i("Permission", "Check permission" + tag);

		boolean result = true;
		Log.e("checkPermission:", "android.permission.ACCESS_FINE_LOCATION");
		if (tag.equals(PERMISSION_MICROPHONE)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					result = false;
				}
			} else {
				result = isHasPermission();
			}
		} else if (tag.equals(PERMISSION_CONTACT)) {
			if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		} else if (tag.equals(PERMISSION_WEBCAM)) {
			if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		} else if (tag.equals(PERMISSION_LOCATION)) {
			if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		} else if (tag.equals(PERMISSION_WRITE)) {
			if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		} else if (tag.equals(PERMISSION_READ_PHONE_STATE)) {
			if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/*
	 * 上报用户激活事件
	 * */
	public void reportActivateEvent(String appID, String accessToken, String sdkVersion, String gclid, String referrer) {
		RenRenGamesKitHttpService.getSharedInstance(getActivity()).reportActivateEvent(appID, accessToken, sdkVersion, gclid, referrer);
	}

	/*
	 * 上报登陆事件
	 * */
	public void reportLoginEvent(String appID, String accessToken, String sdkVersion, String eventType) {
		RenRenGamesKitHttpService.getSharedInstance(getActivity()).reportLoginEvent(appID, accessToken, sdkVersion, eventType);

	}

	/**
	 * Only posts the permission request to the UI thread and does not wait for the user's answer.
	 * It returns true on Android M and later, even when the tag is unknown and nothing is
	 * requested, and returns false below M without requesting anything.
	 */
	public boolean requestUserAuthorization(final String permission) {
		Log.i("Permission", "Request permission" + permission);
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (permission.equals(PERMISSION_MICROPHONE)) {
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_MICROPHONE);
					} else if (permission.equals(PERMISSION_CONTACT)) {
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_CONTACT);
					} else if (permission.equals(PERMISSION_WEBCAM)) {
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_WEBCAM);
					} else if (permission.equals(PERMISSION_LOCATION)) {
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
					} else if (permission.equals(PERMISSION_WRITE)) {
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE);
					} else if (permission.equals(PERMISSION_READ_PHONE_STATE)) {
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READSTATE);
					}
				}
			});
			// Set before the posted Runnable runs, so true means "request posted", not "permission
			// granted".
			result = true;
		}

		return result;
	}
}
