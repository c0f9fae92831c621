/*
 * Runs TLS over loopback between server and client sockets from the provider's SSLContexts, each
 * built by TlsKeys from key material made once in install. Each server end runs through
 * keys.accept, whose Future gives back that end's result, usually its SSLSession, so a test can
 * compare what both ends saw: protocol, suite, session id and certificates. The tests cover, in
 * turn, the plain exchange, trust-manager decisions, the protocol and suite tables with client
 * session reuse, and PSK key managers, which get no suite in FIPS mode.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * TLS between sockets of the provider's SSLContexts over loopback, in FIPS mode, with the
 * JDK's key and trust managers.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class OpenSSLSocketImplTest {

    /**
     * Shared by every test; the tests read keys.server and keys.client from it as key stores for
     * the two ends.
     */
    private static TlsKeys keys;

    @BeforeAll
    static void install(@TempDir Path dir) throws Exception {
        // Position 1 puts the provider ahead of all others in the JVM-wide list, so algorithms
        // requested without a provider name resolve to it first.
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        keys = new TlsKeys(dir);
    }

    /** Handshake, data both ways, the session on both sides, close_notify and close. */
    @ParameterizedTest
    @ValueSource(strings = {"TLS", "TLSv1.2", "Default"})
    void handshakeCarriesDataAndReportsTheSession(String protocol) throws Exception {
        // Each end trusts only the other's certificate; all three protocol names are expected to
        // reach the same TLSv1.2 suite below.
        final SSLContext serverContext = TlsKeys.context(protocol, "CiscoJCE", keys.server,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.client)));
        final SSLContext clientContext = TlsKeys.context(protocol, "CiscoJCE", keys.client,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
        try (SSLServerSocket server = TlsKeys.listen(serverContext)) {
            // The server end answers ping with pong, and its Future yields the server's session;
            // it is read only after the client has closed.
            final Future<SSLSession> served = keys.accept(server, TlsKeys::pong);
            final SSLSocket client = TlsKeys.connect(clientContext, "localhost", server);
            final InputStream in = client.getInputStream();
            // Sending data drives the handshake without a startHandshake call, so getSession below
            // already holds the negotiated values.
            TlsKeys.send(client.getOutputStream(), "ping");
            assertEquals("pong", TlsKeys.line(in));

            final SSLSession session = client.getSession();
            assertEquals("TLSv1.2", session.getProtocol());
            // ECDHE with RSA and AES-256-GCM is the suite the two provider ends agree on when
            // every supported suite is enabled.
            assertEquals("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", session.getCipherSuite());
            final Certificate[] peer = session.getPeerCertificates();
            // The chain holds the leaf only, wrapped as the provider's own certificate class; its
            // class name is printed on failure.
            assertEquals(1, peer.length);
            assertTrue(peer[0] instanceof OpenSSLX509Certificate, peer[0].getClass().getName());
            assertArrayEquals(TlsKeys.certificate(keys.server).getEncoded(), peer[0].getEncoded());
            // The peer host is the name given to connect, not a resolved address, and the peer
            // port is the listening port.
            assertEquals("localhost", session.getPeerHost());
            assertEquals(server.getLocalPort(), session.getPeerPort());
            client.close();
            assertTrue(client.isClosed());
            // After close the stream is unusable: read throws SocketException rather than
            // returning -1.
            assertThrows(SocketException.class, in::read);

            final SSLSession serverSession = served.get();
            assertEquals("TLSv1.2", serverSession.getProtocol());
            assertEquals(session.getCipherSuite(), serverSession.getCipherSuite());
            assertArrayEquals(session.getId(), serverSession.getId());
            assertArrayEquals(TlsKeys.certificate(keys.server).getEncoded(), serverSession.getLocalCertificates()[0].getEncoded());
            // This server does not need client authentication, so its session has no peer chain
            // and getPeerCertificates throws.
            assertThrows(SSLPeerUnverifiedException.class, serverSession::getPeerCertificates);
        }
    }

    /** Records the chains that reach checkClientTrusted, then lets the JDK's manager decide. */
    private static final class RecordingTrustManager implements X509TrustManager {
        /**
         * The JDK's manager that makes the real decision; this class only records and delegates.
         */
        private final X509TrustManager trust;
        /**
         * Copy-on-write because the server end's handshake adds to it while the test thread reads
         * it.
         */
        final List<X509Certificate[]> clientChains = new CopyOnWriteArrayList<X509Certificate[]>();

        RecordingTrustManager(KeyStore trusted) throws Exception {
            this.trust = (X509TrustManager) TlsKeys.trustManagers(trusted)[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Recorded before the check, so a chain that the check rejects is still counted.
            clientChains.add(chain);
            // The client certificate holds an RSA key, so the handshake must pass authType RSA.
            assertEquals("RSA", authType);
            trust.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            trust.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return trust.getAcceptedIssuers();
        }
    }

    /** The session of a handshake that failed: invalid, with no suite. */
    private static void assertFailed(SSLSession session) {
        // A failed handshake leaves the placeholder suite SSL_NULL_WITH_NULL_NULL, the name JSSE
        // uses for a session with no suite.
        assertEquals("SSL_NULL_WITH_NULL_NULL", session.getCipherSuite());
        assertFalse(session.isValid());
    }

    /**
     * The client's trust manager rejects the server certificate, which fails the
     * handshake on both sides and leaves each an invalid session; a server that needs client authentication has the client's
     * certificate checked by its trust manager, and fails a client that has none.
     */
    @Test
    void trustManagersDecideOnThePeersCertificates() throws Exception {
        // Trusts the client's certificate and records every client chain it is asked about.
        final RecordingTrustManager serverTrust = new RecordingTrustManager(TlsKeys.trusting(keys.client));
        final SSLContext serverContext = TlsKeys.context("TLS", "CiscoJCE", keys.server, new TrustManager[] {serverTrust});
        // Trusts only the client's own certificate, so the server's certificate fails this
        // context's check.
        final SSLContext untrusting = TlsKeys.context("TLS", "CiscoJCE", keys.client,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.client)));
        final SSLContext clientContext = TlsKeys.context("TLS", "CiscoJCE", keys.client,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
        // A key store from TlsKeys.trusting() with no certificates stands as key material, so this
        // client has no certificate to present.
        final SSLContext keyless = TlsKeys.context("TLS", "CiscoJCE", TlsKeys.trusting(),
                TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
        try (SSLServerSocket server = TlsKeys.listen(serverContext)) {
            // This server end only handshakes and returns its session, valid or not.
            Future<SSLSession> served = keys.accept(server, SSLSocket::getSession);
            try (SSLSocket client = TlsKeys.connect(untrusting, "localhost", server)) {
                // The trust manager's rejection reaches the caller as the cause of the handshake
                // exception.
                final SSLHandshakeException e = assertThrows(SSLHandshakeException.class, client::startHandshake);
                assertTrue(e.getCause() instanceof CertificateException, String.valueOf(e.getCause()));
                assertFailed(client.getSession());
            }
            assertFailed(served.get());

            // From here the server needs a client certificate, which sends the client's chain
            // through serverTrust.
            server.setNeedClientAuth(true);
            // The server writes first, so the client's read drives the handshake; reading hello
            // shows that serverTrust accepted the client's chain.
            served = keys.accept(server, socket -> {
                TlsKeys.send(socket.getOutputStream(), "hello");
                return socket.getSession();
            });
            try (SSLSocket client = TlsKeys.connect(clientContext, "localhost", server)) {
                assertEquals("hello", TlsKeys.line(client.getInputStream()));
            }
            // Index 0 is this handshake's chain: the failed handshake above ran without client
            // authentication and recorded nothing.
            final X509Certificate[] chain = serverTrust.clientChains.get(0);
            assertTrue(chain[0] instanceof OpenSSLX509Certificate);
            assertArrayEquals(TlsKeys.certificate(keys.client).getEncoded(), chain[0].getEncoded());
            // The trust manager and the server's session hold the same certificate.
            assertArrayEquals(chain[0].getEncoded(), served.get().getPeerCertificates()[0].getEncoded());

            served = keys.accept(server, SSLSocket::getSession);
            try (SSLSocket client = TlsKeys.connect(keyless, "localhost", server)) {
                // The read drives the handshake, and the server's refusal of a client with no
                // certificate reaches the client as an SSLException.
                assertThrows(SSLException.class, () -> client.getInputStream().read());
            }
            assertFailed(served.get());
            // Still one chain: a client without a certificate never reaches checkClientTrusted.
            assertEquals(1, serverTrust.clientChains.size());
        }
    }

    /** Connects, handshakes and returns the client's session and the server's. */
    private static SSLSession[] sessions(SSLServerSocket server, SSLSocket client) throws Exception {
        // The server end is accepting before the client starts its handshake; try closes the
        // client after both sessions are taken.
        final Future<SSLSession> served = keys.accept(server, SSLSocket::getSession);
        try (SSLSocket socket = client) {
            socket.startHandshake();
            return new SSLSession[] {socket.getSession(), served.get()};
        }
    }

    /**
     * The sockets' protocols and suites come from the provider's tables and are checked
     * against them (a static ECDH name mapped to ECDHE, a blocked one dropped, unknown ones
     * refused) before they reach the connection; a client resumes its session with the same
     * host and port only, and only while the session's suite is enabled.
     */
    @Test
    void protocolsSuitesAndSessionReuseFollowTheProviderTables() throws Exception {
        final SSLContext serverContext = TlsKeys.context("TLS", "CiscoJCE", keys.server,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.client)));
        final SSLContext clientContext = TlsKeys.context("TLS", "CiscoJCE", keys.client,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
        try (SSLServerSocket server = TlsKeys.listen(serverContext)) {
            // By default every suite in the native table is enabled, in the table's order, and so
            // is every protocol in TLS_PROTOCOLS.
            assertArrayEquals(CiscoJCENativeCrypto.getSupportedCipherSuites(), server.getSupportedCipherSuites());
            assertArrayEquals(CiscoJCENativeCrypto.getSupportedCipherSuites(), server.getEnabledCipherSuites());
            assertArrayEquals(CiscoJCENativeCrypto.TLS_PROTOCOLS, server.getEnabledProtocols());
            // TLSv1.3 and an unknown suite name are refused when set, not at handshake time.
            assertThrows(IllegalArgumentException.class, () -> server.setEnabledProtocols(new String[] {"TLSv1.3"}));
            assertThrows(IllegalArgumentException.class, () -> server.setEnabledCipherSuites(new String[] {"TLS_NO_SUCH_SUITE"}));
            server.setEnabledProtocols(new String[] {"TLSv1.2"});

            final SSLSession[] first = sessions(server, TlsKeys.connect(clientContext, "localhost", server));
            assertEquals("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", first[0].getCipherSuite());
            // Same context, host and port: the client's cache returns the very same session
            // object, and the server reports the same id.
            final SSLSession[] again = sessions(server, TlsKeys.connect(clientContext, "localhost", server));
            assertSame(first[0], again[0], "resumed for the same host and port");
            assertArrayEquals(first[1].getId(), again[1].getId());
            // The client session context finds the cached session by its id.
            assertSame(first[0], clientContext.getClientSessionContext().getSession(first[0].getId()));
            // Another host string for the same address and port gets a new session, so the cache
            // key includes the host as given.
            final SSLSession[] otherHost = sessions(server, TlsKeys.connect(clientContext, "127.0.0.1", server));
            assertFalse(Arrays.equals(first[0].getId(), otherHost[0].getId()));

            final SSLSocket client = TlsKeys.connect(clientContext, "localhost", server);
            assertTrue(Arrays.asList(client.getSupportedCipherSuites()).contains("TLS_PSK_WITH_AES_128_CBC_SHA"));
            // The static ECDH name becomes its ECDHE form and the PSK suite, though listed as
            // supported, is dropped as blocked in FIPS mode, leaving one enabled suite.
            client.setEnabledCipherSuites(new String[] {"TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256", "TLS_PSK_WITH_AES_128_CBC_SHA"});
            assertArrayEquals(new String[] {"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"}, client.getEnabledCipherSuites());
            final SSLSession[] otherSuite = sessions(server, client);
            assertEquals("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", otherSuite[0].getCipherSuite());
            assertEquals("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", otherSuite[1].getCipherSuite());
            // The cached session's AES-256 suite is not enabled on this socket, so it is not
            // resumed and a new id results.
            assertFalse(Arrays.equals(first[0].getId(), otherSuite[0].getId()), "the cached suite is not enabled");

            final SSLSocket oldProtocol = TlsKeys.connect(clientContext, "localhost", server);
            // Setting TLSv1.1 does not throw, but the server enables only TLSv1.2, so the
            // handshake fails.
            oldProtocol.setEnabledProtocols(new String[] {"TLSv1.1"});
            assertThrows(SSLHandshakeException.class, () -> sessions(server, oldProtocol));
        }
    }

    /** A PSK key manager with one key, recording the hints and identities it is asked for. */
    private static final class OneKey implements PSKKeyManager {
        /**
         * Each hint and each hint/identity pair the handshake passes in, in order; an empty list
         * means this key manager was never consulted.
         */
        final List<String> asked = new CopyOnWriteArrayList<String>();
        private final String key;

        OneKey(String key) {
            this.key = key;
        }

        @Override
        public String chooseServerKeyIdentityHint(Socket socket) {
            // The same hint on every call, so a recorded hint would show it reached the client.
            return "the hint";
        }

        @Override
        public String chooseClientKeyIdentity(String identityHint, Socket socket) {
            asked.add(identityHint);
            return "client 1";
        }

        @Override
        public SecretKey getKey(String identityHint, String identity, Socket socket) {
            asked.add(identityHint + "/" + identity);
            // The key string's 16 ASCII bytes become the raw pre-shared key.
            return new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "RAW");
        }
    }

    /**
     * Only a PSK key manager; the null trust managers and random leave those to the context's
     * defaults.
     */
    private static SSLContext pskContext(PSKKeyManager keyManager) throws Exception {
        final SSLContext context = SSLContext.getInstance("TLS", "CiscoJCE");
        context.init(new KeyManager[] {keyManager}, null, null);
        return context;
    }

    /**
     * In FIPS mode the provider's blocked PSK suites do not reach OpenSSL, so a client and a
     * server with only PSK key managers share no suite: both handshakes fail and neither key
     * manager is asked for a key.
     */
    @Test
    void pskKeyManagersGetNoPskSuite() throws Exception {
        final OneKey serverKeys = new OneKey("shared secret 16");
        final OneKey clientKeys = new OneKey("shared secret 16");
        try (SSLServerSocket server = TlsKeys.listen(pskContext(serverKeys))) {
            // The server's handshake must fail too; get rethrows, wrapped, any assertion failure
            // from the server end.
            final Future<SSLHandshakeException> refused = keys.accept(server,
                    socket -> assertThrows(SSLHandshakeException.class, socket::startHandshake));
            try (SSLSocket client = TlsKeys.connect(pskContext(clientKeys), "localhost", server)) {
                assertThrows(SSLHandshakeException.class, client::startHandshake);
            }
            refused.get();
            // Empty lists show that the handshakes failed before any PSK callback ran.
            assertEquals(Arrays.asList(), clientKeys.asked);
            assertEquals(Arrays.asList(), serverKeys.asked);
        }
    }
}
