/*
 * Abstract root of the unchecked exceptions here; being a RuntimeException, its subclasses need no
 * throws clause, and catching this type covers every subclass.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public abstract class CiscoJRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -3378813884081169502L; // for serialized objects

    public CiscoJRuntimeException() {
        super();
    }
    public CiscoJRuntimeException(String message)
    {
        super(message);
    }
    public CiscoJRuntimeException(Throwable cause) {
        super(cause);
    }
    public CiscoJRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
