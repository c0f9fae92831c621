/*
 * Checked exception that extends Exception directly rather than the abstract checked base, and can
 * fold an exit code into its message.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

import com.cisco.ciscossl.provider.ciscojce.CiscoJExitCode;

public class CiscoJAbortException extends Exception {
    private static final long serialVersionUID = 3518624345433352080L; // for serialized objects

    public CiscoJAbortException() {
        super();
    }
    public CiscoJAbortException(String message)
    {
        super(message);
    }
    public CiscoJAbortException(Throwable causalException) 
    {
        super(causalException);
    }
    public CiscoJAbortException(String message, Throwable cause) {
        super(message, cause);
    }
    /**
     * Builds "Error: <exitCode field> (<toString()>): <message>"; a null exitCode throws
     * NullPointerException while the message is being built.
     */
    public CiscoJAbortException(CiscoJExitCode exitCode, String message, Throwable cause) {
        super("Error: " + exitCode.exitCode + " (" + exitCode.toString() + "): " + message, cause);
    }
}
