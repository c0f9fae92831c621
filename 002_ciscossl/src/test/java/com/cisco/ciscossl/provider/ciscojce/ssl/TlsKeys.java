/*
 * Test support that runs the JDK's keytool to make two self-signed RSA key pairs in a directory,
 * loads them as PKCS12 key stores, and builds SSL contexts, loopback server sockets and client
 * sockets over them. The constructor starts both keytool runs before waiting on either, and load
 * then waits for each one and reads its file. A test builds trust with trusting and trustManagers
 * and a context with context, then calls listen, hands the server side to accept on a shared
 * daemon pool, and connects a client. pong is a ready-made server peer, and line and send frame
 * one ASCII line each way. Every socket gets the same read timeout, so a stalled handshake fails
 * the test instead of hanging it.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The keys of the TLS tests (2048-bit RSA, self-signed: "server" for CN=localhost, "client"),
 * made once per test class with keytool in PKCS12 key stores, and the JDK's key and trust
 * managers over them. Servers listen on a loopback port chosen at run time.
 */
final class TlsKeys {

    /**
     * One bound in milliseconds, used for accept on listening sockets and for reads on the sockets
     * of both peers.
     */
    static final int TIMEOUT_MILLIS = 5000;
    /**
     * The same array is given to keytool as the store password, to KeyStore.load, and to the key
     * manager factory as the key password.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    final KeyStore server;
    final KeyStore client;
    /**
     * Threads are daemons so that a peer left blocked after a failed test cannot keep the JVM
     * alive; the cached pool adds a thread for each accept running at the same time.
     */
    private final ExecutorService peers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tls-peer");
        t.setDaemon(true);
        return t;
    });

    /**
     * Both keytool processes are started before either is waited on, so the two key generations
     * overlap; each store is then read from alias.p12 in dir, which must be writable.
     */
    TlsKeys(Path dir) throws Exception {
        final Process server = keytool(dir, "server", "CN=localhost");
        final Process client = keytool(dir, "client", "CN=client");
        this.server = load(server, dir, "server");
        this.client = load(client, dir, "client");
    }

    private static Process keytool(Path dir, String alias, String dname) throws Exception {
        // keytool is taken from java.home rather than the PATH; -validity 2 keeps the certificates
        // valid for two days, and inheritIO sends keytool's output and errors to the test console.
        return new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", dname,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", dir.resolve(alias + ".p12").toString(),
                "-storepass", new String(PASSWORD)).inheritIO().start();
    }

    private static KeyStore load(Process keytool, Path dir, String alias) throws Exception {
        // Waits up to a minute, and a timeout or a nonzero exit fails the test before the file is
        // opened, so an unfinished store is never loaded.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS), "keytool");
        assertEquals(0, keytool.exitValue(), "keytool");
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve(alias + ".p12"))) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    static X509Certificate certificate(KeyStore keys) throws Exception {
        // Takes the certificate of the first alias the store lists; the stores made here hold one
        // alias each.
        return (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
    }

    /** A trust store of the certificates of the key stores. */
    static KeyStore trusting(KeyStore... stores) throws Exception {
        final KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading from a null stream creates an empty store, and a KeyStore must be loaded before
        // entries can be set.
        trust.load(null, null);
        for (KeyStore keys : stores) {
            // Each certificate goes in under its own store's alias, so server and client give two
            // entries; two stores sharing an alias would leave only the later one.
            trust.setCertificateEntry(keys.aliases().nextElement(), certificate(keys));
        }
        return trust;
    }

    static TrustManager[] trustManagers(KeyStore trust) throws Exception {
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        return tmf.getTrustManagers();
    }

    /** An SSLContext of the provider, initialised with the keys (may be empty) and trust. */
    static SSLContext context(String protocol, String provider, KeyStore keys, TrustManager[] trust) throws Exception {
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A store with no key entries yields key managers that offer no certificate, which is how
        // a peer without a certificate is built.
        kmf.init(keys, PASSWORD);
        final SSLContext context = SSLContext.getInstance(protocol, provider);
        // A null SecureRandom makes the context use its default source of randomness.
        context.init(kmf.getKeyManagers(), trust, null);
        return context;
    }

    static SSLServerSocket listen(SSLContext context) throws Exception {
        // Port 0 lets the OS pick a free port, which connect later reads through getLocalPort;
        // binding to loopback keeps the listener on the test host.
        final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // This timeout bounds accept, so if no client ever connects the background task throws
        // instead of blocking its pool thread.
        server.setSoTimeout(TIMEOUT_MILLIS);
        return server;
    }

    /**
     * The work one side of a connection does on an open socket; its return value becomes the
     * Future's result, and anything it throws comes out of Future.get wrapped in an
     * ExecutionException.
     */
    interface Peer<T> {
        T run(SSLSocket socket) throws Exception;
    }

    /** Accepts one connection in the background and runs peer on it, then closes it. */
    <T> Future<T> accept(SSLServerSocket server, Peer<T> peer) {
        return peers.submit(() -> {
            // try-with-resources closes the socket after the peer returns or throws, and that
            // close sends close_notify to the other side.
            try (SSLSocket socket = (SSLSocket) server.accept()) {
                socket.setSoTimeout(TIMEOUT_MILLIS);
                return peer.run(socket);
            }
        });
    }

    /** A client socket to the server, with the read timeout set. */
    static SSLSocket connect(SSLContext context, String host, SSLServerSocket server) throws Exception {
        // The caller chooses the host name, so a test decides which name the client connects by,
        // while the port always comes from the server socket.
        final SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, server.getLocalPort());
        socket.setSoTimeout(TIMEOUT_MILLIS);
        return socket;
    }

    static String line(InputStream in) throws Exception {
        // Returns null at the end of the stream; the reader may buffer bytes past the line feed
        // and drop them, so each direction of an exchange here carries a single line.
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII)).readLine();
    }

    static void send(OutputStream out, String line) throws Exception {
        // The line feed matches what line reads to; flush pushes the record out before the caller
        // waits for a reply.
        out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** A server peer: answers "ping" with "pong", expects close_notify, returns the session. */
    static SSLSession pong(SSLSocket socket) throws Exception {
        final InputStream in = socket.getInputStream();
        // The order matters: the client's ping is read, the pong is written, and then a read of -1
        // shows that the client closed with close_notify instead of sending more data. A reset or
        // a timeout throws instead.
        assertEquals("ping", line(in));
        send(socket.getOutputStream(), "pong");
        assertEquals(-1, in.read(), "close_notify ends the data");
        // The session is read after the exchange, so the test can inspect it from the server side.
        return socket.getSession();
    }
}
