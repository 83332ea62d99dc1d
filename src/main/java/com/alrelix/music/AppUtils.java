/*
 * Looks up an installed application's ApplicationInfo by matching process name against a list
 * fetched once at construction, so apps installed later are not seen.
 */
package com.alrelix.music;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {
    private List<ApplicationInfo> appList; //所有安装的应用程序

    public AppUtils(Context context) {
        appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }


    /**
     * Linear scan returning the first entry whose processName equals name; a null name or no match
     * yields null.
     */
    public ApplicationInfo getApplicationInfo(String name) {

        if (name != null) {
            for (ApplicationInfo info : appList) {
                if (name.equals(info.processName)) {
                    return info;
                }
            }
        }
        return null;
    }

}
