/*
 * Saves, loads and erases a WeChatToken in one SharedPreferences file, with one key per token
 * field; each method returns early on a null context.
 */
package com.elnera.open.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

public class WeChatTokenKeeper {
	private static final String PREFERENCES_NAME = "com_wechat_sdk_android";

	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	public static void clear(Context context) {
		if (null == context) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every entry in the file, not only the four token keys.
		editor.clear();
		editor.commit();
	}

	public static WeChatToken readAccessToken(Context context) {
		WeChatToken token = null;

		if (null == context) {
			return token;
		}
		// Missing keys come back as empty strings and an expiry of 0, so a token is always
		// returned once a context is given, even if nothing was ever written.
		token = new WeChatToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		token.setOpenid(pref.getString(KEY_OPENID, ""));
		token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));

		return token;
	}

	public static void writeAccessToken(Context context,
			WeChatToken token) {
		if (null == context || null == token) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_OPENID, token.getOpenid());
		editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// commit applies the edits before returning, so a readAccessToken call right after sees
		// the new values.
		editor.commit();
	}
}
