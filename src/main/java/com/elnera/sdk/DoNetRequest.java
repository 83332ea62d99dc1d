/*
 * Sends a login request through HttpUtil and handles the answer, mostly on the UI thread. Login,
 * the manual path, saves the credentials in several SharedPreferences files, notifies the callback
 * and closes the login UI. autoLogin replays saved credentials. Both methods first overwrite the
 * static fields _context, _cusProcessDialog and _callback, which the asynchronous listeners read
 * later, so a second call before a response arrives sends the earlier response's dialog dismissal
 * and callback to the newer objects. Status 200 means success, and in Login, 417 and 406 lead
 * toward the activation fragment.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 联网类
 */
public class DoNetRequest{

	/**
	 * Receives loginFinish; replaced on each Login or autoLogin call, so it points at the most
	 * recent caller's callback.
	 */
	static ElneraSDKInterface _callback;

	static Context _context;

	/**
	 * Dismissed by the response handlers before they show a result; autoLogin's dropped "switch"
	 * results leave it open.
	 */
	static Dialog _cusProcessDialog;

	/**
	 * Rebuilt on every call; only autoLogin's 417 branch uses it, to clear the access token.
	 */
	static AccessTokenKeeper atk;

	private static String[] needUrl;

	/**
	 * Set by Login to the passwordFile preferences, where each successful login maps the user name
	 * to its encrypted password, overwriting an earlier entry for the same name.
	 */
	static SharedPreferences sp;//本地存储区

	/**
	 * Read only in the 406 branch: non-null shows the activation fragment, null only shows a
	 * toast.
	 */
	static Fragment _fragment;
	/**
	 * 登录验证
	 * 
	 */	
	public static void Login(Context context,final boolean flag,final String userName,final String password,final boolean stateChecked, final CusProcessDialog cusProcessDialog,final ElneraSDKInterface callback,final Fragment fragment) {	
		atk=new AccessTokenKeeper(context);	
		// The cast requires context to be an Activity, because the listeners post UI work through
		// its runOnUiThread.
		final Activity activity=(Activity) context;
		_context=context;
		_cusProcessDialog=cusProcessDialog;
		_callback=callback;
		_fragment=fragment;
		final String url=HttpUtil.elneRa_GetLoginURL(context, userName, password,ElneraSDK.getAdvertInfo(context));
		sp=_context.getSharedPreferences("passwordFile",Context.MODE_PRIVATE);	
		SharedPreferences preferences=_context.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);//上次登录的用户
		// Defaults to true when lastLoginInfo was never written; a successful login or a 406
		// answer writes false, so later successful logins skip the SD-card copy until the key is
		// reset or cleared.
		final boolean isSave=preferences.getBoolean("mark", true);//读取用户是否存在		
		HttpUtil.elneRa_DoGet(url,new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				// IO failures are wrapped so they reuse onError's dialog dismissal, toast and
				// failed result.
				onError(new ZQException(e));
			}
			
			@Override
			public void onError(ZQException e) {
				// The dialog and Toast calls are posted to the UI thread because the listener is
				// not guaranteed to run there.
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						_cusProcessDialog.dismiss();
						Toast.makeText(_context, "网络异常", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					}
				});			
			}
			
			@Override
			public void onComplete(int networkStatus, final String response) {
				ZqDebug.debug("==登录回调==", response);
				ZqDebug.debug("==登录networkStatus==", networkStatus+"");
				if (networkStatus==200) {
					activity.runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							//返回登录结果							
							_cusProcessDialog.dismiss();
							Map<String, String> loginData=HttpUtil.elneRa_AnalyticalLoginData(response, _context);
							// A null map from parsing counts as a failed login even though the
							// status was 200.
							if (loginData==null) {
								Toast.makeText(_context, "登录失败", Toast.LENGTH_LONG).show();
								Users.setLoginResult(false);
							} else{
								LoginDialogDefault.thirdType="001";//直接输入账号登录，保存数据
								//添加解析参数访问
	                            HttpUtil.elneRa_AnalyticalLoginData(response, _context);
								Toast.makeText(_context, "登录成功", 1000).show();
								Users.setLoginResult(true);
								//用户名是否保存
								if (isSave) {
									SDCardUtil.writeFile(userName, password);//将用户名、密码保存到本地
								}
								//存储密码到本地密码区
								SharedPreferences.Editor preferencesEditor=_context.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
								// clear() drops earlier entries, so the file holds only this
								// user's name, encrypted password and mark=false.
								preferencesEditor.clear();
								preferencesEditor.putString("name", userName);
								preferencesEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
								preferencesEditor.putBoolean("mark", false);
								preferencesEditor.commit();
								sp.edit().putString(userName, ZQSDK_3DesKey.DES3_encrypt(password)).commit();

								//本地保存的登录信息
								SharedPreferences sharedPreferences=_context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
								// When checked, the token is read from Users after parsing and
								// state=true is stored for autoLogin; otherwise the name, password
								// and token are blanked so no auto-login data remains.
								if (stateChecked) {//保存免登录信息
									SharedPreferences.Editor editor=sharedPreferences.edit();
									editor.putBoolean("state", true);//可以自动登录
									editor.putBoolean("thirdLogin", false);
									editor.putString("name", userName);
									editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
									editor.putString("token", Users.getLogin_tocken());
									editor.commit();
								} else{//关闭免登录信息
									SharedPreferences.Editor editor=sharedPreferences.edit();
									editor.putBoolean("state", false);//不可以自动登录
									editor.putBoolean("thirdLogin", false);
									editor.putString("name", "");
									editor.putString("password", "");
									editor.putString("token", "");
									editor.commit();
								}

								//保持登录信息
								SharedPreferences loginInfo=_context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
								// The pattern puts a literal %20 between date and time, so the
								// first 21 characters are the 10-character date, the 3-character
								// %20 and the 8-character time, which drops the weekday; decoding
								// then turns %20 into a space.
								String temptime=new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E").format(new Date()).substring(0,21);
	 							// Stays "error" if decoding throws, and that text is what gets
	 							// stored for the user.
	 							String loginTime="error";
	 							try {
	 								loginTime=URLDecoder.decode(temptime, "UTF-8");
	 								ZqDebug.debug("==time=Decode==", loginTime);
	 							} catch (Exception e) {
	 								e.printStackTrace();
	 							}
								SharedPreferences.Editor loginInfoEditor=loginInfo.edit();
								loginInfoEditor.putString(userName, loginTime);
								loginInfoEditor.commit();
								
								//保存登陆用户
								SharedPreferences shared=_context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
								SharedPreferences.Editor userInfoEditor=shared.edit();
								// UserInfo is cleared first so it describes only this user, with
								// the name as nickname and an empty headpic.
								userInfoEditor.clear();
								userInfoEditor.putString("nickname", userName);
								userInfoEditor.putString("headpic", "");
								userInfoEditor.commit();
								ElneraSDK.adverManager(_context, "login");
								// The callback receives the id, name and token held in Users after
								// the response was parsed.
								_callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
								// flag true means the login dialog is open and gets closed; false
								// means the login runs in its own activity, which is finished
								// instead.
								if (flag) {									
									LoginDialogDefault.closeLoginDialog();
								}else{
									activity.finish();
								}
							}
						}
					});
				} else if (networkStatus==417) {
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							// A non-empty server message replaces the default "not activated"
							// toast.
							_cusProcessDialog.dismiss();
							String str=HttpUtil.getHttpErrorMsg(response);		
							
							if (str!=null && !str.equals("")) {								
								Toast.makeText(_context, str, Toast.LENGTH_LONG).show();
							} else{
								Toast.makeText(_context, "未激活", Toast.LENGTH_LONG).show();
							}

							LoginDialogDefault.thirdType="001";//直接输入账号登录，保存数据							
							//激活登录
							String url=HttpUtil.elneRa_reSendSMS(userName);
							// This local activity comes from _context and shadows the outer one,
							// so it follows the latest caller.
							final Activity activity=(Activity) _context;
							HttpUtil.elneRa_DoGet(url, new RequestListener() {
								
								@Override
								public void onIOException(IOException e) {
									
								}
								
								@Override
								public void onError(ZQException e) {
								}
								
								@Override
								public void onComplete(int networkStatus, final String response) {
									try {
										JSONObject object=new JSONObject(response);
										String result=object.getString("result");											
										if ("1000".equals(result)) {//发送成功 											
											ElneraSDK.adverManager(_context, "login");
											activity.runOnUiThread(new Runnable() {														
												@Override
												public void run() {
													_cusProcessDialog.dismiss();											
													Toast.makeText(_context, "验证码已发送", Toast.LENGTH_LONG).show();
													LoginDialogActivateFragment activateFragment=new LoginDialogActivateFragment();
													Bundle bundle = new Bundle();
													bundle.putString("regUserName", userName);
													bundle.putString("regUserPwd", password);
													// The fragment gets the entered user name and
													// password plus fromwhere=2 through its arguments
													// bundle.
													bundle.putInt("fromwhere", 2);
													activateFragment.setArguments(bundle);
													activateFragment.setValues(_context, _callback);
													LoginDialogDefault.showFragment("activateFragment", activateFragment);
												}
											});
											
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					});	
					
				}else if (networkStatus==406) {
					// Unlike the other branches, this one is not posted with runOnUiThread; the
					// name and encrypted password are still remembered as the last login, with
					// mark=false.
					SharedPreferences.Editor preferencesEditor=_context.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
					preferencesEditor.clear();
					preferencesEditor.putString("name", userName);
					preferencesEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
					preferencesEditor.putBoolean("mark", false);
					preferencesEditor.commit();
					_cusProcessDialog.dismiss();
					if (_fragment!=null) {
						LoginDialogActivateFragment activateFragment=new LoginDialogActivateFragment();
	                	Bundle bundle = new Bundle();
	                	bundle.putString("regUserName", userName); 
						bundle.putString("regUserPwd", password); 
						bundle.putInt("fromwhere", 2);
						activateFragment.setArguments(bundle);
						activateFragment.setValues(_context, _callback);
						LoginDialogDefault.showFragment("activateFragment", activateFragment);
					}
					else{
						activity.runOnUiThread(new Runnable() {
							@Override	
							public void run() {
								Toast.makeText(_context, "未激活", Toast.LENGTH_LONG).show();
							}
						});
					}	
				} else {
					// Any other status shows the server's error message and records a failed login
					// without calling the callback.
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							_cusProcessDialog.dismiss();
							Toast.makeText(_context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});		
				}
			}
		});
	}

	/**
	 * 自动登录
	 * 
	 */
	public static void autoLogin(Context context,final Activity activity,final String userName,final String password,final Dialog cusProcessDialog,final ElneraSDKInterface callback){
		// Takes the activity separately instead of casting context, and does not set _fragment.
		_context=context;
		_cusProcessDialog=cusProcessDialog;
		_callback=callback;
		atk=new AccessTokenKeeper(context);
		final String url=HttpUtil.elneRa_GetLoginURL(context, userName, password,ElneraSDK.getAdvertInfo(context));//获取得到登录的get方法头部
		final SharedPreferences sharedPreferences=context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);//自动登录数据存储
		HttpUtil.elneRa_DoGet(url,new RequestListener() {		
			@Override
			public void onIOException(IOException e) {
				// A true "switch" key makes the result be dropped: the key is removed, and the
				// dialog and callback are left untouched, so one pending result is discarded per
				// set key.
				if (sharedPreferences.getBoolean("switch", false)) {
					sharedPreferences.edit().remove("switch").commit();
				} else {
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							_cusProcessDialog.dismiss();
							Toast.makeText(_context, "免登录失败", Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
							// Failures still call loginFinish, with the failed result, so the
							// caller is always told unless the result was dropped.
							_callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
						}
					});
				}				
			}		
			@Override
			public void onError(ZQException e) {
				if (sharedPreferences.getBoolean("switch", false)) {
					sharedPreferences.edit().remove("switch").commit();
				} else {
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							_cusProcessDialog.dismiss();
							Toast.makeText(_context, "网络异常", Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
							_callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
						}
					});
				}
			}		
			@Override
			public void onComplete(int networkStatus, final String response) {
				ZqDebug.debug("loginComplete", response);
				ZqDebug.debug("networkStatus", networkStatus + "");
				if (sharedPreferences.getBoolean("switch", false)) {
					sharedPreferences.edit().remove("switch").commit();
				} else {
					if (networkStatus == 200) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();
								Map<String, String> loginData=HttpUtil.elneRa_AnalyticalLoginData(response, _context);
								if (loginData==null) {
									Toast.makeText(_context, "登录失败", Toast.LENGTH_LONG).show();
									Users.setLoginResult(false);
								} else {
									// Unlike Login, success writes no preferences and opens or
									// closes no UI beyond the dialog.
									LoginDialogDefault.thirdType="001";//直接输入账号登录，保存数据										
									Users.setLoginResult(true);	
									Toast.makeText(_context, "登录成功", Toast.LENGTH_LONG).show();
									ElneraSDK.adverManager(_context, "login");
									_callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
								}
							}
						});		
					}else {
						if (networkStatus==417) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_cusProcessDialog.dismiss();
									// 417 clears only the stored access token; autoLoginInfo is
									// kept, and the toast appears only if the server sent a
									// message.
									atk.cleanAccessToken();
									String str=HttpUtil.getHttpErrorMsg(response);
									if (str!=null && !str.equals("")) {								
										Toast.makeText(_context, str, Toast.LENGTH_LONG).show();
									}
									Users.setLoginResult(false);
									_callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
								}
							});
						} else{
							activity.runOnUiThread(new Runnable() {					
								@Override
								public void run() {
									_cusProcessDialog.dismiss();
									// Any other status erases the saved auto-login data so the
									// next start does not retry, then opens the login dialog
									// through doLogin.
									SharedPreferences.Editor editor=sharedPreferences.edit();
									editor.putBoolean("state", false);//不可以自动登录
									editor.putBoolean("thirdLogin", false);
									editor.putString("name", "");
									editor.putString("password", "");
									editor.putString("token", "");
									editor.commit();
									LoginDialogDefault.doLogin(_context,true, _callback);
								}
							});
						}
					}
				}
			}
		});
	}
}
