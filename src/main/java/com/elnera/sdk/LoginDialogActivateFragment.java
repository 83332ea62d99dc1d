/*
 * A login-dialog fragment where a newly registered user enters an activation code. Pressing OK
 * sends the code with the registered account name. On HTTP 200 it logs in with the name and
 * password passed in the arguments, saves account data to several SharedPreferences files and
 * reports the result through the callback. A 401 shows a wrong-code message. Back reports a failed
 * login and closes the dialog. setValues must supply the callback before either button is pressed.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginDialogActivateFragment extends Fragment {
	
	private Button activateBack;
	private Button activateOK;
	private EditText activateCode;
	
	private Context mContext;               // 上下文
	private ElneraSDKInterface mCallback;   // 登录回调函数接口
	
	private String regUserName;        // 接收传来的注册账号
	private String regUserPwd;         // 接收传来的注册密码
	/**
	 * Read from the arguments; the value 2 opens the bind fragment after a successful login.
	 */
	private int fromwhere; // 进入此界面的来源，为2时登录后进入绑定界面
	
	/**
	 * Static, so it is shared by every instance of this fragment; it picks whether the auto-login
	 * file gets real credentials or is blanked.
	 */
	private static boolean CBStatus = true; // 是否自动登录的状态，默认是勾选自动登录
	
	private AccessTokenKeeper atk;    
	private SharedPreferences sp;  // 保存登陆过的账号
	private SharedPreferences lastLoginInfo;  // 上次登陆的账号和密码
	
	private CusProcessDialog cusProcessDialogLogin;      // 登录进度提示界面
	private CusProcessDialog cusProcessDialogConfirm;   // 验证进度提示界面
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_activate_fragment"), null);
		
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle holding these three keys; without
		// a Bundle this line fails.
		regUserName = bundle.getString("regUserName");
		regUserPwd = bundle.getString("regUserPwd");
		fromwhere = bundle.getInt("fromwhere");
        
		activateBack = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "activateBack"));
		activateOK = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "activateOK"));
		activateCode = (EditText)view.findViewById(MResource.getIdByName(getActivity(), "id", "activateCode"));
		atk = new AccessTokenKeeper(getActivity()); 
		cusProcessDialogConfirm = new CusProcessDialog(getActivity(), "正在验证...", false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "验证成功，正在登录...", false);
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		
		// 返回
		activateBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result flag is set to false before the getters are read, so the callback
				// gets a failed result plus whatever id, name and token Users currently holds.
				Users.setLoginResult(false);
				mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
				LoginDialogDefault.closeLoginDialog();
			}
		});
		
		// 激活码确认按钮
		activateOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String ActivateCode = activateCode.getText().toString();
				
				if(ActivateCode != null && !"".equals(ActivateCode)) {
					cusProcessDialogConfirm.show();
					// 激活码确认URL
					HttpUtil.elneRa_DoGet(HttpUtil.phoneActivateCode(getActivity(), regUserName, ActivateCode, ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {
						@Override
						public void onComplete(int networkStatus, String Response) {
							ZqDebug.debug("==激活回调==", Response);
							ZqDebug.debug("networkStatus", ""+networkStatus);
							
							cusProcessDialogConfirm.dismiss();
							// Only a 200 starts the login request, so a login is never tried for
							// an account whose code was rejected.
							if(networkStatus == 200) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogLogin.show();
										// 验证成功后尝试登陆
										HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(getActivity(), regUserName, regUserPwd, ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {
											@Override
											public void onComplete(int networkStatus, final String Response) {
												if (networkStatus == 200) {
													// Called before the UI runnable, which then reads
													// the login id, name and token from Users.
													HttpUtil.elneRa_AnalyticalLoginData(Response, getActivity());
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															cusProcessDialogLogin.dismiss();
															Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
															LoginDialogDefault.closeLoginDialog();
															
															// 把账号保存到lastLoginInfo
															SharedPreferences phoneUserNameSP = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
															SharedPreferences.Editor phoneUserNameEditor = phoneUserNameSP.edit();
															// 先清除上一次保存的数据
															phoneUserNameEditor.clear();
															// 覆盖上一次保存的数据，将新的数据保存
															phoneUserNameEditor.putString("name", regUserName);
															phoneUserNameEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															phoneUserNameEditor.putBoolean("mark", false);
															phoneUserNameEditor.commit();
															
															// passwordFile is keyed by account name, so logging
															// in again with the same account overwrites its
															// entry instead of adding a second one.
															sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
															
															// 将登录信息保存到xml
															SharedPreferences savePreferences = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
															// If true, the auto-login file keeps the name,
															// encrypted password and current token with state
															// true. Otherwise all three are stored as empty
															// strings with state false.
															if(CBStatus) {
																SharedPreferences.Editor editorPreferences = savePreferences.edit();
																editorPreferences.putBoolean("state", true);
																editorPreferences.putBoolean("thirdLogin", false);
																editorPreferences.putString("name", regUserName);
																editorPreferences.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
																editorPreferences.putString("token", Users.getLogin_tocken());
																editorPreferences.commit();
															} else {
																SharedPreferences.Editor editorPreferences = savePreferences.edit();
																editorPreferences.putBoolean("state", false);
																editorPreferences.putBoolean("thirdLogin", false);
																editorPreferences.putString("name", "");
																editorPreferences.putString("password", "");
																editorPreferences.putString("token", "");
																editorPreferences.commit();
															}
															
															//保存最后一次登陆的时间
															SharedPreferences loginInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
															// The pattern yields 10 chars for the date, 3 for
															// "%20" and 8 for the time, so substring(0, 21)
															// keeps through the seconds and drops the trailing
															// weekday.
															String timeString = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E").format(new Date()).substring(0, 21);
															try {
																// Decoding turns "%20" into a space, leaving a
																// 19-character date-time. On failure the stored
																// value becomes "error".
																timeString = URLDecoder.decode(timeString, "UTF-8");
																ZqDebug.debug("==time=Decode==", timeString);
															} catch (Exception e) {
																timeString = "error";
																e.printStackTrace();
															}
															SharedPreferences.Editor editoInfo = loginInfo.edit();
															// loginInfo is keyed by account name, so each
															// account keeps only its latest login time.
															editoInfo.putString(regUserName, timeString);
															editoInfo.commit();
															
															//清空用户数据并保存UserInfo
															SharedPreferences.Editor userInfoEditor = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
															// UserInfo is wiped, so fields from a previous
															// account do not survive. The nickname becomes the
															// account name and headpic is empty.
															userInfoEditor.clear();
															userInfoEditor.putString("nickname", regUserName);
															userInfoEditor.putString("headpic", "");
															userInfoEditor.commit();
															
															if (fromwhere == 2) {
																// The bind fragment is shown after a 10 ms delay.
																// The loginFinish call below runs first, so the
																// caller learns of the login before binding starts.
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		cusProcessDialogLogin.dismiss();
																		LoginDialogBindFragment loginDialogBindFragment = new LoginDialogBindFragment();
																		// The bind fragment receives the same context and
																		// callback, plus the account and the token just read
																		// from Users.
																		loginDialogBindFragment.setValues(mContext, mCallback);
																		Bundle bundle = new Bundle();
																		bundle.putString("account", regUserName);
																		bundle.putString("token", Users.getLogin_tocken());
																		loginDialogBindFragment.setArguments(bundle);
																		LoginDialogDefault.showFragment("bindFragment", loginDialogBindFragment);
																	}
																}, 10);
															}
															// 将登录结果返回给用户
															mCallback.loginFinish(Users.getLogin_Result(),Users.getLogin_id(),Users.getLogin_userName(), Users.getLogin_tocken());
														}
													});
								                } else {
								                	// A non-200 login response leaves all stored
								                	// preferences untouched and only shows the error
								                	// text HttpUtil derives from the response.
								                	getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																cusProcessDialogLogin.dismiss();
																Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(Response), Toast.LENGTH_LONG).show();
															}
														});
												}
											}
								            
								            @Override
								            public void onError(final ZQException e) {
								                getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															cusProcessDialogLogin.dismiss();
															Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
														}
														});
												}
								            
								            @Override
								            public void onIOException(IOException e) {
								            	cusProcessDialogLogin.dismiss();
								            }
        								});
									}
								});
							} else if(networkStatus == 401){
								// A 401 on the activation request means the code was rejected; the
								// user can edit the code and press OK again.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogConfirm.dismiss();
										Toast.makeText(getActivity(), "激活码错误，请核实后重试", Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// Any other activation status shows HttpUtil's message for the
								// response body.
								cusProcessDialogConfirm.dismiss();
								Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(Response), Toast.LENGTH_LONG).show();
							}
						}
			            
			            @Override
			            public void onIOException(IOException e) {
			                // IO failures and SDK errors on the activation request show the same
			                // network message and close the verifying dialog.
			                getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												cusProcessDialogConfirm.dismiss();
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
						    }
			            
			            @Override
			            public void onError(ZQException e) {
			            	getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												cusProcessDialogConfirm.dismiss();
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
						    }
			        });
				} else {
					Toast.makeText(getActivity(), "请输入激活码", Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}
	
	/**
	 * Must be called before the buttons are used, since both click paths call mCallback; mContext
	 * is only passed on to the bind fragment.
	 */
	public void setValues(Context mContext, ElneraSDKInterface mCallback) {
		this.mContext = mContext;
		this.mCallback = mCallback;
	}
}
