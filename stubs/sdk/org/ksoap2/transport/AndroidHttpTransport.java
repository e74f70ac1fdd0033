// Stand-in for the unserved ksoap2 library: POSTs an envelope to a SOAP 1.1 service over HttpURLConnection (so the JVM's http.proxyHost applies) and reads the reply into it.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidHttpTransport {
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int code = connection.getResponseCode();
			if (code < 400) {
				InputStream in = connection.getInputStream();
				try {
					envelope.parse(in);
				} finally {
					in.close();
				}
				return;
			}
			// A SOAP fault comes with HTTP 500 and its envelope on the error stream; parse() throws it.
			InputStream err = connection.getErrorStream();
			if (err != null) {
				try {
					envelope.parse(err);
				} catch (XmlPullParserException notSoap) {
					// not an envelope: reported as the HTTP error below
				} finally {
					err.close();
				}
			}
			throw new IOException("HTTP " + code + " from " + url);
		} finally {
			connection.disconnect();
		}
	}
}
