package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client sessions of a context, looked up by server host and port for resumption. When the
 * cache is full the oldest session goes.
 */
public class ClientSessionContext extends AbstractSessionContext {

    private final Map<String, OpenSSLSessionImpl> sessionsByHostAndPort = new LinkedHashMap<String, OpenSSLSessionImpl>();

    public ClientSessionContext() {
    }

    @Override
    synchronized void putSession(OpenSSLSessionImpl session) {
        if (session.peerHost != null) {
            final String key = session.peerHost + ":" + session.peerPort;
            sessionsByHostAndPort.remove(key);
            sessionsByHostAndPort.put(key, session);
            final Iterator<OpenSSLSessionImpl> oldest = sessionsByHostAndPort.values().iterator();
            while (getSessionCacheSize() > 0 && sessionsByHostAndPort.size() > getSessionCacheSize()) {
                oldest.next();
                oldest.remove();
            }
        }
    }

    /** The valid session cached for the server, or null. */
    public synchronized OpenSSLSessionImpl getSession(String host, int port) {
        final OpenSSLSessionImpl session = sessionsByHostAndPort.get(host + ":" + port);
        return session != null && session.isValid() ? session : null;
    }

    @Override
    synchronized Collection<OpenSSLSessionImpl> sessions() {
        return new ArrayList<OpenSSLSessionImpl>(sessionsByHostAndPort.values());
    }
}
