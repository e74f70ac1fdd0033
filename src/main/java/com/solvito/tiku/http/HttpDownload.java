package com.solvito.tiku.http;

import com.solvito.tiku.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of an address with a plain HTTP GET. The JVM's proxy settings
 * (http.proxyHost, http.proxyPort) apply, as for every HttpURLConnection.
 */
public class HttpDownload {
	/**
	 * 15 s for the connection and, separately, for each read.
	 */
	private static final int TIMEOUT = 15000;
	private String url;

	public HttpDownload() {
	}

	public HttpDownload(String url) {
		this.url = url;
	}

	/**
	 * The body of the address given to the constructor, read as UTF-8. Each call asks the server
	 * again. A status of 400 or more throws.
	 */
	public String getContent() throws IOException {
		// Uses the constructor's address; the no-argument constructor leaves it unset.
		return HttpUtil.read(getInputStreamFromURL(url), "UTF-8");
	}

	/**
	 * Opens the address and returns the body as a stream, for images and other binary data. The
	 * caller reads it to the end.
	 */
	public InputStream getInputStreamFromURL(String urlStr) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("GET");
		// For a status of 400 or more getInputStream throws, so no error body reaches the caller.
		return connection.getInputStream();
	}
}
