// Stand-in for ksoap2's SoapFault (org.ksoap2): a SOAP Fault answer, with its faultstring as message.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
