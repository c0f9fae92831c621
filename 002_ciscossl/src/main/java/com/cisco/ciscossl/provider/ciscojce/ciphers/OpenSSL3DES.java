package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The DESede cipher registered as Cipher.DESEDE: 24-byte keys, in the modes the native library
 * supports (ECB, the default, CBC, CFB, OFB), under OpenSSL's cipher names ("des-ede3-cbc").
 */
public class OpenSSL3DES extends OpenSSLBlockCipher {

    /** Two-key (K1, K2, K1) or three-key DESede. */
    public enum DESedeKeyType { TWOKEY, THREEKEY }

    /** The mode in OpenSSL's spelling, e.g. "cbc". */
    private String mode = "ecb";

    public OpenSSL3DES() {
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        String name = mode.toLowerCase(Locale.ROOT);
        if (!isCipherModeSupported("des-ede3-" + name)) {
            throw new NoSuchAlgorithmException("DESede mode " + mode + " is not supported");
        }
        this.mode = name;
    }

    @Override
    protected void setKeySize(int keySize) throws InvalidKeyException {
        if (keySize != 192) {
            throw new InvalidKeyException("Wrong DESede key size " + keySize + ": 192 bits required");
        }
        super.setKeySize(keySize);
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
        return "des-ede3-" + mode;
    }

    @Override
    protected BlockCipherIndex getCipherIndex() {
        return BlockCipherIndex.DESEDE;
    }

    /** ECB and CBC work on whole blocks; CFB and OFB take any length. */
    @Override
    protected boolean isBlockCipher() {
        return mode.equals("ecb") || mode.equals("cbc");
    }

    @Override
    protected boolean isStreamCipher() {
        return !isBlockCipher();
    }
}
