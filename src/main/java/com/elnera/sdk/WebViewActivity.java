/*
 * Shows one web page in a full-screen WebView with a loading dialog. The dialog closes when a page
 * finishes, or after 20 seconds with a timeout toast if loading is still under 100 percent.
 * startMe stores the URL and the SDK callback in static fields, and onCreate reads them. Links
 * open in the same WebView, and downloads are handed to whatever app handles the URL. Back, by key
 * or by the on-screen arrow, walks the page history; once none is left, it calls webviewFinish on
 * the callback and closes the screen.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.beldaza.sdk.CusProcessDialog;

public class WebViewActivity extends Activity {

	private ImageView goBack;
	private static String gameUrl;
	private WebView gameWebView;
	private ImageView webview_back;
	public static ElneraSDKInterface _callback;
	CusProcessDialog cusProcessDialog;

	// 加载超时处理
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", msg.what + "");
			// Message 1 is the load timeout posted in onCreate; any other what value is only
			// logged.
			switch (msg.what) {
			case 1:
				// Acts only while loading is unfinished; a page that already reached 100 produces
				// no toast.
				if (gameWebView != null&& gameWebView.getProgress()<100) {
					ZqDebug.debug("handleMessage", "timeout.......");
					cusProcessDialog.dismiss();
					Toast toast= Toast.makeText(WebViewActivity.this, "网络超时", Toast.LENGTH_SHORT);
					// A vertical margin of 0.5 offsets the toast by half the container height from
					// its default position.
					toast.setMargin(0, 0.5f);
					toast.show();
				}
				break;
			}
		}

	};

	/**
	 * These are static fields, so a later call replaces the URL and callback for any screen still
	 * open. _callback must be non-null because both back paths call it.
	 */
	public static void startMe(Context activity, String url, ElneraSDKInterface elneraSDKInterface) {
		gameUrl = url;
		activity.startActivity(new Intent(activity, WebViewActivity.class));
		_callback = elneraSDKInterface;
	}

	@Override
	public void onBackPressed() {

		// Same logic as the back arrow in onCreate: history first, then notify the callback and
		// close.
		if (gameWebView.canGoBack()) {
			gameWebView.goBack();
		} else {
			_callback.webviewFinish();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		// sStatus 1 and 2 allow sensor-driven flips within portrait or landscape; other values
		// leave orientation unset.
		if(ElneraSDK.sStatus == 1){
			// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			// 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_webview_activity"));

		goBack = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "webview_back"));
		gameWebView = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "gameWebView"));
		WebSettings webSetting = gameWebView.getSettings();
		// 支持javascript
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);// setSupportZoom(false)用于禁止文档中的放大缩小
		// Shown before loadUrl, and dismissed by onPageFinished or by the timeout handler.
		cusProcessDialog.show();
		gameWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cusProcessDialog.dismiss();
					}
				});
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

		gameWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				ZqDebug.debug("======setDownloadListener", url);
				// The download is left to the app that resolves ACTION_VIEW for this URL; nothing
				// is fetched here.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		gameWebView.loadUrl(gameUrl);
		// 20 s, as HttpUtil's connection and read timeouts
		mHandler.sendEmptyMessageDelayed(1, 20000);

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (gameWebView.canGoBack()) {
					gameWebView.goBack();
				} else {
					_callback.webviewFinish();
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The timeout belongs to this screen: none after it is gone.
		mHandler.removeMessages(1);
		super.onDestroy();
	}
}
