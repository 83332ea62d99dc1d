/*
 * Lets the player choose a payment method. startMe stores the caller, account, area, remark and
 * callback in static fields, and the button handlers read them. The PayTask button URL-encodes the
 * remark, requests an order, runs PayTask.pay with the returned order string and parses the result
 * code. Code 9000 finishes the activity and calls payFinish. The other button builds a web pay URL
 * and opens PayActivity. The close button and the back key both finish the activity and call
 * payFinish.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.alipay.sdk.app.PayTask;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.sdk.CusProcessDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaySelectActivity extends Activity {

	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";

	// 支付宝公钥
	public static final String RSA_PUBLIC = "";
	
	private Button aliPayBtn;
	private Button elneRaPayBtn;
	private Button closeBtn;
	private static String mAccount;
	private static String mAreaID;
	private static String mPayRemark;
	private static ElneraSDKInterface mCallBack;
	private static String result;
	
	private static Activity activity;
	private static Context mContext;
	private static CusProcessDialog dialog;
	
	/**
	 * The caller must be an Activity, because it is cast here and later handed to PayTask.
	 */
	public static void startMe(Context cxt,String account,String areaId,String payRemark,ElneraSDKInterface callback){
		mContext = cxt;
		activity=(Activity) mContext;
		mAccount=account;
		mAreaID=areaId;
		mPayRemark=payRemark;
		mCallBack=callback;
		cxt.startActivity(new Intent(cxt, PaySelectActivity.class));		
	}
	
	/**
	 * Returns the text between the first "={" and the first "}"; name is not used. For
	 * "resultStatus={9000}", "={" is at 12, so start is 14, end is 18, and the result is "9000".
	 * If "}" is missing, end is -1 and substring throws.
	 */
	public static String gatValue(String strData, String name) {
		String result;
		int start = strData.indexOf("={"), 
				end = strData.indexOf("}");
		start += "={".length();
		result = strData.substring(start, end);
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(MResource.getIdByName(getApplication(), "layout", "zq_pay_select_activity"));
        dialog = new CusProcessDialog(this, "加载中...", false);
        aliPayBtn=(Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "alipay"));
        elneRaPayBtn=(Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "otherspay"));
        closeBtn=(Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "close"));  
        
        aliPayBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
				
				// The dialog stays up across the request and is dismissed by each outcome branch.
				dialog.show();
				// The remark is URL-encoded before it goes into the query; the catch at the end
				// handles the checked encoding exception with a toast.
				final String remark = URLEncoder.encode(mPayRemark, "UTF-8");
				String payUrl = HttpUtil.ElneRa_PayUrl(mAccount, ElneraSDK.getGameId(mContext), mAreaID, ElneraSDK.getAdvertInfo(mContext), LoginDialogDefault.thirdType, remark);
				HttpUtil.elneRa_DoGet(payUrl, new RequestListener() {
					@Override
					public void onError(ZQException e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
							}
						});
					}
					
					@Override
					public void onIOException(IOException e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
							}
						});
					}
					
					@Override
					public void onComplete(int statusCode, final String response) {
						ZqDebug.debug("networkStatus = ", statusCode+""); 
						if(statusCode==200){
							dialog.dismiss();
							// orderInfo[0] carries the server's code, and orderInfo[1] is either
							// the order string or an error message; null means the response could
							// not be parsed.
							final String[] orderInfo = HttpUtil.elneRa_AnalyticalAliPay(mContext, response);
							if (orderInfo == null) {
								PaySelectActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, "数据异常，请重试", Toast.LENGTH_LONG).show();
									}
								});
							} else if (!orderInfo[0].equals("200")) {
								final String errMessage = orderInfo[1];
								PaySelectActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, errMessage, Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// PayTask receives the launching activity, not this one. pay
								// returns a result string whose first ';'-separated part is read
								// as result={code}.
								PayTask alipay = new PayTask(activity);
								String result = alipay.pay(orderInfo[1]);
								ZqDebug.debug("payResult = ", result+"");
								String[] strArr = result.split(";");
								// Only a first part that starts with "result" updates the static
								// result; otherwise the value from an earlier payment is compared
								// below.
								if (strArr[0].startsWith("result")) {
									PaySelectActivity.result = PaySelectActivity.gatValue(strArr[0], "result");
								}
								// 9000: 支付成功
								if (PaySelectActivity.result.equals("9000")) {
									// Only the success code closes the chooser and calls
									// payFinish; any other code leaves it open for another try.
									finish();
									mCallBack.payFinish();
								}
							}
						}else{
							PaySelectActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(mContext, "数据异常，请重试", Toast.LENGTH_LONG).show();
								}
							});
						}
						
					}
				});	
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(mContext, "数据异常，请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
        elneRaPayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a web pay URL and hands it to PayActivity; this chooser stays open
				// beneath it.
				String payUrl = HttpUtil.getPayUrl(mContext, mAccount, mAreaID, mPayRemark, LoginDialogDefault.thirdType);
				PayActivity.startMe(mContext, payUrl, mCallBack);
			}
		});
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing also calls payFinish, as a successful payment does, so the callback
				// alone cannot tell the two apart.
				PaySelectActivity.this.finish();
				mCallBack.payFinish();
			}
		});
	}

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the first back-key event (repeat count 0) is consumed; key repeats from a held key
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {     
           finish(); 
           mCallBack.payFinish();
           return true;  
        }         
        return super.onKeyDown(keyCode, event); 
    }
 	
}
