package com.obtalor.PaymentSdkV2.model;

/**
 * Writes a non-negative decimal number in base 62 (0-9, a-z, A-Z).
 */
public class Base62 {
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static String _10_to_62(long number) {
		StringBuilder sb = new StringBuilder();
		// do-while writes "0" for zero. For example, 62 gives "10" and 3843 gives "ZZ".
		do {
			sb.insert(0, DIGITS.charAt((int) (number % 62)));
			number /= 62;
		} while (number > 0);
		return sb.toString();
	}
}
