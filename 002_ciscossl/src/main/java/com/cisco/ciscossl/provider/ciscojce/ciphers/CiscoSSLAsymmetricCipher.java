package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;

/**
 * Base of the asymmetric (RSA) ciphers. The native cipher is not implemented yet: initCipher
 * and the update and final steps throw UnsupportedOperationException.
 */
public abstract class CiscoSSLAsymmetricCipher extends CipherSpi {

    /** The asymmetric algorithms. */
    public enum AsymCipherType { RSA }

    /** Zero while no native cipher exists. */
    protected long nativeHandle = 0;
    protected boolean engineInitCalled = false;
    /** Input collected by engineUpdate for the final step. */
    protected byte[] inputBuf = null;

    /** Calling this forces class loading. */
    public static void init() {
    }

    protected CiscoSSLAsymmetricCipher() {
    }

    /** Checks the collected input against the key and padding. */
    protected abstract void checkInputSize() throws IllegalBlockSizeException, BadPaddingException;

    public abstract String getAlgorithmName();

    /**
     * Creates the native cipher for the given operation (1 public encrypt, 2 public decrypt,
     * 3 private encrypt, 4 private decrypt) and padding; returns 0 on failure.
     */
    protected long initCipher(AsymCipherType type, int opMode, int padMode, BigInteger modulus,
            BigInteger pubExp, BigInteger privExp) {
        throw new UnsupportedOperationException(type + " cipher is not implemented");
    }

    protected void cleanNativeHandle() {
        nativeHandle = 0;
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE")) {
            throw new NoSuchAlgorithmException("Unsupported mode " + mode + " for " + getAlgorithmName());
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return 0;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        throw new UnsupportedOperationException(getAlgorithmName() + " cipher is not implemented");
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        throw new UnsupportedOperationException(getAlgorithmName() + " cipher is not implemented");
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        throw new UnsupportedOperationException(getAlgorithmName() + " cipher is not implemented");
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        throw new UnsupportedOperationException(getAlgorithmName() + " cipher is not implemented");
    }
}
