/*
 * Computes the hex MD5 digest of a string with MessageDigest, formatting it as two digits per
 * byte.
 */
package com.peltevio.crossfit.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits, e.g. "abc" gives
	 * "900150983cd24fb0d6963f7d28e17f72". Used for the request sign and the APK file name.
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Using the UTF-8 bytes makes the digest the same on every device, whatever its
			// default charset.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two digits per byte, so leading zeros are kept.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these wrappers only rethrow
			// errors that should not occur.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
