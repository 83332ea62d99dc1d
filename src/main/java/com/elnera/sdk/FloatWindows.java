/*
 * Shows a draggable floating button over the host activity through the WindowManager, and on a
 * short tap opens a row of five menu buttons beside it. showView builds the button once, guarded
 * by buttonShown, and wires a touch listener that drags it, snaps it to an edge on release and calls
 * showViewOpen; hideView removes the menu and closeFloatWindow removes everything. All state is
 * static and shared: param_menu keeps the button position between shows, menuShown marks the menu as
 * open, and alphaHandler with rnRunnable dim the button three seconds after it is last touched.
 * alphaHandler binds to the Looper of the thread that calls showView, so that thread must have
 * one.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.showImageButton;

public class FloatWindows implements ElneraSDKInterface {
	static String gameCenterUrl;
	/**
	 * True while the five-button menu is attached; set after showViewOpen on a tap, cleared at
	 * creation and by hideView.
	 */
	static boolean menuShown;
	/**
	 * True while menubtn is attached; stops showView from adding a second button until
	 * closeFloatWindow clears it.
	 */
	static boolean buttonShown = false;

	public static Context context;

	/**
	 * 0 means the menu opens from the left edge and 1 from the right; rewritten on release to the
	 * side the button snapped to.
	 */
	static int mPosition;
	static int screenWidth;
	static int screenHeight;
	static int densityDPI;
	static float density;

	static DisplayMetrics metric;

	Handler mUiThreadHandler;

	public static LayoutParams param_menu = null;
	public static LayoutParams param;

	public static WindowManager mWindowManager;
	public static ImageButton menubtn;
	public static ImageButton closehide, gamenews, gamegift, myself, gamequestion;

	/**
	 * False means the button is idle, and only then does rnRunnable dim it.
	 */
	public static boolean isMove = true;
	/**
	 * Default top offset in pixels, used on first show and whenever the button is dropped above
	 * the top edge.
	 */
	private static int ICON_Y = 45;

	@SuppressLint("NewApi")
	public static void showView(final Context context, int mPosition, ElneraSDKInterface callback) {
		mCallback = callback;
		FloatWindows.mPosition = mPosition;
		// Dims the background to alpha 80 of 255; isMove is checked again because a touch may have
		// arrived after the post.
		rnRunnable = new Runnable() {
			@Override
			public void run() {
				if (!isMove) {
					Drawable d = menubtn.getBackground();
					d.mutate().setAlpha(80);
					menubtn.setBackgroundDrawable(d);
				}
			}
		};
		// 当接收到执行消息时
		alphaHandler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Message 1 means the button was touched: restore full opacity and cancel any
				// pending dim; any other message starts the three-second idle countdown.
				if (msg.what == 1) {
					ZqDebug.debug("alpha", "1");
					isMove = true;
					Drawable d = menubtn.getBackground();
					d.mutate().setAlpha(255);
					menubtn.setBackgroundDrawable(d);
					// 移除后台工作。
					alphaHandler.removeCallbacks(rnRunnable);
				} else {
					ZqDebug.debug("alpha", "0");
					isMove = false;
					// 延迟执行后台工作。
					alphaHandler.postDelayed(rnRunnable, 3000);
				}
				return false;
			}
		});
		// Starts the countdown at once, so a fresh button fades if it is never touched.
		alphaHandler.sendEmptyMessage(0);
		if (!buttonShown) {
			metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			showImageButton setButton = new showImageButton();
			densityDPI = metric.densityDpi;
			density = metric.density;

			screenMonitor(context);
			ZqDebug.debug("======Init_screenWidth", String.valueOf(screenWidth));
			ZqDebug.debug("======Init_screenHeight", String.valueOf(screenHeight));
			ZqDebug.debug("======Init_densityDPI", String.valueOf(densityDPI));
			ZqDebug.debug("======Init_density", String.valueOf(density));
			ZqDebug.debug("======ZqgameSDK.sStatus", String.valueOf(ElneraSDK.sStatus));

			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// param_menu is static and survives closeFloatWindow, so a reopened button returns to
			// its last x and y.
			int position = ICON_Y;
			int positionX = 0;
			if (param_menu != null) {
				position = param_menu.y;
				positionX = param_menu.x;
			}
			param_menu = new LayoutParams();
			param_menu.format = PixelFormat.RGBA_8888;
			// Not focusable so the game keeps key input; no layout limits lets the button sit
			// partly off screen.
			param_menu.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			param_menu.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			param_menu.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			param_menu.alpha = 1.0f;

			param_menu.x = positionX;
			param_menu.y = position;

			menubtn = new ImageButton(context);
			// Any other value leaves gravity at zero, which the drag code handles like the
			// right-gravity case.
			if (FloatWindows.mPosition == 0) {
				setButton.showButton(context, menubtn, "fwbtn.png");
				param_menu.gravity = Gravity.TOP | Gravity.LEFT;
			} else if (FloatWindows.mPosition == 1) {
				setButton.showButton(context, menubtn, "fwbtn.png");
				param_menu.gravity = Gravity.TOP | Gravity.RIGHT;
			}
			// Always 72 dp; at density 2.0 this is 144 px.
			param_menu.width = (int) (72.0f * density);
			param_menu.height = (int) (72.0f * density);

			buttonShown = true;
			menuShown = false;
			mWindowManager.addView(menubtn, param_menu);

			menubtn.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Sizes are read from the laid-out view, not from param_menu.
					int menuBtnWidth = menubtn.getWidth();
					int menuBtnHeigh = menubtn.getHeight();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						alphaHandler.sendEmptyMessage(1);
						ZqDebug.debug("Down", String.valueOf(event.getDownTime()));
						ZqDebug.debug("======Down_mPosition", String.valueOf(FloatWindows.mPosition));
						break;
					case MotionEvent.ACTION_MOVE:
						alphaHandler.sendEmptyMessage(1);
						ZqDebug.debug("Move", String.valueOf(event.getRawX()));
						// With left gravity x counts from the left edge and centres the button
						// under the finger, so rawX 300 with width 144 gives x = 228; within half
						// a width of the edge it clamps to 0.
						if (param_menu.gravity == (Gravity.TOP | Gravity.LEFT)) {
							if (event.getRawX() < menuBtnWidth / 2) {
								param_menu.x = 0;
							} else {
								param_menu.x = (int) event.getRawX() - menuBtnWidth / 2;
							}
						} else {
							if (event.getRawX() < menuBtnWidth / 2) {
								param_menu.x = screenWidth - menuBtnWidth;
							} else {
								param_menu.x = screenWidth - ((int) event.getRawX() + menuBtnWidth / 2);
							}
						}
						ZqDebug.debug("Move param_menu.x", String.valueOf(param_menu.x));
						// y is left unclamped while dragging; clamping happens on release.
						param_menu.y = (int) event.getRawY() - menuBtnHeigh / 2;
						mWindowManager.updateViewLayout(menubtn, param_menu);
						break;
					case MotionEvent.ACTION_UP:
						long eTime = event.getEventTime();
						long dTime = event.getDownTime();
						// Press duration separates a tap (under 200 ms) from a drag.
						long resultTime = eTime - dTime;
						ZqDebug.debug("Up_eTime", eTime + "");
						ZqDebug.debug("Up_dTime", dTime + "");
						ZqDebug.debug("Up_resultTime", resultTime + "");
						ZqDebug.debug("Up_resultTime", resultTime + "");
						ZqDebug.debug("======param_menu.x1111", String.valueOf(param_menu.x));
						ZqDebug.debug("======param_menu.y1111", String.valueOf(param_menu.y));
						// Shift binds tighter than comparison, so x is compared with half the
						// screen: on 1920 px with a 144 px button, x 700 snaps to 0 and x 1100
						// snaps to 1776.
						param_menu.x = param_menu.x < screenWidth >> 1 ? 0 : screenWidth - menuBtnWidth;
						// Dropped above the top edge resets to ICON_Y; below the bottom it rests
						// flush with the bottom edge.
						if (param_menu.y < 0) {
							param_menu.y = ICON_Y;
						} else if (param_menu.y > screenHeight - menuBtnHeigh) {
							ZqDebug.debug("======screenHeight", String.valueOf(screenHeight));
							param_menu.y = screenHeight - menuBtnHeigh;
						}
						ZqDebug.debug("======param_menu.x2222", String.valueOf(param_menu.x));
						ZqDebug.debug("======param_menu.y2222", String.valueOf(param_menu.y));
						// Gravity never changes after creation, so these pairs turn the snapped x
						// back into the physical side: x 0 with left gravity or the far x with
						// right gravity is the left side (0), and the other two pairs are the
						// right side (1).
						if (param_menu.x == 0 && param_menu.gravity == (Gravity.TOP | Gravity.LEFT)) {
							FloatWindows.mPosition = 0;
						} else if (param_menu.x == screenWidth - menuBtnWidth
								&& param_menu.gravity == (Gravity.TOP | Gravity.RIGHT)) {
							FloatWindows.mPosition = 0;
						} else if (param_menu.x == screenWidth - menuBtnWidth
								&& param_menu.gravity == (Gravity.TOP | Gravity.LEFT)) {
							FloatWindows.mPosition = 1;
						} else if (param_menu.x == 0 && param_menu.gravity == (Gravity.TOP | Gravity.RIGHT)) {
							FloatWindows.mPosition = 1;
						}

						ZqDebug.debug("======screenHeight", String.valueOf(screenHeight));
						ZqDebug.debug("======menuBtnHeigh", String.valueOf(menuBtnHeigh));
						mWindowManager.updateViewLayout(menubtn, param_menu);

						// A tap opens the menu at the button's y, unless isFastDoubleClick reports
						// an accepted click less than 800 ms earlier.
						if (resultTime < 200) {
							if (!MyUtils.isFastDoubleClick()) {
								ZqDebug.debug("======mPosition", String.valueOf(FloatWindows.mPosition));
								showViewOpen(context, FloatWindows.mPosition, param_menu.y);
								menuShown = true;
							}
						}

						// While the menu is open the fade countdown is not restarted; hideView
						// restarts it.
						if (!menuShown) {
							alphaHandler.sendEmptyMessage(0);
						}
						break;
					}

					// Returning false lets the ImageButton go on with its own touch handling.
					return false;
				}
			});
		}
	}

	public static Handler alphaHandler;
	public static Runnable rnRunnable;
	static ElneraSDKInterface mCallback;

	/**
	 * Builds five new buttons on every call and places them in one row at positionY: closehide at
	 * x 0, the others at one to four button widths. Every item first calls hideView, so it removes
	 * the menu before starting its screen.
	 */
	public static void showViewOpen(final Context context, int mPosition, int positionY) {
		ZqDebug.debug("YYYYYYY", String.valueOf(positionY));
		closehide = new ImageButton(context);
		showImageButton setButton = new showImageButton();
		setButton.showButton(context, closehide, "menu_open.png");

		gamenews = new ImageButton(context);
		setButton = new showImageButton();
		setButton.showButton(context, gamenews, "gamenews.png");
		gamegift = new ImageButton(context);
		setButton = new showImageButton();
		setButton.showButton(context, gamegift, "gamegift.png");
		myself = new ImageButton(context);
		setButton = new showImageButton();
		setButton.showButton(context, myself, "myself.png");
		gamequestion = new ImageButton(context);
		setButton = new showImageButton();
		setButton.showButton(context, gamequestion, "gamequestion.png");

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		param = new LayoutParams();
		param.format = PixelFormat.RGBA_8888;
		param.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		param.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		param.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		param.alpha = 1.0f;
		param.x = 0;
		param.y = positionY;
		param.width = (int) (72.0f * density);
		param.height = (int) (72.0f * density);

		// Only 1 anchors the row to the right edge; every other value falls to the left-gravity
		// branch.
		switch (mPosition) {
		case 1:
			param.gravity = Gravity.TOP | Gravity.RIGHT;
			mWindowManager.addView(closehide, param);
			closehide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
				}
			});
			// With a 144 px width the four offsets are 144, 288, 432 and 576 px.
			param.x = param.width;
			mWindowManager.addView(gamenews, param);
			gamenews.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======gamecenter", "======");
					// Passes 0 as the third argument; the gift button passes 2 and the question
					// button passes 1.
					GameCenterActivity.startMe(context, null, 0, mCallback);
				}
			});

			param.x = param.width * 2;
			mWindowManager.addView(gamegift, param);
			gamegift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======gift", "======");
					GameCenterActivity.startMe(context, null, 2, mCallback);
				}
			});

			param.x = param.width * 3;
			mWindowManager.addView(myself, param);
			myself.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======myself", "======");
					// PersonalActivity opens only with a non-empty login token and a thirdType
					// that is null or "001"; otherwise a toast is shown instead.
					if (Users.getLogin_tocken() != null && !"".equals(Users.getLogin_tocken())) {
						if (LoginDialogDefault.thirdType == null || "001".equals(LoginDialogDefault.thirdType)) {
							PersonalActivity.startMe(context, mCallback, 1);
							return;
						}
						Toast.makeText(context, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
				}
			});

			param.x = param.width * 4;
			mWindowManager.addView(gamequestion, param);
			gamequestion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======help", "======");
					GameCenterActivity.startMe(context, null, 1, mCallback);
				}
			});
			break;
		default:
			// Mirrors the case above with left gravity and the same offsets and handlers.
			param.gravity = Gravity.TOP | Gravity.LEFT;
			mWindowManager.addView(closehide, param);
			closehide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
				}
			});
			param.x = param.width;
			mWindowManager.addView(gamenews, param);
			gamenews.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======gamecenter", "======");
					GameCenterActivity.startMe(context, null, 0, mCallback);
				}
			});

			param.x = param.width * 2;
			mWindowManager.addView(gamegift, param);
			gamegift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					GameCenterActivity.startMe(context, null, 2, mCallback);
					ZqDebug.debug("======gift", "======");
				}
			});

			param.x = param.width * 3;
			mWindowManager.addView(myself, param);
			myself.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======myself", "======");
					if (Users.getLogin_tocken() != null && !"".equals(Users.getLogin_tocken())) {
						if (LoginDialogDefault.thirdType == null || "001".equals(LoginDialogDefault.thirdType)) {
							PersonalActivity.startMe(context, mCallback, 1);
							return;
						}
						Toast.makeText(context, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
				}
			});

			param.x = param.width * 4;
			mWindowManager.addView(gamequestion, param);
			gamequestion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======help", "======");
					GameCenterActivity.startMe(context, null, 1, mCallback);
				}
			});
			break;
		}
	}

	public static void hideView() {
		// WindowManager.removeView throws if the view is not attached, so this only runs while the
		// menu is shown.
		if (menuShown) {
			mWindowManager.removeView(gamequestion);
			mWindowManager.removeView(myself);
			mWindowManager.removeView(gamegift);
			mWindowManager.removeView(gamenews);
			mWindowManager.removeView(closehide);
			menuShown = false;
			// Restarts the idle countdown that the open menu suspended.
			alphaHandler.sendEmptyMessage(0);
		}
	}

	public static void closeFloatWindow() {
		// The menu is removed before the button so no menu views remain once buttonShown is cleared.
		if (menuShown) {
			hideView();
		}
		if (buttonShown) {
			mWindowManager.removeView(menubtn);
			buttonShown = false;
		}
	}

	/**
	 * Copies the dimensions from metric, so metric must already be filled; an orientation that is
	 * neither landscape nor portrait keeps the previous values.
	 */
	public static void screenMonitor(Context context) {
		int ori = context.getResources().getConfiguration().orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			ZqDebug.debug("======orientation", "now the screen orient is landscape");
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			ZqDebug.debug("======orientation", "now the screen orient is portrait");
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
		}
	}

	public static int px2dip(int pxValue) {
		// Always divides by 1.5 and truncates, whatever the density: 144 gives 96 and 100 gives
		// 66.
		return (int) (pxValue / 1.5f);
	}

	public static class MyUtils {
		private static long lastClickTime = 0;

		/**
		 * 内含一个防双机取值
		 */
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			// A zero or negative gap, such as the clock moving back, counts as a slow click.
			if (0 < timeD && timeD < 800) {
				return true;
			}
			// The timestamp is updated only when a click is accepted, so a rejected click does not
			// extend the window.
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * The callback methods are empty; this class only takes the interface type.
	 */
	@Override
	public void animationFinish() {
	}

	@Override
	public void payFinish() {
	}

	@Override
	public void exitGameFinish() {
	}

	@Override
	public void exitGameCancel() {
	}

	@Override
	public void backToGame() {
	}

	@Override
	public void loginFinish(Boolean result, String id, String userName, String token) {
	}

	@Override
	public void loginOutFinish() {
	}

	@Override
	public void versionReqFinish() {
	}

	@Override
	public void webviewFinish() {
	}

	/**
	 * Synchronized so that concurrent callers create only one handler per instance; it is always
	 * bound to the main Looper, whatever thread calls it.
	 */
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

}
