/*
 * Hashes a string's UTF-8 bytes with MD5; each call takes a new MessageDigest, so calls share no
 * state.
 */
package com.cyvolio.shengpay.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class Md5Encrypt {

	/**
	 * The MD5 of the string's UTF-8 bytes, as lowercase hex.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
