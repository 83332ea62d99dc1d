/*
 * Drives a phone-number sign-up screen: sending an SMS code to the entered number, registering
 * with that code and a password, and then logging the new account in. Each button click starts an
 * HttpUtil request whose RequestListener callbacks hop back to the UI thread to dismiss progress
 * dialogs and show toasts. A successful registration hands off to updateUi, which waits five
 * seconds before sending a login request. A successful login writes several SharedPreferences
 * files and reports through mCallback. setValues must be called before the tab, back or login
 * paths run, because mContext and mCallback are static and shared by every instance.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.ExtendCodeUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginDialogPhoneFragment extends Fragment{
    private Button phoneBack;
    private Button phoneGetCode;
    private Button phoneOK;
    private EditText phoneNumber,phoneVerify,phonePassword,phoneExtendCode;
    private TextView  phoneProtocol;
    /**
     * Static, so whatever the last setValues call stored is seen by every instance of this
     * fragment; it is only passed on to the next fragment, never used here directly.
     */
    private static Context mContext;
    /**
     * Static callback that receives loginFinish after a successful post-registration login, and is
     * handed to every fragment this one opens; a null value would throw at that point.
     */
    private static ElneraSDKInterface mCallback;
    private Context context;
    private Button userTab;
    private String regUserPwd;
    private String regUserName;
    /**
     * Chooses, after login, whether autoLoginInfo is filled with this account's credentials (true)
     * or cleared (false); starts as true.
     */
    private static boolean CBStatus = true;
    private CheckBox  phoneCheckbox;
    private CusProcessDialog cusProcessDialogReg;
    private CusProcessDialog cusProcessDialogLogin;
    /**
     * Holds the last account name, encrypted password and a "mark" flag; the flag controls whether
     * credentials are also written through SDCardUtil.
     */
    private SharedPreferences lastLoginInfo;
    /**
     * passwordFile maps each user name to its 3DES-encrypted password and is pruned when a login
     * fails.
     */
    private SharedPreferences sp;
    private String regPhoneYZM;
    private AccessTokenKeeper atk;
    private TimeCount mTimer;// 时间计数器
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resources are looked up by name at run time through MResource, so every layout and view
        // id must exist under these exact names in the host app.
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_phone_fragment"), null);
        context = getActivity();
        userTab = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "userTab"));
        phoneProtocol = (TextView)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneProtocol"));
        // Wraps the protocol label's existing text in an HTML underline tag so it looks like a
        // link; it is clickable through the listener set further down.
        phoneProtocol.setText(Html.fromHtml("<u>"+phoneProtocol.getText().toString()+"</u>"));
        phoneCheckbox = (CheckBox)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneCheckbox"));
        phoneGetCode = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneGetCode"));
        phoneBack = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneBack"));
        phoneOK = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneOK"));
        phoneNumber = (EditText)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneNumber"));
        phoneVerify = (EditText)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneVerify"));
        phonePassword = (EditText)view.findViewById(MResource.getIdByName(getActivity(), "id", "phonePassword"));
        phoneExtendCode = (EditText)view.findViewById(MResource.getIdByName(getActivity(), "id", "phoneExtendCode"));
        // Kept so a 417 reply can clear the stored access token.
        atk = new AccessTokenKeeper(getActivity());
        cusProcessDialogReg=new CusProcessDialog(getActivity(), "注册中...", false);
        cusProcessDialogLogin=new CusProcessDialog(getActivity(), "登录中...", false);
        // Both preference files are opened once here and reused inside the network callbacks,
        // which run after onCreateView has returned.
        lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo",Context.MODE_PRIVATE);
        sp = getActivity().getSharedPreferences("passwordFile",Context.MODE_PRIVATE);
        // 60000 ms in total with a tick every 1000 ms, so the code button counts down for about a
        // minute before onFinish enables it again.
        mTimer = new TimeCount(60000, 1000);
        phoneGetCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The number is stored in the regUserName field, which the register and login
                // paths later read and overwrite.
                regUserName = phoneNumber.getText().toString();
                if (!RegisterCheck.isMobileNO(regUserName)) {
                    Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                } else {
                    // The request carries the number plus ad attribution from
                    // ElneraSDK.getAdvertInfo; the listener methods run off the UI thread, which
                    // is why each one posts its toast through runOnUiThread.
                    HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetPhoneValidateCodeURL(getActivity(), regUserName, ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {
                        
                        @Override
                        public void onIOException(IOException e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        
                        @Override
                        public void onError(ZQException e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        
                        @Override
                        public void onComplete(final int status, final String response) {
                            ZqDebug.debug("==验证码状态==", status + "");
                            ZqDebug.debug("==获取验证码==", response);
                            getActivity().runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // 200 means the SMS was sent; any other status shows the
                                    // server's message taken from the response body by
                                    // getHttpErrorMsg.
                                    if(status==200) {
                                        Toast toast = Toast.makeText(getActivity(), "验证码已发送至手机", Toast.LENGTH_SHORT);
                                        toast.setMargin(0, 0.5f);
                                        toast.show();
                                    }else if(status==417){
                                        getActivity().runOnUiThread(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                atk.cleanAccessToken();
                                                Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
                                        toast.setMargin(0, 0.5f);
                                        toast.show();
                                    }
                                }
                            });
                            
                        }
                    });
                    // The countdown starts as soon as the request is issued, without waiting for
                    // its result, so the button stays locked for the full minute even when sending
                    // fails.
                    mTimer.start();  
                }
            }
        });
        
        phoneOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                regUserName = phoneNumber.getText().toString();
                regPhoneYZM = phoneVerify.getText().toString();
                regUserPwd = phonePassword.getText().toString();
                // An extend code is optional: when ExtendCodeUtil.isLegal rejects the text, 0 is
                // sent; otherwise toBase10 converts it into a long value for the register URL.
                String phoneExtendCodeStr = phoneExtendCode.getText().toString();
                ExtendCodeUtil.isLegal(phoneExtendCodeStr);
                long longExtendcode = 0;
                if(ExtendCodeUtil.isLegal(phoneExtendCodeStr)){
                    longExtendcode = ExtendCodeUtil.toBase10(phoneExtendCodeStr);
                } 
                // Checks run in a fixed order (phone format, non-empty code, password rule,
                // agreement ticked), and only the first failing one shows a toast, so the request
                // is sent only when all four pass.
                if (!RegisterCheck.isMobileNO(regUserName)) {
                    Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                }else if (regPhoneYZM == null||regPhoneYZM.equals("")) {
                    Toast toast = Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                }else if(!RegisterCheck.isPwdUseful(regUserPwd)) {
                    Toast toast = Toast.makeText(getActivity(), "密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                } else if (!phoneCheckbox.isChecked()) {
                    Toast toast = Toast.makeText(getActivity(), "请勾选用户使用协议才能注册", Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                } else {
                    getActivity().getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
                    // Registration always sends package id "1" and the SMS code the user typed.
                    String packageId="1";
                    String verifyCode = regPhoneYZM;
                    // The registering dialog stays visible until one of the listener paths, or
                    // updateUi, dismisses it.
                    cusProcessDialogReg.show();
                    HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL(getActivity(), regUserName, regUserPwd, packageId, verifyCode, ElneraSDK.getAdvertInfo(getActivity()),longExtendcode), new RequestListener() {

                        @Override
                        public void onIOException(IOException e) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cusProcessDialogReg.dismiss();
                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();                            
                                }
                            });
                        }

                        @Override
                        public void onError(ZQException e) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cusProcessDialogReg.dismiss();
                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onComplete(final int status,final String response) {
                            ZqDebug.debug("phone regiest", status + "," + response);
                            // elneRa_AnalyticalRegData returning null is taken as a failed
                            // registration, whatever the HTTP status: reg_Result becomes false and
                            // the server message is shown.
                            if (HttpUtil.elneRa_AnalyticalRegData(getActivity(), response) == null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        cusProcessDialogReg.dismiss();
                                        ElneraSDK.reg_Result = false;
                                        Toast toast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG);
                                        toast.setMargin(0, 0.5f);
                                        toast.show();
                                    }
                                });

                            } else {
                                // A parsed reply moves on to updateUi, which still checks status
                                // 200 before it logs in.
                                updateUi(status,response,getActivity());
                            }
                        }
                    });
                }

            }
        });
        
        phoneProtocol.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the protocol page through ElneraSDK.openUrl; the listener passed in is a
                // no-op implementation of every ElneraSDKInterface method.
                ElneraSDK.openUrl(getActivity(), "http://m.game-vendor.example/protocol.html", new ElneraSDKInterface() {
                    
                    @Override
                    public void webviewFinish() {}
                    @Override
                    public void payFinish() {}

                    

                    @Override
                    public void loginOutFinish() {}

                    

                    @Override
                    public void exitGameFinish() {}

                    @Override
                    public void exitGameCancel() {}

                    @Override
                    public void loginFinish(Boolean ret, String id, String username, String tocken) {}

                    @Override
                    public void backToGame() {}

                    @Override
                    public void animationFinish() {}

                    @Override
                    public void versionReqFinish() {}
                });
            }
        });
        
        userTab.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Swaps the dialog to the user-name login fragment, passing on the same static
                // context and callback.
                LoginDialogUserFragment loginDialogUserFragment = new LoginDialogUserFragment();
                loginDialogUserFragment.setValues(mContext, mCallback);
                LoginDialogDefault.showFragment("userFragment",loginDialogUserFragment);
            }
        });
        phoneBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Goes back to the default login fragment through LoginDialogDefault.showFragment,
                // which replaces what this dialog shows.
                LoginDialogDefaultFrament defaultFrament = new LoginDialogDefaultFrament();
                defaultFrament.setValues(mContext, mCallback);
                LoginDialogDefault.showFragment("defaultFragment",defaultFrament);
            }
        });
        return view;
    }

  //手机注册后进入游戏
    private void updateUi(final int status,final String response, final Context context) {
        ZqDebug.debug("======updateUi_sttus",status+"");
        ZqDebug.debug("======updateUi_response",response);
        // 获取创建对话框的activity
        final Activity ac = getActivity();
        // Everything below runs on the UI thread, so the Handler created inside is bound to the
        // main looper and its delayed login also starts there.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                ZqDebug.debug("status", status+"");
                // Status 200 marks registration as done: the typed name and password are copied
                // into Users, and the registering dialog is swapped for the logging-in dialog.
                if(status==200) {
                    cusProcessDialogReg.dismiss();
                    ElneraSDK.reg_Result = true;
                    Users.setReg_Username(regUserName);
                    Users.setReg_Password(regUserPwd);
                    cusProcessDialogLogin.show();
                    
                    final Handler handler = new Handler();
                    // After 5000 ms the new account logs in with the same name and password, so
                    // the user never has to type them again.
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        // 注册完毕直接进入游戏。
                        String url = HttpUtil.elneRa_GetLoginURL(ac, regUserName, regUserPwd,
                                ElneraSDK.getAdvertInfo(ac));
                        HttpUtil.elneRa_DoGet(url, new RequestListener() {
                          @Override
                          public void onIOException(IOException e) {
                            ac.runOnUiThread(new Runnable() {

                              @Override
                              public void run() {
                                cusProcessDialogLogin.dismiss();
                                Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                              }
                            });
                          }
                          @Override
                          public void onError(ZQException e) {
                            ac.runOnUiThread(new Runnable() {

                              @Override
                              public void run() {
                                cusProcessDialogLogin.dismiss();
                                Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                              }
                            });
                          }
                          @Override
                          public void onComplete(final int status, final String response) {
                            ZqDebug.debug("==登录网络回调==", response);
                            ZqDebug.debug("networkStatus", status+"");
                            // On a 200 login, thirdType "001" marks a non-third-party login and
                            // elneRa_AnalyticalLoginData parses the reply before the UI work
                            // starts; Users.getLogin_* read their values afterwards.
                            if (status == 200) {
                              LoginDialogDefault.thirdType = "001";
                                    HttpUtil.elneRa_AnalyticalLoginData(response, ac);

                              ac.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  Users.setLoginResult(true);
                                  // "mark" defaults to true when the key is missing, so
                                  // credentials go through SDCardUtil.writeFile until a successful
                                  // login sets mark to false below.
                                  if (lastLoginInfo.getBoolean("mark", true)) {
                                    SDCardUtil.writeFile(regUserName, regUserPwd);
                                  }
                                  // The password is stored under the user name in 3DES-encrypted
                                  // form; the failure branches remove this same key.
                                  sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
                                  // 每次登录都记录用户名和密码
                                  SharedPreferences autoLogin = ac.getSharedPreferences("autoLoginInfo",
                                          Context.MODE_PRIVATE);
                                  // With CBStatus true, autoLoginInfo gets state true, thirdLogin
                                  // false, the name, the encrypted password and the current token;
                                  // otherwise state is false and the three strings are emptied.
                                  if (CBStatus) // 每次注册(若注册一个就只会存储一个用户名)后就记录用户名和密码并做自动登录：状态(true)/第三方登陆(false)/name/password/token
                                  {
                                    SharedPreferences.Editor editor = autoLogin.edit();
                                    editor.putBoolean("state", true);
                                    editor.putBoolean("thirdLogin", false); // 切非第三方登陆
                                    editor.putString("name", regUserName);  // 注册成功的用户名
                                    editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd)); // 注册的密码
                                    editor.putString("token", Users.getLogin_tocken()); // 存入tocken值
                                    editor.commit();
                                  } else {
                                    SharedPreferences.Editor editor = autoLogin.edit();
                                    editor.putBoolean("state", false); // 自动登录：状态(true)/name(string）/password(string)
                                    editor.putBoolean("thirdLogin", false); // 切非第三方登陆
                                    editor.putString("name", "");
                                    editor.putString("password", "");
                                    editor.putString("token", "");
                                    editor.commit();
                                  }
                                  // 调用广告帖子
                                  ElneraSDK.adverManager(context, "login");
                                  
                                  // loginInfo maps each user name to the time it last logged in.
                                  SharedPreferences loginInfo = ac.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                                  
                                  // The pattern yields text shaped like yyyy-MM-dd%20HH:mm:ss
                                  // followed by the weekday; with a four-digit year, 10 date chars
                                  // plus 3 for "%20" plus 8 for the time make 21, so substring(0,
                                  // 21) drops the weekday and URLDecoder turns "%20" into a space,
                                  // giving "yyyy-MM-dd HH:mm:ss".
                                  String time = new SimpleDateFormat( "yyyy-MM-dd%20HH:mm:ss E").format(new Date());
                                  String loginTime="error";
                                  String timeStr=time.substring(0, 21);
                                  try {
                                    loginTime=URLDecoder.decode(timeStr,"UTF-8");
                                    ZqDebug.debug("==time=Decode==", loginTime);
                                    }
                                   catch (Exception e){
                                     // If decoding throws, the stored time becomes the literal
                                     // "error" so the preference write below still happens.
                                     loginTime="error";  
                                     e.printStackTrace();
                                     }
                                  SharedPreferences.Editor editor = loginInfo.edit();
                                  editor.putString(regUserName, loginTime);
                                  editor.commit();
                                  
                                  //保存上一个登录的用户信息
                                  SharedPreferences.Editor lastLoginInfoEditor = lastLoginInfo.edit();
                                  // Recorded as the last login account, and mark is set to false,
                                  // so later logins skip the SDCardUtil write.
                                  lastLoginInfoEditor.putString("name", regUserName);
                                  lastLoginInfoEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                  lastLoginInfoEditor.putBoolean("mark", false);
                                  lastLoginInfoEditor.commit();
                                  
                                  Toast.makeText(ac, "登录成功", Toast.LENGTH_LONG).show();
                                  // Reports the login to the host through the static callback with
                                  // the result, id, name and token that Users currently holds,
                                  // then closes the whole login dialog.
                                  mCallback.loginFinish(Users.getLogin_Result(), 
                                          Users.getLogin_id(), 
                                          Users.getLogin_userName(),
                                          Users.getLogin_tocken());
                                  
                                  LoginDialogDefault.closeLoginDialog();
                                  // 直接开始游戏
                                }
                              });
                            } else if(status == 417) {
                                // 417 clears the access token, marks the login as failed and drops
                                // this user's saved password before asking the user to log in
                                // again.
                                ac.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        atk.cleanAccessToken();
                                        cusProcessDialogLogin.dismiss();
                                        Users.setLoginResult(false);
                                        sp.edit().remove(regUserName).commit();
                                        Toast.makeText(context, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show(); 
                                    }
                                });
                            } else if(status == 406) {
                                // 406 saves the account as the last login and opens the activation
                                // fragment instead of finishing the login.
                                SharedPreferences.Editor lastLoginInfoEditor = lastLoginInfo.edit();
                                lastLoginInfoEditor.putString("name", regUserName);
                                lastLoginInfoEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                lastLoginInfoEditor.putBoolean("mark", false);
                                lastLoginInfoEditor.commit();
                                cusProcessDialogLogin.dismiss();
                                // The activation fragment receives the name and password in its
                                // arguments, with fromwhere 1 set here before it is shown.
                                LoginDialogActivateFragment activateFragment = new LoginDialogActivateFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("regUserName", regUserName);        
                                bundle.putString("regUserPwd", regUserPwd);
                                bundle.putInt("fromwhere", 1);
                                activateFragment.setArguments(bundle);
                                activateFragment.setValues(mContext, mCallback);
                                LoginDialogDefault.showFragment("activateFragment",activateFragment);
                            } else {
                              // Any other status counts as a failed login: the saved password for
                              // this name is removed and the server message is shown.
                              ac.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                  cusProcessDialogLogin.dismiss();
                                  sp.edit().remove(regUserName).commit();// 删除此帐号的密码
                                  Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
                                }
                              });
                            }
                          }
                        });
                        // Reports the "register" ad event right after the login request is issued,
                        // inside the delayed runnable, without waiting for the login result.
                        ElneraSDK.adverManager(context, "register");
                      }
                    }, 5000);
                } else {
                    // A non-200 status here resets reg_Result and shows the server message; no
                    // login is tried.
                    ElneraSDK.reg_Result = false;
                    ac.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            cusProcessDialogReg.dismiss();
                            Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the static fields, so the values apply to every instance of this class, not just this
     * one.
     */
    public void setValues(Context context, ElneraSDKInterface callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Swaps the button background between the focused and normal drawables; a lookup that returns
     * 0 or less, or any exception, leaves the background as it was.
     */
    private void showButtonEnable(Button button, boolean isEnable){
        try {
            int id;

            if(isEnable){
                id = MResource.getIdByName(getActivity(),"drawable", "zq_login_dialog_btn_focus");
            } else {
                id = MResource.getIdByName(getActivity(),"drawable", "zq_login_dialog_btn");
            }
            if(id>0){
                button.setBackgroundResource(id);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroyView() {
        // Stops the countdown so later ticks do not update the code button once the view is gone.
        mTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Inner class, so its callbacks reach phoneGetCode and showButtonEnable on the enclosing
     * fragment.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            // When the minute ends the button gets its focused look, its label and its
            // clickability back.
            showButtonEnable(phoneGetCode, true);
            phoneGetCode.setText("获取验证码");
            phoneGetCode.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            showButtonEnable(phoneGetCode, false);
            phoneGetCode.setClickable(false);
            // Integer division shows whole seconds left, truncated: 59400 ms remaining shows as
            // 59秒.
            phoneGetCode.setText(millisUntilFinished /1000+"秒");
        }
    }
}
