package com.solvito.tiku.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a parameter for the exam service: 3DES (DESede/ECB/PKCS5Padding) with the key the
 * service shares, output as URL-safe Base64 without padding so that it can stand in a URL as is.
 */
public class TripleDES {
	private static final String KEY = "ExamStandInDESedeKey2024";

	public static String keyEncrypt(String data) {
		try {
			// ECB: equal inputs always give equal output.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// The key is the UTF-8 bytes of the key text; DESede takes 24 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			// Any failure, including null data, ends up as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
