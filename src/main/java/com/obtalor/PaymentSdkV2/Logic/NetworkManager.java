package com.obtalor.PaymentSdkV2.Logic;

import android.app.Activity;

import com.fxlib.util.FJHttp;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Collects name/value pairs and posts them form-encoded to a URL.
 */
public class NetworkManager {
	private final LinkedHashMap<String, String> mPairs = new LinkedHashMap<String, String>();

	public NetworkManager(Activity activity) {
	}

	public void addUrlNameValuePair(String name, String value) {
		// A null value is stored as "". A repeated name replaces its value but keeps its first
		// place in the posted order.
		mPairs.put(name, value == null ? "" : value);
	}

	/** Posts the pairs and returns the reply body. */
	public String SendAndWaitResponse(String url) throws IOException {
		return FJHttp.request(url, mPairs, "post");
	}
}
