/*
 * Unchecked exception for rejected parameters, taking a message, a cause, or both; the cause
 * constructors accept Exception rather than any Throwable, so an Error can't be wrapped.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJInvalidParameterRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 3061239186987735535L; // for serialized objects

    public CiscoJInvalidParameterRuntimeException (String message) {
        super(message);
    }

    public CiscoJInvalidParameterRuntimeException(Exception causalException) {
        super(causalException);
    }

    public CiscoJInvalidParameterRuntimeException(String message, Exception causalException) {
        super(message, causalException);
    }
}
