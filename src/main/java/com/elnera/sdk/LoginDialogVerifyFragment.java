/*
 * Shows a form for setting a new password once a reset code is known. onCreateView reads the
 * account and passValidateCode from the fragment arguments. It checks the two password fields
 * against the password rule and against each other, then sends the request through
 * HttpUtil.elneRa_DoGet. On a 200 response it stores the account with the DES3_encrypt result in
 * the lastLoginInfo, passwordFile and autoLoginInfo preferences, optionally writes them to SD
 * card, and returns to the default login fragment. Call setValues before showing the fragment,
 * because both exits pass mContext and mCallback on to the next fragment.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

public class LoginDialogVerifyFragment extends Fragment{
	private Button verifyBack;
	private Button verifyOK;
	private EditText verifyPwd;
	private EditText verifyRePwd;
	private String passValidateCode;
	private String account;
	private String password;
	private String rePassword;
	private ElneraSDKInterface mCallback;
	private Context mContext;
	private CusProcessDialog cusProcessDialogOP;
	private SharedPreferences sp;
	private SharedPreferences autoLoginInfo;
	private SharedPreferences splastLoginInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View verifyView = inflater.inflate(
				MResource.getIdByName(getActivity(), "layout",
						"zq_login_dialog_verify_fragment"), null);
		// The fragment must be created with an arguments Bundle holding "account" and
		// "passValidateCode". Without one, getArguments returns null and the reads below throw.
		Bundle bundle = getArguments();
		account = bundle.getString("account");
		passValidateCode = bundle.getString("passValidateCode");
		cusProcessDialogOP = new CusProcessDialog(getActivity(), "操作中...",
				false);
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		// "mark" is read once, when the view is built, and defaults to true when absent. The
		// success path later writes mark=false, but this captured final value still decides the SD
		// card write for the current request.
		final boolean saveToSdCard = splastLoginInfo.getBoolean("mark", true);
		verifyPwd = (EditText) verifyView.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyPwd"));
		verifyRePwd = (EditText) verifyView.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyRePwd"));
		verifyBack = (Button) verifyView.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyBack"));
		verifyOK = (Button) verifyView.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyOK"));
		verifyBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back builds a fresh default fragment and hands on the same context and
				// callback received through setValues.
				LoginDialogDefaultFrament loginDialogDefaultFrament = new LoginDialogDefaultFrament();
				loginDialogDefaultFrament.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment",
						loginDialogDefaultFrament);
			}
		});
		verifyOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = verifyPwd.getText().toString();
				rePassword = verifyRePwd.getText().toString();
				// The rule check runs before the match check. A pair that is both invalid and
				// mismatched therefore shows only the rule message.
				if (!RegisterCheck.isPwdUseful(password)) {
					Toast toast = Toast.makeText(getActivity(),
							"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (!password.equals(rePassword)) {
					Toast toast = Toast.makeText(getActivity(), "两次密码输入不一致",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					cusProcessDialogOP.show();
					// The activity is captured now because the listener runs later. Every UI
					// change in the callbacks goes through ac.runOnUiThread.
					final Activity ac = getActivity();
					HttpUtil.elneRa_DoGet(
							HttpUtil.elneRa_PhoneNewPassword(getActivity(),
									account, password, passValidateCode,ElneraSDK.getAdvertInfo(getActivity())),
							new RequestListener() {

								@Override
								public void onError(ZQException ex) {
									ac.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											cusProcessDialogOP.dismiss();
											Toast.makeText(ac,
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onComplete(int responseCode,
										final String response) {
									ZqDebug.debug("verify", responseCode + ","
											+ response);
									// Any non-200 code shows the server's message from
									// getHttpErrorMsg and returns early, so no preference or SD
									// card data is written.
									if (responseCode != 200) {
										ac.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												cusProcessDialogOP.dismiss();
												Toast.makeText(ac, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});
										return;
									}
									if (saveToSdCard) {
										SDCardUtil.writeFile(account, password);
									}
									// clear() removes every earlier entry in lastLoginInfo before
									// the new name, password value and mark=false are committed.
									SharedPreferences.Editor lastLoginEditor = ac.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
				       				lastLoginEditor.clear();
				       				lastLoginEditor.putString("name", account);
				       				lastLoginEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password) );
				       				lastLoginEditor.putBoolean("mark", false);
				       				lastLoginEditor.commit();
				       				
									// passwordFile is keyed by account name. A later reset for the
									// same account overwrites its single entry.
									sp.edit().putString(account, ZQSDK_3DesKey.DES3_encrypt(password)).commit();
									autoLoginInfo = ac.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = autoLoginInfo.edit();
				       				edit.putBoolean("state", true);
				       				edit.putString("name", account);
				       				edit.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
				       				// The token saved is whatever Users holds at this moment; this
				       				// screen does not set it.
				       				edit.putString("token", Users.getLogin_tocken() );
				       				edit.commit();
									ac.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Switching fragments and dismissing the dialog run
											// together on the UI thread, after all preference
											// writes have been committed.
											LoginDialogDefaultFrament loginDialogDefaultFrament = new LoginDialogDefaultFrament();
											loginDialogDefaultFrament.setValues(mContext, mCallback);
											LoginDialogDefault.showFragment("defaultFragment",
													loginDialogDefaultFrament);
											cusProcessDialogOP.dismiss();
										}
									});
								}

								@Override
								public void onIOException(IOException ex) {
									ac.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cusProcessDialogOP.dismiss();
											Toast.makeText(ac,
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							});
				}
			}

		});
		return verifyView;
	}
	
	   /**
	    * Must be called before the fragment is shown. Both the back button and the success path
	    * forward these two values.
	    */
	   public void setValues(Context context,ElneraSDKInterface callback){
	    	this.mContext = context;
	    	this.mCallback = callback;
	    }
}
