/*
 * Shows the default account login screen inside the SDK's login dialog and runs every login path
 * that starts from it. onCreateView inflates the layout, fills the account and password fields
 * from saved preferences or a file on external storage, and wires the buttons. Those buttons lead
 * to password login, guest login (registering a random account first when none is saved), QQ,
 * Weibo or WeChat login, and the register, forget-password and other-tab fragments. Results reach
 * the host through mCallback.loginFinish with values read from Users, after which
 * LoginDialogDefault.closeLoginDialog is called. setValues must run before any click, because the
 * callback, the context and the progress dialogs live in static fields that the static wxDoLogin
 * methods also read.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnera.debug.ZqDebug;
import com.elnera.open.wxapi.WeChatConstants;
import com.elnera.open.wxapi.WeChatToken;
import com.elnera.open.wxapi.WeChatTokenKeeper;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.AutoLoginDialog;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;
import com.elnera.sdk.weibo.WBAuthActivity;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the default login tab. Most of its state is static, so the values from the latest
 * onCreateView and setValues are shared by every instance and by the static WeChat entry points.
 */
public class LoginDialogDefaultFrament extends Fragment {

	private Button zqbTab;
	/**
	 * Set only by setValues. The static WeChat methods cast it to Activity to reach runOnUiThread,
	 * so it has to be an Activity.
	 */
	static Context mContext;
	/**
	 * The hosting activity's whole content view, not this fragment's view. Guest login hides it
	 * while the progress dialog shows, and each guest failure path makes it visible again.
	 */
	private static View loginDialog;
	/**
	 * Receives loginFinish for every outcome reported from this screen. It is static so the static
	 * WeChat methods can reach it, and the last setValues call wins.
	 */
	static ElneraSDKInterface mCallback;
	private static AutoCompleteTextView cardNumAuto;
	private static EditText mEditPwd;
	/**
	 * Both values are read from the input fields at the moment the login button is clicked.
	 */
	private static String mPassword;
	private static String mUserName;
	/**
	 * Guest credentials, either loaded from visitorLogin or newly generated. The click handler
	 * writes them, and the delayed login in updateUi reads them.
	 */
	private static String regUserName;
	private static String regUserPwd;
	/**
	 * Account name saved under "name" in lastLoginInfo. A click compares the typed name against
	 * it.
	 */
	private static String lastLoginPWD;
	private static String lastLoginAccount;
	private Button defaultVisitor, defaultLogin;
	/**
	 * Loading dialog that shows the guest account name while registration and login run.
	 */
	private static Dialog autoLoginDialog;
	/**
	 * Read from the autoLoginInfo key "state" (default true) and passed to DoNetRequest.Login.
	 */
	private static boolean autoLoginState = true;
	private static CusProcessDialog cusProcessDialogReg,
			cusProcessDialogProcess;
	static RelativeLayout showId;
	private static ListView mListView;
	private static PopupWindow mPopup;
	/**
	 * Refilled each time the saved-account popup opens.
	 */
	static String[] allUser;
	/**
	 * The "passwordFile" preferences, which map each account name to its encrypted password. Its
	 * keys feed the suggestions and the popup list.
	 */
	private static SharedPreferences sp;
	/**
	 * The "lastLoginInfo" preferences, holding "name", an encrypted "password" and the boolean
	 * "mark" that decides whether the external file is consulted.
	 */
	private static SharedPreferences splastLoginInfo;
	private static boolean SDCard;
	private static boolean CBStatus = true;
	/**
	 * Static so an authorized QQ session carries over to later clicks. The click handler reuses it
	 * while its session is valid.
	 */
	private static Tencent mTencent;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	/**
	 * Replaced before each login attempt. The 417 branches clear the stored token through it.
	 */
	static AccessTokenKeeper atk;
	/**
	 * Created on the WeChat button click. The static 416 branch reuses it to ask for authorization
	 * again, so that path needs a prior click.
	 */
	static IWXAPI api;
	/**
	 * Shown during password and third-party logins and dismissed when their requests answer. It is
	 * static so wxDoLogin can use it.
	 */
	static CusProcessDialog cusProcessDialogLogin;// 登录对话框
	/**
	 * The "autoLoginInfo" preferences, holding "state", "thirdLogin", "switch" and the last
	 * guest's name, encrypted password and token.
	 */
	static SharedPreferences spAutoLogin;
	/**
	 * The "visitorLogin" preferences, holding the saved guest's name, encrypted password and
	 * token. A saved name and password make the guest button skip registration.
	 */
	private static SharedPreferences visitorLogin;
	private TextView defaultForget;
	private TextView defaultRegiest;
	private Button defaultQQLogin;
	private Button defaultWBLogin;
	private Button defaultWXLogin;
	private ImageView loginDialogClose;
	/**
	 * Index-aligned with the popup list's adapter, so an item's position selects its account name
	 * here.
	 */
	static String[] allUserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the view, fills the saved credentials and attaches all listeners. No network call
	 * starts here; each one begins from a click.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Taken from the activity window, so hiding it hides everything under the activity's
		// content, including this fragment.
		loginDialog = getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content);

		// Layouts and ids are looked up by name through MResource rather than through generated R
		// constants, so each name used below must exist in the resources.
		View v = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_login_dialog_default_fragment"), null);
		defaultForget = (TextView) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultForget"));
		// Underlines the link-style texts through HTML <u> tags. The register label keeps its
		// layout text and is only wrapped.
		String forget = "<u>" + "忘记密码？" + "</u>";
		defaultForget.setText(Html.fromHtml(forget));
		defaultRegiest = (TextView) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultRegiest"));
		defaultRegiest.setText(Html.fromHtml("<u>"
				+ defaultRegiest.getText().toString() + "</u>"));
		zqbTab = (Button) v.findViewById(MResource.getIdByName(getActivity(),
				"id", "zqbTab"));
		defaultVisitor = (Button) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultVisitor"));
		defaultLogin = (Button) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultLogin"));
		defaultQQLogin = (Button) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultQQLogin"));
		defaultWBLogin = (Button) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultWBLogin"));
		defaultWXLogin = (Button) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultWXLogin"));
		loginDialogClose = (ImageView) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "loginDialogClose"));

		// The global flag shows all three third-party buttons. Otherwise each entry of btnFlags
		// shows one button (1 QQ, 2 Weibo, 3 WeChat), and any other value is ignored. For example,
		// flags [1, 3] show QQ and WeChat and leave Weibo as the layout set it.
		if (ElneraSDK.viewBtn) {
			defaultQQLogin.setVisibility(View.VISIBLE);
			defaultWBLogin.setVisibility(View.VISIBLE);
			defaultWXLogin.setVisibility(View.VISIBLE);
		}
		if (ElneraSDK.btnFlags != null && ElneraSDK.btnFlags.size() > 0) {
			for (int i = 0; i < ElneraSDK.btnFlags.size(); i++) {
				switch (ElneraSDK.btnFlags.get(i)) {
				case 1:
					defaultQQLogin.setVisibility(View.VISIBLE);
					break;
				case 2:
					defaultWBLogin.setVisibility(View.VISIBLE);
					break;
				case 3:
					defaultWXLogin.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		cardNumAuto = (AutoCompleteTextView) v.findViewById(MResource
				.getIdByName(getActivity(), "id", "defaultAccount"));
		mEditPwd = (EditText) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultPassword"));
		showId = (RelativeLayout) v.findViewById(MResource.getIdByName(
				getActivity(), "id", "default_show_pic"));
		// Progress dialogs are rebuilt on every view creation and assigned to statics, so the
		// static methods always use the most recently built ones.
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",
				false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",
				false);
		cusProcessDialogProcess = new CusProcessDialog(getActivity(),
				"操作中...", false);
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(getActivity(),
				"登录中...");

		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		spAutoLogin = getActivity()
				.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getActivity().getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);

		// Missing keys fall back to an empty name and to true for the auto-login state.
		lastLoginAccount = splastLoginInfo.getString("name", "");
		autoLoginState = spAutoLogin.getBoolean("state", true);
		String strMiMa = splastLoginInfo.getString("password", "");

		// "mark" defaults to true. The 406 guest branch writes false, so later openings fill the
		// fields from preferences instead of the file.
		SDCard = splastLoginInfo.getBoolean("mark", true);
		// ElneraSDK.readFile fills the fields only when external storage is mounted, mark is true
		// and the file exists. Every other case decrypts the password from lastLoginInfo. For
		// example, storage mounted with mark false takes the preferences path.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {// 检测SD是否存在
			if (SDCard) {
				String packageStoragePath = Environment
						.getExternalStorageDirectory().getPath()
						+ "/"
						+ "ElneRaFile.bin";
				File file = new File(packageStoragePath);
				ZqDebug.debug("文件是否存在 = ", file.exists() + "");
				if (file.exists()) {
					ElneraSDK.readFile(cardNumAuto, mEditPwd);
				} else {
					lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(strMiMa);
					cardNumAuto.setText(lastLoginAccount);
					mEditPwd.setText(lastLoginPWD);
				}
			} else {
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(strMiMa);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}
		} else {
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(strMiMa);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}
		// Puts each cursor after the existing text.
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());

		cardNumAuto.setThreshold(1);// 参数0表示输入0个字符时自动补全，同理，#表示输入#个字符时自动补全

		// Converts 120 dp to pixels. At density 2.0 the drop-down is 240 px high.
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		cardNumAuto.setDropDownHeight((int) (120 * scale));// setDropDownHeight转换成dp

		// Keeps the suggestions and the password field in step with the account field.
		// onTextChanged rebuilds the adapter from the saved account names, and afterTextChanged
		// loads the password stored for the exact text typed.
		cardNumAuto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// These local arrays shadow the static fields of the same names. The popup list
				// therefore keeps its own copy, filled when it opens.
				String[] allUser = new String[sp.getAll().size()];
				String[] allUserName = sp.getAll().keySet().toArray(new String[0]);
				ArrayAdapter<String> aa = new ArrayAdapter<String>(
						getActivity(), MResource.getIdByName(getActivity(),
								"layout", "zq_simple_dropdown_item_2line"),
						allUserName);
				// The adapter is replaced on every keystroke, so accounts saved since the last
				// keystroke also appear. The view filters them once one character is typed.
				cardNumAuto.setAdapter(aa);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The lookup is by exact account name. Typing or picking a saved name fills its
				// decrypted password.
				String strPwd = sp.getString(cardNumAuto.getText().toString(),
						"");
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(strPwd));
				// The watcher is attached only to the account field, so setting the password text
				// here does not fire it again.
				cardNumAuto.setSelection(cardNumAuto.getText().toString()
						.length());
				mEditPwd.setSelection(mEditPwd.getText().toString().length());

			}
		});

		// Opens a list of every saved account in a popup under the account field. The popup
		// matches the field's width and is 120 dp high.
		showId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt on each opening, so the list reflects the password file at that moment.
				allUser = new String[sp.getAll().size()];
				allUserName = sp.getAll().keySet().toArray(new String[0]);
				ArrayAdapter<String> aa = new ArrayAdapter<String>(
						getActivity(), MResource.getIdByName(getActivity(),
								"layout", "zq_simple_dropdown_item_1line"),
						allUserName);

				// 2、创建ListView
				mListView = new ListView(getActivity());
				mListView.setAdapter(aa);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(0);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

				// 3、创建PopuWindow
				mPopup = new PopupWindow(mListView, cardNumAuto.getWidth(),
						(int) (120 * scale));// height设置成固定值
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));// 设置背景
				// A focusable popup takes touch input. Together with outside-touchable, a tap
				// outside the popup closes it.
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);

				// 4、监听每个Item的点击事件
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Setting the text fires the account watcher, which fills in that
								// account's saved password.
								cardNumAuto.setText(allUserName[position]);
								cardNumAuto.clearFocus();
								mPopup.dismiss();
							}
						});
				mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mPopup.dismiss();
					}
				});
			}
		});
		// Closing reports a failed login to the host before the dialog closes. Users' id, name and
		// token are passed as they stand.
		loginDialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Users.setLoginResult(false);
				mCallback.loginFinish(Users.getLogin_Result(),
						Users.getLogin_id(), Users.getLogin_userName(),
						Users.getLogin_tocken());
				LoginDialogDefault.closeLoginDialog();

			}
		});
		// Each navigation button builds the next fragment, hands it the activity and callback
		// through setValues, and shows it under a tag through LoginDialogDefault.
		zqbTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogZQBFrament zqbFragment = new LoginDialogZQBFrament();
				zqbFragment.setValues(getActivity(), mCallback);
				LoginDialogDefault.showFragment("zqbFragment", zqbFragment);
			}
		});

		defaultRegiest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginDialogPhoneFragment phoneFragment = new LoginDialogPhoneFragment();
				phoneFragment.setValues(getActivity(), mCallback);
				LoginDialogDefault.showFragment("phoneFragment", phoneFragment);

			}
		});

		// Guest login. With a saved guest name and encrypted password, it skips registration and
		// calls updateUi with status 200 and an empty response, which only logs in. Otherwise it
		// generates credentials and registers them first.
		defaultVisitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				regUserName = visitorLogin.getString("name", "");
				String strMiMa = visitorLogin.getString("password", "");
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(strMiMa);
				// Fills the loading dialog with a guest-account label, the account name and a tip
				// to bind the account in the personal center, and hides the progress image.
				TextView currentAccount = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"currentAccount"));
				TextView accountType = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"accountType"));
				accountType.setText("游客账号：");
				currentAccount.setText(regUserName);
				// 文本提示
				TextView autoLoginTv = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"autoLoginTip"));
				// 进度条图片
				ImageView autoLoginIv = (ImageView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"autoLoginImg"));
				autoLoginTv.setText("建议到个人中心进行绑定");
				autoLoginIv.setVisibility(View.GONE);
				autoLoginDialog.show();
				// Hides the login screen while the loading dialog shows. Each guest failure path
				// shows it again.
				loginDialog.setVisibility(View.INVISIBLE);
				atk = new AccessTokenKeeper(getActivity());

				if (!"".equals(regUserName) && !"".equals(strMiMa)) {
					updateUi(200, "", getActivity());
				} else {
					// A 9-digit draw of 482019375 gives the name "zqw482019375". The password is
					// "p" followed by a second 9-digit draw.
					String num = genRandomNum(9);
					regUserName = "zqw" + num;
					regUserPwd = "p" + genRandomNum(9);
					currentAccount.setText(regUserName);
					// Registers the new guest with type "3" and the advertising info. The
					// callbacks post to the UI thread with runOnUiThread before touching views.
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL(
							getActivity(), regUserName, regUserPwd, "3", "",
							ElneraSDK.getAdvertInfo(getActivity()), 0L),
							new RequestListener() {

								@Override
								public void onIOException(IOException ioe) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													autoLoginDialog.dismiss();
													loginDialog
															.setVisibility(View.VISIBLE);

													Toast.makeText(
															getActivity(),
															"网络异常，请检查网络后重试",
															Toast.LENGTH_LONG)
															.show();
												}
											});
								}

								@Override
								public void onError(ZQException e) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {

													autoLoginDialog.dismiss();
													loginDialog
															.setVisibility(View.VISIBLE);
													Toast.makeText(
															getActivity(),
															"网络异常，请检查网络后重试",
															Toast.LENGTH_LONG)
															.show();

												}
											});

								}

								@Override
								public void onComplete(int status,
										final String response) {
									ZqDebug.debug("user regiest", status + ","
											+ response);
									// A null parse result means registration failed. The toast
									// shows the server's message, and reg_Result becomes false.
									if (HttpUtil
											.elneRa_AnalyticalRegData(
													getActivity(), response) == null) {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														autoLoginDialog
																.dismiss();
														loginDialog
																.setVisibility(View.VISIBLE);

														ElneraSDK.reg_Result = false;
														Toast.makeText(
																getActivity(),
																HttpUtil.getHttpErrorMsg(response),
																Toast.LENGTH_LONG)
																.show();
													}
												});
									} else {
										// The raw status is passed on, and updateUi treats only
										// 200 as success.
										updateUi(status, response,
												getActivity());
									}
								}
							});
				}
			}
		});

		// Passes the current account text to the forget-password fragment as the "account"
		// argument.
		defaultForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginDialogForgetFragment forgetFragment = new LoginDialogForgetFragment();
				forgetFragment.setValues(getActivity(), mCallback);
				Bundle bundle = new Bundle();
				bundle.putString("account",cardNumAuto.getText().toString());
				forgetFragment.setArguments(bundle);
				LoginDialogDefault.showFragment("forgetFragment", forgetFragment);

			}
		});

		// Checks run in order, and each failure shows a toast placed halfway down the screen. The
		// order is non-empty account, non-empty password, account format (email or account rule),
		// then password format. The toasts state the rules: accounts use 4 to 32 letters, digits
		// or underscores, and passwords use 6 to 32.
		defaultLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");
				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}
				if (!mUserName.equals("") && mUserName.length() != 0) {
					if (!mPassword.equals("") && mPassword.length() != 0) {
						if (RegisterCheck.isEmail(mUserName)
								|| RegisterCheck.isAccountNameUseful(mUserName)) {
							if (RegisterCheck.isPwdUseful(mPassword)) {
								atk = new AccessTokenKeeper(getActivity());
								cusProcessDialogLogin.show();
								// DoNetRequest.Login sends the request and receives the progress
								// dialog, the callback and this fragment.
								DoNetRequest.Login(getActivity(), true,
										mUserName, mPassword, autoLoginState,
										cusProcessDialogLogin, mCallback,
										LoginDialogDefaultFrament.this);
							} else {
								Toast toast = Toast
										.makeText(
												getActivity(),
												"密码由6-32位字母,数字,下划线组成，字母区分大小写",
												Toast.LENGTH_LONG);
								toast.setMargin(0, 0.5f);
								toast.show();
							}
						} else {
							Toast toast = Toast
									.makeText(getActivity(),
											"账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式",
											Toast.LENGTH_LONG);
							toast.setMargin(0, 0.5f);
							toast.show();
						}
					} else {
						sp.edit()
								.putString(mUserName,
										ZQSDK_3DesKey.DES3_encrypt(mPassword))
								.commit();
						Toast toast = Toast.makeText(getActivity(), "请输入密码",
								Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					}

				} else {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
			}
		});
		// QQ login. A valid existing session goes straight to qqDoLogin. Otherwise the app id and
		// scope are read from thirdlogin.properties and authorization starts. Its result returns
		// through onActivityResult into mTencent and then into UiListener.
		defaultQQLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTencent != null && mTencent.isSessionValid()) {
					qqDoLogin(mTencent);
				} else {
					Properties properties = PropertiesUtil.getProperties(
							getActivity(), "thirdlogin.properties");
					String appId = properties.getProperty("QQ_APP_ID");
					String qqScope = properties.getProperty("QQ_SCOPE");
					mTencent = Tencent.createInstance(appId, getActivity());
					mTencent.login(getActivity(), qqScope, new UiListener());
				}
			}
		});
		// Weibo login is handled entirely by WBAuthActivity with the host callback.
		defaultWBLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WBAuthActivity.login(getActivity(), mCallback);
			}
		});
		// WeChat login. A saved access token is checked with the auth endpoint, and errcode 0 logs
		// in with that token. Without an access token, a saved refresh token is exchanged for a
		// new token. In every other case a fresh authorization request goes out, and the code it
		// yields comes back through wxDoLogin(String).
		defaultWXLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new WeChatConstants(getActivity());
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				api = WXAPIFactory.createWXAPI(getActivity(),
						WeChatConstants.APP_ID, true);
				api.registerApp(WeChatConstants.APP_ID);
				final WeChatToken weChatToken = WeChatTokenKeeper
						.readAccessToken(mContext);
				if (weChatToken != null
						&& !"".equals(weChatToken.getAccessToken())) {
					String accessToken = weChatToken.getAccessToken();
					String wxOpenId = weChatToken.getOpenid();
					RequestQueue queue = Volley.newRequestQueue(getActivity());
					// 校验AccessToken是否有效
					String refreshAccessTokenUrl = "https://api.weixin.qq.com/sns/auth?"
							+ "access_token="
							+ accessToken
							+ "&openid=" + wxOpenId;
					JsonObjectRequest refreshAccessRequest = new JsonObjectRequest(
							refreshAccessTokenUrl,
							null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										// Any non-zero errcode starts a fresh authorization. If
										// the reply has no errcode field, getInt throws, and the
										// click ends after the stack trace.
										int errcode = response.getInt("errcode");
										if (errcode == 0) {
											wxDoLogin(weChatToken);
										} else {
											// 发送授权请求
											SendAuth.Req req = new SendAuth.Req();
											// 授权读取用户信息
											req.scope = WeChatConstants.SCOPE;
											// 自定义信息
											req.state = WeChatConstants.STATE;
											// 调用api接口，发送数据到微信
											api.sendReq(req);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(mContext, "网络异常，请检查网络后重试",
											Toast.LENGTH_SHORT).show();
								}
							});
					queue.add(refreshAccessRequest);
				} else if (weChatToken != null
						&& !"".equals(weChatToken.getRefreshToken())) {
					String refreshToken = weChatToken.getRefreshToken();
					RequestQueue queue = Volley.newRequestQueue(getActivity());
					// 刷新AccessToken的有效期
					String refreshAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?"
							+ "appid="
							+ WeChatConstants.APP_ID
							+ "&grant_type=refresh_token" + "&refresh_token=" + refreshToken;
					// 对AccessToken进行刷新
					JsonObjectRequest refreshAccessRequest = new JsonObjectRequest(
							refreshAccessTokenUrl,
							null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										// Builds a token from the refresh reply and saves it
										// before logging in, so the next click starts from the new
										// access token. A missing field throws and ends the
										// attempt.
										String refreshToken = response
												.getString("refresh_token");
										String accessToken = response
												.getString("access_token");
										String openid = response
												.getString("openid");
										long expiresIn = response
												.getLong("expires_in");
										WeChatToken weChatToken = new WeChatToken(
												openid, accessToken,
												refreshToken, expiresIn);
										WeChatTokenKeeper.writeAccessToken(
												getActivity(), weChatToken);
										wxDoLogin(weChatToken);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(mContext, "网络异常，请检查网络后重试",
											Toast.LENGTH_SHORT).show();
								}
							});
					queue.add(refreshAccessRequest);
				} else {
					// 发送授权请求
					SendAuth.Req req = new SendAuth.Req();
					// 授权读取用户信息
					req.scope = WeChatConstants.SCOPE;
					// 自定义信息
					req.state = WeChatConstants.STATE;
					// 调用api接口，发送数据到微信
					api.sendReq(req);
				}
			}
		});
		return v;
	}

	/**
	 * Returns pwd_len random decimal digits, drawn with SecureRandom. Each draw is in 0 to 35, and
	 * only draws 0 to 9 are kept, so about 10 of every 36 draws count. The loop runs until enough
	 * digits are collected. With pwd_len 9 the result might be "051827364", and leading zeros are
	 * kept. With pwd_len 0 the result is empty.
	 */
	private String genRandomNum(int pwd_len) {
		// 在0-35中取随机数，只保留落在数字下标0-9内的值
		final int maxNum = 36;
		int i; // 生成的随机数
		int count = 0; // 生成的密码的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		SecureRandom r = new SecureRandom();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止生成负数，
			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1

			// Discarding 10 to 35 rather than reducing them modulo 10 keeps every digit equally
			// likely.
			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}
		return pwd.toString();
	}

	/**
	 * Sends the QQ openid, access token, expiry, advertising info and game id to the binding
	 * endpoint with type "1". Status 200 with data that parses logs in: thirdType becomes "1", the
	 * user name becomes the openid, the callback runs, "thirdLogin" is saved as true and the
	 * dialog closes. 416 restarts QQ authorization, 417 clears the stored token, and any other
	 * status shows the server's message.
	 */
	private void qqDoLogin(final Tencent tencent) {

		atk = new AccessTokenKeeper(
				getActivity());
		String openid = tencent.getOpenId();
		String expires_In = tencent.getExpiresIn() + "";
		String token = tencent.getAccessToken();
		String advertInfo = ElneraSDK.getAdvertInfo(getActivity());
		String gameid = ElneraSDK.getGameId(getActivity());

		final String phoneType = "1";// 1代表qq
		cusProcessDialogLogin.show();// 显示加载框
		final String url = HttpUtil.elneRa_PhoneThirdBinding(getActivity(),
				phoneType, openid, token, expires_In, advertInfo, gameid,
				"0");
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
			@Override
			public void onIOException(IOException ioe) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(getActivity(), "网络异常，请检查网络后重试",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onError(ZQException e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(getActivity(), "网络异常，请检查网络后重试",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onComplete(int status, final String response) {
				ZqDebug.debug("QQ SSO", status + "," + response);
				// Dismissed before any branch, so every status ends the progress display.
				cusProcessDialogLogin.dismiss();
				if (status == 200) {
					if (HttpUtil.elneRa_AnalyticalThirdLoginData(getActivity(),
							response) == null) {
						Toast.makeText(getActivity(), "登录失败",
								Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					} else {
						LoginDialogDefault.thirdType = phoneType;
						Users.setLogin_userName(openid);
						mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),
								Users.getLogin_userName(), Users.getLogin_tocken());
						spAutoLogin.edit().putBoolean("thirdLogin", true)
						.commit();
						LoginDialogDefault.closeLoginDialog();
					}

				} else if (status == 416) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Users.setLoginResult(false);
							// Logout runs before the session check, so the branch below starts a
							// fresh authorization instead of reusing the session the server
							// rejected.
							mTencent.logout(getActivity());
							if (mTencent != null
									&& mTencent.isSessionValid()) {
								qqDoLogin(mTencent);
							} else {
								Properties properties = PropertiesUtil
										.getProperties(getActivity(),
												"thirdlogin.properties");
								String appId = properties
										.getProperty("QQ_APP_ID");
								String qqScope = properties
										.getProperty("QQ_SCOPE");
								mTencent = Tencent.createInstance(appId,
										getActivity());
								mTencent.login(getActivity(), qqScope,
										new UiListener());
							}
						}
					});
				} else if (status == 417) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The message tells the user to quit and log in again.
							atk.cleanAccessToken();
							Toast.makeText(
									getActivity(),
									HttpUtil.getHttpErrorMsg(response)
											+ "，请退出重新登陆", Toast.LENGTH_LONG)
									.show();
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(),
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});
				}
			}
		});
	}

	/**
	 * Receives the result of QQ authorization. Cancelling replaces this screen with a new default
	 * fragment. Success calls qqDoLogin with mTencent, whose session the login call filled. An
	 * error shows the SDK's message.
	 */
	private class UiListener implements IUiListener {
		@Override
		public void onCancel() {

			LoginDialogDefaultFrament loginDialogDefaultFragment = new LoginDialogDefaultFrament();
			loginDialogDefaultFragment.setValues(getActivity(), mCallback);
			LoginDialogDefault.showFragment("defaultFragment",
					loginDialogDefaultFragment);
			Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			qqDoLogin(mTencent);
			Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(getActivity(),
					"Auth exception : " + error.errorMessage, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Finishes guest login after registration, or directly for a saved guest. On 200 it records
	 * the credentials in Users, waits 5000 ms, then logs in with them. An empty response marks the
	 * saved-guest case, which skips the register ad event. Any other status restores the login
	 * screen with the server's message.
	 */
	private void updateUi(final int networkStatus, final String response,
			final Context context) {
		ZqDebug.debug("======updateUi_sttus", networkStatus + "");
		ZqDebug.debug("======updateUi_response", response);
		
		// getActivity() returns null once the fragment is detached, so the activity is captured
		// now for the delayed task and the network callbacks.
		final Activity ac = getActivity();

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ZqDebug.debug("status", networkStatus + "");
				if (networkStatus == 200) {
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					// This Handler is created inside the UI-thread runnable, so the login request
					// starts on the UI thread 5000 ms later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(
									ac, regUserName, regUserPwd,
									ElneraSDK.getAdvertInfo(ac)),
									new RequestListener() {

										@Override
										public void onComplete(int status,
												final String response) {
											ZqDebug.debug("==登录网络回调==",
													response);
											ZqDebug.debug("networkStatus", status
													+ "");
											// While "switch" is set, this result is dropped and
											// the flag removed, so each set flag discards one
											// login answer without any UI change.
											if (spAutoLogin.getBoolean("switch", false)) {
												spAutoLogin.edit().remove("switch").commit();
											} else {
												// Status 200 sets thirdType to "001", parses the
												// login data and saves the guest in both
												// visitorLogin and autoLoginInfo. Saving to
												// visitorLogin lets the next guest click skip
												// registration. It then fires the login ad event,
												// calls the callback and closes the dialog.
												if (status == 200) {
													LoginDialogDefault.thirdType = "001";
													autoLoginDialog.dismiss();
													HttpUtil.elneRa_AnalyticalLoginData(response, ac);
													ac.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Users.setLoginResult(true);
															SharedPreferences.Editor editor = visitorLogin.edit();
															editor.putBoolean("state",true);
															editor.putString("name",regUserName);
															editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															editor.putString("token",Users.getLogin_tocken());
															editor.commit();
															SharedPreferences.Editor autoLoginEditor = spAutoLogin.edit();
															autoLoginEditor.putBoolean("thirdLogin",false);
															autoLoginEditor.putBoolean("state",true);
															autoLoginEditor.putString("name",regUserName);
															autoLoginEditor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															autoLoginEditor.putString("token",Users.getLogin_tocken());
															autoLoginEditor.commit();
															ElneraSDK.adverManager(context, "login");
															mCallback.loginFinish(
																	Users.getLogin_Result(),
																	Users.getLogin_id(),
																	Users.getLogin_userName(),
																	Users.getLogin_tocken());
															LoginDialogDefault.closeLoginDialog();
														}
													});
												} else if (status == 417) {
													ac.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															atk.cleanAccessToken();
															autoLoginDialog
																	.dismiss();
															loginDialog
																	.setVisibility(View.VISIBLE);
															Users.setLoginResult(false);
															// Removes the guest account's entry from the
															// password file, so it no longer appears among the
															// suggestions.
															sp.edit().remove(regUserName).commit();
															Toast.makeText(
																	context,
																	HttpUtil.getHttpErrorMsg(response)
																			+ "，请退出重新登陆",
																	Toast.LENGTH_LONG).show();
														}
													});
												} else if (status == 406) {
													// For 406, the guest is stored as the last login
													// with mark false, so the next onCreateView fills
													// from preferences. The activation fragment then
													// receives the credentials and fromwhere 2.
													SharedPreferences.Editor editor = splastLoginInfo.edit();
													editor.putString("name",regUserName);
													editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
													editor.putBoolean("mark", false);
													editor.commit();
													autoLoginDialog.dismiss();
													LoginDialogActivateFragment activateFragment = new LoginDialogActivateFragment();
													Bundle bundle = new Bundle();
													bundle.putString("regUserName",regUserName);
													bundle.putString("regUserPwd",regUserPwd);
													bundle.putInt("fromwhere", 2);
													activateFragment.setArguments(bundle);
													activateFragment.setValues(mContext,mCallback);
													LoginDialogDefault.showFragment("activateFragment",activateFragment);
												} else {
													ac.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															autoLoginDialog.dismiss();
															loginDialog.setVisibility(View.VISIBLE);
															// Shows the login screen again and removes the
															// guest's saved password entry before showing the
															// server's message.
															sp.edit().remove(regUserName).commit();
															Toast.makeText(context,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										}

										@Override
										public void onIOException(IOException ioe) {
											// Network failures follow the same "switch" rule: the
											// flag is consumed, otherwise the loading dialog
											// closes and the login screen returns.
											if (spAutoLogin.getBoolean("switch", false)) {
												spAutoLogin.edit().remove("switch").commit();
											} else {
												ac.runOnUiThread(new Runnable() {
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
												ac.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														autoLoginDialog.dismiss();
														loginDialog.setVisibility(View.VISIBLE);
														Toast.makeText(context,"网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
													}
												});
											}
										}
									});
							if (!"".equals(response)) { // a saved guest only logs in
								ElneraSDK.adverManager(context, "register");
							}
						}
					}, 5000);
				} else {
					// Registration returned a non-200 status, so the guest flow stops and the
					// login screen returns with the server's message.
					ElneraSDK.reg_Result = false;
					
					ac.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							autoLoginDialog.dismiss();
							loginDialog.setVisibility(View.VISIBLE);
							Toast.makeText(context, HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
						}
					});
					
				}
			}
		});
	}

	/**
	 * Static WeChat login with an already obtained token, sending type "4" and the expiry divided
	 * by 60 (7200 becomes "120"). The branches mirror qqDoLogin, except that 416 sends a new
	 * authorization request through api. It depends on mContext, mCallback, atk, api and the
	 * progress dialog having been set beforehand.
	 */
	public static void wxDoLogin(WeChatToken weChatToken) {
		cusProcessDialogLogin.show();// 显示加载框
		String accessToken = weChatToken.getAccessToken();
		String openid = weChatToken.getOpenid();
		long expiresIn = weChatToken.getExpiresTime();
		String advertInfo = ElneraSDK.getAdvertInfo(mContext);
		String gameid = ElneraSDK.getGameId(mContext);
		final String phoneType = "4";// 4代表微信
		final String url = HttpUtil.elneRa_PhoneThirdBinding(mContext,
				phoneType, openid, accessToken, String.valueOf(expiresIn / 60),
				advertInfo, gameid, "0");
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
			@Override
			public void onComplete(int status, final String response) {
				ZqDebug.debug("response", response);
				cusProcessDialogLogin.dismiss();
				if (status == 200) {
					// A null parse of a 200 reply counts as a failed login.
					if (HttpUtil.elneRa_AnalyticalThirdLoginData(mContext,
							response) == null) {
						Toast.makeText(
								mContext,
								"登录失败", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					} else {
						LoginDialogDefault.thirdType = phoneType;
						Users.setLogin_userName(openid);
						mCallback.loginFinish(Users.getLogin_Result(),
								Users.getLogin_id(),
								Users.getLogin_userName(),
								Users.getLogin_tocken());
						spAutoLogin.edit().putBoolean("thirdLogin", true)
								.commit();
						LoginDialogDefault.closeLoginDialog();
					}

				} else if (status == 416) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The server rejected the token, so authorization is requested again.
							// The resulting code comes back through wxDoLogin(String).
							Users.setLoginResult(false);
							SendAuth.Req req = new SendAuth.Req();
							req.scope = WeChatConstants.SCOPE;
							req.state = WeChatConstants.STATE;
							api.sendReq(req);
						}
					});
				} else if (status == 417) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							atk.cleanAccessToken();
							Toast.makeText(mContext,
									HttpUtil
											.getHttpErrorMsg(response)
											+ "，请退出重新登陆",
									Toast.LENGTH_LONG).show();
						}
					});
				} else {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});
				}

			}

			@Override
			public void onError(ZQException e) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			@Override
			public void onIOException(IOException ioe) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		});
	}

	/**
	 * Exchanges a WeChat authorization code for tokens at the oauth2 access_token endpoint, using
	 * the app id and secret. It saves the token and then logs in with wxDoLogin(WeChatToken). It
	 * uses mContext and cusProcessDialogProcess, so setValues and onCreateView must have run
	 * first.
	 */
	public static void wxDoLogin(String code) {
		cusProcessDialogProcess.show();
		RequestQueue queue = Volley.newRequestQueue(mContext);
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid=" + WeChatConstants.APP_ID + "&secret="
				+ WeChatConstants.APP_SECRET + "&code=" + code
				+ "&grant_type=authorization_code";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ZqDebug.debug("Volley", "access_token response received");
						// Gives the 417 branch of wxDoLogin a token keeper to clear.
						atk = new AccessTokenKeeper(mContext);
						String openid = "";
						String accessToken = "";
						String refreshToken = "";
						long expiresIn = 0;
						// Fields are read in order, and a missing one stops the reads while the
						// rest keep their defaults. For example, if refresh_token is absent, the
						// openid and access token are set, the refresh token stays empty and the
						// expiry stays 0, and the token is still saved and used.
						try {
							openid = response.getString("openid");
							accessToken = response.getString("access_token");
							refreshToken = response.getString("refresh_token");
							expiresIn = response.getLong("expires_in");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						WeChatToken weChatToken = new WeChatToken(openid,
								accessToken, refreshToken, expiresIn);
						// 将Token对象写入到SharedPreferences中，用于后续调用
						WeChatTokenKeeper.writeAccessToken(mContext,
								weChatToken);
						cusProcessDialogProcess.dismiss();
						wxDoLogin(weChatToken);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Volley", "网络异常...");
						cusProcessDialogProcess.dismiss();
						Toast.makeText(mContext, "网络异常，请稍后重试...", Toast.LENGTH_SHORT)
								.show();
					}
				});
		queue.add(jsonObjectRequest);
	}

	/**
	 * Must be called before the view is created and before any click. The values go into static
	 * fields, so they also apply to other instances and to the static WeChat methods.
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Forwards activity results to the QQ SDK, which delivers them to the UiListener passed to
	 * login. The Weibo handler receives them too when it is set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data); // 回调方法加在这里
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Dismisses all four dialogs so none stays on screen once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (cusProcessDialogReg != null) {
			cusProcessDialogReg.dismiss();
		}
		if (cusProcessDialogLogin != null) {
			cusProcessDialogLogin.dismiss();
		}
		if (cusProcessDialogProcess != null) {
			cusProcessDialogProcess.dismiss();
		}
		if (autoLoginDialog != null) {
			autoLoginDialog.dismiss();
		}
		super.onDestroy();
	}
}
