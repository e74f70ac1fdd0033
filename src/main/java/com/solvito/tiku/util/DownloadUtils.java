package com.solvito.tiku.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP on the calling thread, reporting progress to a listener.
 */
public class DownloadUtils {
	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	public interface DownloadListener {
		/** Percent done, 0 to 100; called each time the percent grows. */
		void downloading(int progress);

		/** The whole file is in place. */
		void downloaded();
	}

	/**
	 * Saves the body of url to destFile. With append set and part of the file already there, only
	 * the rest is asked for (an HTTP Range request) and added to the end; otherwise the file is
	 * written from the start. Throws when the download fails; downloaded() is then not called.
	 */
	public static void download(String url, File destFile, boolean append, DownloadListener listener)
			throws IOException {
		// The bytes already on disk; 0 when append is off or the file does not exist.
		long done = append && destFile.exists() ? destFile.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (done > 0)
			connection.setRequestProperty("Range", "bytes=" + done + "-");
		InputStream in = connection.getInputStream();
		// A server that ignores the range sends the whole file again.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			done = 0;
		// The content length counts only the bytes sent, so the bytes already held are added.
		// Example: 400 held and 600 sent give 1000. An unknown length gives -1, and then
		// downloading is never called.
		long total = connection.getContentLength() < 0 ? -1 : done + connection.getContentLength();
		// Appends only when the server honoured the range. Otherwise the file is cut and written
		// from the start.
		OutputStream out = new FileOutputStream(destFile, done > 0);
		try {
			byte[] buffer = new byte[8192];
			int len;
			int lastProgress = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// Example: 250 of 1000 bytes gives 25. Because of the growth check, the
					// listener sees each percent at most once.
					int progress = (int) (done * 100 / total);
					if (progress > lastProgress) {
						lastProgress = progress;
						listener.downloading(progress);
					}
				}
			}
		} finally {
			out.close();
			in.close();
		}
		listener.downloaded();
	}
}
