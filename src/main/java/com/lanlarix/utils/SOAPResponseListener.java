/*
 * Callback for SOAPConnection that receives the reply body and a success flag.
 */
package com.lanlarix.utils;

import org.ksoap2.serialization.SoapObject;

public interface SOAPResponseListener {
	public void serviceResponse(SoapObject resultsRequestSOAP, boolean result);
}
