// Stand-in for the unserved ksoap2 library: a SOAP envelope holding the outgoing and incoming body.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyOut;
	public Object bodyIn;

	/** Only SOAP 1.1 (VER11) is written by the stand-in. */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
