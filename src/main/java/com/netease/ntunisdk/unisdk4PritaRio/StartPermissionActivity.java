/*
 * Acts as a launch gate that asks for phone-state and external-storage permissions before starting
 * XiuWuActivity. onCreate starts the game at once when both are already granted. Otherwise it
 * requests them, and onRequestPermissionsResult starts the game once the user answers, whether or
 * not they were granted.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.alrelix.music.XiuWuActivity;

public class StartPermissionActivity extends Activity {
	private static final int EFUN_REQUEST_PERMISSIONS_STATE_CODE = 0x58;
	static private String Tag = "EfunPermission";
	
	/**
	 * Forwards the launch intent's data URI, if any, to XiuWuActivity. finish removes this
	 * activity, so pressing Back does not return to it.
	 */
	private void startGameActivity() {
		final Intent gameIntent = new Intent(this, XiuWuActivity.class);
		
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Uri data = intent.getData();
				if (data != null) {
					gameIntent.setData(data);
				}
			}
		} catch (Throwable e) {
			// A failure while reading the launch intent only drops the URI; the game still starts
			// below.
			e.printStackTrace();
		}

		startActivity(gameIntent);
		finish();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		int phonePermissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		int storagePermissionState = ActivityCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (phonePermissionState == PackageManager.PERMISSION_GRANTED && storagePermissionState == PackageManager.PERMISSION_GRANTED) {
			startGameActivity();
		} else {
			Log.i(Tag, "用戶缺少必要權限，申請授權");
			ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, EFUN_REQUEST_PERMISSIONS_STATE_CODE);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == EFUN_REQUEST_PERMISSIONS_STATE_CODE) {
			if (grantResults != null) {
				if (grantResults.length <= 0) {
					Log.d(Tag, "获取授权失败");
				}
				
				for (int granted : grantResults) {
					if (granted != PackageManager.PERMISSION_GRANTED) {
						Log.d(Tag, "获取授权失败");
						break;
					}
				}

			}
			
			// Runs for every result carrying this code, including a denial or an empty array, so
			// the permissions are only logged, never enforced.
			startGameActivity();
		}
	}
}
