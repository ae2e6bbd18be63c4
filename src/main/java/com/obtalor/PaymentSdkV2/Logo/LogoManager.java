/*
 * Holds one shared map from logo name to ImageLogo, which initLogos rebuilds from LogoConfig's
 * properties; if LogoConfig has not been loaded first, the map comes out empty.
 */
package com.obtalor.PaymentSdkV2.Logo;

import java.util.HashMap;
import java.util.Properties;

/**
 * The logos of the loaded config, by name.
 */
public class LogoManager {
	private static LogoManager mInstance;
	private final HashMap<String, AbsLogo> mLogoMap = new HashMap<String, AbsLogo>();

	public static synchronized LogoManager getInstance() {
		if (mInstance == null) {
			mInstance = new LogoManager();
		}
		return mInstance;
	}

	public static void initLogos() {
		HashMap<String, AbsLogo> logos = getInstance().mLogoMap;
		// Clearing first drops the logos of an earlier load, so the map matches only the current
		// config.
		logos.clear();
		Properties config = LogoConfig.getInstance().getConfig();
		for (String name : config.stringPropertyNames()) {
			logos.put(name, new ImageLogo(config.getProperty(name)));
		}
	}

	public HashMap<String, AbsLogo> getLogoMap() {
		return mLogoMap;
	}
}
