/*
 * Runs one SOAP request on its own thread and hands the reply to a listener. Callers set the
 * endpoint with createSOAPConnection, optionally set a body and a listener, then call start(). run
 * builds the request from the body stack and sends it. It always calls the listener with the reply
 * body and a success flag, passing null and false on failure.
 */
package com.lanlarix.utils;

import java.util.Stack;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SOAPConnection extends Thread {
	private String serviceUrl;
	private String serviceNamespace;
	private String soapAction;
	private String method;
	private SOAPResponseListener listener = null;
	/**
	 * Holds key/value pairs, with each value pushed before its key so that the key is on top.
	 */
	private Stack<Object> soapBody = null;
	
	public void createSOAPConnection(String serviceUrl, String serviceNamespace,
			String soapAction, String method){
		this.serviceUrl = serviceUrl;
		this.serviceNamespace = serviceNamespace;
		this.soapAction = soapAction;
		this.method = method;
	} 

	public void setSOAPBody(Stack<Object> soapBody) {
		this.soapBody = soapBody;
	}

	@Override
	public void run() {
		synchronized (this) {
			
				SoapObject rpc = new SoapObject(serviceNamespace, method);
				// the body holds key/value pairs, so only an even size is used
				if (soapBody != null && soapBody.size() % 2 == 0) {
					int size = soapBody.size() / 2;
					String key ;
					Object value;
					// For example, pushing 5 and then "id" pops id as the key and 5 as the value;
					// the loop empties the stack.
					for (int i = 0; i < size; i++) {
						key = soapBody.pop().toString();
						value = soapBody.pop();
						rpc.addProperty(key, value);
					}
				}

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapSerializationEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = false;
				envelope.encodingStyle = SoapSerializationEnvelope.ENC;

				// set parameter type
				MarshalDouble md = new MarshalDouble();
				md.register(envelope);

				HttpTransportSE ht = new HttpTransportSE(serviceUrl);
				
				ht.debug = true;
				ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				boolean result = false;
				SoapObject resultsRequestSOAP = null;
				
				try {
					// Any exception, whether from the network or the cast below, marks the call
					// failed with a null body.
					ht.call(soapAction, envelope);
					result = true;  
					resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				} catch (Exception e) {
					result = false;
				} finally {
					// read once: another thread may remove the listener meanwhile
					SOAPResponseListener current = listener;
					if (current != null) {
						current.serviceResponse(resultsRequestSOAP, result);
					}
				}
			}
		}
	

	public void setServerResponseListener(SOAPResponseListener t) {
		listener = t;
	}

	public void removeServerResponseListener() {
		listener = null;
	}

}
