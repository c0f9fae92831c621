/*
 * Runs one TLS connection over this socket's plain streams, with the handshake deferred until
 * startHandshake, a read, a write or getSession. A non-null session marks the handshake as done:
 * startHandshake then returns at once, so settings changed later do not affect this connection.
 * Every native call holds the SSL's memLock read lock, taken through lockSsl. lockSsl checks the
 * closed flag after taking the lock, so a call that gets it after close began fails instead of
 * using an SSL that is about to be freed. Reads and writes are serialized separately by the SSL's
 * readLock and writeLock, so one reader and one writer can run at once.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * A TLS socket of the provider: a client socket of OpenSSLSocketFactoryImpl, or one that
 * OpenSSLServerSocketImpl accepts. The handshake (startHandshake, or the first read or write)
 * runs a native SSL over this socket's own streams, wrapped in the RawTLS streams, set up by
 * its SSLParametersImpl; the native calls come back here to have the peer's chain checked by
 * the trust manager, on a client a certificate chosen, and for a PSK suite the PSK key manager
 * asked for the hint, identity and key. SO_TIMEOUT bounds the handshake and
 * each read; it is not set on the underlying connection, whose reads run in the background
 * thread of the RawTLS stream.
 */
class OpenSSLSocketImpl extends SSLSocket
        implements SSLHandshakeCallbacks, SSLParametersImpl.AliasChooser, SSLParametersImpl.PSKCallbacks {

    /**
     * This socket's own settings object: the handshake reads the enabled suites, protocols, client
     * mode and key and trust managers from it.
     */
    private final SSLParametersImpl sslParameters;
    private final NativeRef.SSL_CTX sslCtx;
    /** The server's name as the client was given it, or null. */
    private final String peerHost;
    private final List<HandshakeCompletedListener> listeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
    private final InputStream in = new SSLInputStream();
    private final OutputStream out = new SSLOutputStream();
    private final Object closeLock = new Object();

    /**
     * Null until the first handshake attempt creates it; close reads it under closeLock to decide
     * whether there is anything to shut down and free.
     */
    private volatile NativeRef.SSL ssl;
    /** Held here: the native BIOs hold their streams weakly. */
    private OpenSSLBIOInputStreamRawTLS rawIn;
    private OpenSSLBIOOutputStreamRawTLS rawOut;
    /**
     * Set only after a successful handshake; null while none has completed, which is what
     * getSession and close test.
     */
    private volatile OpenSSLSessionImpl session;
    /**
     * Set once, under closeLock, by the first close; later closes return at once.
     */
    private volatile boolean closed;
    /**
     * Read at call time by each handshake and read, so a change applies to the next such call;
     * setSoTimeout keeps it at 0 or above.
     */
    private volatile int timeoutMillis;

    OpenSSLSocketImpl(SSLParametersImpl sslParameters, NativeRef.SSL_CTX sslCtx, String peerHost) {
        this.sslParameters = sslParameters;
        this.sslCtx = sslCtx;
        this.peerHost = peerHost;
    }

    /**
     * Synchronized so that a concurrent first read and first write run a single handshake: the
     * second caller waits, then finds session set and returns.
     */
    @Override
    public synchronized void startHandshake() throws IOException {
        if (session != null) {
            return;
        }
        if (closed || isClosed()) {
            throw new SocketException("Socket is closed");
        }
        final boolean client = sslParameters.getUseClientMode();
        // Host for SNI and the session cache: the name given at creation, else the host string of
        // the connected remote address.
        final String host = peerHost != null ? peerHost : ((InetSocketAddress) getRemoteSocketAddress()).getHostString();
        final int port = getPort();
        // One synchronizer shared by the native SSL and both raw streams, so the native handshake
        // and read loops and the streams' background I/O coordinate through the same object.
        final IOSynchronizer sync = new IOSynchronizer();
        final NativeRef.SSL ssl = CiscoJCENativeCrypto.SSL_new(sslCtx, sync);
        boolean done = false;
        // The lock is taken before this.ssl is published and held through setup and the handshake,
        // so the native object stays in use by this thread until the handshake ends.
        ssl.memLock.readLock().lock();
        try {
            this.ssl = ssl;
            rawIn = OpenSSLBIOInputStreamRawTLS.wrapInputStream(super.getInputStream(), sync);
            // Non-blocking: the underlying reads run in the stream's background thread, and the
            // native calls do the waiting, bounded by timeoutMillis.
            rawIn.setBlocking(false);
            rawOut = new OpenSSLBIOOutputStreamRawTLS(super.getOutputStream(), sync);
            CiscoJCENativeCrypto.SSL_set_bio(ssl, rawIn.getBioContext(), rawOut.getBioContext());
            // A cached session for this host and port is looked up before the handshake and passed
            // to setupSession afterwards, which decides from the result whether it was resumed.
            final OpenSSLSessionImpl sessionToReuse = sslParameters.getSessionToReuse(ssl, host, port);
            // This socket is passed twice, as the AliasChooser and as the PSKCallbacks, so
            // certificate and PSK choices come back through the methods below.
            sslParameters.setSSLParameters(sslCtx, ssl, this, this, host);
            sslParameters.setCertificateValidation(ssl);
            if (client) {
                CiscoJCENativeCrypto.SSL_set_connect_state(ssl);
            } else {
                CiscoJCENativeCrypto.SSL_set_accept_state(ssl);
            }
            final NativeRef.SSL_SESSION sessionRef;
            try {
                // The native handshake calls back into this socket for chain checks, client
                // certificates and PSK keys; a CertificateException thrown by
                // verifyCertificateChain ends up here and is rethrown as an SSLHandshakeException
                // that keeps the original cause.
                sessionRef = CiscoJCENativeCrypto.SSL_do_handshake_Blocking(ssl, this, timeoutMillis, client, null, null);
            } catch (CertificateException e) {
                throw (SSLHandshakeException) new SSLHandshakeException(e.getMessage()).initCause(e);
            }
            // Assigning session is what makes later startHandshake calls return early.
            session = sslParameters.setupSession(sessionRef, ssl, sessionToReuse, host, port, true);
            done = true;
        } finally {
            ssl.memLock.readLock().unlock();
            // Any failure, SSL or I/O, closes the whole socket, so a failed handshake is not
            // retried: a later call finds the socket closed.
            if (!done) {
                close();
            }
        }
        // Listeners are told after the lock is released, each with its own event; the
        // copy-on-write list lets them add or remove listeners while the loop runs.
        for (HandshakeCompletedListener listener : listeners) {
            listener.handshakeCompleted(new HandshakeCompletedEvent(this, session));
        }
    }

    /** Sends close_notify after a handshake, ends the waits of readers, closes and frees. */
    @Override
    public void close() throws IOException {
        // The flag is tested and set under closeLock so only the first of several concurrent
        // closes does the shutdown and the free.
        final NativeRef.SSL ssl;
        synchronized (closeLock) {
            if (closed) {
                return;
            }
            closed = true;
            ssl = this.ssl;
        }
        if (ssl != null) {
            ssl.memLock.readLock().lock();
            try {
                // close_notify is sent only after a completed handshake; before that there is no
                // TLS state to close.
                if (session != null) {
                    CiscoJCENativeCrypto.SSL_shutdown(ssl, this);
                }
            } catch (IOException e) {
                // the peer has gone: nothing to tell it
            } finally {
                // Runs whether or not the shutdown succeeded, to wake any reader still waiting in
                // a native read so it can see the socket is closed.
                CiscoJCENativeCrypto.SSL_interrupt(ssl);
                ssl.memLock.readLock().unlock();
            }
        }
        // The plain socket is closed only after the TLS shutdown, because close_notify travels
        // over it.
        super.close();
        if (ssl != null) {
            // Freed only after the read lock is released; from here on lockSsl refuses callers,
            // since closed is already true.
            ssl.free();
        }
    }

    /** Takes the SSL for a native call, so that close does not free it meanwhile. */
    private NativeRef.SSL lockSsl() throws IOException {
        // Runs the handshake first, so ssl is non-null below; a failed handshake has already
        // closed the socket and thrown. The lock is returned held, and the caller must release it.
        startHandshake();
        ssl.memLock.readLock().lock();
        // Checked after taking the lock because close may have run between the handshake and the
        // lock; releasing the lock before throwing keeps the count balanced.
        if (closed) {
            ssl.memLock.readLock().unlock();
            throw new SocketException("Socket is closed");
        }
        return ssl;
    }

    private String debugString() {
        return getClass().getSimpleName() + "[" + getInetAddress() + ":" + getPort() + "]";
    }

    private class SSLInputStream extends InputStream {
        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            // Masked so a byte of 0xFF returns 255 and is not mistaken for the end-of-stream value
            // -1.
            return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            final NativeRef.SSL ssl = lockSsl();
            // readLock is taken inside memLock and released before it, in the reverse order, here
            // and in write.
            ssl.readLock.lock();
            try {
                return CiscoJCENativeCrypto.SSL_read_Blocking_ex(debugString(), ssl, OpenSSLSocketImpl.this, b, off, len,
                        timeoutMillis);
            } finally {
                ssl.readLock.unlock();
                ssl.memLock.readLock().unlock();
            }
        }

        @Override
        public void close() throws IOException {
            // Closing either stream closes the whole socket and its TLS state.
            OpenSSLSocketImpl.this.close();
        }
    }

    private class SSLOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            final NativeRef.SSL ssl = lockSsl();
            ssl.writeLock.lock();
            try {
                CiscoJCENativeCrypto.SSL_write(debugString(), ssl, b, off, len, OpenSSLSocketImpl.this);
            } finally {
                ssl.writeLock.unlock();
                ssl.memLock.readLock().unlock();
            }
        }

        @Override
        public void close() throws IOException {
            OpenSSLSocketImpl.this.close();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The same stream object is returned on every call; nothing is handshaken until the first
        // read or write through it.
        if (isClosed()) {
            throw new SocketException("Socket is closed");
        }
        return in;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (isClosed()) {
            throw new SocketException("Socket is closed");
        }
        return out;
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        // Zero is accepted and stored as is; only negative values are refused.
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        timeoutMillis = timeout;
    }

    @Override
    public int getSoTimeout() {
        return timeoutMillis;
    }

    @Override
    public void verifyCertificateChain(long[] certRefs, long cipherRef) throws CertificateException {
        // Each native reference is wrapped in the order given, so chain[0] is the peer's leaf
        // certificate.
        final X509Certificate[] chain = new X509Certificate[certRefs.length];
        for (int i = 0; i < certRefs.length; i++) {
            chain[i] = new OpenSSLX509Certificate(certRefs[i]);
        }
        final X509TrustManager trustManager = sslParameters.getX509TrustManager();
        if (trustManager == null) {
            throw new CertificateException("No X509TrustManager to check the peer's certificates");
        }
        // A client checks the server with the authentication method of the negotiated suite as
        // authType; a server checks the client with the leaf key's algorithm, e.g. "RSA" for an
        // RSA key.
        if (sslParameters.getUseClientMode()) {
            trustManager.checkServerTrusted(chain, CiscoJCENativeCrypto.SSL_CIPHER_authentication_method(cipherRef));
        } else {
            trustManager.checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
        }
    }

    @Override
    public void clientCertificateRequested(byte[] keyTypes, byte[][] asn1DerEncodedPrincipals)
            throws CertificateEncodingException, SSLException {
        // The parameters install the chosen certificate on the SSL, choosing the alias through
        // chooseClientAlias below.
        sslParameters.chooseClientCertificate(keyTypes, asn1DerEncodedPrincipals, ssl, this);
    }

    @Override
    public int clientPSKKeyRequested(String identityHint, byte[] identity, byte[] key) {
        // Delegated along with this socket; chooseClientPSKIdentity and getPSKKey below give the
        // key manager this socket as its Socket argument.
        return sslParameters.clientPSKKeyRequested(identityHint, identity, key, this);
    }

    @Override
    public int serverPSKKeyRequested(String identityHint, String identity, byte[] key) {
        return sslParameters.serverPSKKeyRequested(identityHint, identity, key, this);
    }

    @Override
    public String chooseServerPSKIdentityHint(PSKKeyManager keyManager) {
        return keyManager.chooseServerKeyIdentityHint(this);
    }

    @Override
    public String chooseClientPSKIdentity(PSKKeyManager keyManager, String identityHint) {
        return keyManager.chooseClientKeyIdentity(identityHint, this);
    }

    @Override
    public SecretKey getPSKKey(PSKKeyManager keyManager, String identityHint, String identity) {
        return keyManager.getKey(identityHint, identity, this);
    }

    @Override
    public String chooseServerAlias(X509KeyManager keyManager, String keyType) {
        // No issuer list is passed for a server alias; only the key type narrows the choice.
        return keyManager.chooseServerAlias(keyType, null, this);
    }

    @Override
    public String chooseClientAlias(X509KeyManager keyManager, X500Principal[] issuers, String[] keyTypes) {
        return keyManager.chooseClientAlias(keyTypes, issuers, this);
    }

    /** Starts the handshake if none has run; if it fails, an invalid session (SSL_NULL_WITH_NULL_NULL). */
    @Override
    public SSLSession getSession() {
        try {
            startHandshake();
        } catch (IOException e) {
            // Not cached: each call after a failed handshake builds a new session with no native
            // references.
            return new OpenSSLSessionImpl(null, null, null, peerHost, getPort(), sslParameters.getSessionContext());
        }
        return session;
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        listeners.add(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        // Removing a listener that is not registered, including null, throws rather than being
        // ignored.
        if (!listeners.remove(listener)) {
            throw new IllegalArgumentException("listener is not registered");
        }
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return CiscoJCENativeCrypto.getSupportedCipherSuites();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return sslParameters.getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        // Like the other setters below, this changes sslParameters only; after a completed
        // handshake it has no effect on this connection.
        sslParameters.setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedProtocols() {
        return CiscoJCENativeCrypto.getSupportedProtocols();
    }

    @Override
    public String[] getEnabledProtocols() {
        return sslParameters.getEnabledProtocols();
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        sslParameters.setEnabledProtocols(protocols);
    }

    @Override
    public void setUseClientMode(boolean mode) {
        sslParameters.setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode() {
        return sslParameters.getUseClientMode();
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        sslParameters.setNeedClientAuth(need);
    }

    @Override
    public boolean getNeedClientAuth() {
        return sslParameters.getNeedClientAuth();
    }

    @Override
    public void setWantClientAuth(boolean want) {
        sslParameters.setWantClientAuth(want);
    }

    @Override
    public boolean getWantClientAuth() {
        return sslParameters.getWantClientAuth();
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        sslParameters.setEnableSessionCreation(flag);
    }

    @Override
    public boolean getEnableSessionCreation() {
        return sslParameters.getEnableSessionCreation();
    }
}
