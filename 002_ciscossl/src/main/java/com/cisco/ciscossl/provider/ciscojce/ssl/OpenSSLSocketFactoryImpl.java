/*
 * Builds the provider's client TLS sockets. Each socket gets a clone of this factory's
 * SSLParametersImpl and shares the one native SSL_CTX. The forms that connect all go through
 * connect, which binds, connects and closes the socket if either step fails. Only the forms given
 * a host string pass that name on, so SNI and session reuse see it; the InetAddress forms pass
 * null.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

/**
 * The client sockets of an OpenSSLContextImpl, each with its own copy of the context's settings.
 */
class OpenSSLSocketFactoryImpl extends SSLSocketFactory {

    /**
     * The factory's own settings, never handed to a socket directly: each socket gets a clone.
     */
    private final SSLParametersImpl sslParameters;
    private final NativeRef.SSL_CTX sslCtx;

    OpenSSLSocketFactoryImpl(SSLParametersImpl sslParameters, NativeRef.SSL_CTX sslCtx) {
        this.sslParameters = sslParameters;
        this.sslCtx = sslCtx;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslParameters.getEnabledCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return CiscoJCENativeCrypto.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket with no peer name: its handshake falls back to the host string of
        // the remote address it is later connected to.
        return new OpenSSLSocketImpl((SSLParametersImpl) sslParameters.clone(), sslCtx, null);
    }

    /** host, if given, names the server for SNI and session reuse. */
    private Socket connect(String host, SocketAddress remote, SocketAddress local) throws IOException {
        // The socket is created before binding and connecting so that the peer name is fixed at
        // construction; the handshake does not run here but on first use.
        OpenSSLSocketImpl socket = new OpenSSLSocketImpl((SSLParametersImpl) sslParameters.clone(), sslCtx, host);
        try {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote);
        } catch (IOException e) {
            // The half-made socket is closed so it is not leaked; a failure while closing is
            // dropped so the caller sees the original bind or connect error.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The same string serves as the peer name and as the address to resolve, e.g.
        // "example.org", 443 resolves the name and keeps "example.org" for SNI.
        return connect(host, new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connect(host, new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // No peer name here: startHandshake then uses getHostString of the remote address, which
        // is the literal address when no name is attached to it.
        return connect(null, new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connect(null, new InetSocketAddress(address, port), new InetSocketAddress(localAddress, localPort));
    }

    /** TLS over a socket that is already connected is not supported. */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        throw new SocketException("CiscoJCE does not layer TLS over a connected socket");
    }
}
