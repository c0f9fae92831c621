package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * The Java side of a connection that the native handshake, read, write and shutdown calls
 * report back to. Its members come with the TLS implementation.
 */
public interface SSLHandshakeCallbacks {
}
