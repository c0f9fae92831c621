package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.util.HashMap;
import java.util.Map;

/**
 * The client sessions of a context, looked up by server host and port for resumption.
 */
public class ClientSessionContext extends AbstractSessionContext {

    private final Map<String, OpenSSLSessionImpl> sessionsByHostAndPort = new HashMap<String, OpenSSLSessionImpl>();

    public ClientSessionContext() {
    }

    @Override
    synchronized void putSession(OpenSSLSessionImpl session) {
        if (session.peerHost != null) {
            sessionsByHostAndPort.put(session.peerHost + ":" + session.peerPort, session);
        }
    }

    public synchronized OpenSSLSessionImpl getSession(String host, int port) {
        return sessionsByHostAndPort.get(host + ":" + port);
    }
}
