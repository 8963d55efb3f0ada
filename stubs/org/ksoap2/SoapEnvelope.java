// Stand-in for ksoap2's SoapEnvelope (org.ksoap2): the SOAP 1.1 envelope with its body out and in.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract here, with no version constructor; ksoap2's SoapEnvelope is a concrete class that
 * writes and parses the envelope itself.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public boolean dotNet;

	public abstract void write(XmlSerializer s) throws IOException;

	public abstract void parse(XmlPullParser p) throws IOException, XmlPullParserException;
}
