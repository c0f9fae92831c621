package com.cisco.ciscossl.provider.ciscojce.random;

import java.security.SecureRandomSpi;

/**
 * The SecureRandom registered as FIPSPRNG. The native generator is not implemented yet.
 */
public class OpenSSLFipsRandom extends SecureRandomSpi {
    private static final long serialVersionUID = 1L;

    /** Calling this forces class loading. */
    public static void init() {
    }

    public OpenSSLFipsRandom() {
    }

    @Override
    protected void engineSetSeed(byte[] seed) {
        throw new UnsupportedOperationException("FIPSPRNG is not implemented");
    }

    @Override
    protected void engineNextBytes(byte[] bytes) {
        throw new UnsupportedOperationException("FIPSPRNG is not implemented");
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        throw new UnsupportedOperationException("FIPSPRNG is not implemented");
    }
}
