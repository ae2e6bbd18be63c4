package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

/**
 * The SDK's log. Debug lines (d) are written only when DEBUG is on; i and e always are.
 */
public class FALog {
	/**
	 * Public and mutable. Changing it at run time affects d only, since i and e ignore it.
	 */
	public static boolean DEBUG = false;
	private static final String TAG = "PaymentSdk";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		// String.valueOf writes a null msg as the text "null".
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
