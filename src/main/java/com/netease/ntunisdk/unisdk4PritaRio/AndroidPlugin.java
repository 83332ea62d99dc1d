/*
 * The game activity's bridge to the UniSDK side: XiuWuActivity hands each lifecycle call here.
 * Permission results go on to PermissionGranter (Unity's EfunCallBack answers) and startPush starts
 * the push client. The other calls have nothing to reach yet.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.pushclient.PushManager;

public class AndroidPlugin {

    public static void HandleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGranter.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void startPush(Activity activity) {
        PushManager.init(activity);
    }

    public static void HandleOnNewIntent(Intent intent) {
    }

    public static void HandleOnDestroy() {
    }

    public static void HandleOnPause() {
    }

    public static void HandleOnResume() {
    }

    public static void HandleOnConfigurationChanged(Configuration newConfig) {
    }

    public static void HandleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void HandleOnBackPressed() {
    }

    public static void HandleOnStart() {
    }

    public static void HandleOnRestart() {
    }

    public static void HandleOnStop() {
    }

    public static void HandleOnSaveInstanceState(Bundle outState) {
    }
}
