/*
 * Stand-in for the NetEase push client (not rebuilt): init registers this device once and keeps
 * the device id it was given (in the app's preferences), getDevId answers it. No pushes arrive.
 */
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static String devId;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        devId = prefs.getString("devId", null);
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("devId", devId).apply();
        }
    }

    /** The id init registered, null before init. */
    public static String getDevId() {
        return devId;
    }

    /** The push client asks for no permissions here, so it has no results to act on. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
