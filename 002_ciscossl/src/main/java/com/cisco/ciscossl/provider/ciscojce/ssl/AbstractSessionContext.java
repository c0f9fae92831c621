package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

/**
 * The cache of the TLS sessions of one side of a context. A session is valid for the timeout
 * (seconds, 0 for no limit) from its creation; a cache size of 0 sets no limit.
 */
public abstract class AbstractSessionContext implements SSLSessionContext {

    private volatile int sessionTimeout = 24 * 60 * 60;
    private volatile int sessionCacheSize = 0;

    /** Caches a session whose handshake has completed. */
    abstract void putSession(OpenSSLSessionImpl session);

    /** A copy of the sessions cached. */
    abstract Collection<OpenSSLSessionImpl> sessions();

    @Override
    public SSLSession getSession(byte[] sessionId) {
        for (OpenSSLSessionImpl session : sessions()) {
            if (session.isValid() && Arrays.equals(session.getId(), sessionId)) {
                return session;
            }
        }
        return null;
    }

    @Override
    public Enumeration<byte[]> getIds() {
        final List<byte[]> ids = new ArrayList<byte[]>();
        for (OpenSSLSessionImpl session : sessions()) {
            if (session.isValid()) {
                ids.add(session.getId());
            }
        }
        return Collections.enumeration(ids);
    }

    @Override
    public void setSessionTimeout(int seconds) {
        if (seconds < 0) {
            throw new IllegalArgumentException("seconds < 0");
        }
        sessionTimeout = seconds;
    }

    @Override
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    @Override
    public void setSessionCacheSize(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size < 0");
        }
        sessionCacheSize = size;
    }

    @Override
    public int getSessionCacheSize() {
        return sessionCacheSize;
    }
}
