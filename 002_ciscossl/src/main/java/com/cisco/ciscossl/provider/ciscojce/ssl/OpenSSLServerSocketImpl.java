/*
 * Keeps one copy of the settings for a listening socket, plus the native context it shares. Every
 * setter changes only that copy, and accept clones the copy again for each connection. So a change
 * reaches sockets accepted after it, never those accepted before. The supported protocol and suite
 * lists come from the native library rather than from the settings.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

/**
 * A TLS server socket: its settings, in server mode unless set otherwise, are copied to each
 * socket it accepts, which handshakes on first use.
 */
class OpenSSLServerSocketImpl extends SSLServerSocket {

    private final SSLParametersImpl sslParameters;
    private final NativeRef.SSL_CTX sslCtx;

    OpenSSLServerSocketImpl(SSLParametersImpl sslParameters, NativeRef.SSL_CTX sslCtx) throws IOException {
        this.sslParameters = sslParameters;
        this.sslCtx = sslCtx;
        // Server mode is set on this socket's own copy only. A later setUseClientMode(true) would
        // make every socket accepted afterwards act as a client.
        sslParameters.setUseClientMode(false);
    }

    @Override
    public Socket accept() throws IOException {
        // The settings are cloned when accept is called, before it blocks. A change made while it
        // waits therefore misses this connection. implAccept only attaches the incoming connection
        // to the socket object, and no handshake runs here.
        OpenSSLSocketImpl socket = new OpenSSLSocketImpl((SSLParametersImpl) sslParameters.clone(), sslCtx, null);
        implAccept(socket);
        return socket;
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return sslParameters.getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        sslParameters.setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return CiscoJCENativeCrypto.getSupportedCipherSuites();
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
    public void setUseClientMode(boolean mode) {
        sslParameters.setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode() {
        return sslParameters.getUseClientMode();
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
