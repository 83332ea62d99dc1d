/*
 * Reversible 3DES (Base64 text) for the passwords the SDK keeps on the device; "" stays "".
 */
package com.elnera.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ZQSDK_3DesKey {
	/**
	 * Used as the DESede key byte for byte; changing it makes every stored value fail to decrypt,
	 * which run turns into "".
	 */
	private static final byte[] KEY = "elnera.sdk.password.key!".getBytes(StandardCharsets.UTF_8);

	public static String DES3_encrypt(String text) {
		return run(Cipher.ENCRYPT_MODE, text);
	}

	public static String DES3_Decrypt(String text) {
		return run(Cipher.DECRYPT_MODE, text);
	}

	/**
	 * Uses ECB with PKCS5 padding and no IV, so equal texts always encrypt alike. Null input,
	 * empty input and any failure (bad Base64, wrong padding) all yield "", which callers cannot
	 * tell apart.
	 */
	private static String run(int mode, String text) {
		if (text == null || text.equals("")) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
			}
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
