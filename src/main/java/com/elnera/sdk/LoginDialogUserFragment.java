/*
 * Drives the account-name registration screen of a login dialog. It checks the entered name,
 * password and agreement checkbox, sends a registration request, and on success waits five seconds
 * before logging in with the same credentials. Network callbacks switch to the UI thread with
 * runOnUiThread before they touch dialogs or toasts. After a successful login it writes the
 * credentials and a login time into several SharedPreferences files, then replaces the dialog
 * content with a bind fragment; a 406 login response shows an activation fragment instead. Each
 * screen change goes through LoginDialogDefault.showFragment, and the new fragment receives the
 * context and callback that setValues stored.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.ExtendCodeUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 
 * @说明：用户注册页面
 */
public class LoginDialogUserFragment extends Fragment {

	private EditText userAccount; // 用户名
	private EditText userPassword; // 密码
	private EditText userExtendCode; // 推广码
	private TextView userProtocol; // 用户协议
	private Button userBack; // 返回default页面
	private Button phoneTab; // 手机Tab
	private CheckBox userCheckbox; // CheckBox
	private Button userOK; // 完成注册
	/**
	 * Two progress dialogs are kept. One covers the registration request and the other the
	 * automatic login that follows, and each outcome path dismisses only the dialog it belongs to.
	 */
	private CusProcessDialog cusProcessDialogReg, cusProcessDialogLogin; // 定义对话框
	private AccessTokenKeeper atk;

	/**
	 * Holds the last login's name, 3DES-encrypted password and a "mark" flag. The flag is read
	 * with a default of true and decides whether credentials are also written through SDCardUtil.
	 */
	private SharedPreferences lastLoginInfo;
	/**
	 * Maps each user name to its 3DES-encrypted password. The entry is written on a successful
	 * login and removed when a login fails.
	 */
	private SharedPreferences sp;

	/**
	 * Captured when OK is clicked and read later by the asynchronous callbacks, so those callbacks
	 * always use the values from the most recent click.
	 */
	private String regUserName; // 注册的用户名
	private String regUserPwd; // 注册的密码

	private Context mContext;
	/**
	 * Set only through setValues and handed unchanged to every fragment this screen opens, so
	 * setValues has to run before the user navigates away.
	 */
	private ElneraSDKInterface mCallback;
	/**
	 * Static, so its value is shared by every instance. It chooses whether autoLoginInfo receives
	 * the new credentials or is cleared.
	 */
	private static boolean CBStatus = true;

	public LoginDialogUserFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view id are resolved by name through MResource at run time. Because
		// the root is null, no parent is supplied when the layout is inflated.
		View rootView = inflater
				.inflate(
						MResource.getIdByName(getActivity(), "layout",
								"zq_login_dialog_user_fragment"), null);

		userProtocol = (TextView) rootView.findViewById(MResource.getIdByName(
				getActivity(), "id", "userProtocol"));
		// Wraps the label's existing text in <u> tags so the agreement link shows underlined.
		userProtocol.setText(Html.fromHtml("<u>"
				+ userProtocol.getText().toString() + "</u>"));
		phoneTab = (Button) rootView.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneTab"));
		userBack = (Button) rootView.findViewById(MResource.getIdByName(
				getActivity(), "id", "userBack"));
		userOK = (Button) rootView.findViewById(MResource.getIdByName(
				getActivity(), "id", "userOK"));
		userAccount = (EditText) rootView.findViewById(MResource.getIdByName(
				getActivity(), "id", "userAccount"));
		userPassword = (EditText) rootView.findViewById(MResource.getIdByName(
				getActivity(), "id", "userPassword"));
		userExtendCode = (EditText) rootView.findViewById(MResource
				.getIdByName(getActivity(), "id", "userExtendCode"));
		userCheckbox = (CheckBox) rootView.findViewById(MResource
				.getIdByName(getActivity(), "id", "userCheckbox"));
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",
				false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",
				false);
		// Both preference files are opened once here and reused later by the login callbacks.
		lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		atk = new AccessTokenKeeper(getActivity());

		/********** Tab切换监听事件 ***********/
		phoneTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab tap builds a new fragment instance rather than reusing an earlier one.
				LoginDialogPhoneFragment phoneFragment = new LoginDialogPhoneFragment();
				phoneFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("phoneFragment", phoneFragment);
			}
		});

		/********** 返回监听事件 ***********/
		userBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogDefaultFrament defaultFrament = new LoginDialogDefaultFrament();
				defaultFrament.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment",
						defaultFrament);
			}
		});

		/********** 完成注册监听事件 ***********/
		userOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regUserName = userAccount.getText().toString();
				regUserPwd = userPassword.getText().toString();
				String extendCode = userExtendCode.getText().toString(); // 推广码
				// Stays 0 when the code is empty or fails ExtendCodeUtil.isLegal, and that 0 is
				// still sent with the request.
				long baseExtendCode = 0;
				ExtendCodeUtil.isLegal(extendCode);
				if (ExtendCodeUtil.isLegal(extendCode)) {// 判断是否是合格推广码
					// 十进制表示的推广码
					baseExtendCode = ExtendCodeUtil.toBase10(extendCode);
				}

				// Checks run in a fixed order: account name, then password, then checkbox. The
				// first failure shows its toast and stops, and a request is sent only when all
				// three pass.
				if (!RegisterCheck.isAccountNameUseful(regUserName)) {
					Toast toast = Toast.makeText(getActivity(),
							"账号由4-32位字母,数字,下划线组成，首位为字母或数字", Toast.LENGTH_SHORT);
					// Adds a vertical margin of half the container, which moves the toast up from
					// its default position near the bottom.
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (!RegisterCheck.isPwdUseful(regUserPwd)) {
					Toast toast = Toast.makeText(getActivity(),
							"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (!userCheckbox.isChecked()) {
					Toast toast = Toast.makeText(getActivity(),
							"请勾选用户使用协议才能注册", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					getActivity().getSharedPreferences("networkInitInfo",
							Context.MODE_PRIVATE);
					// The dialog is shown before the request starts, and every listener branch
					// below dismisses it.
					cusProcessDialogReg.show();
					final String url = HttpUtil.elneRa_GetRegisterURL(
							getActivity(), regUserName, regUserPwd, "3", "",
							ElneraSDK.getAdvertInfo(getActivity()),
							baseExtendCode);
					HttpUtil.elneRa_DoGet(url, new RequestListener() {
						@Override
						public void onComplete(int status, String response) {
							ZqDebug.debug("user regiest", "" + status + ","
									+ response);

							// A null parse result counts as failure whatever the HTTP status is. A
							// non-null result still has to carry status 200 inside updateUi to
							// count as success.
							if (HttpUtil.elneRa_AnalyticalRegData(
									getActivity(), response) == null) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										cusProcessDialogReg.dismiss();
										ElneraSDK.reg_Result = false;
										Toast.makeText(
												getActivity(),
												HttpUtil.getHttpErrorMsg(response),
												Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// 更新界面
								updateUi(status, response, getActivity());
							}
						}

						@Override
						public void onError(ZQException e) {
							// onError and onIOException show the same network-error toast and do
							// not change reg_Result.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									cusProcessDialogReg.dismiss();
									Toast.makeText(getActivity(),
											"网络异常，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onIOException(IOException e) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									cusProcessDialogReg.dismiss();
									Toast.makeText(getActivity(),
											"网络异常，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});
				}
			}
		});

		/**************** 用户协议跳转处理 *******************/

		userProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the agreement page with a callback whose methods all do nothing, so
				// closing the page triggers no action here.
				ElneraSDK.openUrl(getActivity(),
						"http://m.sdk-vendor.example/protocol.html",
						new ElneraSDKInterface() {

							@Override
							public void versionReqFinish() {
							}

							@Override
							public void loginOutFinish() {
							}

							@Override
							public void loginFinish(Boolean isloginSuccess,
									String nickName, String tocken,
									String respString) {
							}

							@Override
							public void exitGameFinish() {
							}

							@Override
							public void exitGameCancel() {
							}

							@Override
							public void payFinish() {
							}

							@Override
							public void backToGame() {
							}

							@Override
							public void webviewFinish() {
							}

							@Override
							public void animationFinish() {
							}
						});
			}
		});

		return rootView;
	}

	/**
	 * Called from the network callback. It captures the Activity in ac before posting, and the
	 * delayed runnables and login callbacks use ac instead of calling getActivity again.
	 */
	private void updateUi(final int status, final String response,
			final Context context) {
		ZqDebug.debug("======updateUi_sttus", "" + status);
		ZqDebug.debug("======updateUi_response", response);
		final Activity ac = getActivity();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ZqDebug.debug("status", status + "");
				// Only status 200 counts as a successful registration. Any other status goes to
				// the else branch and shows the server's error message.
				if (status == 200) {
					cusProcessDialogReg.dismiss();
					// 注册成功，直接调用登录接口进行登录。
					ElneraSDK.reg_Result = true;
					// 提供给第三方获取注册账号和密码
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					cusProcessDialogLogin.show();
					// The Handler is created inside runOnUiThread, so it is bound to the main
					// looper. The login request is issued 5000 ms later from the main thread.
					new Handler().postDelayed(new Runnable() {// 延迟5s后再登录
								@Override
								public void run() {

									// 进行自动登录
									String url = HttpUtil
											.elneRa_GetLoginURL(
													ac,
													regUserName,
													regUserPwd,
													ElneraSDK
															.getAdvertInfo(ac));
									HttpUtil.elneRa_DoGet(url,
											new RequestListener() {
												@Override
												public void onComplete(
														final int networkStatus,
														final String responseStr) {
													ZqDebug.debug(
															"==登录网络回调==",
															responseStr);
													ZqDebug.debug(
															"networkStatus",
															networkStatus
																	+ "");
													// 返回为200，登录成功
													if (networkStatus == 200) {
														// thirdType is set before the response is parsed,
														// marking this as an account login rather than a
														// third-party one.
														LoginDialogDefault.thirdType = "001";
														// 解析登录信息
														HttpUtil.elneRa_AnalyticalLoginData(
																responseStr,
																ac);

														// 更新界面
														ac.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																Users.setLoginResult(true);
																if (lastLoginInfo
																		.getBoolean(
																				"mark",
																				true)) {
																	// Runs only while "mark" is true or was never set.
																	// Further down "mark" is set to false, so a later
																	// login through this path skips the write unless
																	// something resets the flag.
																	SDCardUtil
																			.writeFile(
																					regUserName,
																					regUserPwd);
																}
																// commit writes synchronously on the UI thread, so
																// the encrypted password is on disk before the bind
																// screen appears.
																sp.edit()
																		.putString(
																				regUserName,
																				ZQSDK_3DesKey
																						.DES3_encrypt(regUserPwd))
																		.commit();
																SharedPreferences loginAuto = ac
																		.getSharedPreferences(
																				"autoLoginInfo",
																				Context.MODE_PRIVATE);
																// When CBStatus is true, autoLoginInfo gets
																// state=true with the name, encrypted password and
																// token. Otherwise every field is blanked and state
																// is set to false.
																if (CBStatus) {
																	SharedPreferences.Editor loginAutoEditor = loginAuto
																			.edit();
																	loginAutoEditor
																			.putBoolean(
																					"state",
																					true);
																	loginAutoEditor
																			.putBoolean(
																					"thirdLogin",
																					false);
																	loginAutoEditor
																			.putString(
																					"name",
																					regUserName);
																	loginAutoEditor
																			.putString(
																					"password",
																					ZQSDK_3DesKey
																							.DES3_encrypt(regUserPwd));
																	loginAutoEditor
																			.putString(
																					"token",
																					Users.getLogin_tocken());
																	loginAutoEditor
																			.commit();
																} else {
																	SharedPreferences.Editor loginAutoEditor = loginAuto
																			.edit();
																	loginAutoEditor
																			.putBoolean(
																					"state",
																					false);
																	loginAutoEditor
																			.putBoolean(
																					"thirdLogin",
																					false);
																	loginAutoEditor
																			.putString(
																					"name",
																					"");
																	loginAutoEditor
																			.putString(
																					"password",
																					"");
																	loginAutoEditor
																			.putString(
																					"token",
																					"");
																	loginAutoEditor
																			.commit();
																}
																// 通知广告管理登录事件
																ElneraSDK.adverManager(
																		context,
																		"login");

																// 记录并保存本次登录时间
																SharedPreferences time = ac
																		.getSharedPreferences(
																				"loginInfo",
																				Context.MODE_PRIVATE);
																// The "%20" in the pattern is not a pattern letter,
																// so it is printed as literal text. The output is
																// "yyyy-MM-dd" (10 chars), "%20" (3 chars),
																// "HH:mm:ss" (8 chars), then a space and the
																// weekday.
																SimpleDateFormat sdf = new SimpleDateFormat(
																		"yyyy-MM-dd%20HH:mm:ss E");
																Date date = new Date();
																// 只保留到秒
																String timeStr = sdf
																		.format(date);
																// Keeping the first 21 characters (10 + 3 + 8) drops
																// the space and weekday. After URL decoding, "%20"
																// becomes one space and the result is 19 characters.
																timeStr = timeStr
																		.substring(
																				0,
																				21);
																// If decoding throws, the stored value stays "error"
																// instead of a partial timestamp.
																String loginTime = "error";
																try {
																	// 将%20解码为空格
																	loginTime = URLDecoder
																			.decode(
																					timeStr,
																					"UTF-8");
																	ZqDebug.debug(
																			"==time=Decode==",
																			loginTime);
																} catch (Exception e) {
																	loginTime = "error";
																	e.printStackTrace();
																}
																// loginInfo is keyed by user name, so each account
																// keeps only its most recent login time.
																SharedPreferences.Editor timeEditor = time
																		.edit();
																timeEditor
																		.putString(
																				regUserName,
																				loginTime);
																timeEditor
																		.commit();
																// Records this account as the last login and clears
																// "mark", which controls the SDCardUtil write above.
																SharedPreferences.Editor lastLoginInfoEditor = lastLoginInfo
																		.edit();
																lastLoginInfoEditor
																		.putString(
																				"name",
																				regUserName);
																lastLoginInfoEditor
																		.putString(
																				"password",
																				ZQSDK_3DesKey
																						.DES3_encrypt(regUserPwd));
																lastLoginInfoEditor
																		.putBoolean(
																				"mark",
																				false);
																lastLoginInfoEditor
																		.commit();
																// The 10 ms post lets the preference writes and
																// toasts above finish first. The runnable then
																// dismisses the login dialog and opens the bind
																// fragment with the account and token as arguments.
																new Handler()
																		.postDelayed(
																				new Runnable() {

																					@Override
																					public void run() {

																						cusProcessDialogLogin
																								.dismiss();
																						LoginDialogBindFragment bindFragment = new LoginDialogBindFragment();
																						bindFragment
																								.setValues(
																										mContext,
																										mCallback);
																						Bundle bundle = new Bundle();
																						bundle.putString(
																								"account",
																								regUserName);
																						bundle.putString(
																								"token",
																								Users.getLogin_tocken());
																						bindFragment
																								.setArguments(bundle);
																						LoginDialogDefault
																								.showFragment(
																										"bindFragment",
																										bindFragment);
																					}
																				},
																				10);
															}
														});

														// 返回值为417，需退出重新登录
													} else if (networkStatus == 417) {
														// For 417 the stored access token and this user's
														// saved password are both cleared, and the user is
														// told to exit and log in again.
														ac.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// 清空第三方登录信息
																atk.cleanAccessToken();
																cusProcessDialogLogin
																		.dismiss();
																Users.setLoginResult(false);
																sp.edit()
																		.remove(regUserName)
																		.commit();
																Toast.makeText(
																		context,
																		HttpUtil.getHttpErrorMsg(responseStr)
																				+ "，请退出重新登陆",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
														// 返回值为406，账号尚未激活
													} else if (networkStatus == 406) {

														// For 406 the same lastLoginInfo values as a
														// successful login are saved. The activation
														// fragment receives the name, password and
														// fromwhere=2, and this branch runs directly in the
														// listener without runOnUiThread.
														SharedPreferences.Editor lastLoginInfoEditor = lastLoginInfo
																.edit();
														lastLoginInfoEditor
																.putString(
																		"name",
																		regUserName);
														lastLoginInfoEditor
																.putString(
																		"password",
																		ZQSDK_3DesKey
																				.DES3_encrypt(regUserPwd));
														lastLoginInfoEditor
																.putBoolean(
																		"mark",
																		false);
														lastLoginInfoEditor
																.commit();
														// 进入激活页面
														cusProcessDialogLogin
																.dismiss();
														LoginDialogActivateFragment activateFragment = new LoginDialogActivateFragment();
														Bundle bundle = new Bundle();
														bundle.putString(
																"regUserName",
																regUserName);
														bundle.putString(
																"regUserPwd",
																regUserPwd);
														bundle.putInt(
																"fromwhere",
																2);
														activateFragment
																.setArguments(bundle);
														activateFragment
																.setValues(
																		mContext,
																		mCallback);
														LoginDialogDefault
																.showFragment(
																		"activateFragment",
																		activateFragment);

													} else {
														// Any other status removes the saved password for
														// this name and shows the server's error text.
														ac.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																cusProcessDialogLogin
																		.dismiss();
																sp.edit()
																		.remove(regUserName)
																		.commit();
																Toast.makeText(
																		context,
																		HttpUtil.getHttpErrorMsg(responseStr),
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
													}
												}

												@Override
												public void onError(
														ZQException e) {
													// A network error dismisses the login dialog and
													// shows a generic retry message.
													ac.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															cusProcessDialogLogin
																	.dismiss();
															Toast.makeText(
																	context,
																	"网络异常，请检查网络后重试",
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
												}

												@Override
												public void onIOException(
														IOException e) {
													// An IOException only dismisses the login dialog,
													// with no toast and no preference change.
													cusProcessDialogLogin
															.dismiss();
												}
											});
									// Runs right after the login request is issued, inside the 5 s
									// runnable, so the "register" event is reported whatever the
									// login result turns out to be.
									ElneraSDK.adverManager(context,
											"register");
								}
							}, 5000);
				} else {
					// reg_Result is set on the network thread before the UI post. Only the dialog
					// dismissal and the toast run on the UI thread.
					ElneraSDK.reg_Result = false;
					ac.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							cusProcessDialogReg.dismiss();
							Toast.makeText(context,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Builds a string of exactly pwd_len decimal digits. nextInt(36) returns 0 to 35, and only
	 * draws below 10 are kept, so about 3.6 draws are needed per digit. For example, with pwd_len
	 * 3, the draws 17, 4, 29, 0, 8 give "408". A pwd_len of 0 or less returns "".
	 */
	private String genRandomNum(int pwd_len) {
		// 随机数范围为0-35，只取落在数字数组内的值
		final int maxNum = 36;
		int i; // 生成的随机数
		int count = 0; // 已生成的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		Random r = new Random();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止生成负数，
			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1

			// Draws from 10 to 35 are discarded and do not advance count, so the loop keeps
			// drawing until enough digits are collected.
			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}

		return pwd.toString();
	}

	/**
	 * Stores the context and callback that the tab, back and post-login navigation pass on to each
	 * new fragment.
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}
}
