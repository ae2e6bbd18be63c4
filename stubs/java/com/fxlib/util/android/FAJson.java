/* Replacement for the fxlib asset JSON reader (outside code, not shipped here): reads a UTF-8
 * JSON object from the app's assets and looks values up by dotted path. */
package com.fxlib.util.android;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONObject;

public class FAJson {

	private JSONObject mRoot = new JSONObject();

	/** A missing or bad asset leaves this empty. */
	public FAJson(Context con, String asset) {
		try {
			InputStream in = con.getAssets().open(asset);
			try {
				Reader r = new InputStreamReader(in, "UTF-8");
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				while ((n = r.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
				mRoot = new JSONObject(sb.toString());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			mRoot = new JSONObject();
		}
	}

	/** The object at "a.b.c", or null when absent or not an object. */
	public JSONObject optJSONObject(String dottedPath) {
		Object v = resolve(dottedPath);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	/** The value at "a.b.c" as a string, or "" when absent. */
	public String optString(String dottedPath) {
		Object v = resolve(dottedPath);
		return (v == null || v == JSONObject.NULL) ? "" : v.toString();
	}

	/** Walks the nested objects; null when a step is missing. */
	private Object resolve(String dottedPath) {
		if (dottedPath == null) {
			return null;
		}
		String[] keys = dottedPath.split("\\.");
		Object cur = mRoot;
		for (String key : keys) {
			if (!(cur instanceof JSONObject)) {
				return null;
			}
			cur = ((JSONObject) cur).opt(key);
			if (cur == null) {
				return null;
			}
		}
		return cur;
	}
}
