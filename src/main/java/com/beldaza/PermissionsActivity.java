/*
 * Runs a runtime-permission request in an activity of its own: startActivityForResult packs the
 * names into the intent, onCreate asks for them at once, and the grant callback turns the answers
 * into a result code and finishes, so the caller reads it in onActivityResult under its own
 * request code.
 */
package com.beldaza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Asks for the given permissions; the result code is 0 when all are granted, 1 when one is denied. */
public class PermissionsActivity extends Activity {
	private static final String EXTRA_PERMISSIONS = "permissions";

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int result = 0;
		// An empty grants array leaves the result at 0.
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				result = 1;
			}
		}
		setResult(result);
		finish();
	}
}
