/*
 * Hosts the game center web pages in a WebView and picks the first page from a server reply. A
 * caller launches it through startMe or startPay. These park the context, callback, mode
 * and pay values in static fields, because the Intent carries no extras. onCreate then wires the
 * toolbar buttons, configures the WebView and sends an HTTP GET whose result comes back through
 * the RequestListener methods. onComplete parses the reply into the needUrl array, which both the
 * first page load and later button taps read. One shared progress dialog is shown and dismissed
 * around each page load.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.sdk.CusProcessDialog;

import java.io.IOException;

/**
 * Serves as both the screen and the listener for its own startup request; the response callbacks
 * post every view change through runOnUiThread, so WebView calls run on the main thread whichever
 * thread delivers the reply.
 */
public class GameCenterActivity extends Activity implements RequestListener {
	private ImageView gamecenterback;
	private ImageView gamenews;
	private ImageView gamegift;
	private ImageView webrefresh;
	private ImageView gamequestion;
	private ImageView goback;
	private WebView gameWebView;
	static Context mContext;
	static ElneraSDKInterface listener;
	/**
	 * Passed with ElneraSDK.iGameMark to HttpUtil.elneRa_GetViewUrl when onCreate builds the
	 * request URL; nothing in this class changes it.
	 */
	String key = "0";

	int requestCode;

	static String playUrl;
	/**
	 * Selects the page onComplete opens: 1 to 3 load needUrl at that index, 4 builds a pay page, 5
	 * loads playUrl, 6 loads needUrl[0], anything else needUrl[4].
	 */
	static int mode;
	private static String _areaId;
	private static String _payMark;

	Handler mUiThreadHandler;
	/**
	 * Holds the page URLs parsed from the server reply; onCreate gives it five null entries so a
	 * button tapped before the reply arrives finds a null slot and only stops loading.
	 */
	String[] needUrl;

	/**
	 * One dialog serves every load: page start shows it, while page finish, load errors and most
	 * buttons dismiss it.
	 */
	CusProcessDialog cusProcessDialog;

	/**
	 * 获取随机数
	 * 
	 * @return
	 */
	public static int getRandomNum() {
		// Math.random is in [0,1), so after truncation the value spans 1000 to 9998; for example
		// 0.5 gives 4499.5 + 1000 = 5499.5, cast to 5499.
		return (int) (Math.random() * 8999 + 1000);
	}

	/**
	 * 进入游戏中心
	 * 
	 * @param context
	 * @param what
	 */
	public static void startMe(Context context, String playUrl, int what, ElneraSDKInterface callback) {
		// The new Activity reads these statics in onCreate and onComplete, so they must be set
		// before startActivity; a second start overwrites them for any instance still waiting on
		// its reply.
		mContext = context;
		mode = what;
		listener = callback;
		GameCenterActivity.playUrl = playUrl;
		context.startActivity(new Intent(context, GameCenterActivity.class));
	}

	/**
	 * 从充值按钮进入游戏中心
	 * 
	 * @param context
	 * @param what
	 * @param areaId
	 * @param vItemMark
	 */
	public static void startPay(Context context, String playUrl, int what, String areaId, String vItemMark,
			ElneraSDKInterface callback) {
		mContext = context;
		mode = what;
		GameCenterActivity.playUrl = playUrl;
		_areaId = areaId;
		_payMark = vItemMark;
		listener = callback;
		ZqDebug.debug("======playUrl", GameCenterActivity.playUrl);
		// Launches only when both the area id and the item mark are non-null; otherwise a long
		// toast is shown, and the statics written above stay as they are.
		if (_payMark != null && _areaId != null)
			context.startActivity(new Intent(context, GameCenterActivity.class));
		else
			Toast.makeText(context, "该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", Toast.LENGTH_LONG).show();
	}

	@Override
	public synchronized Handler getMainThreadHandler() {
		// Created lazily on the main looper; synchronized so concurrent first calls share one
		// Handler.
		if (mUiThreadHandler == null)
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		return mUiThreadHandler;
	}

	@Override
	public void onComplete(int networkStatus, final String response) {

		// Replaces the five-slot array from onCreate with whatever the parser returns, before the
		// status is checked, so later button taps read this result too.
		needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
		ZqDebug.debug("onComplete_mode", "" + mode);
		ZqDebug.debug("onComplete_networkStatus", "" + networkStatus);

		if (networkStatus == 200) {

			// Only a 200 reply reaches this choice; mode comes from the last startMe or startPay
			// call.
			switch (mode) {
			case 1:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZqDebug.debug("======needUrl[1]", GameCenterActivity.this.needUrl[1]);
						if (GameCenterActivity.this.needUrl[1] == null)
							gameWebView.stopLoading();
						else
							gameWebView.loadUrl(GameCenterActivity.this.needUrl[1]);
					}
				});
				break;
			case 2:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZqDebug.debug("======needUrl[2]", GameCenterActivity.this.needUrl[2]);
						if (GameCenterActivity.this.needUrl[2] == null)
							gameWebView.stopLoading();
						else
							gameWebView.loadUrl(GameCenterActivity.this.needUrl[2]);
					}
				});
				break;
			case 3:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZqDebug.debug("======needUrl[3]", GameCenterActivity.this.needUrl[3]);
						if (GameCenterActivity.this.needUrl[3] == null)
							gameWebView.stopLoading();
						else
							gameWebView.loadUrl(GameCenterActivity.this.needUrl[3]);
					}
				});
				break;
			case 4:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Mode 4 ignores needUrl and builds the pay URL from the logged-in user
						// name, the area id and item mark saved by startPay, and
						// LoginDialogDefault.thirdType.
						gameWebView.loadUrl(HttpUtil.getPayUrl(GameCenterActivity.this, Users.getLogin_userName(),
								_areaId, _payMark, LoginDialogDefault.thirdType));
					}
				});

				break;
			case 5:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gameWebView.loadUrl(playUrl);
					}
				});

				break;
			case 6:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Mode 6 is the only one that reads slot 0.
						if (needUrl[0] == null)
							gameWebView.stopLoading();
						else
							gameWebView.loadUrl(needUrl[0]);
					}
				});
				break;
			default:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any mode outside 1 to 6, including 0 when no starter has set it, falls
						// back to slot 4.
						ZqDebug.debug("======needUrl[4]", GameCenterActivity.this.needUrl[4]);
						if (GameCenterActivity.this.needUrl[4] == null)
							gameWebView.stopLoading();
						else
							gameWebView.loadUrl(GameCenterActivity.this.needUrl[4]);
					}
				});
				break;

			}
		} else {
			// A 403 and any other non-200 status take identical steps: loading stops and the
			// message HttpUtil.getHttpErrorMsg builds from the body is toasted.
			if (networkStatus == 403) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gameWebView.stopLoading();
						Toast.makeText(GameCenterActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG)
								.show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gameWebView.stopLoading();
						Toast.makeText(GameCenterActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG)
								.show();
					}
				});

			}

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 locks to sensor portrait and 2 to sensor landscape; any other value leaves the
		// orientation unchanged.
		if (ElneraSDK.sStatus == 1)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else if (ElneraSDK.sStatus == 2)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// The status bar stays visible only when ElneraSDK.needStatus is true.
		if (!ElneraSDK.needStatus) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Layout and view ids are resolved by name through MResource, so these names must match
		// the resource files exactly.
		this.setContentView(MResource.getIdByName(this.getApplication(), "layout", "zq_gamecenter_activity"));
		needUrl = new String[5];

		cusProcessDialog = new CusProcessDialog(GameCenterActivity.this, "加载中...", true);

		gamecenterback = ((ImageView) findViewById(MResource.getIdByName(this, "id", "gamecenterback")));
		gamenews = ((ImageView) findViewById(MResource.getIdByName(this, "id", "gamecenter")));
		gamegift = ((ImageView) findViewById(MResource.getIdByName(this, "id", "bbs")));
		goback = ((ImageView) findViewById(MResource.getIdByName(this, "id", "goback")));
		webrefresh = ((ImageView) findViewById(MResource.getIdByName(this, "id", "webrefresh")));
		gamequestion = ((ImageView) findViewById(MResource.getIdByName(this, "id", "online")));
		gameWebView = ((WebView) findViewById(MResource.getIdByName(this, "id", "gamewebview")));

		webrefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog before showing it anew; reload then reruns the current page
				// through the WebViewClient callbacks below.
				if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
					cusProcessDialog.dismiss();
				}
				cusProcessDialog.show();
				gameWebView.reload();
			}
		});

		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
					cusProcessDialog.dismiss();
				}
				// Does nothing when the WebView has no back history; this button never closes the
				// Activity.
				if (gameWebView.canGoBack()) {
					gameWebView.goBack();
				}
			}
		});

		gamegift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						cusProcessDialog.show();
						// The gift button opens slot 2 of the reply; a null slot only stops any
						// current load.
						if (needUrl[2] != null)
							gameWebView.loadUrl(needUrl[2]);
						else
							gameWebView.stopLoading();
					}
				});
			}
		});

		gamenews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						cusProcessDialog.show();
						// The news button opens slot 4, the same slot the default mode of
						// onComplete uses.
						if (needUrl[4] != null)
							gameWebView.loadUrl(needUrl[4]);
						else
							gameWebView.stopLoading();
					}
				});
			}
		});

		gamequestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						cusProcessDialog.show();
						// The question button opens slot 1.
						if (needUrl[1] != null)
							gameWebView.loadUrl(needUrl[1]);
						else
							gameWebView.stopLoading();
					}
				});
			}
		});

		gamecenterback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						// mContext is the context passed to the starter; this cast throws
						// ClassCastException if that was not an Activity.
						Activity game = (Activity) GameCenterActivity.mContext;
						ZqDebug.debug("======game", "" + game);
						// The game is told first, the caller is finished only when it is an
						// OnlineServiceActivity, and this Activity always closes.
						GameCenterActivity.listener.backToGame();
						if (game instanceof OnlineServiceActivity)
							game.finish();
						GameCenterActivity.this.finish();
					}
				});
			}
		});

		WebSettings webSettings = gameWebView.getSettings();
		// JavaScript is on; wide viewport with overview mode fits wide pages to the screen width
		// on first load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);

		gameWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				GameCenterActivity.this.runOnUiThread(new Runnable() {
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
				super.onPageStarted(view, url, favicon);
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// show is wrapped because it can throw once the window is gone; the
							// failure is only printed.
							cusProcessDialog.show();
						} catch (Exception e) {
							System.out.println("cusProcessDialog启动，失败！");
						}

					}
				});

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, whatever its host, loads in this same WebView; returning true marks
				// the URL as handled so the WebView does not pass it elsewhere.
				view.loadUrl(url);
				return true;
			}

		});

		gameWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not fetched here; the URL goes out in an ACTION_VIEW Intent so
				// another installed app handles it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				GameCenterActivity.this.startActivity(intent);

			}
		});
		String gameCenter_ViewUrl = HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark, key);

		// The call returns at once; the reply arrives later through onComplete, onError or
		// onIOException of this Activity.
		HttpUtil.elneRa_DoGet(gameCenter_ViewUrl, this);

	}

	@Override
	protected void onDestroy() {
		try {
			// Dismissing before destruction keeps the dialog window from outliving the Activity;
			// any failure is printed and ignored so super.onDestroy still runs.
			if (cusProcessDialog != null && cusProcessDialog.isShowing()) {
				cusProcessDialog.dismiss();
			}
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}

	@Override
	public void onError(final ZQException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZqDebug.debug("======onError", "" + String.valueOf(e));
				// Toasts with the caller's stored context; the WebView and dialog are left as they
				// are.
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onIOException(final IOException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows the same message as onError; this exception is not logged.
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

}
