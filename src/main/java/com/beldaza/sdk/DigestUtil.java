/*
 * Hashes a string with MD5 and returns the 16 digest bytes as 32 lowercase hex characters, or an
 * empty string when the runtime has no MD5.
 */
package com.beldaza.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    /**
     * 计算字符串的md5摘要，返回小写十六进制字符串
     */
	public static String md5(String data) {
		// 字节数组，包含摘要是为了返回
		byte[] digest;
		MessageDigest messageDigest = null;
		try {
			/**
			 * getInstance(): 创建对象 update(): 设置要进行摘要的消息 digest(): 获取摘要字节数组
			 */
			messageDigest = MessageDigest.getInstance("MD5");
			// The bytes come from the platform default charset; a null argument throws
			// NullPointerException.
			messageDigest.update(data.getBytes());
			digest = messageDigest.digest();
			// 创建StringBuffer - 线程安全版本的StringBuilder
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// digest中转换为字符存在负数，需要将其转换为0-255，一个字节包含8个bit位
				int c = digest[i] & 0xFF;
				// Pads single-digit values, so byte 0x0A becomes "0a" rather than "a" and every
				// byte takes two characters.
				if (c < 16) {
					// 不足两位的补充0
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(c));
			}
			return buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}

	}

}
