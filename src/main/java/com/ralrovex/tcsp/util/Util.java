/*
 * Two static helpers: a mainland mobile-number check and an MD5 hex digest, which OrderTest uses
 * to rebuild the expected payment URL.
 */
package com.ralrovex.tcsp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	/**
	 * 11 位大陆手机号码：1 开头，第二位 3-9
	 */
	public static boolean isValidPhoneNumber(String number) {
		// matches must cover the whole string: 13800000001 passes, while 12800000001 and the
		// ten-digit 1380000000 fail.
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/**
	 * MD5 摘要，32 位小写十六进制
	 */
	public static String encodedByMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps each byte to 0 to 255, so every byte becomes exactly two digits;
				// -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
