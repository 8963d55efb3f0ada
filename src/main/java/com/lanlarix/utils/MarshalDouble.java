/*
 * Once registered on a ksoap2 envelope, maps xsd:double elements to Double. Reading parses the
 * element's text with Double.valueOf, and writing emits the value's toString form.
 */
package com.lanlarix.utils;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes xsd:double values as Double for SOAP calls.
 */
public class MarshalDouble implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException {
		// nextText also moves past the end tag; text that is not a number throws
		// NumberFormatException.
		return Double.valueOf(parser.nextText());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		writer.text(obj.toString());
	}

	public void register(SoapSerializationEnvelope cm) {
		// Binds the XSD namespace's "double" type to Double and this marshal, for both reading and
		// writing.
		cm.addMapping(SoapSerializationEnvelope.XSD, "double", Double.class, this);
	}
}
