/*
 * Checked counterpart of the unsupported-operation runtime exception, taking a caller-written
 * message with or without a cause.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJUnsupportedOperationException extends CiscoJException {

	private static final long serialVersionUID = -553231571658873451L;

	public CiscoJUnsupportedOperationException(String msg) {
		super(msg);
	}
	public CiscoJUnsupportedOperationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
