/*
 * Checks permissions against the application context it keeps; each getInstance call builds a new
 * checker.
 */
package com.beldaza.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** Tells whether the app lacks any of the given permissions. */
public class PermissionsChecker {
	private final Context context;

	private PermissionsChecker(Context context) {
		// An activity passed in is not kept.
		this.context = context.getApplicationContext();
	}

	public static PermissionsChecker getInstance(Context context) {
		return new PermissionsChecker(context);
	}

	/**
	 * Returns true at the first name not granted; an empty list gives false.
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
}
