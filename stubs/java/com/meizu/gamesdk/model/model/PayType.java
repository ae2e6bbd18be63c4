/* Stand-in for the Meizu game SDK pay type constants (outside code, not shipped here). */
package com.meizu.gamesdk.model.model;

public class PayType {
	public static final int SMS_MM = 1;
	public static final int SMS_MIGU = 2;
	public static final int SMS_TELECOM = 3;
	public static final int SMS_UNICOM = 4;
}
