/*
 * Static entry points that a game calls for login, logout, the personal center, payment, updates,
 * the floating menu and ad reporting, with most methods handing off to other SDK classes. Settings
 * from initformInfo or initPayInfo live in static fields, and getGameId and getAdvertInfo fall
 * back to the "initPlantform" preferences when a field is empty. pay stores its arguments in
 * static fields and checks on a background thread whether an Alipay account exists. It then either
 * requests a pay order, which PayURLlistener handles, or opens PaySelectActivity. Each of those
 * outcomes dismisses the shared payDialog.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ElneraSDK {
	public static String appKey = null;// 游戏APPKEY
	public static String iGameMark, iGameId, uAdvert, iSelect, iRemark;
	static Context mContext;
	/**
	 * Pay arguments are kept in static fields so the background thread in pay and PayURLlistener
	 * can reach them; each pay call replaces the previous values.
	 */
	static String payAccount;
	static String payAreaID;
	static CusProcessDialog updatePB;
	static CusProcessDialog payDialog;
	static CusProcessDialog cusProcessDialog_autoLogin;
	static CusProcessDialog cusProcessDialog_netWordk;
	/**
	 * Holds the value parsed from the last Alipay result string; it keeps its earlier value when a
	 * new result's first field does not start with "result".
	 */
	static String result;
	static String payRemark;
	static ElneraSDKInterface payCallBack;
	static boolean isExist;
	static Activity activity;
	public static boolean reg_Result = false;// 注册成功结果
	private static Activity fromWhere;
	/** SharedPreferences存储 */
	private static SharedPreferences spInitPlantform;
	/**
	 * Gate for adverManager: while false no ad report is sent, and initAdverSystem switches it.
	 */
	private static Boolean adFlag = true;
	private static AccessTokenKeeper atk;
	public static boolean viewBtn = false;
	public static boolean needStatus = false;
	/**
	 * Defaults to 2 and is overwritten, together with needStatus, by setScreenAndStatus.
	 */
	public static int sStatus = 2;
	public static boolean alertLogin = false;
	/** 是否显示礼包信息 */
	public static boolean giftMsg = false;
	/** 第三方登录按钮标识 */
	public static List<Integer> btnFlags = new ArrayList<Integer>();
	public static boolean ifIgnoreAutoLogin = false;

	/**
	 * 广告SDK接入
	 * 
	 * @param context
	 * @param action
	 *            启动类型 进行广告SDK统计
	 */
	public static void adverManager(final Context context, String action) {
		String iSType, iType, iAdAction;
		// Returns without reporting when ads are off or the advert mark is empty or "rw", which is
		// the default that initformInfo assigns when no mark is given.
		if (adFlag == false) {
			return;// 广告系统已关闭
		} else if (getAdvertInfo(context) == null || "".equals(getAdvertInfo(context))
				|| "rw".equals(getAdvertInfo(context)) || getAdvertInfo(context) == null) {
			return;
		}
		atk = new AccessTokenKeeper(context);
		// Maps the action to three codes for the ad URL; for example "register" gives iSType "1",
		// iType "2", iAdAction "0", and an unknown action sends "error" for all three. A null
		// action throws here.
		if (action.equals("install")) {
			iSType = "0";
			iType = "0";
			iAdAction = "0";
		} else if (action.equals("login")) {
			iSType = "1";
			iType = "1";
			iAdAction = "0";
		} else if (action.equals("register")) {
			iSType = "1";
			iType = "2";
			iAdAction = "0";
		} else if (action.equals("start")) {
			iSType = "1";
			iType = "0";
			iAdAction = "0";
		} else if (action.equals("Activation")) {
			iSType = "1";
			iType = "3";
			iAdAction = "0";
		} else {
			iSType = "error";
			iType = "error";
			iAdAction = "error";
		}
		// The request is fire-and-forget because all three callbacks are empty, so neither success
		// nor failure reaches the caller; the cast requires context to be an Activity.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneAdvertUrl((Activity) context, iSType, iType, iAdAction,
				getAdvertInfo(context)), new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(ZQException e) {
			}

			@Override
			public void onComplete(final int statusCode, final String response) {
			}

		});
	}

	/**
	 * 关闭悬浮窗
	 */
	public static void closeFloatMenu() {
		FloatWindows.closeFloatWindow();
	}

	/**
	 * 删除SDcard里的文件
	 */
	public static void delFile() {
		SDCardUtil.delFile();
	}

	/**
	 * 跳转到个人中心界面
	 * 
	 * @param activity
	 */
	public static void enterPersonCenter(final Context activity, ElneraSDKInterface elneraSDKInterface) {
		// Opens the personal center only for a logged-in user (non-empty token) whose third-party
		// type is null or "001"; any other type gets a toast instead.
		if (Users.getLogin_tocken() != null && !"".equals(Users.getLogin_tocken())) {
			if ((LoginDialogDefault.thirdType == null) || "001".equals(LoginDialogDefault.thirdType)) {
				PersonalActivity.startMe(activity, elneraSDKInterface, 2);
			} else {
				Toast.makeText(activity, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, "请登录后重试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 退出游戏
	 * 
	 * @param context
	 */
	public static void exitGame(final Context context, ElneraSDKInterface elneraSDKInterface) {
		ExitGameAlert.showTheAlert(context, elneraSDKInterface);
	}

	public static String gatValue(String paramString1, String paramString2) {
		// Returns the text between the first "={" and the first "}" of the first argument, so
		// "result={abc}" yields "abc".
		return paramString1.substring(paramString1.indexOf("={") + "={".length(), paramString1.indexOf("}"));
	}

	/**
	 * 获取广告标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getAdvertInfo(Context context) {
		// Prefers the in-memory mark; otherwise it reads "advert" from the "initPlantform"
		// preferences and gives "" when the key is absent.
		if ((uAdvert != null) && !uAdvert.equals("")) {
			return uAdvert;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
			return spInitPlantform.getString("advert", "");
		}
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * 获取gameId
	 * 
	 * @param context
	 * @return
	 */
	public static String getGameId(Context context) {
		// Same lookup order as getAdvertInfo, using the "gameId" key.
		if ((iGameId != null) && !iGameId.equals("")) {
			return iGameId;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
			return spInitPlantform.getString("gameId", "");
		}
	}

	/**
	 * 广告SDK接入标识
	 * 
	 * @param adverFlag
	 *            true则开启广告系统 false则关闭广告系统
	 */
	public static void initAdverSystem(boolean adverFlag) {
		if (adverFlag == false) {
			adFlag = false;
		} else {
			adFlag = true;
		}
	}

	/**
	 * 
	 * @param iGameId
	 *            游戏ID
	 * @param uAdvert
	 *            广告标识
	 * @param iSelect
	 *            渠道编号
	 */
	public static void initPayInfo(String iGameId, String uAdvert, String iSelect) {
		ElneraSDK.iGameId = iGameId;// 游戏id
		ElneraSDK.uAdvert = uAdvert;// 广告标识
		ElneraSDK.iSelect = iSelect; // 充值渠道
		// Marks the user as logged in, so pay passes its login check without any login flow having
		// run.
		Users.setLoginResult(true);
	}

	/**
	 * 登录信息设置初始化
	 * 
	 * @param iGameId
	 *            游戏ID
	 * @param uAdvert
	 *            广告标识
	 * @param iGameMark
	 *            平台游戏标识编号
	 * @param appKey
	 *            游戏ID对应的appKey
	 * @param iRemark
	 *            渠道编号
	 */
	public static void initformInfo(String iGameId, String uAdvert, String iGameMark, String appKey, String iRemark) {
		ElneraSDK.iGameId = iGameId;// 游戏id
		ElneraSDK.iGameMark = iGameMark;// 游戏标识
		ElneraSDK.iRemark = iRemark;// 游戏渠道ID
		ElneraSDK.uAdvert = uAdvert;// 广告标识（不填 默认rw）
		ElneraSDK.appKey = appKey;// 游戏appKey
		// A null or empty mark becomes "rw", which adverManager treats as no advert, so ad reports
		// stay off until a real mark is set.
		if (uAdvert == null || uAdvert.equals("")) {
			ElneraSDK.uAdvert = "rw";
		}

	}

	private static boolean isExist(Activity activity) {
		// Uses the Alipay SDK's account check; pay calls this off the caller's thread.
		PayTask alipay = new PayTask(activity);
		return alipay.checkAccountIfExist();
	}

	/**
	 * 登录SDK
	 * 
	 * @param context
	 * @param alertLogin
	 */
	public static void login(Context context,Boolean alertLogin, ElneraSDKInterface elneraSDKInterface) {
		// alertLogin is only passed through; the static field with the same name is not changed
		// here.
		LoginDialogDefault.doLogin(context,alertLogin, elneraSDKInterface);
	}

	/**
	 * 登出SDK，将本地的tocken信息清除
	 */
	public static void loginOut(final Context context, final ElneraSDKInterface elneraSDKInterface) {
		// Clears the saved auto-login name, password and token while setting "state" to true;
		// commit writes synchronously before the in-memory user is reset.
		SharedPreferences prefs = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("state", true);
		editor.putString("name", "");
		editor.putString("password", "");
		editor.putString("token", "");
		editor.commit();
		Users.setLogin_tocken("");
		Users.setLogin_userName("");
		Users.setPhone("");
		Users.setEmail("");
		Users.setLoginResult(false);
		LoginDialogDefault.thirdType = null;
		// The callback runs on the caller's thread only after all local and in-memory login state
		// has been cleared.
		elneraSDKInterface.loginOutFinish();
	}

	/**
	 * 用于第三方应用以内的一个WEBView，用于展示一些活动等内容。
	 * 
	 * @param activity
	 * @param url
	 */
	public static void openUrl(Context activity, String url, ElneraSDKInterface elneraSDKInterface) {
		WebViewActivity.startMe(activity, url, elneraSDKInterface);
	}

	public static void pay(final Context context, String payAccount, String payAreaID, String payRemark,
			ElneraSDKInterface payCallBack) {
		// The cast requires an Activity; activity and mContext are kept so the listener can post
		// its UI work later.
		activity = (Activity) context;
		mContext = context;
		ElneraSDK.payAccount = payAccount;
		ElneraSDK.payAreaID = payAreaID;
		ElneraSDK.payRemark = payRemark;
		ElneraSDK.payCallBack = payCallBack;
		// The dialog is created on the caller's thread, shown through runOnUiThread below, and
		// dismissed by whichever branch ends the flow.
		payDialog = new CusProcessDialog(context, "正在跳转...", false);

		// Login state comes from Users, which is set by the login flows or by initPayInfo.
		if (Users.getLogin_Result()) {
			new Thread(new Runnable() {
				public void run() {
					ElneraSDK.isExist = ElneraSDK.isExist(ElneraSDK.activity);
					ZqDebug.debug("isExist_Thread = ", "" + ElneraSDK.isExist);
					if (ElneraSDK.isExist) {
						try {
							// The remark is URL-encoded as UTF-8 before it goes into the order
							// URL; payAccount and payAreaID are passed as given.
							String encodedRemark = URLEncoder.encode(ElneraSDK.payRemark, "UTF-8");
							String reqURL = HttpUtil.ElneRa_PayUrl(ElneraSDK.payAccount, getGameId(context),
									ElneraSDK.payAreaID, getAdvertInfo(context), LoginDialogDefault.thirdType,
									encodedRemark);
							HttpUtil.elneRa_DoGet(reqURL, new PayURLlistener());
							ZqDebug.debug("reqURL = ", reqURL);
						} catch (UnsupportedEncodingException e) {
							PaySelectActivity.startMe(context, ElneraSDK.payAccount, ElneraSDK.payAreaID,
									ElneraSDK.payRemark, ElneraSDK.payCallBack);
							ElneraSDK.payDialog.dismiss();
						}
					} else {
						PaySelectActivity.startMe(context, ElneraSDK.payAccount, ElneraSDK.payAreaID,
								ElneraSDK.payRemark, ElneraSDK.payCallBack);
						ElneraSDK.payDialog.dismiss();
					}

				}
			}).start();
			// The thread is started before the show is queued, so the check may already be running
			// or finished when the dialog appears.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					payDialog.show();
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "还未登录", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	public static void playAnimation(final Context context, ElneraSDKInterface elneraSDKInterface) {
		LoginAnimation.startMe(context, 2, elneraSDKInterface);
	}

	/**
	 * 
	 * @param tv
	 * @param tvV
	 */
	public static void readFile(TextView tv, TextView tvV) {
		SDCardUtil.readFile(tv, tvV);
	}

	/**
	 * fileName 文件名称 content 保存内容
	 */
	public static void saveFile(String fileName, String content) {
		SDCardUtil.writeFile(fileName, content);
	}

	/**
	 * 设置界面显示类型
	 * 
	 * @param type
	 */
	public static void setScreenAndStatus(int type, boolean needStatus) {
		sStatus = type;
		ElneraSDK.needStatus = needStatus;
	}

	public static void setThirdLoginBtn(boolean flag) {
		viewBtn = flag;
	}

	/**
	 * 
	 * @param giftMsg
	 *            true 在往个人中心添加礼包信息提示 false不添加
	 */
	public static void showGiftMsg(boolean giftMsg) {
		ElneraSDK.giftMsg = giftMsg;
	}

	/**
	 * Appends each value, so repeated calls add to the list and duplicates are kept.
	 */
	public static void showThirdLoginBtn(int... oBtn) {
		for (int oBtnNum : oBtn) {
			ElneraSDK.btnFlags.add(oBtnNum);
		}
	}

	/**
	 * 版本更新
	 * 
	 * @param activity
	 * @param appVer
	 */
	public static void updateVersion(final Context activity, String appVer, ElneraSDKInterface elneraSDKInterface) {
		update.updateV(activity, appVer, elneraSDKInterface);
	}

	/**
	 * 设置摩游悬浮窗
	 * 
	 * @param activity
	 * @param num
	 *            悬浮窗的位置
	 */
	public static void viewFloatMenu(Context activity, int num, ElneraSDKInterface elneraSDKInterface) {
		FloatWindows.showView(activity, num, elneraSDKInterface);
	}

	/**
	 * Handles the pay-order response using the static state stored by pay; each outcome dismisses
	 * payDialog.
	 */
	static class PayURLlistener implements RequestListener {

		private PayURLlistener() {
		}

		/**
		 * 请求成功
		 */
		public void onComplete(int networkStatus, String networkResponse) {
			ZqDebug.debug("networkStatus = ", "" + networkStatus);
			// Only HTTP 200 is parsed; any other status shows an error toast and, unlike the parse
			// failures, does not open the channel screen.
			if (networkStatus == 200) {
				// The parsed array is read as a status in data[0] and an order string in data[1];
				// a null array means parsing failed.
				String[] data = HttpUtil.elneRa_AnalyticalAliPay(mContext, networkResponse);
				if (data == null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "联网失败", Toast.LENGTH_LONG).show();
							payDialog.dismiss();
							PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
						}
					});
				} else if (!data[0].equals("200")) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "支付渠道异常", Toast.LENGTH_LONG).show();
							payDialog.dismiss();
							PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
						}
					});
				} else {
					// PayTask.pay runs the Alipay payment for the order string and blocks until
					// that flow ends, returning its result text.
					String rawPayResult = new PayTask(activity).pay(data[1]);// 支付宝客户端支付接口
					ZqDebug.debug("payResult = ", "" + rawPayResult);

					// Only the first ";"-separated field is read; for "result={abc};memo={}" the
					// parsed value is "abc".
					String[] splitedResult = rawPayResult.split(";");
					if (splitedResult[0].startsWith("result")) {
						result = gatValue(splitedResult[0], "result");
						ZqDebug.debug("result = ", result);
					}
					payDialog.dismiss();
					// Only "9000" reports payFinish to the game; any other value reopens the
					// channel-selection screen.
					if (result.equals("9000")) {
						payCallBack.payFinish();
					} else {
						PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);

					}

				}
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "支付错误", Toast.LENGTH_LONG).show();
						payDialog.dismiss();
					}
				});
			}
		}

		/**
		 * 请求错误
		 */
		public void onError(ZQException networkError) {
			// Server-side errors only show a toast and close the dialog, with no fallback screen
			// and no callback to the game.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "异常", Toast.LENGTH_LONG).show();
					payDialog.dismiss();
				}
			});
		}

		/**
		 * 网络错误
		 */
		public void onIOException(IOException networkIOEx) {
			// Network failures are handled the same way as onError, apart from the toast text.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "联网失败", Toast.LENGTH_LONG).show();
					payDialog.dismiss();
				}
			});
		}
	}
}
