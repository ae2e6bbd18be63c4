/* Stand-in for the China Unicom shield application wrapper (outside code, not shipped here):
 * keeps the base context and names the Application class to load. */
package com.unicom.shield;

import android.app.Application;
import android.content.Context;

public class UnicomApplicationWrapper extends Application {

	public static Application mApplication;
	/** The Application class that PlatformCU30.loadApplication instantiates. */
	public static String mApplicationName = "android.app.Application";
	public static Context ctx;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ctx = base;
	}
}
