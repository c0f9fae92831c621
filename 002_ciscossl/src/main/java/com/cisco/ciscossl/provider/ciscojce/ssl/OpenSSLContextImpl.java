package com.cisco.ciscossl.provider.ciscojce.ssl;

import javax.net.ssl.SSLContextSpi;

/**
 * The SSLContext of the provider, one subclass per registered protocol name. The contexts are
 * not implemented yet, so they cannot be instantiated.
 */
public abstract class OpenSSLContextImpl extends SSLContextSpi {

    public abstract static class SSL extends OpenSSLContextImpl {
    }

    public abstract static class SSLv2 extends OpenSSLContextImpl {
    }

    public abstract static class SSLv3 extends OpenSSLContextImpl {
    }

    public abstract static class TLSv1 extends OpenSSLContextImpl {
    }

    public abstract static class TLSv11 extends OpenSSLContextImpl {
    }

    public abstract static class TLSv12 extends OpenSSLContextImpl {
    }
}
