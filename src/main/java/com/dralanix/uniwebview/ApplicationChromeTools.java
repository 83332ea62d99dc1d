/*
 * Hides the system bars of a window (an activity's or a dialog's) in sticky immersive mode.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ApplicationChromeTools {
	/** hideNavigation hides the navigation bar; the status bar stays hidden unless showStatusBar. */
	public static void HiddenNavigationBar(Window window, Activity activity, boolean hideNavigation, boolean showStatusBar) {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		if (hideNavigation)
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		if (!showStatusBar)
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		window.getDecorView().setSystemUiVisibility(flags);
	}
}
