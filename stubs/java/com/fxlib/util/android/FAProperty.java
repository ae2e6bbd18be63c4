/* Replacement for the fxlib asset properties reader (outside code, not shipped here): loads a
 * UTF-8 properties file from the app's assets. */
package com.fxlib.util.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class FAProperty {

	/** The asset as Properties, or null when it is missing or unreadable. */
	public static Properties getProperty(Context con, String asset) {
		InputStream in = null;
		try {
			in = con.getAssets().open(asset);
			Properties p = new Properties();
			p.load(new InputStreamReader(in, "UTF-8"));
			return p;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The value of key, or def when the file or the key is missing. */
	public static String getString(Context con, String asset, String key, String def) {
		Properties p = getProperty(con, asset);
		return p != null ? p.getProperty(key, def) : def;
	}
}
