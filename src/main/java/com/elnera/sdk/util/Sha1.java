/*
 * SHA-1 as lowercase hex, the same digest the role statistics sign with.
 */
package com.elnera.sdk.util;

import com.elnera.sdk.role.elneraSDKUtil;

public class Sha1 {
	public static String elneRa_SHA1(String text) {
		return elneraSDKUtil.sha1(text);
	}
}
