/*
 * Keeps the Weibo sign-in token in prefs com_weibo_sdk_android, as WeChatTokenKeeper does for WeChat.
 */
package com.elnera.sdk.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * Stores the absolute expiry time rather than a duration, so the remaining life can be worked
	 * out when the token is read; commit writes synchronously before returning.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken()).putLong("expires_at", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString("uid", pref.getString("uid", ""));
		values.putString("access_token", pref.getString("access_token", ""));
		// Turns the stored expiry back into whole seconds left, the form expires_in takes: an
		// expiry 90,000 ms after now gives "90". With nothing stored, the default 0 gives a large
		// negative count.
		values.putString("expires_in", "" + (pref.getLong("expires_at", 0) - System.currentTimeMillis()) / 1000);
		return Oauth2AccessToken.parseAccessToken(values);
	}

	/**
	 * Removes every key in this preferences file, uid and expiry included.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
