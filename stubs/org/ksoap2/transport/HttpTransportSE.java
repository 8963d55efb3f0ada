// Stand-in for ksoap2's HttpTransportSE (org.ksoap2.transport): POSTs a SOAP 1.1 envelope over
// HttpURLConnection and parses the answer into the envelope's bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	/**
	 * debug is never read in this stub; in ksoap2 it keeps the request and response text in
	 * requestDump and responseDump, which this stub lacks.
	 */
	public boolean debug;
	private final String url;
	private final int timeout;
	private String xmlVersionTag = "";

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory f = XmlPullParserFactory.newInstance();
		f.setNamespaceAware(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(xmlVersionTag.getBytes("UTF-8"));
		XmlSerializer s = f.newSerializer();
		s.setOutput(body, "UTF-8");
		envelope.write(s);
		s.flush();

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setDoOutput(true);
		c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		OutputStream out = c.getOutputStream();
		body.writeTo(out);
		out.close();
		int code = c.getResponseCode();
		boolean ok = code / 100 == 2;
		InputStream in = ok ? c.getInputStream() : c.getErrorStream();
		if (in == null)
			throw new IOException("HTTP " + code);
		try {
			XmlPullParser p = f.newPullParser();
			p.setInput(in, null);
			envelope.parse(p);
		} catch (XmlPullParserException e) {
			if (ok)
				throw e;
		} finally {
			in.close();
		}
		if (!ok)
			throw new IOException("HTTP " + code);
	}
}
