/*
 * Takes events from one named UniWebViewDialog and routes them back. A finished page shows the
 * dialog, the back button hides it, and closing removes it from UniWebViewManager. URLs in one of
 * the dialog's schemes are sent to the Unity object with the same name, while page starts and
 * errors are only logged.
 */
package com.dralanix.uniwebview;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

class UniWebViewDialogListener implements UniWebViewDialog.DialogListener {
	private final String name;
	
	UniWebViewDialogListener(String name) {
		super();
		this.name = name;
	}

	@Override
	public void onPageFinished(UniWebViewDialog dialog, String url) {
		Log.d(UniWebViewAndroidPlugin.LOG_TAG, "page load finished: " + url);
		UniWebViewAndroidPlugin._UniWebViewShow(name);
	}

	@Override
	public void onReceivedError(UniWebViewDialog dialog, int errorCode, String description, String failingUrl) {
		Log.d(UniWebViewAndroidPlugin.LOG_TAG, "page load error: " + failingUrl + " Error: " + description);
	}

	@Override
	public void onPageStarted(UniWebViewDialog dialog, String url) {
		Log.d(UniWebViewAndroidPlugin.LOG_TAG, "page load started: " + url);
	}

	@Override
	public void onDialogClose(UniWebViewDialog dialog) {
		UniWebViewManager.Instance().removeUniWebView(name);
	}

	@Override
	public void onDialogKeyDown(UniWebViewDialog dialog, int key) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(UniWebViewDialog dialog, String url) {
		if (url.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			UniWebViewAndroidPlugin.getActivity().startActivity(intent);
			return true;
		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			UniWebViewAndroidPlugin.getActivity().startActivity(intent);
			return true;
		} else {
			boolean scheduledUrl = false;
			for (String scheme : dialog.schemes) {
				if (url.startsWith(scheme + "://")) {
					scheduledUrl = true;
					break;
				}
			}
			
			if (scheduledUrl) {
				UnityPlayer.UnitySendMessage(name, "ReceivedMessage", url);
				return true;
			}
			return false;
		}
	}

	@Override
	public void onDialogShouldCloseByBackButton(UniWebViewDialog dialog) {
		Log.d(UniWebViewAndroidPlugin.LOG_TAG, "dialog should be closed");
		UniWebViewAndroidPlugin._UniWebViewDismiss(name);
	}

	@Override
	public void onJavaScriptFinished(UniWebViewDialog dialog, String result) {
	}
}
