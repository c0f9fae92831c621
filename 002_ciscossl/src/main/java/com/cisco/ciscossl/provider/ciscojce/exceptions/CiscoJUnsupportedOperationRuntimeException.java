/*
 * Unchecked exception that either formats a message around an operation name or wraps a cause,
 * with or without a custom message.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJUnsupportedOperationRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 314295531383658678L;

    public CiscoJUnsupportedOperationRuntimeException(String operation) {
        // The one-argument form supplies a fixed default suffix.
        this(operation, "CiscoJCE");
    }
    public CiscoJUnsupportedOperationRuntimeException(String operation, String suffix) {
        // The operation is quoted, so "wrap" with suffix "S" gives "\"wrap\" is not supported in
        // S"; a null operation prints as null.
        super("\"" + operation + "\" is not supported in " + suffix);
    }
    public CiscoJUnsupportedOperationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    public CiscoJUnsupportedOperationRuntimeException(Throwable cause) {
        super(cause);
    }
}
