/*
 * Shows a payment page in a WebView. startMe stores the page URL and callback in static fields and
 * launches the activity. onCreate resolves the layout by name, shows the loading dialog and
 * attaches a client that keeps links in the WebView and dismisses the dialog when a page finishes.
 * It then loads payUrl. mHandler treats message 1 as a timeout check against page progress, and
 * the back image closes the activity.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.beldaza.sdk.CusProcessDialog;

public class PayActivity extends Activity{
	
	public static ElneraSDKInterface _callback;
	
	CusProcessDialog cusProcessDialog;
	private WebView payWV ;
	private static String payUrl ; 
	private ImageView pay_back;

	// 消息1: 页面未加载完成时提示网络超时
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", String.valueOf(msg.what));
			switch (msg.what) {
			case 1:
				// Message 1 acts only while the page is below 100 percent progress; a page that
				// has finished ignores it.
				if (payWV != null && payWV.getProgress() < 100) {
					ZqDebug.debug("timeout", "timeout");
					cusProcessDialog.dismiss();
					Toast toast = Toast.makeText(PayActivity.this, "网络超时", Toast.LENGTH_SHORT);
					// A vertical margin of half the container lifts the toast from its default
					// bottom position toward the middle.
					toast.setMargin(0f, 0.5f);
					toast.show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public static void startMe(Context cxt,String payUrl,ElneraSDKInterface callback){
		// Static so that onCreate of the new instance can read it; a later call replaces it.
		PayActivity.payUrl=payUrl;
		_callback=callback;
		cxt.startActivity(new Intent(cxt,PayActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);;
		if(ElneraSDK.sStatus==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(ElneraSDK.sStatus==2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_pay_activity"));
		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		
		payWV=(WebView) findViewById(MResource.getIdByName(getApplication(), "id", "payWV"));
		WebSettings webSettings = payWV.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);// 关键点
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小		
		webSettings.setSupportZoom(true);//支持缩放
		// Shown before loadUrl so it covers the first load; onPageFinished dismisses it.
		cusProcessDialog.show();// 加载进度
		payWV.setWebViewClient(new WebViewClient(){
			@Override  
		    public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);		 
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						cusProcessDialog.dismiss();// 关闭加载进度
					}
				});
		    }

		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Keeps navigation inside payWV; returning true stops the system from handing the
		        // link to another app.
		        view.loadUrl(url);
		        return true;
		    }
		});
		
		payWV.loadUrl(payUrl);
		
		pay_back=(ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "pay_back"));
		pay_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Leaves the payment page without calling the callback.
				PayActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}

}
