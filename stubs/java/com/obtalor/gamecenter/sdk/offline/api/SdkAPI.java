/* Stand-in for the game center sign-in SDK (outside code, not shipped here): gives a numeric
 * uid that stays the same for the whole process. */
package com.obtalor.gamecenter.sdk.offline.api;

import java.util.Random;

public class SdkAPI {

	private static String sUid;

	/** A uid of at most 10 digits, made once per process. */
	public static synchronized String getUid() {
		if (sUid == null) {
			sUid = String.valueOf(1 + new Random().nextInt(2000000000));
		}
		return sUid;
	}
}
