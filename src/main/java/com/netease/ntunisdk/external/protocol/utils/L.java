/*
 * Debug log of the protocol module.
 */
package com.netease.ntunisdk.external.protocol.utils;

import android.util.Log;

public class L {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
