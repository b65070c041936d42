/*
 * Two byte-array helpers: one turns bytes into bracketed hex text, the other reverses an array in
 * place.
 */
package com.melvovik.app.utils;

/**
 * 字节数组工具
 */
public class ByteUtils {

	/**
	 * 转成 [0A, 1F] 形式的十六进制文本
	 */
	public static String byteArrayToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				sb.append(", ");
			// The & 0xFF keeps negative bytes positive, so (byte) -1 prints as FF rather than
			// FFFFFFFF.
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.append("]").toString();
	}

	/**
	 * 原地倒序
	 */
	public static void invertArray(byte[] data) {
		for (int i = 0, j = data.length - 1; i < j; i++, j--) {
			byte b = data[i];
			data[i] = data[j];
			data[j] = b;
		}
	}
}
