/*
 * Checked exception under the abstract checked base, built from a message, a cause, or both, each
 * passed unchanged to the base constructor.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJCertRequestException extends CiscoJException {

	private static final long serialVersionUID = -3307341297825800268L;
	
	public CiscoJCertRequestException(String msg) {
		super(msg);
	}
	public CiscoJCertRequestException(Throwable cause) {
		super(cause);
	}
	public CiscoJCertRequestException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
