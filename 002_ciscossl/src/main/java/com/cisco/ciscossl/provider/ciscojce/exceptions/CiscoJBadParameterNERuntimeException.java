/*
 * Unchecked native-error exception that takes only a ready-made message, so it bypasses the
 * parent's expected-versus-actual message formatting.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJBadParameterNERuntimeException extends CiscoJNativeErrorRuntimeException
{
	private static final long serialVersionUID = 7261231491215684333L; // for serialized objects

	public CiscoJBadParameterNERuntimeException(String message)
	{
		super(message);
	}
}
