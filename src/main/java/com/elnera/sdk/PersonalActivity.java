/*
 * Shows the signed-in user's account screen. It displays the account name, bound phone and bound
 * email, each read from the static Users fields. Its rows open the phone-binding, email-binding,
 * password-change and game-center screens, or log out. startMe must run first: it stores the
 * caller's context, the SDK callback and a flag in static fields, which onCreate, the click
 * handlers and the child screens then read. onCreate, onResume and onWindowFocusChanged each
 * refill the three text views, so values changed on a child screen show up on return. An account
 * whose name fits the generated-visitor pattern and that has no phone is marked as a visitor, and
 * visitors cannot change the password.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;

public class PersonalActivity extends Activity {
	private ImageView gamecenterback;
	private String url;
	private RelativeLayout bindPhoneNum ;
	private RelativeLayout bindEmail ;
	private RelativeLayout modifyPassword ;
	private RelativeLayout more ;
	private RelativeLayout logOut ;
	private TextView account ;                                            //帐号名
	private TextView bindPhoneText ;                                      //绑定手机
	private TextView bindMailboxText ;                                    //绑定邮箱
	private RelativeLayout relativeLayout1;
	/**
	 * Static, so it outlives this instance. startMe sets it, and it is then used for the layout
	 * lookup, the token keeper, toasts and the back handler's cast to Activity.
	 */
	private static Context mContext ;
	private static String nickName ;
	private static String headPicture ;
	private static AccessTokenKeeper accessTokenKeeper ;
	private SharedPreferences userInfo ;
	private static ElneraSDKInterface listener;
	/**
	 * Set by onCreate and onWindowFocusChanged. The modify-password click reads it to show a hint
	 * instead of opening ModifyPwdActivity.
	 */
	private static boolean isVisitor = false ;                //判断是否为游客的标志
	/**
	 * Passed unchanged to every child screen started from here. It stays 1 until startMe sets it.
	 */
	private static int personCenterFlag = 1 ;

	/**
	 * All three arguments land in static fields, so a second call replaces the values an open
	 * screen uses. The context must be an Activity because the back handler casts it.
	 */
	public static void startMe(Context activity, ElneraSDKInterface listener,int flag) {
		PersonalActivity.listener = listener;
		activity.startActivity(new Intent(activity, PersonalActivity.class));
		mContext = activity ;
		personCenterFlag = flag ;
	}

	/**
	 * Must run after setContentView and before setOnClick and the text updates, which all use
	 * these fields. Ids are resolved by name at runtime through MResource.
	 */
	public void findView(){
		relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "relativeLayout1"));	
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(this, "id", "per_gamecenterback"));
		bindPhoneNum = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "bindPhoneNum"));
		bindEmail = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "bindEmail"));
		modifyPassword = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "modifyPassword"));
		more = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "more"));
		logOut = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "logOut"));
		
		//三个rl下的textview
		account = (TextView) findViewById(MResource.getIdByName(this, "id", "account"));
		bindPhoneText = (TextView) findViewById(MResource.getIdByName(this, "id", "bindphonetext"));
		bindMailboxText = (TextView) findViewById(MResource.getIdByName(this, "id", "bindmailboxtext"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 locks portrait and 2 locks landscape; any other value leaves orientation
		// untouched.
		if(ElneraSDK.sStatus == 1){
			// 竖屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			// 横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The layout is looked up through the static mContext rather than this, so startMe must
		// have run before this screen is created.
		setContentView(MResource.getIdByName(mContext, "layout", "zq_new_personal_activity"));
		accessTokenKeeper = new AccessTokenKeeper(mContext);
		userInfo = PersonalActivity.this.getSharedPreferences("UserInfo", MODE_PRIVATE);
	    nickName = userInfo.getString("nickname", "");
	    headPicture = userInfo.getString("headpic", "");
	    ZqDebug.debug("======nickname", nickName);
	    ZqDebug.debug("======headPicture", headPicture);
	    
		findView();
		setOnClick();
	
		// Visitor check example: "zqw123456789" (zqw plus exactly nine digits) with no phone is a
		// visitor. The same name with a bound phone is not a visitor, and neither is "zqw12345".
		String currentUser = Users.getLogin_userName() ;
		//游客
		if(currentUser.matches("^zqw[0-9]{9}$") && (Users.getPhone() == null || "".equals(Users.getPhone()))){
			isVisitor = true ;
			account.setText(Html.fromHtml(currentUser + "<font color='#0000ff'>(游客身份)</font>"));
				
		}else{
			isVisitor = false ;
			account.setText(currentUser);
		}
		
		// A null phone and an empty phone both show the unbound placeholder; the email check below
		// works the same way.
		if(Users.getPhone() != null && !"".equals(Users.getPhone())){
			bindPhoneText.setText(Users.getPhone());
		}else{
			bindPhoneText.setText("未绑定");
		}
		
		if(Users.getEmail() != null && !"".equals(Users.getEmail())){
			bindMailboxText.setText(Users.getEmail());
		}else{
			bindMailboxText.setText("未绑定");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// A non-null thirdType other than "001" closes this screen at once. The toast goes through
		// mContext and appears 300 ms after finish() has been called.
		if(LoginDialogDefault.thirdType != null && !"001".equals(LoginDialogDefault.thirdType)){
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
				}
			}, 300);
			
			finish();
			
		}else{
		
			// Sets the bare name without the visitor tag. onWindowFocusChanged applies the tag
			// again when focus changes.
			account.setText(Users.getLogin_userName());
			
			if(Users.getPhone() != null && !"".equals(Users.getPhone())){
				bindPhoneText.setText(Users.getPhone());
			}else{
				bindPhoneText.setText("未绑定");
			}
			
			if(Users.getEmail() != null && !"".equals(Users.getEmail())){
				bindMailboxText.setText(Users.getEmail());
			}else{
				bindMailboxText.setText("未绑定");
			}
	    }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Repeats onCreate's refresh on every focus change, whether focus is gained or lost, so
		// the visitor flag and texts follow Users after a child screen edits them.
		String currentUser = Users.getLogin_userName() ;
		if(currentUser.matches("^zqw[0-9]{9}$") && (Users.getPhone() == null || "".equals(Users.getPhone()))){
			isVisitor = true ;
			account.setText(Html.fromHtml(currentUser + "<font color='#0000ff'>(游客身份)</font>"));
				
		}else{
			isVisitor = false ;
			account.setText(currentUser);
		}
		
		if(Users.getPhone() != null && !"".equals(Users.getPhone())){
			bindPhoneText.setText(Users.getPhone());
		}else{
			bindPhoneText.setText("未绑定");
		}
		
		if(Users.getEmail() != null && !"".equals(Users.getEmail())){
			bindMailboxText.setText(Users.getEmail());
		}else{
			bindMailboxText.setText("未绑定");
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	public void setOnClick(){		
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires mContext to be an Activity. After the host is told through backToGame,
				// the caller is closed too if it is one of the three child screens, and then this
				// screen closes.
				Activity	activity =((Activity)mContext);
				listener.backToGame();
				if(activity instanceof BindPhoneActivity){
					activity.finish();
				}
				if(activity instanceof BindEmailActivity){
					activity.finish();
				}
				if(activity instanceof ModifyPwdActivity){
					activity.finish();
				}
					finish();
				
			}
		});
		
		bindPhoneNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindPhoneActivity.startMe(PersonalActivity.this, listener,personCenterFlag);		
			}
		});
		
		bindEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindEmailActivity.startMe(PersonalActivity.this, listener,personCenterFlag);
			
			}
		});
		
		modifyPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Visitors only get a toast telling them to bind a phone and then reset the
				// password from the login screen.
				if(isVisitor){
					Toast.makeText(mContext, "您的帐号是游客，请绑定手机后通过登录界面的找回密码功能重置密码", Toast.LENGTH_LONG).show();
				}else{
					ModifyPwdActivity.startMe(PersonalActivity.this, listener,personCenterFlag);
				}

			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes 6 and null as given to GameCenterActivity.startMe, then closes this
				// screen.
				GameCenterActivity.startMe(mContext, null, 6, listener);
				finish();
			}
		});
		
		logOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands logout to ElneraSDK with this activity and the callback before closing the
				// screen.
				ElneraSDK.loginOut(PersonalActivity.this, listener);
				finish();
			}
		});
	}
}
