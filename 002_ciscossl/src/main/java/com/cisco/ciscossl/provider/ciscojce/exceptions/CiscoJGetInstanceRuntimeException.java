/*
 * Unchecked exception whose message is built from the name of the thing being retrieved and an
 * error text.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJGetInstanceRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 8273249769762609586L;

    public CiscoJGetInstanceRuntimeException(String object, String error) {
        // For example, object "Cipher" and error "not found" give "Error retrieving Cipher with
        // getInstance(): not found"; a null argument prints as "null".
        super(String.format("Error retrieving %s with getInstance(): %s", object, error));
    }
    public CiscoJGetInstanceRuntimeException(String object, String error, Throwable cause) {
        super(String.format("Error retrieving %s with getInstance(): %s", object, error), cause);
    }
}
