/* Replacement for the fxlib HTTP helper (outside code, not shipped here): a small blocking
 * HTTP/HTTPS client on java.net.HttpURLConnection. */
package com.fxlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FJHttp {

	private static final int TIMEOUT_MS = 15000;

	/** Sends params form-encoded: as the body for "post", as a query string otherwise. */
	public static String request(String url, HashMap<String, String> params, String method) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8"));
				form.append('=');
				// A null value is sent as empty
				form.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return send(url, form.toString(), method);
	}

	/** Sends a raw, already form-encoded body string. */
	public static String request(String url, String body, String method) throws IOException {
		return send(url, body, method);
	}

	private static String send(String url, String body, String method) throws IOException {
		boolean post = "post".equalsIgnoreCase(method);
		String target = url;
		if (!post && body != null && body.length() > 0) {
			target = url + (url.indexOf('?') >= 0 ? "&" : "?") + body;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (post) {
				byte[] data = (body == null ? "" : body).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
