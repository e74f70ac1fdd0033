package examserver;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the exam service (test code): status, content type and body of an answer.
 */
public class Reply {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** Plain JSON, UTF-8. */
	public static Reply json(JSONObject json) {
		return text("application/json; charset=utf-8", json.toString());
	}

	/** JSON URL-encoded in GBK: the form the app's URLDecoder.decode(content, "GBK") parsers read. */
	public static Reply gbkEncoded(JSONObject json) throws UnsupportedEncodingException {
		return text("text/plain; charset=utf-8", URLEncoder.encode(json.toString(), "GBK"));
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body);
	}

	public static Reply notFound(String what) {
		return new Reply(404, "text/plain; charset=utf-8", utf8("not found: " + what));
	}

	private static Reply text(String contentType, String s) {
		return new Reply(200, contentType, utf8(s));
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
