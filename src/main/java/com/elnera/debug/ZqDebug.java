/*
 * Writes Info-level Android log entries while the static debug switch is on.
 */
package com.elnera.debug;

import android.util.Log;

public class ZqDebug {
	private static boolean canDebug=true;
	
	public static void debug(String Tag ,String msg) {
		if (canDebug) {
			Log.i(Tag, msg);
		}
	}

}
