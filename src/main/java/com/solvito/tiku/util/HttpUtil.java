package com.solvito.tiku.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * HTTP POST requests that return the reply body as a string. A status of 400 or more throws.
 */
public class HttpUtil {
	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Posts a form. Each map in the list is one field: its "key" entry names the field and its
	 * "value" entry holds the value; both are URL-encoded as UTF-8.
	 */
	public static String post(String url, List<HashMap<String, String>> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Fields are joined with & in list order. Example: key "a", value "x y" gives a=x+y.
		for (HashMap<String, String> param : params) {
			if (form.length() > 0)
				form.append('&');
			String value = param.get("value");
			form.append(URLEncoder.encode(param.get("key"), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return send(url, form.toString().getBytes("UTF-8"),
				"application/x-www-form-urlencoded; charset=UTF-8", "UTF-8");
	}

	/**
	 * Posts a JSON text as the body, in the given encoding, and reads the reply in that encoding.
	 */
	public static String postGetString(String url, String content, String encoding) throws IOException {
		return send(url, content.getBytes(encoding), "application/json; charset=" + encoding, encoding);
	}

	private static String send(String url, byte[] body, String contentType, String encoding)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		// The whole body is known up front, so its length is declared and the body is streamed
		// without being buffered.
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		// For a status of 400 or more, getInputStream throws an IOException instead of returning
		// the error body.
		return read(connection.getInputStream(), encoding);
	}

	/** Reads the stream to its end as text in the encoding, and closes it. */
	public static String read(InputStream in, String encoding) throws IOException {
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			// Decoding waits for the whole body, so a multi-byte character split across two reads
			// still comes out whole.
			return result.toString(encoding);
		} finally {
			in.close();
		}
	}
}
