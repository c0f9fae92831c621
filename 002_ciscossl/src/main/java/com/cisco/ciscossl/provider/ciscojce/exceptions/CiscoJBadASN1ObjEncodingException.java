/*
 * Checked exception under the abstract checked base, raised with a message, a cause, or both; each
 * constructor forwards unchanged to the matching base constructor.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJBadASN1ObjEncodingException extends CiscoJException {

	private static final long serialVersionUID = -3500154833168843571L;
	
	public CiscoJBadASN1ObjEncodingException(String message) {
		super(message);
	}
	
	public CiscoJBadASN1ObjEncodingException(Throwable causalException) {
		super(causalException);
	}
	
	public CiscoJBadASN1ObjEncodingException(String message, Throwable causalException) {
		super(message, causalException);
	}

}
