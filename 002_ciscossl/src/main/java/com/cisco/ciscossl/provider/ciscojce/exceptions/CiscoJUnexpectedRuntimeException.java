/*
 * Unchecked exception taking a message, a cause, or both; the cause-only constructor accepts only
 * Exception, while the message-and-cause constructor accepts any Throwable.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJUnexpectedRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 5597080663920587496L; // for serialized objects

    public CiscoJUnexpectedRuntimeException(String message) {
        super(message);
    }
    public CiscoJUnexpectedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    public CiscoJUnexpectedRuntimeException(Exception causalException) {
        super(causalException);
    }

}
