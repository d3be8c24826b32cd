/*
 * Each call encrypts the UTF-8 bytes of the text under a fixed key and a new random IV, then
 * returns Base64 of the IV followed by the cipher text. The receiver reads the first 16 bytes as
 * the IV and decrypts the rest.
 */
package com.alrano.android.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "ref" form value of every request: AES/CBC/PKCS5Padding under the client's key,
 * a random 16-byte IV before the cipher text, the whole as Base64 text.
 */
public class Encryptor {
	private static final byte[] KEY = "AlraNoClientKey1".getBytes();
	private static final SecureRandom random = new SecureRandom();

	public static String encrypt(String plain) {
		try {
			byte[] iv = new byte[16];
			// A new IV on each call makes the same text encrypt to different output every time.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
			// Example: a 5-byte text pads to one 16-byte block, so out holds 32 bytes and the
			// Base64 text has 44 characters.
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form
			// value.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// AES/CBC/PKCS5Padding is on every device: this is not reached
			throw new IllegalStateException(e);
		}
	}
}
