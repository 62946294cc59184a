package com.garlelia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's cipher for its database and files: AES with a 128-bit key made from the seed (the
 * first half of its SHA-256), cipher text written as hex. The same seed and text always give the
 * same cipher text, so encrypted values can be compared in SQL.
 */
public class PBAESUtils {

	public static String encrypt(String seed, String text) {
		if (text == null) {
			return null;
		}
		try {
			// A null seed or any cipher failure is logged and gives null.
			byte[] out = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// Two lowercase hex digits a byte. PKCS5 pads to whole 16-byte blocks, so a 5-byte
				// text gives 16 bytes, which is 32 hex characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			LogTag.error(e.toString());
			return null;
		}
	}

	/**
	 * @return the plain text, or null when the text is not cipher text of this seed
	 */
	public static String decrypt(String seed, String text) {
		// Odd-length text is rejected here; a non-hex pair throws inside the try and also gives
		// null.
		if (text == null || text.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] in = new byte[text.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LogTag.error("decrypt(): " + e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		// ECB uses no IV, which is why the same seed and text always give the same cipher text.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
		return cipher;
	}
}
