/*
 * The game activity's bridge to the UniSDK side: XiuWuActivity hands each lifecycle call here.
 * Permission results go on to PermissionGranter (Unity's EfunCallBack answers) and startPush starts
 * the push client and makes the UniSDK channel (SdkElnera) for the game activity, which then gets
 * the activity's results, new intents, pause, resume, restart and stop.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.SdkElnera;
import com.netease.pushclient.PushManager;

public class AndroidPlugin {
    /** The channel the host calls for the game activity; null until startPush. */
    public static SdkElnera channel;

    public static void HandleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGranter.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void startPush(Activity activity) {
        PushManager.init(activity);
        channel = new SdkElnera(activity);
    }

    public static void HandleOnNewIntent(Intent intent) {
        if (channel != null) {
            channel.sdkOnNewIntent(intent);
        }
    }

    public static void HandleOnDestroy() {
    }

    public static void HandleOnPause() {
        if (channel != null) {
            channel.sdkOnPause();
        }
    }

    public static void HandleOnResume() {
        if (channel != null) {
            channel.sdkOnResume();
        }
    }

    public static void HandleOnConfigurationChanged(Configuration newConfig) {
    }

    public static void HandleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (channel != null) {
            channel.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    public static void HandleOnBackPressed() {
    }

    public static void HandleOnStart() {
    }

    public static void HandleOnRestart() {
        if (channel != null) {
            channel.sdkOnRestart();
        }
    }

    public static void HandleOnStop() {
        if (channel != null) {
            channel.sdkOnStop();
        }
    }

    public static void HandleOnSaveInstanceState(Bundle outState) {
    }
}
