package com.obtalor.PaymentSdkV2.model;

/**
 * Writes a non-negative number in a power-of-two base, shift bits a digit (6 gives base 64), so
 * that billing parameters stay short.
 */
public class Base64 {
	private static final char[] DIGITS = ("0123456789abcdefghijklmnopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ+/").toCharArray();

	public static String CompressNumber(long number, int shift) {
		char[] buf = new char[64];
		int pos = buf.length;
		// Shift 6 gives mask 63. For example, 100 becomes "1A" (1*64 + 36).
		long mask = (1L << shift) - 1;
		do {
			buf[--pos] = DIGITS[(int) (number & mask)];
			// The unsigned shift always reaches zero. The 64-char buffer fits even shift 1.
			number >>>= shift;
		} while (number != 0);
		return new String(buf, pos, buf.length - pos);
	}
}
