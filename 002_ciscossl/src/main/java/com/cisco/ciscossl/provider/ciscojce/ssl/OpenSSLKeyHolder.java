package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * An interface for retrieving the internal {@link OpenSSLKey}
 *
 */
public interface OpenSSLKeyHolder {

    /**
     * Gets the internal {@link OpenSSLKey}
     *
     * @return the openssl key
     */
    OpenSSLKey getOpenSSLKey();
}
