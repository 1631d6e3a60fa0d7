package com.bradatro.eforp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密 of the login password (the "spwd" field).
 */
public class AES {

	/** 16 bytes: AES-128. */
	private static final String KEY = "eforp.login.key!";

	/**
	 * AES/ECB/PKCS5Padding with KEY over the UTF-8 bytes of src, returned as Base64 (no line
	 * breaks).
	 */
	public static String Encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
