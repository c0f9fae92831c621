package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.security.NoSuchAlgorithmException;

/**
 * The AES cipher registered as Cipher.AES. Its modes and OpenSSL cipher names are not
 * implemented yet: no mode is accepted and a native context cannot be built.
 */
public class OpenSSLAES extends OpenSSLBlockCipher {

    public OpenSSLAES() {
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("AES mode " + mode + " is not implemented");
    }

    @Override
    protected int engineGetBlockSize() {
        return 16;
    }

    @Override
    protected String getCipherName() {
        return "AES";
    }

    @Override
    protected String getCipherCodeName() {
        throw new UnsupportedOperationException("AES cipher names are not implemented");
    }

    @Override
    protected BlockCipherIndex getCipherIndex() {
        return BlockCipherIndex.AES;
    }

    @Override
    protected boolean isBlockCipher() {
        return true;
    }

    @Override
    protected boolean isStreamCipher() {
        return false;
    }
}
