package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.security.NoSuchAlgorithmException;

/**
 * The DESede cipher registered as Cipher.DESEDE. Its modes and OpenSSL cipher names are not
 * implemented yet: no mode is accepted and a native context cannot be built.
 */
public class OpenSSL3DES extends OpenSSLBlockCipher {

    /** Two-key (K1, K2, K1) or three-key DESede. */
    public enum DESedeKeyType { TWOKEY, THREEKEY }

    public OpenSSL3DES() {
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("DESede mode " + mode + " is not implemented");
    }

    @Override
    protected int engineGetBlockSize() {
        return 8;
    }

    @Override
    protected String getCipherName() {
        return "DESede";
    }

    @Override
    protected String getCipherCodeName() {
        throw new UnsupportedOperationException("DESede cipher names are not implemented");
    }

    @Override
    protected BlockCipherIndex getCipherIndex() {
        return BlockCipherIndex.DESEDE;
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
