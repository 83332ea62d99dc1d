/*
 * Shows an in-game service web page and lets the player move between it and the game center.
 * startMe stores the page type, the launching context and the callback in static fields, then
 * starts the activity. onCreate reads those fields to resolve views, sets up the WebView and
 * toolbar buttons, and sends a GET for the list of page URLs with this activity as the
 * RequestListener. onComplete parses the response and loads the page chosen by type, while the
 * error callbacks show toasts. A loading dialog is shown when each page starts and dismissed when
 * it finishes.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.sdk.CusProcessDialog;

import java.io.IOException;

public class OnlineServiceActivity extends Activity implements RequestListener{

	private WebView onlineServiceWebView;				//网页
	Handler mUiThreadHandler;
	CusProcessDialog cusProcessDialog;
	/**
	 * Set by startMe to the launching context. onCreate resolves view ids against it and
	 * gamecenterback casts it to Activity, so startMe must run before this activity is created.
	 */
	static Context mContext;
	static ElneraSDKInterface listener;

	private ImageView gamecenterback,gamecenter,bbs,webrefresh,goback,online;
	private Button  cjwt, rgkf;//cjwt常见问题, rgkf人工客服

	/**
	 * Evaluates to the string "0" and is passed as the second argument when building the view-URL
	 * request.
	 */
	String key = 0 + "";

	/**
	 * Page selector read in onComplete: 1 is the question page, 2 the gift page, 3 the service
	 * email page, and any other value the news page.
	 */
	private static int type;
	private String[] needUrl;
	private static String gameNewsUrl, gameQuestion, gameGift, kfEmail;

	/**
	 * 随机数
	 */
	public static int getRandomNum() {
		// Math.random() is in [0,1), so the product truncates to 0..8998 and the result lies in
		// 1000..9998, which is always four digits.
		return (int) (Math.random() * 8999) + 1000;
	}

	public static boolean isEmailServiceAvailable(Context context, Intent ei) {
		// True when at least one installed activity can handle the intent, so a caller can check
		// before starting it instead of hitting ActivityNotFoundException.
		return context.getPackageManager().queryIntentActivities(ei, PackageManager.GET_ACTIVITIES).size() > 0;
	}

	public static void startMe(Context cxt, int type, ElneraSDKInterface zqCallBack) {
		OnlineServiceActivity.type = type;
		OnlineServiceActivity.mContext = cxt;
		OnlineServiceActivity.listener = zqCallBack;
		// The static fields are written before the launch because the new instance reads them in
		// onCreate and onComplete; a later call overwrites them for every instance.
		cxt.startActivity(new Intent(cxt, OnlineServiceActivity.class));
	}

	@Override
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onComplete(int statusCode, final String response) {
		// Parses the response into the URL array before the status is checked; slots 0..3 hold the
		// news, question, gift and email pages.
		needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
		if (statusCode == 200) {
			gameNewsUrl = needUrl[0];
			gameQuestion = needUrl[1];
			gameGift = needUrl[2];
			kfEmail = needUrl[3];
			// WebView methods must run on the UI thread, so loading is posted with runOnUiThread
			// whichever thread delivers this callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			// For example, startMe(ctx, 3, cb) loads kfEmail, which is needUrl[3], while type 0 or
			// 5 falls to default and loads the news page.
			switch (type) {
                case 1:
                    onlineServiceWebView.loadUrl(gameQuestion);
                    break;
                case 2:
                    onlineServiceWebView.loadUrl(gameGift);
                    break;
                case 3:
                    ZqDebug.debug("======kfmail", needUrl[3]);
                    onlineServiceWebView.loadUrl(kfEmail);
                    break;
                default:
                    onlineServiceWebView.loadUrl(gameNewsUrl);
                    break;
            }
				}
			});

		} else if (statusCode == 403) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A non-200 answer stops any page in progress and shows the message
					// HttpUtil.getHttpErrorMsg extracts from the body.
					onlineServiceWebView.stopLoading();
					Toast.makeText(OnlineServiceActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onlineServiceWebView.stopLoading();
					Toast.makeText(OnlineServiceActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// sStatus 1 locks sensor portrait and 2 sensor landscape; any other value keeps the
		// manifest orientation.
		if (ElneraSDK.sStatus==1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if (ElneraSDK.sStatus==2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// When the SDK does not ask for the status bar, the window goes fullscreen.
		if (!ElneraSDK.needStatus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏的
		}
		// The layout and view ids are resolved by name at runtime through MResource rather than
		// through generated R constants.
		setContentView(MResource.getIdByName(getApplication(), "layout", "onlineservice_activity"));
		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "gamecenterback"));// 返回游戏标志
		gamecenter = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "gamecenter"));// 游戏中心
		bbs = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "bbs"));
		goback=(ImageView)findViewById(MResource.getIdByName(mContext,"id","goback"));
		webrefresh=(ImageView)findViewById(MResource.getIdByName(mContext,"id","webrefresh"));
		online = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "online"));
		onlineServiceWebView = (WebView) findViewById(MResource.getIdByName(mContext, "id", "onlineservicewebview"));


		// A fresh array lets onError fill its first four slots before any response arrives;
		// onComplete replaces it with the parsed array.
		needUrl = new String[5];

		if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
			cusProcessDialog.dismiss();
		}

		if (needUrl[1] != null) {
			onlineServiceWebView.loadUrl(needUrl[1]);
		}

		// The online and webrefresh buttons both reload the current page.
		online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cusProcessDialog!=null||cusProcessDialog.isShowing()){
					cusProcessDialog.dismiss();
				}
				onlineServiceWebView.reload();
			}
		});
		webrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cusProcessDialog!=null||cusProcessDialog.isShowing()){
					cusProcessDialog.dismiss();
				}
				onlineServiceWebView.reload();
			}
		});

		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cusProcessDialog!=null||cusProcessDialog.isShowing()){
					cusProcessDialog.dismiss();
				}
				// Steps back through WebView history only; on the first page the tap does nothing
				// and the activity stays open.
				if(onlineServiceWebView.canGoBack()){
					onlineServiceWebView.goBack();
				}

			}
		});

		bbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(cusProcessDialog!=null||cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
						// Opens the game center on its type 2 page with the same callback, then
						// finishes this activity so back does not return here.
						GameCenterActivity.startMe(OnlineServiceActivity.this, null, 2, OnlineServiceActivity.listener);
						finish();
					}
				});
			}
		});
		gamecenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(cusProcessDialog!=null||cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
						// Same as bbs but opens the game center with type 0.
						GameCenterActivity.startMe(OnlineServiceActivity.this, null, 0, OnlineServiceActivity.listener);
						finish();
					}
				});
			}
		});


		gamecenterback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(cusProcessDialog!=null||cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
					}
				});
				// mContext must be an Activity for this cast. The callback's backToGame runs
				// first, then the launcher is finished if it is a GameCenterActivity, so both SDK
				// screens close.
				Activity game = (Activity) mContext;
				OnlineServiceActivity.listener.backToGame();
				if (game instanceof GameCenterActivity) {
					game.finish();
				}
				finish();
			}
		});


		String appid = ElneraSDK.iGameMark; //游戏标记,来源ZqgameSDK
		WebSettings webSettings = onlineServiceWebView.getSettings();
		// JavaScript is enabled for the service pages; wide viewport with overview mode fits the
		// page width to the screen.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);// 关键点
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setSupportZoom(true);//支持缩放

		onlineServiceWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Guarded by isShowing so repeated finish events do not dismiss a dialog that is
				// already gone.
				OnlineServiceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null && cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				OnlineServiceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show() is wrapped so a failure only prints a message instead of ending
						// the activity with an exception.
						try {
							cusProcessDialog.show();
						} catch (Exception e) {
							System.out.println("cusProcessDialog启动，失败！");
						}
					}
				});
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this same WebView; returning true tells WebView the app
				// handled it, so no other app opens the link.
				view.loadUrl(url);
				return true;
			}
		});
		// Starts the URL lookup with the game mark and key "0". Nothing is loaded until
		// onComplete, onError or onIOException answers on this listener.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(appid, key), this);

	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast uses the launcher context stored by startMe.
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onError(final ZQException e) {
		// Blanks the four URL slots so later reads get empty strings rather than null; the WebView
		// itself is left as it was.
		needUrl[0] = "";
		needUrl[1] = "";
		needUrl[2] = "";
		needUrl[3] = "";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {

		try {
			// dismiss is wrapped so a failure cannot stop super.onDestroy from running.
			cusProcessDialog.dismiss();
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}
}
