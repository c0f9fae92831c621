/*
 * Represents a TLS session over a native session handle. It answers SSLSession queries from that
 * handle, from the certificate chains given at construction, and from the owning context, whose
 * timeout decides validity. With a null handle the id is empty, the protocol is "NONE", the suite
 * is SSL_NULL_WITH_NULL_NULL, and isValid is false. Application values sit in a map guarded by its
 * own lock, and binding listeners are called outside that lock.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionBindingEvent;
import javax.net.ssl.SSLSessionBindingListener;
import javax.net.ssl.SSLSessionContext;

/**
 * A TLS session over a native SSL_SESSION, with the certificate chains of its first handshake;
 * without one (null), the invalid session of a handshake that failed.
 */
public class OpenSSLSessionImpl implements SSLSession {

    /** The largest plaintext a TLS record holds. */
    private static final int MAX_PLAINTEXT_LENGTH = 16384;

    final NativeRef.SSL_SESSION sslSessionRef;
    /**
     * ClientSessionContext reads these fields directly: it keys its cache by host:port and does
     * not cache a session whose host is null.
     */
    final String peerHost;
    final int peerPort;
    long lastAccessedTime;
    private boolean closed = false;
    private final X509Certificate[] localCertificates;
    private final X509Certificate[] peerCertificates;
    private final AbstractSessionContext sessionContext;
    private final long creationTime;
    private volatile boolean invalidated = false;
    private final Map<String, Object> values = new HashMap<String, Object>();

    OpenSSLSessionImpl(NativeRef.SSL_SESSION sslSessionRef, X509Certificate[] localCertificates,
            X509Certificate[] peerCertificates, String peerHost, int peerPort,
            AbstractSessionContext sessionContext) {
        this.sslSessionRef = sslSessionRef;
        this.localCertificates = localCertificates;
        this.peerCertificates = peerCertificates;
        this.peerHost = peerHost;
        this.peerPort = peerPort;
        this.sessionContext = sessionContext;
        // The native time is in seconds, so it is scaled to milliseconds to match
        // currentTimeMillis. The session's age counts from the native creation time, not from when
        // this object was made.
        this.creationTime = sslSessionRef != null ? CiscoJCENativeCrypto.SSL_SESSION_get_time(sslSessionRef) * 1000
                : System.currentTimeMillis();
        this.lastAccessedTime = System.currentTimeMillis();
    }

    @Override
    public byte[] getId() {
        // Without a handle this is an empty array rather than null, so comparisons with
        // Arrays.equals need no null check.
        return sslSessionRef != null ? CiscoJCENativeCrypto.SSL_SESSION_session_id(sslSessionRef) : new byte[0];
    }

    void markClosed(boolean closed) {
        this.closed = closed;
    }

    /** "TLSv1", "TLSv1.1" or "TLSv1.2"; "NONE" without a session. */
    @Override
    public String getProtocol() {
        return sslSessionRef != null ? CiscoJCENativeCrypto.SSL_SESSION_get_version(sslSessionRef) : "NONE";
    }

    /** The standard name of the negotiated suite. */
    @Override
    public String getCipherSuite() {
        if (sslSessionRef == null) {
            return "SSL_NULL_WITH_NULL_NULL";
        }
        // Unknown names are not dropped: a name missing from the table is returned in OpenSSL's
        // own spelling.
        final String openssl = CiscoJCENativeCrypto.SSL_SESSION_cipher(sslSessionRef);
        final String standard = CiscoJCENativeCrypto.OPENSSL_TO_STANDARD_CIPHER_SUITES.get(openssl);
        return standard != null ? standard : openssl;
    }

    @Override
    public SSLSessionContext getSessionContext() {
        return sessionContext;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    /** Keeps the session from being resumed. */
    @Override
    public void invalidate() {
        invalidated = true;
    }

    /** A negotiated session, not invalidated, and younger than the session context's timeout. */
    @Override
    public boolean isValid() {
        // Widening to long first keeps a timeout near Integer.MAX_VALUE from overflowing. With the
        // default 86400 s the limit is 86,400,000 ms, so a session 90,000,000 ms old is invalid. A
        // timeout of 0 skips the age check.
        final long timeout = sessionContext.getSessionTimeout() * 1000L;
        return sslSessionRef != null && !invalidated && (timeout == 0 || System.currentTimeMillis() - creationTime < timeout);
    }

    @Override
    public void putValue(String name, Object value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("name or value is null");
        }
        final Object old;
        // Only the map update holds the lock; the listener callbacks run after it is released. A
        // replaced listener is unbound before the new value is bound. Putting the same listener
        // again makes it see valueUnbound and then valueBound.
        synchronized (values) {
            old = values.put(name, value);
        }
        if (old instanceof SSLSessionBindingListener) {
            ((SSLSessionBindingListener) old).valueUnbound(new SSLSessionBindingEvent(this, name));
        }
        if (value instanceof SSLSessionBindingListener) {
            ((SSLSessionBindingListener) value).valueBound(new SSLSessionBindingEvent(this, name));
        }
    }

    @Override
    public Object getValue(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        synchronized (values) {
            return values.get(name);
        }
    }

    @Override
    public void removeValue(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        final Object old;
        synchronized (values) {
            old = values.remove(name);
        }
        if (old instanceof SSLSessionBindingListener) {
            ((SSLSessionBindingListener) old).valueUnbound(new SSLSessionBindingEvent(this, name));
        }
    }

    @Override
    public String[] getValueNames() {
        synchronized (values) {
            // Returns a snapshot, so later puts and removes do not change it.
            return values.keySet().toArray(new String[0]);
        }
    }

    /** The peer's chain, leaf first, as OpenSSLX509Certificate. */
    @Override
    public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
        if (peerCertificates == null) {
            throw new SSLPeerUnverifiedException("The peer sent no certificate");
        }
        // Cloning keeps callers from replacing entries in the session's array. The certificate
        // objects themselves are shared.
        return peerCertificates.clone();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return localCertificates != null ? localCertificates.clone() : null;
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        // Element 0 is the leaf. With no chain, getPeerCertificates has already thrown
        // SSLPeerUnverifiedException.
        return ((X509Certificate) getPeerCertificates()[0]).getSubjectX500Principal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return localCertificates != null ? localCertificates[0].getSubjectX500Principal() : null;
    }

    @Override
    public String getPeerHost() {
        return peerHost;
    }

    @Override
    public int getPeerPort() {
        return peerPort;
    }

    @Override
    public int getPacketBufferSize() {
        return CiscoJCENativeCrypto.get_SSL3_RT_MAX_PACKET_SIZE();
    }

    @Override
    public int getApplicationBufferSize() {
        // Fixed at 16384, the largest plaintext one record carries. The packet size above comes
        // from the native record limit instead.
        return MAX_PLAINTEXT_LENGTH;
    }
}
