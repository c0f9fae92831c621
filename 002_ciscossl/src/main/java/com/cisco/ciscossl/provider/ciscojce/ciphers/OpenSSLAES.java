package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The AES cipher registered as Cipher.AES: 128, 192 or 256-bit keys, in the modes the native
 * library supports (ECB, the default, CBC, CFB, OFB, CTR, GCM), under OpenSSL's cipher names
 * ("aes-128-cbc").
 */
public class OpenSSLAES extends OpenSSLBlockCipher {

    /** The mode in OpenSSL's spelling, e.g. "cbc". */
    private String mode = "ecb";

    public OpenSSLAES() {
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        String name = mode.toLowerCase(Locale.ROOT);
        if (!isCipherModeSupported("aes-128-" + name)) {
            throw new NoSuchAlgorithmException("AES mode " + mode + " is not supported");
        }
        this.mode = name;
    }

    @Override
    protected void setKeySize(int keySize) throws InvalidKeyException {
        if (keySize != 128 && keySize != 192 && keySize != 256) {
            throw new InvalidKeyException("Wrong AES key size " + keySize + ": 128, 192 or 256 bits required");
        }
        super.setKeySize(keySize);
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
        return "aes-" + keySize + "-" + mode;
    }

    @Override
    protected BlockCipherIndex getCipherIndex() {
        return BlockCipherIndex.AES;
    }

    /** ECB and CBC work on whole blocks; the other modes take any length. */
    @Override
    protected boolean isBlockCipher() {
        return mode.equals("ecb") || mode.equals("cbc");
    }

    @Override
    protected boolean isStreamCipher() {
        return !isBlockCipher();
    }
}
