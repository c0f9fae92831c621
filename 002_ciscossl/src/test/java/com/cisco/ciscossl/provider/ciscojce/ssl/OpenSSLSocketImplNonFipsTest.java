package com.cisco.ciscossl.provider.ciscojce.ssl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.nio.file.Path;
import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * TLS between sockets of the provider and the JDK's (SunJSSE) over loopback. Outside FIPS mode:
 * in FIPS mode the provider's firewall ends the JVM when SunJSSE looks for its RC4 cipher.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class OpenSSLSocketImplNonFipsTest {

    private static TlsKeys keys;

    @BeforeAll
    static void install(@TempDir Path dir) throws Exception {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        keys = new TlsKeys(dir);
    }

    private static List<SNIServerName> requestedServerNames(SSLServerSocket server, SSLSocket client) throws Exception {
        final Future<List<SNIServerName>> served = keys.accept(server,
                socket -> ((ExtendedSSLSession) socket.getSession()).getRequestedServerNames());
        try (SSLSocket socket = client) {
            socket.startHandshake();
        }
        return served.get();
    }

    /**
     * A client of the provider names the server it was given by host name, if SNI
     * allows the name and jsse.enableSNIExtension is not false; a JDK server sees it (a new
     * client context for the last case, as a resumed JDK session keeps the names it began with).
     */
    @Test
    void clientSendsTheServerNameWhereSniAllowsIt() throws Exception {
        final SSLContext jdkServer = TlsKeys.context("TLS", "SunJSSE", keys.server, TlsKeys.trustManagers(TlsKeys.trusting()));
        final SSLContext client = TlsKeys.context("TLS", "CiscoJCE", keys.client,
                TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
        try (SSLServerSocket server = TlsKeys.listen(jdkServer)) {
            assertEquals(Collections.singletonList(new SNIHostName("localhost")),
                    requestedServerNames(server, TlsKeys.connect(client, "localhost", server)));
            assertEquals(Collections.emptyList(), requestedServerNames(server, TlsKeys.connect(client, "127.0.0.1", server)));
            System.setProperty("jsse.enableSNIExtension", "false");
            try {
                final SSLContext fresh = TlsKeys.context("TLS", "CiscoJCE", keys.client,
                        TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
                assertEquals(Collections.emptyList(), requestedServerNames(server, TlsKeys.connect(fresh, "localhost", server)));
            } finally {
                System.clearProperty("jsse.enableSNIExtension");
            }
        }
    }

    /**
     * A client of the provider with a JDK server, and a JDK client with a server of the
     * provider, each server needing client authentication: data both ways, the same protocol,
     * suite name and session on both sides, each side's certificate at the other, close_notify.
     */
    @Test
    void interoperatesWithTheJdk() throws Exception {
        for (String[] providers : new String[][] {{"SunJSSE", "CiscoJCE"}, {"CiscoJCE", "SunJSSE"}}) {
            final SSLContext serverContext = TlsKeys.context("TLS", providers[0], keys.server,
                    TlsKeys.trustManagers(TlsKeys.trusting(keys.client)));
            final SSLContext clientContext = TlsKeys.context("TLS", providers[1], keys.client,
                    TlsKeys.trustManagers(TlsKeys.trusting(keys.server)));
            try (SSLServerSocket server = TlsKeys.listen(serverContext)) {
                server.setNeedClientAuth(true);
                final Future<SSLSession> served = keys.accept(server, TlsKeys::pong);
                final SSLSession session;
                try (SSLSocket client = TlsKeys.connect(clientContext, "localhost", server)) {
                    TlsKeys.send(client.getOutputStream(), "ping");
                    assertEquals("pong", TlsKeys.line(client.getInputStream()));
                    session = client.getSession();
                }
                final SSLSession serverSession = served.get();
                final String servers = providers[0] + " server";
                assertEquals("TLSv1.2", session.getProtocol(), servers);
                assertEquals("TLSv1.2", serverSession.getProtocol(), servers);
                assertEquals(session.getCipherSuite(), serverSession.getCipherSuite(), servers);
                assertArrayEquals(session.getId(), serverSession.getId(), servers);
                assertArrayEquals(TlsKeys.certificate(keys.server).getEncoded(), session.getPeerCertificates()[0].getEncoded());
                assertArrayEquals(TlsKeys.certificate(keys.client).getEncoded(), serverSession.getPeerCertificates()[0].getEncoded());
            }
        }
    }
}
