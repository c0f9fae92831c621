package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Base of the asymmetric (RSA) ciphers. The subclass picks the operation, padding and key in
 * engineInit and hands them to initCipher; this class collects the input of engineUpdate and
 * runs the native cipher on all of it in engineDoFinal.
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
     * 3 private encrypt, 4 private decrypt) and padding (1 PKCS#1, 4 OAEP with SHA-1) on the
     * key (modulus, public exponent, private exponent or null); returns 0 on failure.
     */
    protected long initCipher(AsymCipherType type, int opMode, int padMode, BigInteger modulus,
            BigInteger pubExp, BigInteger privExp) {
        inputBuf = null;
        return rsaCipherInit(opMode, padMode, modulus.toByteArray(), pubExp.toByteArray(),
                privExp == null ? null : privExp.toByteArray());
    }

    protected void cleanNativeHandle() {
        if (nativeHandle != 0) {
            rsaCipherFree(nativeHandle);
            nativeHandle = 0;
        }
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
        collect(input, inputOffset, inputLen);
        return new byte[0];
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        collect(input, inputOffset, inputLen);
        return 0;
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        if (!engineInitCalled) {
            throw new IllegalStateException(getAlgorithmName() + " cipher is not initialized");
        }
        collect(input, inputOffset, inputLen);
        try {
            checkInputSize();
            return rsaCipherDoFinal(nativeHandle, inputBuf == null ? new byte[0] : inputBuf);
        } finally {
            inputBuf = null;
        }
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        if (output.length - outputOffset < engineGetOutputSize(inputLen)) {
            throw new ShortBufferException("Output buffer too short for " + engineGetOutputSize(inputLen) + " bytes");
        }
        byte[] result = engineDoFinal(input, inputOffset, inputLen);
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanNativeHandle();
        } finally {
            super.finalize();
        }
    }

    private void collect(byte[] input, int inputOffset, int inputLen) {
        if (inputLen > 0) {
            int have = inputBuf == null ? 0 : inputBuf.length;
            byte[] all = new byte[have + inputLen];
            if (have > 0) {
                System.arraycopy(inputBuf, 0, all, 0, have);
            }
            System.arraycopy(input, inputOffset, all, have, inputLen);
            inputBuf = all;
        }
    }

    private static native long rsaCipherInit(int opMode, int padMode, byte[] modulus, byte[] pubExp, byte[] privExp);

    private static native byte[] rsaCipherDoFinal(long handle, byte[] input)
            throws IllegalBlockSizeException, BadPaddingException;

    private static native void rsaCipherFree(long handle);
}
