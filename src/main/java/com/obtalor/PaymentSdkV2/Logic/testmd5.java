/*
 * Hashes a string with MD5 and returns the digest as lower-case hex text, or an empty string when
 * hashing throws.
 */
package com.obtalor.PaymentSdkV2.Logic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class testmd5 {

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps bytes above 127 positive, so each byte gives exactly two
				// hex digits; for example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
