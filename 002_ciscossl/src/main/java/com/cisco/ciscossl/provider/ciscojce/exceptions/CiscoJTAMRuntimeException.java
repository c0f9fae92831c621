/*
 * Unchecked exception built either from a message or by wrapping an Exception, in which case the
 * message defaults to the cause's toString().
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJTAMRuntimeException extends CiscoJRuntimeException
{

    private static final long serialVersionUID = 3428195923939669951L;

    public CiscoJTAMRuntimeException(String message)
    {
        super(message);
    }

    public CiscoJTAMRuntimeException(Exception e)
    {
        super(e);
    }
}
