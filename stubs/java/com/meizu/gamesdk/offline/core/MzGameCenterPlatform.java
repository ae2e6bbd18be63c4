/* Stand-in for the Meizu game center platform (outside code, not shipped here): records the
 * last SMS payoff report so a test can read it. */
package com.meizu.gamesdk.offline.core;

public class MzGameCenterPlatform {

	/** Test hooks: arguments of the last submitSMSPayoff call. */
	public static String lastUid;
	public static int lastPayType;
	public static double lastAmount;

	public static void submitSMSPayoff(String uid, int payType, String orderId, double amount) {
		lastUid = uid;
		lastPayType = payType;
		lastAmount = amount;
	}
}
