/*
 * Lets a logged-in user bind an email address to the account. startMe stores the SDK listener,
 * caller context and flag in static fields and launches the activity. onCreate then uses that
 * stored context to look up the layout and view ids by name, sets orientation from
 * ElneraSDK.sStatus and shows the current login name. Submitting validates the address, sends a
 * GET request with user name, email, advert info and login token, and reports the result on the UI
 * thread through the progress dialog.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;
import java.util.Timer;

/***
 * 绑定邮箱界面
 * */

public class BindEmailActivity extends Activity {
	static Context mContext;
	private static int personCenterFlag = 1;
	static  ElneraSDKInterface listener;
	static int ft;
	CusProcessDialog cusProcessDialog;
	String game = "lmzz_web";
	String key = "0";
	int requestCode;
	String[] needUrl;
	Handler mUiThreadHandler;
	static String payUrl;
	Timer timer;
	private ImageView gamecenter;
	private ImageView gamecenterback;
	private ImageView goback;
	private ImageView bbs;
	private ImageView online;
	private ImageView webrefresh;
	private TextView bindmail;
	private TextView userAccount;
	private Button mail_submit;
	private RelativeLayout relativeLayout1;


	/**
	 * Must run before the activity is created, because onCreate and every click handler read the
	 * static listener and mContext it sets; a later call overwrites them for any open instance.
	 */
	public static void startMe(Context con,ElneraSDKInterface mlistener,int personCenterflag) {
		listener = mlistener;
		con.startActivity(new Intent(con, BindEmailActivity.class));
		mContext = con;
		personCenterFlag=personCenterflag;
		
	}

	public void findView() {
		relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(
				mContext, "id", "relativeLayout1"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(
				mContext, "id", "mail_gamecenterback"));
		userAccount=(TextView) findViewById(MResource.getIdByName(mContext,"id","useraccount"));
		bindmail=(TextView) findViewById(MResource.getIdByName(mContext,"id","bindmail"));
		mail_submit=(Button) findViewById(MResource.getIdByName(mContext,"id","mail_submit"));
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 forces portrait and 2 landscape; any other value leaves orientation to the
		// system.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(mContext, "layout",
				"zq_new_bind_email_activity"));

		cusProcessDialog = new CusProcessDialog(this, "加载中...", false);
		findView();
		

		// findView must run first, since userAccount is null until it does.
		userAccount.setText(Users.getLogin_userName());

		setOnClick();
		
	}

	public void setOnClick() {
		// 返回游戏界面

		gamecenterback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context given to startMe must be an Activity, or this cast throws
				// ClassCastException.
				Activity activity = (Activity) mContext;
				listener.backToGame();
				
				// When the binding screen was opened from PersonalActivity, that screen closes
				// too, so the user lands back in the game.
				if(activity instanceof PersonalActivity){
					activity.finish();
				}
				finish();
			}
		});
		// 提交绑定邮箱请求
		mail_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty login name means no one is logged in, so no request is sent.
				if(Users.getLogin_userName()==null || "".equals(Users.getLogin_userName())){
					Toast.makeText(BindEmailActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
				}else{
					final String mailname=bindmail.getText().toString();
					// Only addresses RegisterCheck.isEmail accepts reach the server; the dialog is
					// shown before the request and every callback path dismisses it.
					if(RegisterCheck.isEmail(mailname)){
						cusProcessDialog.show();
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_phonebindingemail(BindEmailActivity.this,Users.getLogin_userName(),
								mailname, ElneraSDK.getAdvertInfo(BindEmailActivity.this),Users.getLogin_tocken()), new RequestListener() {
							
							@Override
							public void onIOException(IOException e) {
								ZqDebug.debug("onIOException", "onIOException");
								dismissProgress();
							}
							
							@Override
							public void onError(ZQException e) {
								ZqDebug.debug("onError", "onError");
								dismissProgress();
							}

							// 请求失败时关闭加载框
							private void dismissProgress() {
								// The dialog is touched only through runOnUiThread, because these
								// callbacks are not guaranteed to run on the UI thread.
								BindEmailActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialog.dismiss();
									}
								});
							}
							
							@Override
							public void onComplete(int status, final String response) {
								ZqDebug.debug("onComplete", "onComplete");
								final Activity activity=(Activity) mContext;
								// Only HTTP 200 counts as success: it stores the email in Users
								// and closes this activity. Any other status shows the message
								// HttpUtil.getHttpErrorMsg extracts from the body and leaves the
								// form open.
								if(status==200){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cusProcessDialog.dismiss();
											Toast.makeText(mContext,"绑定成功", Toast.LENGTH_LONG).show();
											// The email is read from the field again here, so it
											// is the field's text when this runnable runs.
											Users.setEmail(bindmail.getText().toString());
											finish();
										}
									});
								}else {
									BindEmailActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											cusProcessDialog.dismiss();
											Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						});
					}else {
						Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

}
