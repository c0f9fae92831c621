package com.cisco.ciscossl.provider.ciscojce.random;

import java.security.SecureRandomSpi;

/**
 * The SecureRandom registered as FIPSPRNG (and its aliases): bytes are drawn from, and seed is
 * mixed into, the native library's random generator.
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
        nativeSetSeed(seed);
    }

    @Override
    protected void engineNextBytes(byte[] bytes) {
        nativeNextBytes(bytes);
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] seed = new byte[numBytes];
        nativeNextBytes(seed);
        return seed;
    }

    private static native void nativeSetSeed(byte[] seed);

    private static native void nativeNextBytes(byte[] bytes);
}
