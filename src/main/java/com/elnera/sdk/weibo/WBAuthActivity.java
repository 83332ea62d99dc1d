/*
 * Runs the Weibo sign-in for the game SDK inside a short-lived Activity. The static login method
 * stores the caller's context and callback, then starts this Activity. onCreate either reuses a
 * saved, unexpired Weibo token or starts SSO authorisation, whose result comes back through
 * onActivityResult and then AuthListener. Both paths end in doLogin, which sends the token to the
 * game server and reports the outcome through the stored callback. Since the Activity finishes
 * right after the request is issued, the response handlers show their toasts and post UI work
 * through the static caller context.
 */
package com.elnera.sdk.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

public class WBAuthActivity extends Activity {

	// 通用的 token 保存类，与本包中的 AccessTokenKeeper 不同
	private static com.elnera.sdk.util.AccessTokenKeeper accessTokenKeeper;

	/**
	 * Built only when no valid saved token exists, so it stays null on the direct-login path.
	 */
	private AuthInfo mAuthInfo;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	/**
	 * Null unless authorisation was started; onActivityResult checks this before forwarding a
	 * result.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Holds the thirdLogin flag, which is set to true only after a successful server login.
	 */
	private SharedPreferences spAutoLogin;

	/**
	 * Static so that login can hand these over before the Activity exists; every later login call
	 * replaces them.
	 */
	private static ElneraSDKInterface mCallback;
	/**
	 * Must be an Activity, because the non-200 response branches cast it to post work on its UI
	 * thread.
	 */
	private static Context mContext;

	/**
	 * 登录相关
	 */
	private CusProcessDialog cusProcessDialogLogin;

	/**
	 * 开始登录
	 */
	public static void login(Context mContext,
			ElneraSDKInterface elneraSDKInterface) {
		// Set before startActivity so that the new instance's onCreate already sees them.
		WBAuthActivity.mContext = mContext;
		WBAuthActivity.mCallback = elneraSDKInterface;

		Intent intent = new Intent(mContext, WBAuthActivity.class);
		WBAuthActivity.mContext.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当 SSO 授权 Activity 退出时，该函数被调用。
		if (mSsoHandler != null) {
			// Hands the SSO result to the Weibo SDK, which then calls AuthListener; the Activity
			// finishes whatever that outcome was.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A value of 1 locks portrait and 2 locks landscape; any other value leaves orientation to
		// the system.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		spAutoLogin = getSharedPreferences("autoLoginInfo", MODE_PRIVATE);

		// 读取上次保存的 AccessToken
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);

		cusProcessDialogLogin = new CusProcessDialog(mContext, "登录中...", false);

		// 已有可用的 token 则直接登录，否则发起授权
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			doLogin(mAccessToken);
		} else {
			// The app key, scope and redirect URL are read from thirdlogin.properties through
			// PropertiesUtil and passed to AuthInfo as they are.
			Properties properties = PropertiesUtil.getProperties(mContext,
					"thirdlogin.properties");
			String appKey = properties.getProperty("WB_APP_KEY");
			String scope = properties.getProperty("WB_SCOPE");
			String redirectUrl = properties.getProperty("WB_REDIRECT_URL");

			mAuthInfo = new AuthInfo(this, appKey, redirectUrl, scope);
			mSsoHandler = new SsoHandler(this, mAuthInfo);
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * 获取token值之后进行登录
	 */
	private void doLogin(final Oauth2AccessToken accessToken) {
		accessTokenKeeper = new com.elnera.sdk.util.AccessTokenKeeper(mContext);

		final String openid = accessToken.getUid();
		String token = accessToken.getToken();
		// The expiry time is sent as its decimal string form.
		String expires_in = accessToken.getExpiresTime() + "";
		String advertInfo = ElneraSDK.getAdvertInfo(mContext);
		String gameId = ElneraSDK.getGameId(mContext);
		String remark = "0";
		String thirdType = "3";

		// Every listener path dismisses this dialog, and onComplete does so before it checks the
		// status.
		cusProcessDialogLogin.show();
		String url = HttpUtil.elneRa_PhoneThirdBinding(mContext, thirdType,
				openid, token, expires_in, advertInfo, gameId, remark);
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试",
								Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onError(ZQException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试",
								Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onComplete(int statusCode, final String response) {
				ZqDebug.debug("response", response);
				cusProcessDialogLogin.dismiss();
				// A 200 status is not enough on its own: the body must also parse into a map
				// (elneRa_AnalyticalThirdLoginData), and a null result counts as a failure.
				if (statusCode == 200) {
					runOnUiThread(new Runnable() {
						public void run() {
							java.util.Map<String, String> users = HttpUtil.elneRa_AnalyticalThirdLoginData(
									WBAuthActivity.this, response);
							if (users == null) {
								// 解析错误
								Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG)
										.show();
								Users.setLoginResult(false);
							} else {
								// 保存第三方登录帐号的类型
								LoginDialogDefault.thirdType = "3";
								// The Weibo uid becomes the user name that is passed to the callback.
								Users.setLogin_userName(openid);

								// Reads the result back through the static getters on Users rather than
								// through the returned object.
								mCallback.loginFinish(Users.getLogin_Result(),
										Users.getLogin_id(), Users.getLogin_userName(),
										Users.getLogin_tocken());

								// 保存第三方登录记录
								spAutoLogin.edit().putBoolean("thirdLogin", true)
										.commit();

								LoginDialogDefault.closeLoginDialog();
							}
						}
					});
				} else if (statusCode == 416) {
					((Activity) (mContext)).runOnUiThread(new Runnable() {
						// On 416 the saved Weibo token is cleared and login runs again, so a new
						// Activity starts authorisation from scratch.
						public void run() {
							Users.setLoginResult(false);
							AccessTokenKeeper.clear(WBAuthActivity.this);
							login(mContext, mCallback);
						}
					});

				} else if (statusCode == 417) {
					((Activity) (mContext)).runOnUiThread(new Runnable() {
						public void run() {
							// On 417 only the general token store is cleared, while the saved
							// Weibo token stays; the user is asked to log out and log in again.
							accessTokenKeeper.cleanAccessToken();
							Toast.makeText(
									mContext,
									HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
									Toast.LENGTH_LONG).show();
						}
					});

				} else {
					((Activity) (mContext)).runOnUiThread(new Runnable() {
						// Any other status shows the server's error message and marks the login as
						// failed.
						public void run() {
							Toast.makeText(mContext,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});

				}
			}
		});

		finish();
	}

	/**
	 * 微博认证授权回调类。授权成功后保存 token 并登录。
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(WBAuthActivity.this,
						mAccessToken);

				// doLogin finishes the Activity itself, so this branch needs no finish call.
				doLogin(mAccessToken);

				Toast.makeText(WBAuthActivity.this, "授权成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				// This branch does not call finish; onActivityResult finishes once
				// authorizeCallBack returns.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(WBAuthActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WBAuthActivity.this, "授权取消", Toast.LENGTH_LONG)
					.show();

			// Cancellation and SDK errors both end the Activity without calling the game callback.
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WBAuthActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();

			finish();
		}
	}
}
