/*
 * Checked exception under the abstract checked base, built from a message, a cause, or both; a
 * cause must be an Exception, not any Throwable.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJParsingException extends CiscoJException {

    private static final long serialVersionUID = -3896576628624265716L;

    public CiscoJParsingException(String message) {
        super(message);
    }
    
    public CiscoJParsingException(Exception cause) {
        super(cause);
    }
    
    public CiscoJParsingException(String message, Exception cause) {
        super(message, cause);
    }

}
