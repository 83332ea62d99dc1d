/*
 * Lets a logged-in user bind a phone number to the account named in the fragment arguments, or
 * skip binding. The get-code button checks the number, asks the server for a verification code and
 * then locks itself for 60 seconds through TimeCount. The OK button sends number and code, and on
 * success records the phone in Users. Both OK and back report the stored login through mCallback
 * and close the hosting login activity. setValues must run before either button is used, and
 * onDestroyView cancels the countdown.
 */
package com.elnera.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;

public class LoginDialogBindFragment extends Fragment {

    private Button bindBack;
    private Button bindGetCode;
    private Button bindOK;
    private EditText bindPhone;
    private EditText bindVerify;
    /**
     * Overwritten on every get-code or OK click, and read again inside the bind success runnable,
     * so it holds the text from the latest click.
     */
    private String bindPhoneNum;
    private String bindVerifyCode;
    private Context mContext;
    private TimeCount mTimer;// 倒计时
    private CusProcessDialog cusProcessDialogBind;
    /**
     * Taken from the "account" argument and sent with both the code request and the bind request.
     */
    private String regiestAccount;
    /**
     * Only assigned through setValues; the back and OK paths call it without a null check.
     */
    private ElneraSDKInterface mCallback;
    /**
     * Taken from the "token" argument and sent with both requests.
     */
    private String loginToken;

    /**
     * Used only to clear the stored token when the code request returns status 417.
     */
    private AccessTokenKeeper accessTokenKeeper;

    /**
     * 设置 Button 的可用/不可用背景
     */
    private void showButtonEnable(Button btn, boolean enable) {
        try {
            // Resource ids are resolved by name at runtime. A result of 0 or less leaves the
            // background unchanged, and any exception is only printed so the countdown keeps
            // updating the label.
            int btnImgId = 0;
            if (enable) {
                btnImgId = MResource.getIdByName(getActivity(), "drawable", "zq_login_dialog_btn_focus");
            } else {
                btnImgId = MResource.getIdByName(getActivity(), "drawable", "zq_login_dialog_btn");
            }
            if (btnImgId > 0) {
                btn.setBackgroundResource(btnImgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name and inflated with no parent, so container is not used for
        // layout parameters.
        View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout",
                "zq_login_dialog_bind_fragment"), null);

        // 得到注册账号
        regiestAccount = this.getArguments().getString("account");
        // Both "account" and "token" must be in the arguments before the view is created, because
        // every request reads them from the fields set here.
        loginToken = getArguments().getString("token");
        bindPhone = (EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "bindPhone"));
        bindVerify = (EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "bindVerify"));
        bindGetCode = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "bindGetCode"));
        bindBack = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "bindBack"));
        bindOK = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "bindOK"));

        accessTokenKeeper = new AccessTokenKeeper(getActivity());
        // This progress dialog covers only the bind request; the code request shows no progress.
        cusProcessDialogBind = new CusProcessDialog(getActivity(), "绑定中...", false);

        // 60 000 ms total with a tick every 1000 ms. For example, with 42 300 ms left onTick shows
        // 42 / 1000 rounded down, which is "42秒".
        mTimer = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象

        bindGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is read at click time and stored in the field that the bind step also
                // uses.
                bindPhoneNum = bindPhone.getText().toString();
                // An invalid number only shows a toast. No request is sent and the timer is not
                // started.
                if (!RegisterCheck.isMobileNO(bindPhoneNum)) {
                    Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    toast.setMargin(0,0.5f);
                    toast.show();
                } else {
                    // Each listener callback posts its UI work through runOnUiThread.
                    HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneBingDingValidate(getActivity(), regiestAccount, bindPhoneNum,
                            ElneraSDK.getAdvertInfo(getActivity()), loginToken),
                            new RequestListener() {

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
                                public void onComplete(final int networkStatus, final String response) {
                                    // Logs the HTTP status and raw body before the UI thread
                                    // handles them.
                                    ZqDebug.debug("==验证码状态==", String.valueOf(networkStatus));
                                    ZqDebug.debug("==获取验证码==", response);
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast toast=null;
                                            // Status 200 is treated as "code sent". Every other
                                            // status shows the server's message parsed from the
                                            // response.
                                            if (networkStatus == 200) {
                                                toast = Toast.makeText(getActivity(), "验证码已发送至手机",
                                                        Toast.LENGTH_SHORT);

                                                toast.setMargin(0,0.5f);
                                                toast.show();

                                            } else if (networkStatus == 417) {
                                                // This already runs on the UI thread, so the inner
                                                // runnable executes at once. It clears the saved
                                                // access token and tells the user to log in again.
                                                getActivity().runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        accessTokenKeeper.cleanAccessToken();
                                                        Toast toast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
                                                                Toast.LENGTH_SHORT);

                                                        toast.setMargin(0,0.5f);
                                                        toast.show();
                                                    }
                                                });
                                            } else {
                                                // Any status other than 200 and 417 shows only the
                                                // server's error text; the countdown keeps running.
                                                toast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response),
                                                        Toast.LENGTH_SHORT);
                                                toast.setMargin(0,0.5f);
                                                toast.show();
                                            }
                                        }
                                    });
                                }
                            });
                    // Starts right after the request is dispatched, before any reply arrives. The
                    // button therefore stays locked for 60 s even when the request fails.
                    mTimer.start();// 开始计时
                }
            }
        });

        bindBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping the binding still completes the login, using the result, id, name and
                // token already held in Users.
                mCallback.loginFinish(Users.getLogin_Result(), Users
                        .getLogin_id(), Users.getLogin_userName(), Users
                        .getLogin_tocken());

                // Finishes the login activity through its static reference.
                LoginDialogDefault.closeLoginDialog();
            }

        });

        bindOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindPhoneNum = bindPhone.getText().toString();
                bindVerifyCode = bindVerify.getText().toString();
                // Checks run in order: number first, then an empty code. Only the first failure is
                // reported.
                if (!RegisterCheck.isMobileNO(bindPhoneNum)) {
                    Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    toast.setMargin(0,0.5f);
                    toast.show();
                } else if (bindVerifyCode == null || bindVerifyCode.equals("")) {

                    Toast toast = Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT);
                    toast.setMargin(0,0.5f);
                    toast.show();
                } else {

                    // 点击确定按钮,进入网络请求
                    cusProcessDialogBind.show();
                    // The progress dialog shown just before this call is dismissed in every
                    // callback path: IO error, error and either status branch.
                    HttpUtil.elneRa_DoGet(HttpUtil.elneRa_Phonebindingphone(getActivity(), regiestAccount, bindPhoneNum, bindVerifyCode,
                            ElneraSDK.getAdvertInfo(getActivity()), loginToken),
                            new RequestListener() {
                                @Override
                                public void onIOException(IOException e) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            cusProcessDialogBind.dismiss();
                                            Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void onError(ZQException e) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            cusProcessDialogBind.dismiss();
                                            Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void onComplete(int networkStatus, String response) {
                                    ZqDebug.debug("bind phone", networkStatus + "," + response);

                                    // The status is checked off the UI thread. Each branch then
                                    // posts its own runnable.
                                    if (networkStatus == 200) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cusProcessDialogBind.dismiss();

                                                // Stores the number from the field, which reflects
                                                // the most recent click, before the login result is
                                                // reported.
                                                Users.setPhone(bindPhoneNum);

                                                mCallback.loginFinish(Users.getLogin_Result(), Users
                                                        .getLogin_id(), Users.getLogin_userName(), Users
                                                        .getLogin_tocken());

                                                // Closing here ends the whole login flow after a
                                                // successful bind.
                                                LoginDialogDefault.closeLoginDialog();
                                            }
                                        });
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On a non-200 reply the fragment stays open, so the
                                                // user can correct the number or code and retry.
                                                cusProcessDialogBind.dismiss();
                                                Toast toast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response),
                                                        Toast.LENGTH_SHORT);
                                                toast.setMargin(0,0.5f);
                                                toast.show();
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        });

        return v;
    }

    /**
     * 初始化参数
     */
    public void setValues(Context mContext, ElneraSDKInterface mCallback) {
        // mContext is stored here, but in this class only mCallback is read, by the back and OK
        // handlers.
        this.mContext = mContext;
        this.mCallback = mCallback;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops later onTick and onFinish calls from touching bindGetCode after its
        // view is gone.
        mTimer.cancel();
        super.onDestroyView();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * The total time and tick interval are passed straight to CountDownTimer; this fragment
         * always uses 60 s and 1 s.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the enabled background, the label and clickability once the countdown ends.
            showButtonEnable(bindGetCode, true);
            bindGetCode.setText("获取验证码");
            bindGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Called on every tick, so the button stays unclickable and shows whole seconds left.
            showButtonEnable(bindGetCode, false);
            bindGetCode.setClickable(false);
            bindGetCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
