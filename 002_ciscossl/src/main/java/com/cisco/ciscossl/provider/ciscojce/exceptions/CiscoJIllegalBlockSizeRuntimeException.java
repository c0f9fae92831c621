/*
 * Unchecked wrapper whose only cause type is IllegalBlockSizeException, letting that checked
 * failure pass through methods that can't declare it.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

import javax.crypto.IllegalBlockSizeException;

public class CiscoJIllegalBlockSizeRuntimeException extends CiscoJRuntimeException{

    private static final long serialVersionUID = 5001114110277892333L;

    public CiscoJIllegalBlockSizeRuntimeException(IllegalBlockSizeException causalException) {
        super(causalException);
    }
}
