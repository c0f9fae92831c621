package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The SSLContext of the provider, one subclass per registered protocol name, which fixes the
 * protocols its sockets may enable. Initialising it makes the settings its sockets start from
 * and the native context (SSL_CTX) they share, in which the server side keeps its sessions for
 * resumption.
 */
public abstract class OpenSSLContextImpl extends SSLContextSpi {

    /** Names the sessions of the native context, so that a server resumes its own only. */
    private static final byte[] SESSION_ID_CONTEXT = "CiscoJCE".getBytes(StandardCharsets.US_ASCII);

    private final String[] protocols;
    private SSLParametersImpl sslParameters;
    private NativeRef.SSL_CTX sslCtx;

    OpenSSLContextImpl(String[] protocols) {
        this.protocols = protocols;
    }

    @Override
    protected void engineInit(KeyManager[] kms, TrustManager[] tms, SecureRandom sr) throws KeyManagementException {
        init(new SSLParametersImpl(kms, tms, sr, new ClientSessionContext(), new ServerSessionContext(), protocols));
    }

    void init(SSLParametersImpl parameters) {
        NativeRef.SSL_CTX ctx = CiscoJCENativeCrypto.SSL_CTX_new(protocols);
        CiscoJCENativeCrypto.SSL_CTX_set_session_id_context(ctx, SESSION_ID_CONTEXT);
        this.sslCtx = ctx;
        this.sslParameters = parameters;
    }

    private SSLParametersImpl parameters() {
        if (sslParameters == null) {
            throw new IllegalStateException("SSLContext is not initialized");
        }
        return sslParameters;
    }

    @Override
    protected SSLSocketFactory engineGetSocketFactory() {
        return new OpenSSLSocketFactoryImpl(parameters(), sslCtx);
    }

    @Override
    protected SSLServerSocketFactory engineGetServerSocketFactory() {
        return new OpenSSLServerSocketFactoryImpl(parameters(), sslCtx);
    }

    @Override
    protected SSLEngine engineCreateSSLEngine() {
        throw new UnsupportedOperationException("SSLEngine is not supported by CiscoJCE");
    }

    @Override
    protected SSLEngine engineCreateSSLEngine(String host, int port) {
        throw new UnsupportedOperationException("SSLEngine is not supported by CiscoJCE");
    }

    @Override
    protected SSLSessionContext engineGetServerSessionContext() {
        return parameters().getServerSessionContext();
    }

    @Override
    protected SSLSessionContext engineGetClientSessionContext() {
        return parameters().getClientSessionContext();
    }

    /** SSL, SSLv2 and SSLv3 give TLS contexts: the provider's tables know TLS only. */
    public static class SSL extends OpenSSLContextImpl {
        public SSL() {
            super(CiscoJCENativeCrypto.TLS_PROTOCOLS);
        }
    }

    public static class SSLv2 extends OpenSSLContextImpl {
        public SSLv2() {
            super(CiscoJCENativeCrypto.TLS_PROTOCOLS);
        }
    }

    public static class SSLv3 extends OpenSSLContextImpl {
        public SSLv3() {
            super(CiscoJCENativeCrypto.TLS_PROTOCOLS);
        }
    }

    public static class TLSv1 extends OpenSSLContextImpl {
        public TLSv1() {
            super(CiscoJCENativeCrypto.TLSv1_PROTOCOLS);
        }
    }

    public static class TLSv11 extends OpenSSLContextImpl {
        public TLSv11() {
            super(CiscoJCENativeCrypto.TLSv1_1_PROTOCOLS);
        }
    }

    public static class TLSv12 extends OpenSSLContextImpl {
        public TLSv12() {
            super(CiscoJCENativeCrypto.TLS_PROTOCOLS);
        }
    }
}
