// Stand-in for the unserved ksoap2 library: lets an envelope write java.util.Date values as xsd:dateTime.
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MarshalDate {

	/**
	 * ksoap2 also reads dateTime replies back as Date; here they stay strings.
	 */
	public void register(SoapSerializationEnvelope envelope) {
		envelope.dateMarshal = this;
	}

	String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
