package com.obtalor.PaymentSdkV2.model;

import android.app.Application;
import android.content.Context;

import com.obtalor.PaymentSdkV2.PaymentBaseApplication;
import com.unicom.shield.UnicomApplicationWrapper;

/**
 * The game's Application in a Unicom build: the Unicom wrapper, doing what PaymentBaseApplication
 * does.
 */
public class PaymentCUApplication extends UnicomApplicationWrapper {
	private static Application mApplication;

	/** This application, or PaymentBaseApplication's where the game uses that one. */
	public static Application getApplication() {
		// Falls back when the game uses PaymentBaseApplication instead. Null while neither has
		// attached.
		return mApplication != null ? mApplication : PaymentBaseApplication.getApplication();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before the platforms are called, as in PaymentBaseApplication, so getApplication is
		// non-null during those calls.
		mApplication = this;
		PaymentBaseApplication.callPlatforms("attachBaseContextOfApplication", base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PaymentBaseApplication.callPlatforms("onCreateOfApplication", this);
	}
}
