/* Stand-in for the China Mobile analytics agent (outside code, not shipped here): counts calls. */
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {

	/** Test hooks: how often each was called. */
	public static int pauseCount;
	public static int resumeCount;

	public static void onPause(Context c) {
		pauseCount++;
	}

	public static void onResume(Context c) {
		resumeCount++;
	}
}
