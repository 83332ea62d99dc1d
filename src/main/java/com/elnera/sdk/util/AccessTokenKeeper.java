/*
 * The keys the login server's handshake hands out (HttpUtil.elneRa_AnalyticalInitData stores them
 * in prefs networkInitInfo); every signed request reads them here.
 */
package com.elnera.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
	private final SharedPreferences prefs;

	public AccessTokenKeeper(Context context) {
		prefs = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
	}

	/** true once the handshake has stored its keys. */
	public boolean getInitState() {
		return !getSecretKey().equals("");
	}

	public String getPublicKey() {
		return prefs.getString("publicKey", "");
	}

	public String getSecretKey() {
		return prefs.getString("secretKey", "");
	}

	/** Drops the keys, so the next login shakes hands again. */
	public void cleanAccessToken() {
		prefs.edit().remove("publicKey").remove("secretKey").commit();
	}
}
