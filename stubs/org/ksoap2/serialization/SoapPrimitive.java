// Stand-in for ksoap2's SoapPrimitive (org.ksoap2.serialization): the text of a simple element.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String text;

	SoapPrimitive(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
