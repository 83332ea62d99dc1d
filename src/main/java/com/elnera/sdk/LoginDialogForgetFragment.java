/*
 * Runs the forgot-password step of the login dialog. The user enters an account, a phone number
 * and an SMS code. The get-code button checks only the phone, sends the code request and starts a
 * 60-second countdown that locks the button. The OK button checks all three fields, then submits
 * them. When the parsed reply is "200", it builds a LoginDialogVerifyFragment carrying the account
 * and the validate code and swaps it in through LoginDialogDefault.showFragment. The context and
 * callback given to setValues are handed on unchanged to whichever fragment replaces this one.
 */
package com.elnera.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;

public class LoginDialogForgetFragment extends Fragment {
	/**
	 * Set only by setValues. They stay null if the fragment is shown without that call, and null
	 * is then what gets passed to the next fragment.
	 */
	private Context mContext;
	private ElneraSDKInterface mCallback;
	private AccessTokenKeeper atk;
	//输入手机号和验证码、账号的内容
	private String forgetPhoneNum, accountStr, verifyCode;
	private EditText forgetAccount, forgetPhone, forgetVerify;
	//进度框
	private CusProcessDialog cusProcessDialogOP;
	private Button forgetBack, forgetOK, accountTab, forgetGetCode;
	
	/**
	 * Built in onCreateView with a 60000 ms total and 1000 ms ticks. The same instance is started
	 * again on every code request.
	 */
	private TimeCount mTimer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_login_dialog_forget_fragment"), null);
		//获取控件Id
		forgetBack = (Button) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "forgetBack")); // 返回切换到登录fragment
		forgetOK = (Button) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "forgetOK")); // 确定
		accountTab = (Button) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "accountTab")); // 切换到账号登陆
		forgetGetCode = (Button) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "forgetGetCode")); // 获取验证码
		// 账号输入框
		forgetAccount = (EditText) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "forgetAccount"));
		// 手机号输入框 
		forgetPhone = (EditText) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "forgetPhone"));
		// 输入验证码
		forgetVerify = (EditText) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "forgetVerify"));
		// The caller must set arguments holding "account" to prefill the account field. If no
		// arguments were set, bundle is null and the next line throws.
		Bundle bundle=getArguments();
		forgetAccount.setText(bundle.getString("account"));
		// Used only to clear the stored access token when the code request answers 417.
		atk=new AccessTokenKeeper(getActivity());
		//实例化进度框
		cusProcessDialogOP = new CusProcessDialog(
				getActivity(), "操作中...", false);
		//倒计时控件实例化
		mTimer=new TimeCount(60000,1000);
		// 获取验证码
		forgetGetCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPhoneNum = forgetPhone.getText().toString();
				accountStr = forgetAccount.getText().toString();
				// Only the phone number is checked before requesting a code. An empty account is
				// still sent here, unlike in the OK handler.
				if(RegisterCheck.isMobileNO(forgetPhoneNum)) {
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_FindBackPWDYZM(getActivity(), 
							accountStr, forgetPhoneNum, ElneraSDK.getAdvertInfo(getActivity())),
							new RequestListener(){

								@Override
								public void onComplete(final int networkStatus, final String response) {
									ZqDebug.debug("==验证码状态==", networkStatus+"");
									ZqDebug.debug("==获取验证码==", response);
									// All reply handling is posted to the UI thread before any
									// toast is shown.
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(networkStatus==200) {
												Toast toast = Toast
														.makeText(getActivity(),
																"验证码已发送至手机", Toast.LENGTH_SHORT);
												// The vertical margin is a fraction of the container
												// height, so 0.5f moves the toast about half the
												// screen away from its default spot.
												toast.setMargin(0, 0.5f);
												toast.show();
											} else {
												// A 417 status clears the saved access token and
												// tells the user to exit and log in again. Any other
												// non-200 status shows the server's error text.
												if (networkStatus==417){
													getActivity().runOnUiThread(new Runnable(){
														@Override
														public void run() {
															atk.cleanAccessToken();
															Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
														}
														
													});
													} else {
													Toast toast = Toast.makeText(getActivity(),
															HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
													toast.setMargin(0, 0.5f);
													toast.show();
													}
											}
										}
									});
								}

								@Override
								public void onError(ZQException e) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG);
											toast.show();
										}
									});
								}

								@Override
								public void onIOException(IOException e) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG);
											toast.show();
										}
									});
								}
						
					});
					//发出请求后开始倒计时
					mTimer.start();
				} else {
					Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
			}
		});
		
		
		// 账号登陆
		accountTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogAccountFragment fragment=new LoginDialogAccountFragment();
				// The same context and callback are passed along, so the next screen reports to
				// the same SDK callback.
				fragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("accountFragment", fragment);
			}
		});
		
		// 返回至主界面
		forgetBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoginDialogDefaultFrament defaultFragment=new LoginDialogDefaultFrament();
				defaultFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment", defaultFragment);
			}
		});

		forgetOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				accountStr = forgetAccount.getText().toString();
				forgetPhoneNum = forgetPhone.getText().toString();// 电话
				verifyCode = forgetVerify.getText().toString();// 验证码
				// Checks run in order: phone, then account, then code. The first failure shows a
				// toast and sends nothing.
				if (!RegisterCheck.isMobileNO(forgetPhoneNum)) {
					Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (accountStr == null || "".equals(accountStr)) {
					Toast toast = Toast.makeText(getActivity(), "帐号不能为空", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (verifyCode == null
						|| "".equals(verifyCode)) {
					Toast toast = Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					/**
					 * 请求网络获取密码重置的验证码，并将passValidateCode保存为VerifyFragment的参数
					 */
					cusProcessDialogOP.show();// 开启提示操作状态的进度框
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneValidateCodeForPass(
					getActivity(), accountStr, forgetPhoneNum, verifyCode, ElneraSDK.getAdvertInfo(getActivity())),
							new RequestListener() {

								@Override
								public void onComplete(final int networkStatus, final String response) {
									ZqDebug.debug("forget", networkStatus+","+response);
									// Success is judged by the string returned from
									// elneRa_AnalyticalPassYZM, not by networkStatus. A 200 HTTP
									// status with another parsed result goes to the error toast.
									if("200".equals(HttpUtil.elneRa_AnalyticalPassYZM(response, getActivity()))) {
										//LoginDialogDefault设置VerifyFragment的Arguments用于参数传递
										final LoginDialogVerifyFragment verifyFragment=new LoginDialogVerifyFragment();
										Bundle bundle=new Bundle();
										bundle.putString("account", accountStr);
										// The validate code is whatever Users.getValidateCode
										// returns at this moment, read straight after the reply is
										// parsed.
										bundle.putString("passValidateCode", Users.getValidateCode());
										verifyFragment.setArguments(bundle);
										
										verifyFragment.setValues(mContext, mCallback);
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoginDialogDefault.showFragment("verifyFragment", verifyFragment);
												cusProcessDialogOP.dismiss();
											}
										});
									} else {
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												cusProcessDialogOP.dismiss();
												// The error text is taken from the raw response body
												// by HttpUtil.getHttpErrorMsg.
												Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});
										
									}
								}

								@Override
								public void onError(ZQException e) {
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											cusProcessDialogOP.dismiss();
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onIOException(IOException e) {
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											cusProcessDialogOP.dismiss();
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}

							});
				}
			}
		});
		return view;
	}
	
	@Override
	public void onDestroyView() {
		mTimer.cancel();
		super.onDestroyView();
	}

	//倒计时控件
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the focused background, the original label and clickability once the 60 s
			// run out.
			showButtonEnable(forgetGetCode, true);
			forgetGetCode.setText("获取验证码");
			forgetGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick greys the button and shows whole seconds left. For example, 45500 ms gives
			// 45500/1000 = 45, shown as "45秒".
			showButtonEnable(forgetGetCode, false);
			forgetGetCode.setClickable(false);
			forgetGetCode.setText(millisUntilFinished/1000+"秒");
		}
	}
	
	//根据状态切换按钮背景
	private void showButtonEnable(Button button, boolean enable) {
		try {
			// resid stays 0 unless a drawable is found by name. Only a positive id changes the
			// background, so a missing resource leaves the button as it is.
			int resid=0;
			// true picks the "zq_login_dialog_btn_focus" look used when the button is usable, and
			// false picks "zq_login_dialog_btn" while the countdown runs.
			if(enable==true) {
				resid = MResource.getIdByName(getActivity(), "drawable",
						"zq_login_dialog_btn_focus");
			} else {
				resid= MResource.getIdByName(getActivity(), "drawable",
						"zq_login_dialog_btn");
			}
			if (resid > 0) {
				button.setBackgroundResource(resid);
			}
		} catch (Exception e) {
			
			// Any failure while looking up or setting the background is printed and swallowed, so
			// the countdown keeps running.
			e.printStackTrace();
		
		}
	}
	//为LoginDialogForgetFragment设置参数
	public void setValues(Context mContext,ElneraSDKInterface mCallback) {
		// Must be called before the back, account-tab or OK navigation runs, since those pass
		// these two fields on.
		this.mContext=mContext;
		this.mCallback=mCallback;
	}
}
