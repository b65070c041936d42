/*
 * Encrypts with DES/ECB/PKCS5 and returns single-line Base64. DESKeySpec uses only the first eight
 * bytes of the key's UTF-8 form.
 */
package com.melvovik.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（ECB/PKCS5Padding，结果Base64）
 */
public class DesUtils {

	public static String encrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure, such as a key shorter than eight bytes, becomes an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
}
