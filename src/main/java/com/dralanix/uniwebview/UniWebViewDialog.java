/*
 * A dialog holding one WebView, placed over the screen inside the insets it was made with. Page
 * events, links, keys and closing go to the registered listener; a link whose scheme is in schemes
 * is the page's way to message the game.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class UniWebViewDialog extends Dialog {
	/**
	 * Each method is called on listener with no null check, so registerListener must come before
	 * any page event, key, back press or dismiss.
	 */
	public interface DialogListener {
		void onPageFinished(UniWebViewDialog dialog, String url);
		void onReceivedError(UniWebViewDialog dialog, int errorCode, String description, String failingUrl);
		void onPageStarted(UniWebViewDialog dialog, String url);
		void onDialogClose(UniWebViewDialog dialog);
		void onDialogKeyDown(UniWebViewDialog dialog, int key);
		boolean shouldOverrideUrlLoading(UniWebViewDialog dialog, String url);
		void onDialogShouldCloseByBackButton(UniWebViewDialog dialog);
		void onJavaScriptFinished(UniWebViewDialog dialog, String result);
	}

	/**
	 * Seeded with "uniwebview"; it is public so other code can add schemes.
	 */
	public ArrayList<String> schemes = new ArrayList<String>();
	final WebView webView;
	private final Activity activity;
	private final int top, left, bottom, right;
	private DialogListener listener;

	public UniWebViewDialog(Activity activity, int top, int left, int bottom, int right) {
		// A no-title theme lets the WebView fill the dialog's window.
		super(activity, android.R.style.Theme_NoTitleBar);
		this.activity = activity;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		schemes.add("uniwebview");
		webView = new WebView(activity);
		// JavaScript is on for every page this dialog loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted(UniWebViewDialog.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished(UniWebViewDialog.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onReceivedError(UniWebViewDialog.this, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener's true stops the WebView loading that URL; false lets it load.
				return listener.shouldOverrideUrlLoading(UniWebViewDialog.this, url);
			}
		});
		setContentView(webView);
		// A transparent window background leaves only the WebView's own area drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the dialog's window reach the activity behind it instead of being taken
		// by the dialog.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Dismiss, not hide, is what reports onDialogClose.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDialogClose(UniWebViewDialog.this);
			}
		});
		updateContentSize();
		HideSystemUI();
	}

	public void registerListener(DialogListener listener) {
		this.listener = listener;
	}

	public void load(String url) {
		webView.loadUrl(url);
	}

	public void setShow(boolean show) {
		if (show) {
			show();
			// Showing the window again can bring the system bars back, so they are hidden once
			// more after show.
			HideSystemUI();
		} else {
			hide();
		}
	}

	/** Fills the screen less the insets. */
	public void updateContentSize() {
		WindowSize size = WindowSize.getRealSize(activity);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// E.g. a 1920x1080 screen with left and right 100, top and bottom 50 gives x 100, y 50,
		// width 1720 and height 980.
		params.x = left;
		params.y = top;
		params.width = size.getWidth() - left - right;
		params.height = size.getHeight() - top - bottom;
		window.setAttributes(params);
	}

	public void HideSystemUI() {
		// Hides both bars: navigation hidden and status bar not shown.
		ApplicationChromeTools.HiddenNavigationBar(getWindow(), activity, true, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported before the default handling runs.
		listener.onDialogKeyDown(this, keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Without the super call back does not close the dialog; the listener decides.
		listener.onDialogShouldCloseByBackButton(this);
	}
}
