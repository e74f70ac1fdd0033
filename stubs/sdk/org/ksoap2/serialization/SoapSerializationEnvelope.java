// Stand-in for the unserved ksoap2 library: writes the outgoing SoapObject as a SOAP 1.1 envelope and reads the reply's body back into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** .NET services: the method element carries the namespace as default, so its properties are in it too. */
	public boolean dotNet;

	MarshalDate dateMarshal;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the reply's body element (text as a String, a nested element as a SoapObject). */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		// A leaf value comes back as a plain String, where ksoap2 gives a SoapPrimitive. A fault
		// never reaches bodyIn here, whereas ksoap2 stores it as a SoapFault that getResponse
		// throws.
		return body == null || body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
	}

	public String write() {
		// The request is returned as one string. ksoap2's envelope instead writes itself into an
		// XmlSerializer passed to it.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">")
				.append("<soap:Body>");
		SoapObject body = (SoapObject) bodyOut;
		if (dotNet) {
			xml.append('<').append(body.name).append(" xmlns=\"").append(escape(body.namespace)).append("\">");
			writeProperties(xml, body);
			xml.append("</").append(body.name).append('>');
		} else {
			xml.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
			writeProperties(xml, body);
			xml.append("</n0:").append(body.name).append('>');
		}
		return xml.append("</soap:Body></soap:Envelope>").toString();
	}

	private void writeProperties(StringBuilder xml, SoapObject object) {
		for (int i = 0; i < object.propertyNames.size(); i++) {
			String name = object.propertyNames.get(i);
			Object value = object.propertyValues.get(i);
			if (value == null) {
				xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else if (value instanceof SoapObject) {
				xml.append('<').append(name).append('>');
				writeProperties(xml, (SoapObject) value);
				xml.append("</").append(name).append('>');
			} else if (value instanceof Date && dateMarshal != null) {
				xml.append('<').append(name).append(dotNet ? "" : " xsi:type=\"xsd:dateTime\"").append('>')
						.append(dateMarshal.format((Date) value)).append("</").append(name).append('>');
			} else {
				xml.append('<').append(name).append(dotNet ? "" : " xsi:type=\"xsd:string\"").append('>')
						.append(escape(String.valueOf(value))).append("</").append(name).append('>');
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads a reply envelope into bodyIn; a SOAP Fault is thrown as an IOException with its faultstring. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		// ksoap2's parse is handed an XmlPullParser. Here the envelope builds its own
		// namespace-aware parser over the raw stream, passing a null encoding so the parser
		// detects it.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName())) {
				bodyIn = null;
				if (parser.nextTag() != XmlPullParser.START_TAG) {
					return;
				}
				String namespace = parser.getNamespace();
				String name = parser.getName();
				Object value = readValue(parser);
				if (ENV.equals(namespace) && "Fault".equals(name)) {
					Object text = value instanceof SoapObject ? property((SoapObject) value, "faultstring") : value;
					throw new IOException("SOAP fault: " + text);
				}
				bodyIn = value instanceof SoapObject ? value : new SoapObject(namespace, name);
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body in the reply");
	}

	private static Object property(SoapObject object, String name) {
		int at = object.propertyNames.indexOf(name);
		return at < 0 ? null : object.propertyValues.get(at);
	}

	/** Reads the element at the parser: its text if it has no child elements, else a SoapObject of its children. */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = parser.getName();
				object.addProperty(name, readValue(parser));
			}
		}
		return nil ? null : hasChildren ? object : text.toString();
	}
}
