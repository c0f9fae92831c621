package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * The server sessions of a context. Server sessions are not reused, so none is kept.
 */
public class ServerSessionContext extends AbstractSessionContext {

    public ServerSessionContext() {
    }

    @Override
    void putSession(OpenSSLSessionImpl session) {
    }
}
