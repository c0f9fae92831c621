package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

/**
 * The Java side of a connection that the native handshake, read, write and shutdown calls
 * report back to, on the thread that made the call.
 */
public interface SSLHandshakeCallbacks {

    /**
     * Checks the peer's chain, leaf first, given as native certificates (X509*) that the callee
     * owns; cipherRef is the negotiated suite (SSL_CIPHER*). Throwing fails the handshake.
     */
    void verifyCertificateChain(long[] certRefs, long cipherRef) throws CertificateException;

    /**
     * On a client that the server asked for a certificate: installs the one to send, for the
     * certificate types and the DER names of the accepted issuers (null if the server sent none).
     */
    void clientCertificateRequested(byte[] keyTypes, byte[][] asn1DerEncodedPrincipals)
            throws CertificateEncodingException, SSLException;

    /**
     * On a client of a PSK suite: writes the identity for the server's hint (null if none), NUL
     * terminated, and the key; returns the key's length, 0 for no key.
     */
    int clientPSKKeyRequested(String identityHint, byte[] identity, byte[] key);

    /** On a server of a PSK suite: writes the key for the client's identity; returns its length, 0 for none. */
    int serverPSKKeyRequested(String identityHint, String identity, byte[] key);
}
