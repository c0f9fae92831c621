package com.cisco.ciscossl.provider.ciscojce.ssl;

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
     * Job 3 (SNI): a client of the provider names the server it was given by host name, if SNI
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
}
