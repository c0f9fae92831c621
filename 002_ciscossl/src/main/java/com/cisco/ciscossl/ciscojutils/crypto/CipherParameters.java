package com.cisco.ciscossl.ciscojutils.crypto;

/**
 * This is a marker interface. It is used so all the extra cipher parameters
 * can be passed in and out as a parameter set, instead of having to be
 * handled separately.
 */
public interface CipherParameters {
    
}
