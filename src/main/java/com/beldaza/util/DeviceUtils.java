/*
 * Static reads of device facts, fetched afresh on each call from Build, the telephony service and
 * the Wi-Fi service.
 */
package com.beldaza.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Device facts for the analytics reports. */
public class DeviceUtils {
	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getProductInfo() {
		// Maker and model joined by one space, e.g. maker "Acme" and model "X1" give "Acme X1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getProviderName(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	public static String getMacAddressInfo(Context context) {
		return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}
}
