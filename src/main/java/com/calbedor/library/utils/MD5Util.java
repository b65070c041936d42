/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.calbedor.library.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制
 */
public class MD5Util {

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 prints as
				// "ff" rather than a sign-extended value.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest and encoding lookups are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
