/*
 * Checked exception under the abstract checked base that carries only a message and offers no
 * constructor taking a cause.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJEVPFinalException extends CiscoJException {

	private static final long serialVersionUID = -8957119457040832662L;
	
	public CiscoJEVPFinalException(String msg) {
		super(msg);
	}

}
