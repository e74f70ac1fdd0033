package examserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the exam service (test code): one request as the app sent it - method, Host,
 * path, the query parameters and, for a form POST, the body's parameters.
 */
public class Request {
	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> query;
	public final Map<String, String> form;
	public final byte[] body;

	Request(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceFirst(":\\d+$", "");
		path = ex.getRequestURI().getPath();
		query = parse(ex.getRequestURI().getRawQuery());
		body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			form = parse(new String(body, "UTF-8"));
		else
			form = new LinkedHashMap<String, String>();
	}

	/** A parameter from the query, else from the form body; null if absent. */
	public String param(String name) {
		String v = query.get(name);
		return v != null ? v : form.get(name);
	}

	public String param(String name, String def) {
		String v = param(name);
		return v != null ? v : def;
	}

	public int intParam(String name, int def) {
		String v = param(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Parses "a=1&b=2", URL-decoding names and values (UTF-8). */
	public static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
