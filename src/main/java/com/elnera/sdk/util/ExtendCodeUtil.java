/*
 * A promotion code is a base-36 number (digits and letters, up to 12); the server takes it as decimal.
 */
package com.elnera.sdk.util;

public class ExtendCodeUtil {
	public static boolean isLegal(String code) {
		return code != null && code.matches("[0-9A-Za-z]{1,12}");
	}

	public static long toBase10(String code) {
		return Long.parseLong(code, 36);
	}
}
