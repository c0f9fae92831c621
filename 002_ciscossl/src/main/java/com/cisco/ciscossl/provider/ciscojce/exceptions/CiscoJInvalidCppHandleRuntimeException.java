/*
 * Unchecked exception whose message names the bad handle, e.g. "ctx" yields "Invalid C++ handle:
 * ctx".
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJInvalidCppHandleRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 905055474491752729L;

    public CiscoJInvalidCppHandleRuntimeException(String handle_name) {
        super(String.format("Invalid C++ handle: %s", handle_name));
    }
}
