/*
 * MD5 as lowercase hex, the same digest the YSDK layer uses.
 */
package com.elnera.sdk.util;

import com.beldaza.sdk.DigestUtil;

public class MD5 {
	public static String elneRa_MD5(String text) {
		return DigestUtil.md5(text);
	}
}
