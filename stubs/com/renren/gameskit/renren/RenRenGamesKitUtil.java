/*
 * Stand-in for the RenRen games kit's device and app identity helpers (not rebuilt). Ids the kit
 * would make are made once and kept in the app's preferences; the app id and channel ("f") are read
 * from the manifest's meta-data (renren_app_id, renren_f), "" when absent.
 */
package com.renren.gameskit.renren;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

public class RenRenGamesKitUtil {
    public static String getAppID(Context context) {
        return meta(context, "renren_app_id");
    }

    public static String getF(Context context) {
        return meta(context, "renren_f");
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDetailDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getRRFastLoginID(Context context) {
        return kept(context, "fastLoginId");
    }

    public static String getUUID2(Context context) {
        return kept(context, "uuid2");
    }

    private static String kept(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("renren_gameskit", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static String meta(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
