/*
 * Lets a logged-in user change their password. startMe stores the SDK callback, the calling
 * context and a flag in static fields, then launches the activity. onCreate and findView resolve
 * the layout and view ids through that stored context, so startMe is the entry point. Submitting
 * needs both fields filled and passing RegisterCheck.isPwdUseful. It then sends the user name, old
 * and new password, advert info and token via HttpUtil.elneRa_DoGet. The response code picks the
 * outcome: 200 saves the new password value and closes, 416 reports a wrong old password, 417
 * clears the stored access token, and any other code shows the server's message.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

public class ModifyPwdActivity extends Activity {
	/**
	 * Static so that startMe can hand it over before the activity exists. The back button calls
	 * backToGame on it.
	 */
	private static ElneraSDKInterface listener;
	private RelativeLayout relativeLayout1;
	private ImageView goback;
	private ImageView gamecenter;
	private ImageView webrefresh;
	private ImageView gamecenterback;
	private ImageView bbs;
	private ImageView online;
	private EditText oldPwd;
	private EditText newPwd;
	private CheckBox showPwd;
	private Button submit;
	private AccessTokenKeeper atk;
	private SharedPreferences sp;
	CusProcessDialog cusProcessDialog;
	private static int personCenterFlag = 1; 
	
	
	/**
	 * Holds the context passed to startMe. It is used for resource lookups and toasts, and the
	 * back button casts it to Activity.
	 */
	static Context mContext;
	/**
	 * Each call overwrites all three static fields, so the most recent caller's callback, context
	 * and flag win.
	 */
	public static void startMe(Context context,ElneraSDKInterface elneraSDKInterface,int flag) {
		listener=elneraSDKInterface;
		context.startActivity(new Intent(context, ModifyPwdActivity.class));
		mContext=context;
		personCenterFlag = flag;
	}
	/**
	 * 获取界面中的组件，绑定对应的ID即可
	 */
	public void findView() {

		// Each id is looked up by name through MResource against mContext. A name missing from the
		// layout gives a null view, and the listener setup in setOnClick would then fail.
		relativeLayout1 = (RelativeLayout) this
				.findViewById(MResource.getIdByName(mContext, "id",
						"relativeLayout1"));
		gamecenterback = (ImageView) this.findViewById(MResource.getIdByName(
				mContext, "id", "mopw_gamecenterback"));
		
		oldPwd = (EditText) this.findViewById(MResource.getIdByName(mContext,
				"id", "oldPwd"));
		newPwd = (EditText) this.findViewById(MResource.getIdByName(mContext,
				"id", "newPwd"));
		showPwd = (CheckBox) this.findViewById(MResource.getIdByName(
				mContext, "id", "show_pwd"));
		submit = (Button) this.findViewById(MResource.getIdByName(mContext,
				"id", "modify_pwd_submit"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 forces portrait and 2 forces landscape. Any other value leaves the orientation
		// as declared for the activity.
		if(ElneraSDK.sStatus ==1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(mContext, "layout",
				"zq_new_modify_pwd_activity"));
		atk = new AccessTokenKeeper(mContext);
		sp=getSharedPreferences("passwordFile", MODE_PRIVATE);
		cusProcessDialog = new CusProcessDialog(this, "正在提交...", false);
		// findView must run before setOnClick, because setOnClick attaches listeners to the fields
		// that findView fills.
		findView();
		setOnClick();
	}
	
	public void setOnClick() {
		gamecenterback.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 返回游戏
						Activity activity = (Activity) mContext;
						// When the stored context is the personal center, it is finished too.
						// backToGame then leads straight back to the game instead of returning to
						// that screen.
						if (activity instanceof PersonalActivity) {
							//个人中心界面
							activity.finish();
						}
						listener.backToGame();
						ModifyPwdActivity.this.finish();
						
					}

				});
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the new-password field switches between plain and masked text; the
				// old-password field keeps its own setting.
				if(showPwd.isChecked()){
					newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// The checks run in order: empty old field, then empty new field, then the rule
				// check. Only the first failure is reported as a toast.
				if( null != oldPwd.getText().toString()
						&& !"".equals(oldPwd.getText().toString())) {
					if( null != newPwd.getText().toString() 
							&& !"".equals(newPwd.getText().toString())) {
						// Both the old and the new password must pass the same rule before any
						// request is sent.
						if( RegisterCheck.isPwdUseful(oldPwd.getText().toString()) && RegisterCheck.isPwdUseful(newPwd.getText().toString())) {
							cusProcessDialog.show();
							HttpUtil.elneRa_DoGet(
									HttpUtil.elneRa_phonerevisepass(ModifyPwdActivity.this,
											Users.getLogin_userName(),
											oldPwd.getText().toString(),
											newPwd.getText().toString(),
											ElneraSDK.getAdvertInfo(ModifyPwdActivity.this),
											Users.getLogin_tocken()),
									new RequestListener() {
										@Override
										public void onIOException(IOException ex) {
											cusProcessDialog.dismiss();
											ZqDebug.debug("onIOException",
													"onIOException");
										}

										@Override
										public void onError(ZQException e) {
											cusProcessDialog.dismiss();
											ZqDebug.debug("onError",
													"onError");
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(mContext,
															"网络异常", Toast.LENGTH_LONG).show();
												}
											});

										}

										@Override
										public void onComplete(final int networkStatus, final String response) {
											ZqDebug.debug("onComplete",
													"onComplete");
											
											// All response handling is posted to the UI thread.
											// The nested runOnUiThread calls in the 416 and 417
											// branches therefore run at once on that same thread.
											runOnUiThread(new Runnable() {
												public void run() {
													if( networkStatus == 200 ){
														cusProcessDialog.dismiss();
														// The new password is read from the field at
														// response time, not at submit time. It is stored
														// under the user name in passwordFile.
														sp.edit()
														.putString(
																Users.getLogin_userName(),ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString()))
														.commit();
														// lastLoginInfo is cleared and then rewritten with
														// this user and mark=false, matching what the reset
														// screen stores.
														SharedPreferences.Editor editor = getSharedPreferences("lastLoginInfo", MODE_PRIVATE).edit();
							       						editor.clear();
							       						editor.putString("name", Users.getLogin_userName());
							       						editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString()));
							       						editor.putBoolean("mark", false);
							       						editor.commit();
														Toast.makeText(mContext,
																"修改成功", Toast.LENGTH_LONG).show();
														ModifyPwdActivity.this.finish();
													}else if( networkStatus == 416){
														
														runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																cusProcessDialog.dismiss();
																Toast.makeText(mContext,
																		"旧密码错误", Toast.LENGTH_LONG).show();
															}
														});
														
													}else if( networkStatus== 417 ){
														
														runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																cusProcessDialog.dismiss();
																// On 417 the stored access token is cleared and the
																// user is asked to log in again. The activity stays
																// open.
																atk.cleanAccessToken();
																Toast.makeText(
																		ModifyPwdActivity.this,
																		HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG)
																		.show();
															}
														});
													}else {
														// Any other status dismisses the dialog and shows
														// the server's message as a short toast, offset down
														// by half the screen height.
														cusProcessDialog.dismiss();
														Toast toast= Toast.makeText(
																ModifyPwdActivity.this,
																HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
														toast.setMargin(0, 0.5f); 
														toast.show();
													}
												}
											});
									
											
										}
									});
						}else{
							Toast.makeText(mContext,
									"密码由6-32位字母,数字,下划线组成", Toast.LENGTH_LONG).show();
						}
				}else{
					Toast.makeText(mContext,
							"请输入新密码", Toast.LENGTH_LONG).show();
				}
					
				}else{
					Toast.makeText(mContext,
							"请输入旧密码", Toast.LENGTH_LONG).show();
				}
		}
		});
	}

}
