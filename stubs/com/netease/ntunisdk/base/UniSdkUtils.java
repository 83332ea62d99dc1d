/* Stand-in for the NetEase UniSDK host's log helpers (not rebuilt): writes to Android's log. */
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
