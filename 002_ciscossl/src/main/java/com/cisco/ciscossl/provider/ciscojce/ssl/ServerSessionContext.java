package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.util.Collection;
import java.util.Collections;

/**
 * The server sessions of a context. The native context keeps those a client may resume, so none
 * is kept here.
 */
public class ServerSessionContext extends AbstractSessionContext {

    public ServerSessionContext() {
    }

    @Override
    void putSession(OpenSSLSessionImpl session) {
    }

    @Override
    Collection<OpenSSLSessionImpl> sessions() {
        return Collections.emptyList();
    }
}
