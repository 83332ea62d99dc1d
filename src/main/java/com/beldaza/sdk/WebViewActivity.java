/*
 * Displays a URL taken from the launching intent in a CircleWebView, inside a window with back and
 * close buttons. onCreate fixes a sensor-driven orientation and reads the intent extras before
 * initView and initWebView use them, so that order matters. Navigation stays inside the view,
 * except for a few app schemes and for downloads, which go to other apps through ACTION_VIEW. Back
 * steps through page history and, once the history is empty, finishes with RESULT_OK.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WebViewActivity extends Activity{

	private CircleWebView gameWebView;
	private ImageView goBack,goClose;
	private TextView mTvTitle;
	private String gameUrl;
	private LinearLayout llContainer;
	private boolean isShowTitle =true;
	private boolean isFull =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Defaults to 2, so a missing extra, 2, or any value other than 1 all give landscape.
		int orientation = getIntent().getIntExtra("orientation", 2);
		if(orientation == 1)
		{
			//android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else if(orientation == 2)
		{
			//android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else 
		{
			//android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_ad_webview_activity"));
		gameUrl = getIntent().getStringExtra("ad_url");
		isShowTitle = getIntent().getBooleanExtra("isShowTitle",true);
		// isFull has to be set before initView, which reads it to size the container.
		isFull = getIntent().getBooleanExtra("isFull",false);
		initView();
		initWebView();
	}
	
	private void initWebView()
	 {

		WebSettings webSettings = gameWebView.getSettings();
		// Enable JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		// Pages are always fetched from the network and never served from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		gameWebView.setWebViewClient(new WebViewClient() {
			
			// Every path returns true, so this client loads each URL itself instead of leaving it
			// to the default handling.
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView,String url) 
			{
				// QQ, WeChat and app store links are handed to the external apps
				if(url. startsWith( "mqqapi://forward/url?")||url. startsWith( "weixin://wap")||url. startsWith( "tmast://appdetails?"))
				{
					try
					{ 
						  Intent intent =new Intent(); 
						  intent.setAction( "android.intent.action.VIEW"); 
						  intent.setData(Uri.parse(url)); 
						  startActivity(intent); 
						  return true;
					} catch (Exception e) {
						// If no app can take the link, the WebView stays on the current page.
						e.printStackTrace();
						return true;
					}
				}
				webView. loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) 
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView viwe, String url)
			{
				super.onPageFinished(viwe, url);
				
				runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run()
					{
						
						
					}
				});
			}

		});
		// The WebView does not store downloads; the URL is passed to whatever app handles
		// ACTION_VIEW for it.
		gameWebView.setDownloadListener(new DownloadListener() 
		{ 
		   @Override 
		   public void onDownloadStart(String url, String userAgent, 
		     String contentDisposition, String mimetype, 
		     long contentLength) {
			  Log.d("======setDownloadListener",url);
		      Uri uri = Uri.parse(url); 
		      Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		      startActivity(intent); 
		   } 
		}); 
		gameWebView.loadUrl(gameUrl);
		

	 }
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", ""+msg.what);
			switch (msg.what) 
			{
			case 1:
				//超时
				if(gameWebView != null && gameWebView.getProgress() < 100)
				{
					Log.d("handleMessage", "timeout.......");
					Toast toast = Toast.makeText(WebViewActivity.this, "网络超时", Toast.LENGTH_SHORT);
					toast.setMargin(0,0.5f);
					toast.show();
				}
				break;

			default:
				break;
			}
		};
	};
	
	private void initView()
	{
		llContainer = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "zq_ll_webview_container"));
		if(isFull)
		{
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// setMargins takes pixels, so the 60-pixel inset looks different in size across screen
			// densities.
			ll.setMargins(60, 60, 60, 60);
			llContainer.setLayoutParams(ll);
		}
				
		goBack = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "webview_back"));
		gameWebView = (CircleWebView) findViewById(MResource.getIdByName(getApplication(), "id", "gameWebView"));
		goClose = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "webview_close"));
		mTvTitle = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "webview_title"));
		mTvTitle.setVisibility(View.GONE);
		goBack.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Same rule as onBackPressed: step back in page history first, and close only when
				// there is none.
				if(gameWebView.canGoBack())
				{
					gameWebView.goBack();
				}
				else
				{
					finishActivity();
				}
			}
		});
		
		goClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishActivity();
			}
		});
	}

	@Override
	public void onBackPressed() 
	{
		if(gameWebView.canGoBack())
		{
			gameWebView.goBack();
		}
		else
		{
			finishActivity();
		}
	}
	
	private void finishActivity()
	{
		// Back and close both end here, so the caller always sees RESULT_OK with an empty intent
		// and cannot tell which one was used.
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
