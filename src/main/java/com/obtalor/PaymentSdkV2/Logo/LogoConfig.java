package com.obtalor.PaymentSdkV2.Logo;

import android.app.Activity;

import com.fxlib.util.android.FAProperty;

import java.util.Properties;

/**
 * Which logos the game has: each key of the config file names a logo, its value the image asset.
 */
public class LogoConfig {
	private static LogoConfig mInstance;
	private final Properties mConfig = new Properties();

	public static synchronized LogoConfig getInstance() {
		if (mInstance == null) {
			mInstance = new LogoConfig();
		}
		return mInstance;
	}

	public void loadConfigFile(String file, Activity activity) {
		// Clearing first means a reload drops keys the new file lacks. A null result leaves the
		// config empty.
		mConfig.clear();
		Properties p = FAProperty.getProperty(activity, file);
		if (p != null) {
			mConfig.putAll(p);
		}
	}

	public Properties getConfig() {
		return mConfig;
	}
}
