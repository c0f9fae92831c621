/*
 * Abstract root of the checked exceptions here: it can't be thrown directly, so code throws a
 * subclass and can catch this type to handle all of them.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public abstract class CiscoJException extends Exception {
	private static final long serialVersionUID = 7067925502222583458L; // for serialized objects

	public CiscoJException() {
		super();
	}
	public CiscoJException(String message)
	{
		super(message);
	}
	public CiscoJException(Throwable cause) {
		super(cause);
	}
	public CiscoJException(String message, Throwable cause) {
		super(message, cause);
	}
}
