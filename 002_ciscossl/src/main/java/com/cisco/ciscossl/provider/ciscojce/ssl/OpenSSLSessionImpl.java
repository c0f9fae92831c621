package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.security.cert.X509Certificate;

/**
 * A TLS session over a native SSL_SESSION.
 */
public class OpenSSLSessionImpl {

    final NativeRef.SSL_SESSION sslSessionRef;
    final String peerHost;
    final int peerPort;
    long lastAccessedTime;
    private boolean closed = false;

    OpenSSLSessionImpl(NativeRef.SSL_SESSION sslSessionRef, X509Certificate[] localCertificates,
            X509Certificate[] peerCertificates, String peerHost, int peerPort,
            AbstractSessionContext sessionContext) {
        this.sslSessionRef = sslSessionRef;
        this.peerHost = peerHost;
        this.peerPort = peerPort;
        this.lastAccessedTime = System.currentTimeMillis();
    }

    public byte[] getId() {
        return CiscoJCENativeCrypto.SSL_SESSION_session_id(sslSessionRef);
    }

    void markClosed(boolean closed) {
        this.closed = closed;
    }

    /** "TLSv1", "TLSv1.1" or "TLSv1.2". */
    public String getProtocol() {
        return CiscoJCENativeCrypto.SSL_SESSION_get_version(sslSessionRef);
    }

    /** The standard name of the negotiated suite. */
    public String getCipherSuite() {
        final String openssl = CiscoJCENativeCrypto.SSL_SESSION_cipher(sslSessionRef);
        final String standard = CiscoJCENativeCrypto.OPENSSL_TO_STANDARD_CIPHER_SUITES.get(openssl);
        return standard != null ? standard : openssl;
    }
}
