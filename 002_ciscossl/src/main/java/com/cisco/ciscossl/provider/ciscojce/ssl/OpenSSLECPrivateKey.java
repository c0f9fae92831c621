package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * A native EC private key. Not implemented yet beyond the native key it holds.
 */
public class OpenSSLECPrivateKey {

    final OpenSSLKey key;

    public OpenSSLECPrivateKey(OpenSSLKey key) {
        this.key = key;
    }
}
