/*
 * Runs QQ sign-in as a short-lived activity, then trades the QQ credentials with the SDK's server
 * for a game login. Callers go through the static login method, which stores the context and
 * callback before starting the activity. onCreate either reuses a still-valid Tencent session or
 * loads the app id and scope from thirdlogin.properties and starts QQ authorization;
 * onActivityResult hands the outcome to the Tencent SDK, which reports it to UiListener. doLogin
 * sends the open id, token and expiry as a third-party binding request and, by HTTP status,
 * notifies the callback, restarts sign-in, clears the stored token or shows the server's message.
 */
package com.elnera.sdk.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

public class QQAuthActivity extends Activity {
	/**
	 * These are static so they outlive any one activity instance: login sets mContext and
	 * mCallback before the activity exists, and mTencent stays so a later launch can reuse a valid
	 * session.
	 */
	private static Tencent mTencent;
	private static ElneraSDKInterface mCallback;
	private static Context mContext;
	private CusProcessDialog cusProcessDialogLogin;
	private static AccessTokenKeeper atk;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result only reaches UiListener through the Tencent SDK. When mTencent is null,
		// nothing is forwarded and the activity stays open.
		if(null!=mTencent){
			mTencent.onActivityResult(requestCode, resultCode, data);
			finish();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity takes the orientation stored in ElneraSDK.sStatus; any other value leaves
		// the system default.
		if(ElneraSDK.sStatus == Configuration.ORIENTATION_PORTRAIT) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示
        } else if (ElneraSDK.sStatus == Configuration.ORIENTATION_LANDSCAPE) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏显示	  
        }
		
		// The dialog is built on the caller's mContext, not on this activity, so it can keep
		// showing after doLogin finishes this activity.
		cusProcessDialogLogin = new CusProcessDialog(mContext, "登录中...", false);
		// A still-valid session skips the QQ authorization screen and goes straight to the server
		// exchange.
		if(mTencent!=null && mTencent.isSessionValid()){
			doLogin(mTencent);
		}else{
	        // getProperty returns null for a missing key, and that null is passed to the Tencent
	        // SDK unchanged.
	        Properties p = PropertiesUtil.getProperties(mContext, "thirdlogin.properties");
	        String appId = p.getProperty("QQ_APP_ID");
	        String scope = p.getProperty("QQ_SCOPE");
			mTencent = Tencent.createInstance(appId, this);	    	
	    	mTencent.login(this, scope, new UiListener());
		}	
		
	}
	
	private void doLogin(Tencent mTencent) {
		atk = new AccessTokenKeeper(mContext);
		final String openid = mTencent.getOpenId();
		final String expires_in = mTencent.getExpiresIn()+"";
		final String access_token = mTencent.getAccessToken();
		String advertInfo = ElneraSDK.getAdvertInfo(this);
		String gameId = ElneraSDK.getGameId(this);
		
		// 第三方登录类型：1-QQ
		String thirdType = "1";
		
		// Once the activity has finished, the response handlers work only through mContext and
		// runOnUiThread.
		finish();
        cusProcessDialogLogin.show();
		String loginUrl = HttpUtil.elneRa_PhoneThirdBinding(this, thirdType, openid, access_token, expires_in, advertInfo,
									gameId, "0");
		// Both failure callbacks dismiss the dialog and show the same network message on the UI
		// thread, and neither calls mCallback.
		HttpUtil.elneRa_DoGet(loginUrl, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onError(ZQException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onComplete(int responseCode,final String response) {
				ZqDebug.debug("QQ SSO", responseCode+","+response);
				cusProcessDialogLogin.dismiss();
		        // A 200 counts as success only when elneRa_AnalyticalThirdLoginData returns
		        // non-null. The open id then becomes the stored user name, and the callback gets
		        // whatever result, id and token Users holds at that moment.
		        if(responseCode==200){
		        	if(HttpUtil.elneRa_AnalyticalThirdLoginData(QQAuthActivity.this,response)==null){
		        		Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
		        		Users.setLoginResult(false);
		        	}else{
		        		Users.setLogin_userName(openid);
						mCallback.loginFinish(Users.getLogin_Result(), 
		  						              Users.getLogin_id(), Users.getLogin_userName(),
		  						              Users.getLogin_tocken());
						LoginDialogDefault.closeLoginDialog();
		        	}					  							  																		     
		        }else if(responseCode==416){
		        	((Activity)mContext).runOnUiThread(new Runnable() {
						  @Override
						   public void run() {
							   Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							   Users.setLoginResult(false);
							   QQAuthActivity.mTencent.logout(QQAuthActivity.this);
							   QQAuthActivity.login(mContext,mCallback);
							}
					      });			 	
		        }else if(responseCode==417){
		        	((Activity)mContext).runOnUiThread(new Runnable() {
					    	  @Override
					    	  public void run() {
					    		  atk.cleanAccessToken();
					    		  Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆",
					    				           Toast.LENGTH_LONG).show();
					    	  }
					     });			 	
		        }else{
		        	((Activity)mContext).runOnUiThread(new Runnable() {
						   @Override
						   public void run() {	
							   Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();	
							   Users.setLoginResult(false);
							}
					      });		        			 	
		        }	        
			}
		});		
	}
	
	/**
	 * Must run before the activity starts, because onCreate and doLogin read mContext and
	 * mCallback. The 416 and 417 branches cast mContext to Activity, so the context passed in has
	 * to be an Activity.
	 */
	public static void login(Context contexts,ElneraSDKInterface callback){
		    mContext = contexts;
			mCallback = callback;
		    Intent intent = new Intent(contexts,QQAuthActivity.class);
			contexts.startActivity(intent);
		}
	
		/**
		 * On success, doLogin runs with the now-authorized mTencent. On error or cancel, a toast
		 * is shown and the activity closes without telling mCallback.
		 */
		private class UiListener implements IUiListener {
	
		@Override
		public void onComplete(Object response) {
		   doLogin(mTencent);
		   Toast.makeText(QQAuthActivity.this, "授权成功",Toast.LENGTH_SHORT).show();	    
		}
	
		@Override
		public void onError(UiError e) {
		    Toast.makeText(QQAuthActivity.this, "Auth exception : " + e.errorMessage, Toast.LENGTH_LONG).show();
		    finish();
		    	    
		}
	
		@Override
		public void onCancel() {
		   Toast.makeText(QQAuthActivity.this, "授权取消",Toast.LENGTH_LONG).show();	
		   finish();
		}
		
	}

}
