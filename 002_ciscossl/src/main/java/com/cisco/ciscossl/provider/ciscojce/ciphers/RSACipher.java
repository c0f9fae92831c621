/*
 * Implements RSA encryption and decryption as a Cipher service provider engine backed by native
 * code. A padding name is either set through engineSetPadding or fixed by a subclass constructor,
 * and it maps to a native padding mode and a per-block overhead. engineInit combines the Cipher
 * mode with the key type to pick one of four native operation codes. It passes that code, the
 * padding mode, the modulus and the exponents to initCipher and keeps the returned handle.
 * checkInputSize and engineGetOutputSize both size blocks from the modulus length in bytes.
 * Padding must be chosen before init, because engineInit reads padMode and rejects unsupported
 * entries.
 */
package com.cisco.ciscossl.provider.ciscojce.ciphers;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSACipher extends CiscoSSLAsymmetricCipher {
    private static final Logger logger = LoggerFactory.getLogger(RSACipher.class);

    public static final String  RSA_NAME = "RSA";
    /**
     * Bytes of overhead that PKCS#1 v1.5 padding adds to each block; encryption input is limited
     * to the modulus bytes minus this value.
     */
    public static final int     RSAPkcs1PadLen = 11;
    /**
     * Sentinel mode value marking a padding entry that is recognised by name but refused at init;
     * isPaddingPoisoned checks for it.
     */
    private static final int    RSA_POISONED_PADMODE = -1; // only affects RSA encrypt/decrypt
    private static final int    RSA_POISONED_PADLEN = -1; // only affects RSA encrypt/decrypt

    // These modes will be passed into the c-ciscossl code, so let's have an identifier for these rsamodes
    public enum RSAOpMode {
        /**
         * Integer codes handed to the native side through getOpmode; engineInit picks a PRIVATE_*
         * code for a CRT private key and a PUBLIC_* code for a public key.
         */
        PUBLIC_ENCRYPT(1),
        PUBLIC_DECRYPT(2),
        PRIVATE_ENCRYPT(3),
        PRIVATE_DECRYPT(4);

        private int opMode;

        RSAOpMode(int opMode) {
            this.opMode = opMode;
        }

        public int getOpmode() {
            return opMode;
        }

        /**
         * Decides whether checkInputSize subtracts the padding overhead; only the two decrypt
         * modes return false.
         */
        public boolean isEncrypt() {
            switch (this) {
                case PRIVATE_DECRYPT:
                case PUBLIC_DECRYPT:
                    return false;
                case PUBLIC_ENCRYPT:
                case PRIVATE_ENCRYPT:
                    return true;
                default:
                    return true;
            }
        }
    }

    public enum RSAPadding {
        /**
         * Each entry holds the accepted name, the native padding mode and the overhead in bytes;
         * PKCS1 and PKCS1PADDING are aliases, as are the three SHA-1 OAEP spellings, which share
         * mode 4 and a 42-byte overhead.
         */
        PKCS1PADDING("PKCS1PADDING", 1, RSAPkcs1PadLen),
        PKCS1("PKCS1", 1, RSAPkcs1PadLen),
        OAEPPADDING("OAEPPADDING", 4, 42),
        OAEPWITHSHA1ANDMGF1PADDING("OAEPWITHSHA1ANDMGF1PADDING", 4, 42),
        OAEPWITHSHA1_ANDMGF1PADDING("OAEPWITHSHA-1ANDMGF1PADDING", 4, 42),
        // Padding modes that are currently not supported; init with any of them fails.
        NOPADDING("NOPADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        RAW("RAW", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA224ANDMGF1PADDING("OAEPWITHSHA224ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA224_ANDMGF1PADDING("OAEPWITHSHA-224ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA256ANDMGF1PADDING("OAEPWITHSHA256ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA256_ANDMGF1PADDING("OAEPWITHSHA-256ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA384ANDMGF1PADDING("OAEPWITHSHA384ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA384_ANDMGF1PADDING("OAEPWITHSHA-384ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA512ANDMGF1PADDING("OAEPWITHSHA512ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN),
        OAEPWITHSHA512_ANDMGF1PADDING("OAEPWITHSHA-512ANDMGF1PADDING", RSA_POISONED_PADMODE, RSA_POISONED_PADLEN);

        private final String name;
        private final int mode;
        private final int padLen;

        RSAPadding(String name, int mode, int padLen) {
            this.name = name;
            this.mode = mode;
            this.padLen = padLen;
        }

        /**
         * Matches case-insensitively against the stored name, not the constant identifier, so
         * "OAEPWithSHA-1AndMGF1Padding" resolves to OAEPWITHSHA1_ANDMGF1PADDING; an unmatched name
         * is logged at error level and thrown as NoSuchPaddingException.
         */
        public static RSAPadding convert(String name) throws NoSuchPaddingException {
            for (RSACipher.RSAPadding thisMode : RSACipher.RSAPadding.values()) {
                if (name.equalsIgnoreCase(thisMode.name)) {
                    return thisMode;
                }
            }
            NoSuchPaddingException e = new NoSuchPaddingException(name + " is not supported!");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("convert - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        @Override
        public String toString() {
            // Returns the stored spelling, which may contain a hyphen, rather than the constant
            // identifier, so messages show the name in its external form.
            return this.name;
        }

        public int getMode() {
            return mode;
        }

        public int getPadLen() {
            return padLen;
        }

        public boolean isPaddingPoisoned() {
            // True for NOPADDING, RAW and the SHA-224 to SHA-512 OAEP entries, whose mode and
            // length are both set to the sentinels.
            if (this.getMode() == RSA_POISONED_PADMODE || this.getPadLen() == RSA_POISONED_PADLEN) {
                return true;
            }
            return false;
        }
    }

    /*
     * Fields
     */
    protected RSAPadding padMode;
    /**
     * Chosen by engineInit from the Cipher mode and key type; checkInputSize reads it to decide
     * whether the padding overhead applies.
     */
    private RSAOpMode opMode;
    /**
     * Key from the last init whose mode was accepted; input and output sizing read its modulus.
     */
    RSAKey key;
    boolean keyIsCrtKey;

    /*
     * Protected methods
     */
    @Override
    protected int engineGetOutputSize(int inputLen) {
        // Output is one modulus-sized block: a 2048-bit modulus gives (2048+7)/8 = 256 bytes, and
        // a 2047-bit one also rounds up to 256; before a successful init it reports 0.
        return engineInitCalled ? (key.getModulus().bitLength() + 7) / 8 : 0;
    }

    @Override
    protected void checkInputSize() throws IllegalBlockSizeException, BadPaddingException {
        // With no buffered input there is nothing to limit.
        if (null == inputBuf) {
            return;
        }

        int maxInputLen = 0;

        // Encryption must leave room for padding: with a 2048-bit key, PKCS#1 allows 256-11 = 245
        // bytes and OAEP allows 256-42 = 214, while decryption accepts a full 256-byte block.
        if (opMode.isEncrypt()) {
            maxInputLen = (key.getModulus().bitLength() + 7) / 8 - padMode.getPadLen();
        } else {
            maxInputLen = (key.getModulus().bitLength() + 7) / 8;
        }

        if (inputBuf.length > maxInputLen) {
            throw new IllegalBlockSizeException("Input size cannot be bigger than " + maxInputLen + " bytes");
        }
    }

    @Override
    protected byte[] engineGetIV() {
        return null;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        BigInteger modulus = null;
        BigInteger pubExp  = null;
        BigInteger privExp = null;
        keyIsCrtKey = false;

        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}{}", "CJLP-Enter: ", RSA_NAME);
        }

        // Poisoned paddings pass engineSetPadding with only a warning and are refused here, before
        // the key or native handle is touched, so a failed init leaves the earlier state in place.
        if (padMode.isPaddingPoisoned()) {
            InvalidKeyException e = new InvalidKeyException("Unsupported padding mode " + padMode.toString());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - Throwing {} due to unsupported padding mode {}", e.getClass().getSimpleName(), padMode);
            }
            throw e;
        }

        switch (opmode) {
            case Cipher.ENCRYPT_MODE:
            case Cipher.WRAP_MODE:
                // For encryption, a CRT private key selects private-key encryption and supplies
                // both exponents, while a public key supplies only the public exponent; any other
                // key type, including a private key without CRT fields, is rejected.
                if (key instanceof RSAPrivateCrtKey) {
                    pubExp  = ((RSAPrivateCrtKey)key).getPublicExponent();
                    privExp = ((RSAPrivateCrtKey)key).getPrivateExponent();
                    opMode  = RSAOpMode.PRIVATE_ENCRYPT;
                } else if (key instanceof RSAPublicKey) {
                    pubExp = ((RSAPublicKey)key).getPublicExponent();
                    opMode = RSAOpMode.PUBLIC_ENCRYPT;
                } else {
                    InvalidKeyException e = new InvalidKeyException("Incorrect key type: " + key.getClass().getCanonicalName());
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("engineInit - {}", Throwables.getSummary(e));
                    }
                    throw e;
                }
                break;
            case Cipher.DECRYPT_MODE:
            case Cipher.UNWRAP_MODE:
                // Decryption mirrors the encrypt branch: a CRT private key gives PRIVATE_DECRYPT
                // with both exponents, and a public key gives PUBLIC_DECRYPT.
                if (key instanceof RSAPrivateCrtKey) {
                    privExp = ((RSAPrivateCrtKey)key).getPrivateExponent();
                    pubExp  = ((RSAPrivateCrtKey)key).getPublicExponent();
                    opMode  = RSAOpMode.PRIVATE_DECRYPT;
                } else if (key instanceof RSAPublicKey) {
                    pubExp = ((RSAPublicKey)key).getPublicExponent();
                    opMode = RSAOpMode.PUBLIC_DECRYPT;
                } else {
                    InvalidKeyException e = new InvalidKeyException("Incorrect key type: " + key.getClass().getCanonicalName());
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("engineInit - {}", Throwables.getSummary(e));
                    }
                    throw e;
                }
                break;
            // An unrecognised Cipher mode is only logged; the method returns without changing the
            // key, the op mode, the handle or the engineInitCalled flag.
            default:
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineInit - Unknown {} opmode: {}", RSA_NAME, opmode);
                }
                return;
        }

        // Both accepted key types implement RSAKey, so this cast cannot fail here, and the modulus
        // is common to public and private keys.
        this.key = (RSAKey)key;
        modulus = this.key.getModulus();

        // in case this cipher was already used for init
        if (0 != nativeHandle) {
            cleanNativeHandle();
            engineInitCalled = false;
        }

        // privExp stays null for public-key modes; a zero handle means native setup failed and
        // leaves engineInitCalled false.
        nativeHandle = initCipher(CiscoSSLAsymmetricCipher.AsymCipherType.RSA, opMode.getOpmode(), padMode.getMode(), modulus, pubExp, privExp);
        if (0 != nativeHandle) {
            engineInitCalled = true;
        }

        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}{}", "CJLP-Exit: ", RSA_NAME);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // no needed parameters for RSA
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            // The spec is only logged and is not used; init continues exactly as the
            // three-argument overload.
            logger.debug("engineInit - {} is ignored for {}",
                    spec == null ? "null" : spec.getClass().getSimpleName(), this.getClass().getSimpleName());
        }
        engineInit(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // no needed parameters for RSA
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            // As with the spec overload, the parameters are only logged before the three-argument
            // init runs.
            logger.debug("engineInit - {} is ignored for {}",
                    params == null ? "null" : params.getClass().getSimpleName(), this.getClass().getSimpleName());
        }
        engineInit(opmode, key, random);
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineSetPadding - {}{} to {}", "CJLP-Enter: ", RSA_NAME, padding);
        }
        // Unknown names throw here, but poisoned names are stored and only fail at the next
        // engineInit.
        padMode = RSAPadding.convert(padding);
        if (padMode.isPaddingPoisoned() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
            logger.warn("engineSetPadding - Requested Padding {} will be inhibited by {} if encrypt/decrypt attempted", padMode, "CiscoJCE");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineSetPadding - {}{} to {}", "CJLP-Exit: ", RSA_NAME, padding);
        }
    }

    /*
     * Public methods
     */
    @Override
    public String getAlgorithmName() {
        return RSA_NAME;
    }

    /*
     * Implementation variations
     */

    public static class RSAPKCS1 extends RSACipher {
        /**
         * Sets PKCS#1 v1.5 padding after the base constructor so init works without a setPadding
         * call; a later engineSetPadding can still replace it.
         */
        public RSAPKCS1() throws NoSuchAlgorithmException {
            super();
            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("RSAPKCS1 - {}(post-super)", "CJLP-Enter: ");
            }
            padMode = RSAPadding.PKCS1PADDING;
            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("RSAPKCS1 - {}", "CJLP-Exit: ");
            }
        }
    }

    public static class RSAOAEP extends RSACipher {
        /**
         * Same pattern as RSAPKCS1, with OAEP and its 42-byte overhead as the default padding.
         */
        public RSAOAEP() throws NoSuchAlgorithmException {
            super();
            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("RSAOAEP - {}(post-super)", "CJLP-Enter: ");
            }
            padMode = RSAPadding.OAEPPADDING;
            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("RSAOAEP - {}", "CJLP-Exit: ");
            }
        }
    }
}
