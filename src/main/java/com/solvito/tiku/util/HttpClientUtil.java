/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and returns the reply text. A
 * MultipartForm gathers the address and the fields. submitForm writes all text fields first, then
 * all files, each as one part opened by a boundary line, and then reads the reply through
 * HttpUtil.read. MultipartForm is an inner, non-static class, so a form is created through an
 * HttpClientUtil instance.
 */
package com.solvito.tiku.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts multipart forms (text fields and files) and returns the server's reply.
 */
public class HttpClientUtil {
	/**
	 * Connect and read timeouts in ms: 30 s each, twice those of HttpUtil.
	 */
	private static final int TIMEOUT = 30000;

	/** A form to post: its address, its text fields and its files, in the order added. */
	public class MultipartForm {
		private String action;
		/**
		 * LinkedHashMap keeps the order in which fields were added; adding a name again replaces
		 * its earlier value.
		 */
		private final Map<String, String> normalFields = new LinkedHashMap<String, String>();
		private final Map<String, File> fileFields = new LinkedHashMap<String, File>();

		public void setAction(String action) {
			this.action = action;
		}

		public void addNormalField(String name, String value) {
			normalFields.put(name, value);
		}

		public void addFileField(String name, File file) {
			fileFields.put(name, file);
		}
	}

	/** Posts the form as multipart/form-data and returns the reply body (UTF-8). A status of 400 or more throws. */
	public static String submitForm(MultipartForm form) throws IOException {
		// The boundary is built from the clock time in ms. It opens each part and must not occur
		// inside any field value or file.
		String boundary = "----ExamForm" + System.currentTimeMillis();
		HttpURLConnection connection = (HttpURLConnection) new URL(form.action).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		try {
			for (Map.Entry<String, String> field : form.normalFields.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n");
				out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				// The value goes through getBytes because writeBytes keeps only the low byte of
				// each char. A null value goes out as an empty part.
				out.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			for (Map.Entry<String, File> file : form.fileFields.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"");
				out.write(file.getValue().getName().getBytes("UTF-8"));
				out.writeBytes("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file.getValue());
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
				} finally {
					in.close();
				}
				out.writeBytes("\r\n");
			}
			// The closing boundary, with two trailing dashes, ends the body.
			out.writeBytes("--" + boundary + "--\r\n");
		} finally {
			out.close();
		}
		return HttpUtil.read(connection.getInputStream(), "UTF-8");
	}
}
