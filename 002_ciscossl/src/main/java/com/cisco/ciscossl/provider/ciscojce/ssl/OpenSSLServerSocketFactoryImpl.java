/*
 * Makes server sockets from one context's settings and native context. Each socket gets its own
 * clone of the settings, so changing one socket affects neither the factory nor other sockets. The
 * binding variants create an unbound socket first and then bind it.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * The server sockets of an OpenSSLContextImpl, each with its own copy of the context's settings.
 */
class OpenSSLServerSocketFactoryImpl extends SSLServerSocketFactory {

    private final SSLParametersImpl sslParameters;
    private final NativeRef.SSL_CTX sslCtx;

    OpenSSLServerSocketFactoryImpl(SSLParametersImpl sslParameters, NativeRef.SSL_CTX sslCtx) {
        this.sslParameters = sslParameters;
        this.sslCtx = sslCtx;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Gives the suites the context's settings have enabled, which can be fewer than the full
        // native list from getSupportedCipherSuites.
        return sslParameters.getEnabledCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return CiscoJCENativeCrypto.getSupportedCipherSuites();
    }

    @Override
    public ServerSocket createServerSocket() throws IOException {
        return new OpenSSLServerSocketImpl((SSLParametersImpl) sslParameters.clone(), sslCtx);
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // ServerSocket.bind uses its own default for a backlog of 0. A null address makes
        // InetSocketAddress bind the wildcard address.
        return createServerSocket(port, 0, null);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return createServerSocket(port, backlog, null);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
        ServerSocket socket = createServerSocket();
        boolean bound = false;
        try {
            socket.bind(new InetSocketAddress(ifAddress, port), backlog);
            bound = true;
        } finally {
            // Closing only when bind did not finish keeps a failed socket from holding its
            // resources. The flag avoids a catch block, so the original exception propagates
            // unchanged.
            if (!bound) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // the bind failure is the one reported
                }
            }
        }
        return socket;
    }
}
