/*
 * Unsupported-operation runtime exception with the suffix fixed to a FIPS-mode phrase, so only the
 * operation name varies in the message.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJUnsupportedFipsOperationRuntimeException extends CiscoJUnsupportedOperationRuntimeException {
    private static final long serialVersionUID = -1724959571724421096L;

    public CiscoJUnsupportedFipsOperationRuntimeException(String operation) {
        super(operation, "FIPS mode by CiscoJCE");
    }
}
