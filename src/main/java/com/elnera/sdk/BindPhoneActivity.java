/*
 * Screen where a logged-in user binds a phone number: the user first requests a verification code
 * for the typed number, then submits the number with that code. startMe stores the listener, the
 * launching context and a flag in static fields before the activity is created, and onCreate reads
 * mContext for the token keeper and every view lookup, so startMe must be the entry point. A code
 * request starts a 60-second countdown that locks the code button. A successful bind moves the
 * visitor credentials into the login preference files, records a login timestamp, stores the phone
 * in Users and closes the screen.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class BindPhoneActivity extends Activity {
	/**
	 * Launching context set by startMe. The network callbacks and the back button cast it to
	 * Activity, so the caller must pass an Activity.
	 */
	static Context mContext;
	static int ft;
	static String payUrl;
	static ElneraSDKInterface listener;
	Handler mUiThreadHandler;
	String[] needUrl;
	private ImageView gamecenterback;
	private TextView userAccount, phoneNum;
	private TextView phone_yzm_text;
	private Button bindPhone_Submit, phone_yzm_button;
	CusProcessDialog cusProcessDialog_confrim, cusProcessDialog_getYzm;
	private TimeCount time;
	Timer timer;
	private static AccessTokenKeeper accessTokenKeeper;
	int requestCode;
	private static SharedPreferences sp;
	private static SharedPreferences splastLoginInfo;
	private static SharedPreferences spAutoLogin;
	private RelativeLayout relativeLayout1;
	private static SharedPreferences visitorLogin;
	private ImageView goback;
	private ImageView webrefresh;
	private ImageView gamegift;
	private ImageView gamequestion;
	private ImageView gamenews;
	private static int personCenterFlag=1;
	
	/**
	 * startActivity only queues the launch, so mContext and personCenterFlag are assigned before
	 * onCreate runs, even though they are set after the call.
	 */
	public static void startMe(Context ctx, ElneraSDKInterface zqListener,int personCenterFlags) {
		listener = zqListener;
		ctx.startActivity(new Intent(ctx, BindPhoneActivity.class));
		mContext = ctx;
		personCenterFlag=personCenterFlags;
	}
	
	public void findView() {
		relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(
				mContext, "id", "relativeLayout1"));

		gamecenterback = (ImageView) findViewById(MResource.getIdByName(
				mContext, "id", "phone_gamecenterback"));
		userAccount = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "useraccount"));
		phoneNum = (TextView) findViewById(MResource.getIdByName(mContext, "id",
				"bindnum"));
		phone_yzm_text = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "phone_yzm_text"));
		phone_yzm_button = (Button) findViewById(MResource.getIdByName(mContext,
				"id", "phone_yzm_button"));
		bindPhone_Submit = (Button) findViewById(MResource.getIdByName(mContext,
				"id", "bindPhone_submit"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取屏幕方向
		if (ElneraSDK.sStatus == 1) {
			// 设置竖屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			// 选择横屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}		
			
		setContentView(MResource.getIdByName(this, "layout",
				"zq_new_bind_phone_activity"));
		// 为获取验证码倒计时提供time
		time = new TimeCount(60000, 1000);
		accessTokenKeeper = new AccessTokenKeeper(mContext);

		cusProcessDialog_getYzm = new CusProcessDialog(this, "获取中...", false);
		cusProcessDialog_confrim = new CusProcessDialog(this, "绑定中...", false);

		// These four preference files are shared with the login flow; the bind-success handler
		// reads visitorLogin and rewrites the other three.
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		splastLoginInfo = getSharedPreferences("lastLoginInfo", Activity.MODE_PRIVATE);
		spAutoLogin = this.getSharedPreferences("autoLoginInfo", MODE_PRIVATE);
		this.visitorLogin = this.getSharedPreferences("visitorLogin", MODE_PRIVATE);
		
		findView();
		// Shows the account taken from the Users login state, not from any value passed to
		// startMe.
		userAccount.setText(Users.getLogin_userName());
		setOnClick();
	}
	
	public void setOnClick() {		
		gamecenterback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the screen was opened from PersonalActivity, that activity is closed too,
				// so leaving returns straight to the game instead of to the personal center.
				Activity activity = (Activity) BindPhoneActivity.mContext;
				if(activity instanceof PersonalActivity){
					activity.finish();
				}
				
				listener.backToGame();
				finish();
			}
		});

		phone_yzm_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons refuse to act until Users holds a non-empty login name.
				if (Users.getLogin_userName() == null || "".equals(Users.getLogin_userName())) {
					Toast.makeText(BindPhoneActivity.this, "您还没有登录",
							Toast.LENGTH_LONG).show();
				} else {
					String phone = phoneNum.getText().toString();
					if (phone != null && !"".equals(phone)) {
						if (!RegisterCheck.isMobileNO(phone)) {
							Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码",
									Toast.LENGTH_SHORT).show();
						} else {
							cusProcessDialog_getYzm.show();
							// The countdown starts before the request is sent, so the button stays
							// locked for the full minute even if the request later fails.
							time.start();
							// The request URL carries the login name, the typed phone, the
							// advertising info and the current login token.
							String url = HttpUtil
									.elneRa_PhoneBingDingValidate(
											BindPhoneActivity.this,
											Users.getLogin_userName(),
											phoneNum.getText().toString(), ElneraSDK.getAdvertInfo(BindPhoneActivity.this), Users.getLogin_tocken());
							HttpUtil.elneRa_DoGet(url, new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									// Transport and SDK errors only dismiss the progress dialog
									// and log; the user sees no message and the countdown keeps
									// running.
									cusProcessDialog_getYzm.dismiss();
									ZqDebug.debug("onIOException",
											"onIOException");
								}

								@Override
								public void onError(ZQException e) {
									cusProcessDialog_getYzm.dismiss();
									ZqDebug.debug("onError", "onError");
								}

								@Override
								public void onComplete(int code,
										final String result) {
									ZqDebug.debug("onComplete", "onComplete");
									Activity mContext_temp = (Activity) mContext;
									// 200 means the code was sent. 417 also clears the stored
									// access token before showing the server message. Any other
									// code only shows the message decoded from the result.
									if (code == 200) {
										mContext_temp.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												cusProcessDialog_getYzm.dismiss();
												Toast.makeText(mContext, "发送成功",
														Toast.LENGTH_LONG)
														.show();
											}
										});

									} else if (code == 417){
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												cusProcessDialog_getYzm.dismiss();
												AccessTokenKeeper keeper = new AccessTokenKeeper(mContext);
												keeper.cleanAccessToken();
												Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(result), Toast.LENGTH_LONG).show();
											}
										});
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												cusProcessDialog_getYzm.dismiss();
												Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(result), Toast.LENGTH_LONG).show();
											}
										});

									}
								}
							});
						}
					} else {
						Toast.makeText(BindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		bindPhone_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Users.getLogin_userName() == null || "".equals(Users.getLogin_userName())) {
					Toast.makeText(BindPhoneActivity.this, "您还没有登录",
							Toast.LENGTH_LONG).show();
				} else {
					String phone = phoneNum.getText().toString();
					if (phone != null && !"".equals(phone)) {
						if (!RegisterCheck.isMobileNO(phone)) {
							Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码",
									Toast.LENGTH_SHORT).show();
						} else {
							String yzm = phone_yzm_text.getText().toString();
							if (yzm != null && !"".equals(yzm)) {
								if (yzm.length() < 1) {
									Toast.makeText(BindPhoneActivity.this,
											"请输入正确的验证码", Toast.LENGTH_SHORT)
											.show();
								} else {
									cusProcessDialog_confrim.show();
									// The bind request sends the phone and code that passed the
									// checks above, along with the same login name, advertising
									// info and token as the code request.
									String url = HttpUtil.elneRa_Phonebindingphone(BindPhoneActivity.this,
											Users.getLogin_userName(), phone,
											yzm, ElneraSDK.getAdvertInfo(BindPhoneActivity.this),  Users.getLogin_tocken());
									HttpUtil.elneRa_DoGet(url, new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											cusProcessDialog_confrim.dismiss();
											ZqDebug.debug("onIOException",
													"onIOException");
										}

										@Override
										public void onError(ZQException e) {
											cusProcessDialog_confrim.dismiss();
											ZqDebug.debug("onError", "onError");
										}

										@Override
										public void onComplete(int code,
												final String result) {
											Activity mContext_temp = (Activity) mContext;
											if (code == 200) {
												mContext_temp.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														cusProcessDialog_confrim
																.dismiss();
														String name = visitorLogin
																.getString(
																		"name",
																		"");
														String password = visitorLogin
																.getString(
																		"password",
																		"");
														// The decrypted visitor password is written to the
														// SD card only when the mark flag is true (an absent
														// flag counts as true) and the visitor name and
														// password are both non-empty.
														if (splastLoginInfo
																.getBoolean(
																		"mark",
																		true)
																&& !"".equals(name)
																&& !"".equals(password)) {
															SDCardUtil
																	.writeFile(
																			name,
																			ZQSDK_3DesKey
																					.DES3_Decrypt(password));
														}
														// lastLoginInfo is wiped and rebuilt with the
														// visitor name and still-encrypted password. Setting
														// mark to false blocks later binds from writing to
														// the SD card again until something resets it.
														Editor edit = splastLoginInfo
																.edit();
														edit.clear();
														edit.putString("name",
																name);
														edit.putString(
																"password",
																password);
														edit.putBoolean("mark",
																false);
														edit.commit();
														// passwordFile maps each account name to its
														// encrypted password, so the bound visitor account
														// becomes a saved login.
														sp.edit()
																.putString(
																		name,
																		password)
																.commit();
														SharedPreferences localLoginInfo = mContext
																.getSharedPreferences(
																		"loginInfo",
																		MODE_PRIVATE);
														// Non-letter characters are literal in the pattern.
														// "yyyy-MM-dd" (10 chars) plus "%20" (3) plus
														// "HH:mm:ss" (8) is 21 chars, so the substring drops
														// the weekday. Decoding then turns %20 into a space,
														// leaving a 19-character "date time" value.
														SimpleDateFormat format = new SimpleDateFormat(
																"yyyy-MM-dd%20HH:mm:ss E");
														String time = format
																.format(new Date())
																.substring(0, 21);
														String decodeTime="error";
														try {
															decodeTime = URLDecoder
																	.decode(time, "UTF-8");
															ZqDebug.debug(
																	"==time=Decode==",
																	decodeTime);
														} catch (Exception e) {
															// When decoding fails, the literal "error" is stored
															// as the login time for this name.
															decodeTime="error";
															e.printStackTrace();
														}
														Editor loginInfoEdit = localLoginInfo
																.edit();
														loginInfoEdit.putString(name,
																decodeTime);
														loginInfoEdit.commit();
														// Visitor credentials are cleared only after being
														// copied into the other files. Clearing them first
														// would copy empty strings.
														visitorLogin.edit()
																.clear()
																.commit();
														
														Toast.makeText(
																mContext,
																"绑定成功",
																Toast.LENGTH_LONG)
																.show();
														
														// Records the bound phone in the in-memory user
														// state, read from the field again rather than from
														// the local phone variable.
														Users.setPhone(phoneNum.getText().toString());
														
														finish();
													}
												});

											} else {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														cusProcessDialog_confrim
																.dismiss();
														Toast.makeText(mContext,
																HttpUtil.getHttpErrorMsg(result),Toast.LENGTH_LONG)
																.show();
													}
												});

											}
										}
									});
								}
							} else {
								Toast.makeText(BindPhoneActivity.this, "验证码不能为空",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(BindPhoneActivity.this, "请输入手机号码",
								Toast.LENGTH_LONG).show();
					}

				}

				return;
			}
		});
	}

	/**
	 * Switches the code button between the focused image (enabled) and the plain image (disabled)
	 * from assets. If decoding returns null, the background is left unchanged. Any exception is
	 * printed and the button keeps its previous look.
	 */
	private void showButtonEnable(boolean enable)  {  
        InputStream inputStream;  
        
        try {
        	if (enable) {
            	inputStream = this.getResources().getAssets().open("game_center_btn_focus.png");
            }else {
            	inputStream = this.getResources().getAssets().open("game_center_btn.png");
            }
        	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);  
            // Closing the stream is safe here because the bitmap has already been fully decoded
            // from it.
            inputStream.close();  
            BitmapDrawable drawable = new BitmapDrawable(bitmap);  
            
            if (bitmap != null) {  
                phone_yzm_button.setBackgroundDrawable(drawable);  
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}  
	
	/**
	 * Inner countdown that drives the code button's state; it touches the activity's views
	 * directly through the outer instance.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// At the end of the countdown the button becomes clickable again and shows the enabled
			// image.
			phone_yzm_button.setText("重新获取验证码");
			showButtonEnable(true);
			phone_yzm_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Reloads and decodes the disabled image on every tick, once per second for the whole
			// minute.
			showButtonEnable(false);
			
			phone_yzm_button.setClickable(false);
			// Integer division drops the remainder, so for example 59400 ms left shows "59秒".
			phone_yzm_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
