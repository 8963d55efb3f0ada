// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization): writes bodyOut as a
// SOAP 1.1 request and reads an answer into bodyIn (SoapObject, Vector, SoapPrimitive or mapped type).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final Object[][] TYPES = { { String.class, "string" }, { Integer.class, "int" },
			{ int.class, "int" }, { Long.class, "long" }, { long.class, "long" },
			{ Boolean.class, "boolean" }, { boolean.class, "boolean" } };
	private final List<Object[]> mappings = new ArrayList<Object[]>();

	/**
	 * The version is ignored in this stub, while ksoap2 uses it to choose the XSI and XSD
	 * namespaces it writes.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		mappings.add(new Object[] { namespace, name, clazz, marshal });
	}

	/**
	 * dotNet is never read in this stub, while ksoap2 changes how it writes the call when it is
	 * set.
	 */
	public void write(XmlSerializer s) throws IOException {
		SoapObject o = (SoapObject) bodyOut;
		s.setPrefix("v", ENV);
		s.setPrefix("c", ENC);
		s.setPrefix("i", XSI);
		s.setPrefix("d", XSD);
		s.startTag(ENV, "Envelope");
		s.startTag(ENV, "Header").endTag(ENV, "Header");
		s.startTag(ENV, "Body");
		s.setPrefix("n0", o.namespace);
		s.startTag(o.namespace, o.name);
		if (encodingStyle != null)
			s.attribute(ENV, "encodingStyle", encodingStyle);
		for (PropertyInfo pi : o.properties) {
			Object c = pi.type != null ? pi.type : pi.value == null ? null : pi.value.getClass();
			s.startTag("", pi.name);
			writeValue(s, c, pi.value);
			s.endTag("", pi.name);
		}
		s.endTag(o.namespace, o.name);
		s.endTag(ENV, "Body");
		s.endTag(ENV, "Envelope");
	}

	private void writeValue(XmlSerializer s, Object c, Object value) throws IOException {
		for (Object[] t : TYPES)
			if (t[0] == c) {
				s.attribute(XSI, "type", s.getPrefix(XSD, true) + ":" + t[1]);
				s.text(value.toString());
				return;
			}
		for (Object[] m : mappings)
			if (m[2] == c) {
				s.attribute(XSI, "type", s.getPrefix((String) m[0], true) + ":" + m[1]);
				((Marshal) m[3]).writeInstance(s, value);
				return;
			}
		throw new RuntimeException("Cannot serialize: " + value);
	}

	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		int e;
		do
			e = p.next();
		while (e != XmlPullParser.END_DOCUMENT && !(e == XmlPullParser.START_TAG
				&& ENV.equals(p.getNamespace()) && "Body".equals(p.getName())));
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, null);
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		readChildren(p, o);
		// A Fault is thrown here, unlike ksoap2, which stores the SoapFault in bodyIn and throws
		// it only from getResponse.
		if (ENV.equals(o.namespace) && "Fault".equals(o.name))
			throw new SoapFault(o.getProperty("faultstring").toString());
		bodyIn = o;
	}

	private Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		String type = p.getAttributeValue(XSI, "type");
		boolean array = p.getAttributeValue(ENC, "arrayType") != null;
		if (type != null) {
			int i = type.indexOf(':');
			String ns = p.getNamespace(i < 0 ? "" : type.substring(0, i));
			String name = type.substring(i + 1);
			for (Object[] m : mappings)
				if (m[0].equals(ns) && m[1].equals(name))
					return ((Marshal) m[3]).readInstance(p, p.getNamespace(), p.getName(), null);
			array |= ENC.equals(ns) && "Array".equals(name);
		}
		if (array) {
			Vector<Object> v = new Vector<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG)
				v.add(read(p));
			return v;
		}
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		String text = readChildren(p, o);
		return o.properties.isEmpty() ? new SoapPrimitive(text) : o;
	}

	private String readChildren(XmlPullParser p, SoapObject o) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
			if (e == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (e == XmlPullParser.START_TAG) {
				String name = p.getName();
				o.addProperty(name, read(p));
			}
		}
		return text.toString();
	}
}
