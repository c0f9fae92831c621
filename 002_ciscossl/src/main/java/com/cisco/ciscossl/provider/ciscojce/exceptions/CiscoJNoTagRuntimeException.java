/*
 * Unchecked exception carrying only a message, passed unchanged to the abstract unchecked base.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJNoTagRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 6887113650862311128L; // for serialized objects

    public CiscoJNoTagRuntimeException(String message) {
        super(message);
    }
}
