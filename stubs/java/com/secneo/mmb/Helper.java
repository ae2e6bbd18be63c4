/* Stand-in for the SecNeo app protection helper (outside code, not shipped here): records the
 * Application it was given. */
package com.secneo.mmb;

import android.app.Application;

public class Helper {

	/** Test hook: the Application last passed to install. */
	public static Application installed;

	public static void install(Application app) {
		installed = app;
	}
}
