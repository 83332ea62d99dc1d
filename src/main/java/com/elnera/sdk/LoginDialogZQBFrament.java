/*
 * Builds and runs the account-login screen of the SDK's login dialog. onCreateView inflates the
 * layout by resource name, fills in the account and password from shared preferences or a file on
 * external storage, and wires each control. Typed logins are checked and handed to
 * DoNetRequest.Login. The guest button either reuses a saved guest account or registers a new
 * random one, and then updateUi logs that account in after a five-second delay. Nearly all state
 * sits in static fields, so views, preferences, dialogs and the callback from setValues are shared
 * by every instance and by the request listeners. setValues must be called before the controls are
 * used, because the navigation and login paths pass mCallback and mContext on.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.AutoLoginDialog;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Fragment shown inside LoginDialogDefault, whose showFragment swaps it by tag with the phone,
 * forget-password and activation fragments.
 */
public class LoginDialogZQBFrament extends Fragment {

	private TextView zqbForget;
	private TextView zqbRegiest;
	private Button zqbVisitor;
	/**
	 * Filled from the two input fields at the moment the login button is clicked.
	 */
	private static String mUserName;
	private static String mPassword;
	private Button zqbLogin;
	// 账号与密码的缓存
	private static SharedPreferences passwordPrefs;
	/**
	 * Holds the last account under "name", its 3DES-encrypted password under "password", and the
	 * "mark" flag that picks where onCreateView fills the fields from.
	 */
	private static SharedPreferences splastLoginInfo;
	/**
	 * Holds the "state", "switch", "thirdLogin", "name", "password" and "token" keys. The guest
	 * login writes them, and the listeners in updateUi read and clear "switch".
	 */
	private static SharedPreferences spAutoLogin;
	/**
	 * Saved guest account. A non-empty name together with a non-empty encrypted password makes the
	 * guest button log in with it instead of registering a new one.
	 */
	private static SharedPreferences visitorLogin;
	// 上次登录的帐号
	private static String lastLoginAccount;
	// 上次登录的密码
	private static String lastLoginPWD;
	// callback回调
	private static ElneraSDKInterface mCallback;
	private Button defaultTab;
	// 注册-进度对话框
	private static CusProcessDialog cusProcessDialogReg;
	// 注册-账号
	private static String regUserName;
	// 注册-密码
	private static String regUserPwd;
	// 登录-进度对话框
	private static CusProcessDialog cusProcessDialogLogin;
	// 自动登录-进度对话框
	private static Dialog autoLoginDialog;
	// 全部用户名
	static String[] allUserName;
	// 全部用户
	static String[] allUser;
	// 当前上下文
	private static Context mContext;
	private static EditText mEditPwd;
	private static AccessTokenKeeper accessTokenKeeper;
	/**
	 * Content root of the host activity. It is hidden while the auto-login dialog is up and made
	 * visible again on each failure path.
	 */
	private static View loginDialog;
	// 显示账号列表的图标
	static RelativeLayout showId;
	/**
	 * The list and its popup are rebuilt on each click of showId.
	 */
	private static ListView mListView;
	private static PopupWindow mPopup;
	private static AutoCompleteTextView cardNumAuto;
	// 自动登录判断 默认自动登录
	private static boolean autoLoginState = true;
	/**
	 * Copy of "mark" from splastLoginInfo. It defaults to true, and the 406 branch in updateUi
	 * stores false.
	 */
	private static boolean SDCard ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The content root is taken from the activity window, not from the inflated layout, so
		// hiding it hides the whole screen behind the auto-login dialog.
		loginDialog = getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Every layout and view id in this class is resolved by name through MResource rather than
		// through R constants.
		View mView = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_login_dialog_zqb_fragment"), null);
		zqbForget = (TextView) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbForget"));
		// Html.fromHtml underlines the link-style labels.
		zqbForget.setText(Html.fromHtml("<u>忘记密码？</u>"));
		zqbRegiest = (TextView) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbRegiest"));
		String text = zqbRegiest.getText().toString();
		zqbRegiest.setText(Html.fromHtml("<u>" + text + "</u>"));
		zqbVisitor = (Button) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbVisitor"));
		defaultTab = (Button) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultTab"));
		zqbLogin = (Button) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbLogin"));
		cardNumAuto = (AutoCompleteTextView) mView
				.findViewById(MResource.getIdByName(getActivity(), "id",
						"zqbAccount"));
		mEditPwd = (EditText) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbPassword"));
		showId = (RelativeLayout) mView.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqb_show_pic"));
		// 注册-进度对话框
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",false);
		// 登录-进度对话框
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",false);

		// 自动登录-进度对话框
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(getActivity(),
				"登录中...");

		passwordPrefs = getActivity().getSharedPreferences("passwordFile",
				Activity.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo",
				Activity.MODE_PRIVATE);
		spAutoLogin = getActivity().getSharedPreferences("autoLoginInfo",
				Activity.MODE_PRIVATE);
		visitorLogin = getActivity().getSharedPreferences("visitorLogin",
				Activity.MODE_PRIVATE);
		// 上次登录的账号
		lastLoginAccount = splastLoginInfo.getString("name", "");
		// 自动登录状态
		autoLoginState = spAutoLogin.getBoolean("state", true);
		// Still encrypted here. It is only decrypted in the branches that actually use the
		// preference values.
		String lastLoginFromatPWD = splastLoginInfo.getString("password", "");
		SDCard = splastLoginInfo.getBoolean("mark", true);
		// Only when storage is mounted, "mark" is true and ElneRaFile.bin exists does
		// ElneraSDK.readFile fill both fields. Every other case decrypts the stored password and
		// uses the last account, for example after the 406 branch has set "mark" to false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (SDCard) {
				String path = Environment.getExternalStorageDirectory()
						.getPath() + "/" + "ElneRaFile.bin";
				File file = new File(path);
				ZqDebug.debug("文件是否存在 = ",""+file.exists());
				 if(file.exists()){
					 ElneraSDK.readFile(cardNumAuto, mEditPwd);
				 } else {
					 lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(lastLoginFromatPWD);
					 cardNumAuto.setText(lastLoginAccount);
					 mEditPwd.setText(lastLoginPWD);
				 }
			} else {
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(lastLoginFromatPWD);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}
		} else {
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(lastLoginFromatPWD);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}
		// 将光标移动到最后
		cardNumAuto.requestFocus();
		// Puts the cursor at the end of each prefilled text.
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());
		// A threshold of 1 makes suggestions appear after the first typed character.
		cardNumAuto.setThreshold(1);
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// 120 dp converted to pixels, e.g. a density of 2.0 gives a 240 px drop-down.
		cardNumAuto.setDropDownHeight((int) (120 * scale));
		cardNumAuto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the suggestion adapter on each text change from the keys of
				// passwordPrefs, which are the account names stored there.
				String[] allUser = new String[passwordPrefs.getAll().size()];
				allUser = passwordPrefs.getAll().keySet()
						.toArray(new String[0]);
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						getActivity(), MResource.getIdByName(getActivity(),
								"layout", "zq_simple_dropdown_item_2line"),
						allUser);
				cardNumAuto.setAdapter(aAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Looks up the exact typed text as a key in passwordPrefs, so typing or picking a
				// stored account fills in its decrypted password.
				String lastLoginPWD = passwordPrefs.getString(cardNumAuto
						.getText().toString(), "");
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(lastLoginPWD));
				// 将光标移动到最后
				cardNumAuto
						.setSelection(cardNumAuto.getText().toString().length());
				mEditPwd.setSelection(mEditPwd.getText().toString().length());
			}
		});

		showId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				allUser = new String[passwordPrefs.getAll().size()];
				// The item-click handler indexes this same static array, so it must stay the array
				// given to the adapter.
				allUserName = passwordPrefs.getAll().keySet()
						.toArray(new String[0]);
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						getActivity(), MResource.getIdByName(getActivity(),
								"layout", "zq_simple_dropdown_item_1line"),
						allUserName);
				mListView = new ListView(getActivity());
				mListView.setAdapter(aAdapter);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// The popup is as wide as the account field and 120 dp high, matching the
				// auto-complete drop-down.
				mPopup = new PopupWindow(mListView,
						cardNumAuto.getWidth(),
						(int) (120 * scale));
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				// A focusable popup with outside touch enabled closes when the user taps
				// elsewhere.
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);

				// 下拉选中自动填充
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							 
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// setText fires the TextWatcher above, which also fills in the
								// stored password for the chosen account.
								cardNumAuto.setText(allUserName[position]);
								cardNumAuto.clearFocus();
								mPopup.dismiss();
							}
						});

				// popup关闭时再次调用dismiss
				mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mPopup.dismiss();
					}
				});
			}
		});

		defaultTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换到默认的登录界面
				LoginDialogZQBFrament zqbfragment = new LoginDialogZQBFrament();
				zqbfragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment", zqbfragment);
			}
		});

		zqbRegiest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换到手机登录界面
				LoginDialogPhoneFragment loginDialogPhoneFragment = new LoginDialogPhoneFragment();
				loginDialogPhoneFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("phoneFragment",
						loginDialogPhoneFragment);
			}
		});

		// 游客账号点击
		zqbVisitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从本地拿取游客账号信息
				regUserName = visitorLogin.getString("name", "");
				// Kept in its encrypted form for the emptiness check below, while the decrypted
				// copy goes into the static regUserPwd.
				String regUserPwdDes3 = visitorLogin.getString("password", "");
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(regUserPwdDes3);

				// The auto-login dialog's views are looked up by name and relabelled for a guest
				// account before it is shown.
				TextView currentAccount = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(),
								"id", "currentAccount"));
				TextView accountType = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(),
								"id", "accountType"));
				accountType.setText("游客账号：");
				currentAccount.setText(regUserName);
				TextView autoLoginTip = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(),
								"id", "autoLoginTip"));
				ImageView autoLoginImg = (ImageView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(),
								"id", "autoLoginImg"));
				autoLoginTip.setText("建议到个人中心进行绑定");
				autoLoginImg.setVisibility(View.GONE);
				autoLoginDialog.show();
				loginDialog.setVisibility(View.INVISIBLE);
				// Created here so the 417 branch in updateUi can clear the token through it.
				accessTokenKeeper = new AccessTokenKeeper(getActivity());

				// A saved guest skips registration. updateUi receives status 200 and an empty
				// response, which later keeps the "register" ad event from firing.
				if ((!"".equals(regUserName))
						&& (!"".equals(regUserPwdDes3))) {
					updateUi(200, "", getActivity());
				} else {
					// 生成9位随机数字
					String username = genRandomNum(9);
					// 拼接成账号
					regUserName = "zqw" + username;
					// 拼接成密码，使用单独生成的随机数字
					regUserPwd = "p" + genRandomNum(9);
					// New guest example: account "zqw" plus nine digits, such as "zqw048213377",
					// with the password "p" plus a separately drawn nine digits.
					HttpUtil.elneRa_DoGet(// 游客注册账号没有邮箱，传空
							HttpUtil.elneRa_GetRegisterURL(getActivity(),
									regUserName, regUserPwd, "3", "", ElneraSDK
											.getAdvertInfo(getActivity()), 0L),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									// Listener callbacks go through runOnUiThread before touching
									// views or showing a Toast.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											autoLoginDialog.dismiss();
											loginDialog
													.setVisibility(View.VISIBLE);
											Toast.makeText(
													getActivity(),
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onError(ZQException e) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											autoLoginDialog.dismiss();
											loginDialog
													.setVisibility(View.VISIBLE);
											Toast.makeText(
													getActivity(),
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onComplete(final int status,
										final String response) {
									ZqDebug.debug("user regiest",status + "," + response);
									// A null parse result counts as a failed registration. It
									// clears reg_Result and shows the server's error text instead
									// of going on to updateUi.
									if(HttpUtil.elneRa_AnalyticalRegData(getActivity(), response) == null){
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												autoLoginDialog.dismiss();
												loginDialog
														.setVisibility(View.VISIBLE);
												ElneraSDK.reg_Result = false;
												Toast.makeText(
														getActivity(),
														HttpUtil.getHttpErrorMsg(response),
														Toast.LENGTH_LONG).show();
											}
										});
									} else {
										// “注册”请求服务器完成的回调.
										updateUi(status, response, getActivity());
									}
								}
							});

				}

			}
		});

		zqbForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 切换到找回密码界面
				LoginDialogForgetFragment loginDialogForgetFragment = new LoginDialogForgetFragment();
				loginDialogForgetFragment.setValues(mContext, mCallback);
				// The current account text is passed under "account" so the forget-password screen
				// can start with it.
				Bundle bun = new Bundle();
				bun.putString("account", cardNumAuto.getText().toString());
				loginDialogForgetFragment.setArguments(bun);
				LoginDialogDefault.showFragment("forgetFragment",
						loginDialogForgetFragment);
			}
		});

		zqbLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试","==登录==");
				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();

				// 如果更改了帐号，清空密码缓存
				if (!mUserName.equals(lastLoginAccount)) {
					// Runs when the account differs from the last login. It removes only the fixed
					// "accountname" and "password" keys, not the per-account entries keyed by
					// name.
					passwordPrefs.edit().remove("accountname").commit();
					passwordPrefs.edit().remove("password").commit();
				}

				if (mUserName.equals("") || mUserName.length() == 0) {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				}

				// An empty password still stores the account with an encrypted empty password, so
				// the name shows up in later suggestions.
				if (mPassword.equals("") || mPassword.length() == 0) {
					// 把用户名和空密码放到缓存里面
					passwordPrefs.edit().putString(mUserName,ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
					Toast toast = Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				}
			
					// The account is accepted if RegisterCheck sees it as an email or a valid
					// account name, and only then is the password rule checked. Each rejection
					// shows the matching rule and returns.
					if (RegisterCheck.isEmail(mUserName)
							|| RegisterCheck.isAccountNameUseful(
									mUserName)) {

						if (RegisterCheck.isPwdUseful(mPassword)) {

							accessTokenKeeper = new AccessTokenKeeper(getActivity());
							cusProcessDialogLogin.show();

							// The login request, its progress dialog and the final callback are
							// handed off with a reference to this fragment. autoLoginState is the
							// value read from spAutoLogin in onCreateView.
							DoNetRequest.Login(getActivity(), true, mUserName,
									mPassword, autoLoginState,
									cusProcessDialogLogin, mCallback,LoginDialogZQBFrament.this);
						} else {
							Toast toast = Toast
									.makeText(
											getActivity(),
											"密码由6-32位字母,数字,下划线组成，字母区分大小写",
											Toast.LENGTH_LONG);
							toast.setMargin(0, 0.5f);
							toast.show();
							return;
						}
					} else {
						Toast toast = Toast
								.makeText(
										getActivity(),
										"账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式",
										Toast.LENGTH_LONG);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					}

			}
		});

		return mView;
	}

	/**
	 * Stores the context and callback in static fields shared by all instances. The navigation
	 * handlers pass both on to the next fragment.
	 */
	public void setValues(Context context, ElneraSDKInterface listener) {
		LoginDialogZQBFrament.mContext = context;
		mCallback = listener;
	}

	/**
	 * 
	 * 生成随机位数字
	 * 
	 * @param pwd_len 生成的数字个数
	 * 
	 */
	private String genRandomNum(int pwd_len) {
		// 随机数的取值范围，只有落在数字数组内的才被采用
		final int maxNum = 36;
		// Rejection sampling: nextInt(36) returns 0 to 35 and only 0 to 9 is kept. For example, 7
		// appends '7', while 23 is dropped and the loop draws again, so about 10 in 36 draws
		// count.
		int i; // 生成的随机数
		int count = 0; // 已生成的数字个数
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		// SecureRandom is used for the digits of both the guest account and its password.
		Random r = new SecureRandom();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止 生成负数，
			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为35

			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}

		return pwd.toString();
	}

	/**
	 * Called with (200, "") for a saved guest, or with the registration status and body. On 200 it
	 * schedules the guest login. Any other status clears reg_Result, restores the screen and shows
	 * the server's error text.
	 */
	private void updateUi(final int status, final String response, final Context contextLogin) {
		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);
		// Captured once so the delayed runnable and the request listeners use the same Activity.
		final Activity activity = getActivity();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZqDebug.debug("status", status+"");
				if (status == 200) {
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					// Created inside the UI-thread runnable, so the delayed login is posted to the
					// main looper and starts 5000 ms later.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							// Reads the static regUserName and regUserPwd when the delay ends, not
							// when it was scheduled, so a later guest click changes which account
							// logs in.
							final String getLoginURL = HttpUtil.elneRa_GetLoginURL(activity, regUserName, regUserPwd,
											ElneraSDK.getAdvertInfo(activity));
							HttpUtil.elneRa_DoGet(getLoginURL,
									new RequestListener() {
										@Override
										public void onIOException(IOException e) {
											// When "switch" is set, the key is removed and the
											// outcome is otherwise ignored. The same check opens
											// each of the three listener callbacks.
											if (spAutoLogin.getBoolean("switch", false)) {
												spAutoLogin.edit().remove("switch").commit();
											} else {
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														autoLoginDialog.dismiss();
														loginDialog.setVisibility(View.VISIBLE);
													}
												});
											}
										}

										@Override
										public void onError(ZQException e) {
											if (spAutoLogin.getBoolean("switch", false)) {
												spAutoLogin.edit().remove("switch").commit();
											} else {
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														autoLoginDialog.dismiss();
														loginDialog.setVisibility(View.VISIBLE);
														Toast.makeText(contextLogin,"网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
													}
												});
											}
										}

										@Override
										public void onComplete(final int networkStatus, final String response) {
											ZqDebug.debug("==登录网络回调==", response);
											ZqDebug.debug("networkStatus",networkStatus+"");
											if (spAutoLogin.getBoolean("switch", false)) {
												spAutoLogin.edit().remove("switch").commit();
											} else {
												// On 200 the response is parsed into Users, then the
												// guest and auto-login preferences are written, the
												// "login" ad event fires, the callback receives the
												// result and the dialog closes.
												if (networkStatus == 200) {
													LoginDialogDefault.thirdType = "001";
													autoLoginDialog.dismiss();
													HttpUtil.elneRa_AnalyticalLoginData(response, activity);
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Users.setLoginResult(true);
															// 游客登录信息
															SharedPreferences.Editor editorVisitor = visitorLogin.edit();
															editorVisitor.putBoolean("state", true);
															editorVisitor.putString("name", regUserName);
															editorVisitor.putString(
																	"password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															// The token is read from Users, which
															// elneRa_AnalyticalLoginData has just filled.
															editorVisitor.putString("token", Users.getLogin_tocken());
															editorVisitor.commit();

															SharedPreferences.Editor editorAutoLogin = spAutoLogin.edit();
															editorAutoLogin.putBoolean("thirdLogin", false);
															editorAutoLogin.putBoolean("state", true);
															editorAutoLogin.putString("name", regUserName);
															editorAutoLogin.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															editorAutoLogin.putString("token", Users.getLogin_tocken());
															editorAutoLogin.commit();

															ElneraSDK.adverManager(contextLogin, "login");

															// 登录成功，回调并关闭登录对话框
															mCallback.loginFinish(Users.getLogin_Result(),	Users.getLogin_id(), Users.getLogin_userName(),
																	Users.getLogin_tocken());

															LoginDialogDefault.closeLoginDialog();
														}
													});
												} else {
													// On 417 the saved token and this account's password
													// entry are removed, and the error text is shown
													// with a prompt to log in again.
													if (networkStatus == 417) {
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																accessTokenKeeper.cleanAccessToken();
																autoLoginDialog.dismiss();
																loginDialog.setVisibility(View.VISIBLE);
																Users.setLoginResult(false);
																passwordPrefs.edit().remove(regUserName).commit();
																Toast.makeText(contextLogin,
																		HttpUtil.getHttpErrorMsg(response)+ "，请退出重新登陆",Toast.LENGTH_LONG).show();
															}
														});
													} else if (networkStatus == 406) {
														// On 406 the guest is saved as the last login with
														// "mark" set to false, so the next onCreateView
														// fills the fields from preferences. The activation
														// fragment then opens with the credentials and
														// fromwhere 2.
														SharedPreferences.Editor editor = splastLoginInfo.edit();
														editor.putString("name", regUserName);
														editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
														editor.putBoolean("mark", false);
														editor.commit();
														autoLoginDialog.dismiss();
														LoginDialogActivateFragment loginDialogActivateFragment = new LoginDialogActivateFragment();
														Bundle bun = new Bundle();
														bun.putString("regUserName",regUserName);
														bun.putString("regUserPwd", regUserPwd);
														bun.putInt("fromwhere", 2);
														loginDialogActivateFragment.setArguments(bun);
														loginDialogActivateFragment.setValues(mContext,mCallback);
														LoginDialogDefault.showFragment("activateFragment",loginDialogActivateFragment);

													} else {
														// Any other status restores the login screen,
														// removes this account's stored password and shows
														// the server's error text.
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																autoLoginDialog.dismiss();
																loginDialog.setVisibility(View.VISIBLE);
																passwordPrefs.edit().remove(regUserName).commit();
																Toast.makeText(contextLogin,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
															}
														});
													}
												}
											}
										}

									});
							if (!"".equals(response)) { // a saved guest only logs in
								ElneraSDK.adverManager(contextLogin, "register");
							}
						}
					}, 5 * 1000);
				} else {
					// A registration that did not return 200 marks reg_Result false and brings the
					// login screen back.
					ElneraSDK.reg_Result = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							autoLoginDialog.dismiss();
							loginDialog.setVisibility(View.VISIBLE);
							Toast.makeText(contextLogin,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

}
