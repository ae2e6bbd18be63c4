/* Stand-in for the bwc operator module (outside code, not shipped here): reports operator
 * type "1" at once and records the last log. */
package com.use.bwc;

import android.content.Context;

import java.util.HashMap;

public class BwcModule {

	/** Test hook: a copy of the last map given to logE. */
	public static HashMap<String, String> lastLog;

	/** Calls back at once, synchronously, with type "1" (not "0", so callers go on). */
	public static void setCallback(String operator, BwcInitCallback cb) {
		cb.initOperator("1");
	}

	public static boolean logE(Context con, HashMap<String, String> map) {
		lastLog = new HashMap<String, String>(map);
		return false;
	}
}
