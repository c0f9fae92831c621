package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * The cache of the TLS sessions of one side of a context.
 */
public abstract class AbstractSessionContext {

    /** Caches a session whose handshake has completed. */
    abstract void putSession(OpenSSLSessionImpl session);
}
