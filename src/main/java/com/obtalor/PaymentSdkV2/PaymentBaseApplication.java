package com.obtalor.PaymentSdkV2;

import android.app.Application;
import android.content.Context;

import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;

/**
 * The game's Application: it hands the application to each platform that needs it before the
 * game starts.
 */
public class PaymentBaseApplication extends Application {
	private static Application mApplication;

	public static Application getApplication() {
		return mApplication;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before callPlatforms, so getApplication is already non-null during the platform
		// calls below.
		mApplication = this;
		callPlatforms("attachBaseContextOfApplication", base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		callPlatforms("onCreateOfApplication", this);
	}

	/** Calls the static method of that name on each supported platform that declares it. */
	public static void callPlatforms(String method, Context context) {
		for (String name : PlatformAdapter.getSupportPlatform()) {
			try {
				// The class is "Platform" plus the supported name in the model package. The method
				// must be static and take one Context.
				Class.forName("com.obtalor.PaymentSdkV2.model.Platform" + name)
						.getDeclaredMethod(method, Context.class).invoke(null, context);
			} catch (NoSuchMethodException e) {
				// this platform needs nothing from the application
			} catch (Throwable e) {
				// Other failures, a missing class included, are logged and the loop goes on.
				// getCause is the platform's own exception, or null for a missing class.
				FALog.e(name + " " + method + " failed: " + e.getCause());
			}
		}
	}
}
