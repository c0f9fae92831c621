/*
 * Implements the JCA MAC service for HMAC over SHA-1, SHA-224, SHA-256, SHA-384, SHA-512 and MD5
 * by delegating to a native HMAC context reached through CiscoJCENativeCrypto. The constructor
 * checks the requested name against a static allow-list, creates the native context and takes the
 * output length from a MessageDigest of the same hash. engineInit keys the context and keeps the
 * encoded key, so engineReset and engineDoFinal can rekey it for the next message. Updates feed
 * bytes straight to native code. The native context is freed only in finalize, and every
 * state-changing method is synchronized on the instance.
 */
package com.cisco.ciscossl.provider.ciscojce.digests;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.MacSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSSLHmac extends MacSpi {

   private static final Logger logger = LoggerFactory.getLogger(OpenSSLHmac.class);

    /**
     * Handle to the native HMAC context, where 0 means none; every native call is guarded by a
     * non-zero check.
     */
    private long ctx = 0;
    /**
     * Encoded bytes of the last key given to engineInit, kept so the context can be rekeyed after
     * each MAC; null until the first init.
     */
    private byte[] encodedKey;
    private byte[] singleByte = new byte[1];
    private String algorithm = null;
    /**
     * MAC output length in bytes, fixed at construction from the matching MessageDigest.
     */
    private final int hmacLen;
    /**
     * Hash name without the Hmac prefix, passed to native init on every keying.
     */
    private String shaName = null;

    /**
     * Built once when the class loads and read by every constructor; names are compared with
     * equals, so only these exact spellings are accepted.
     */
    private static List<String> supportedHmacAlgorithms = null;

    static {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("static - {}{}", "CJLP-Enter: ", OpenSSLHmac.class.getSimpleName());

        supportedHmacAlgorithms = new ArrayList<>();

        supportedHmacAlgorithms.add("HmacSHA1");
        supportedHmacAlgorithms.add("HmacSHA224");
        supportedHmacAlgorithms.add("HmacSHA256");
        supportedHmacAlgorithms.add("HmacSHA384");
        supportedHmacAlgorithms.add("HmacSHA512");
        // MD5 is not offered in FIPS mode
        if(! CiscoJCEProvider.getFipsEnabled())
            supportedHmacAlgorithms.add("HmacMD5");

        // For test, we remove HmacSHA384 from supported list.  That will fail our code and fall through to another provider
        String CiscoJTestConstructorFailure = System.getenv("CISCOJ_TEST_CONSTRUCTOR_FAILURE");
        // Any value of the test variable removes HmacSHA384, so constructing it takes the
        // NoSuchAlgorithmException path below.
        if (CiscoJTestConstructorFailure != null) {

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
               logger.warn("static - CISCOJ_TEST_CONSTRUCTOR_FAILURE set, so not handling HmacSHA384 so it will fall through to SunJCE.  This is intended for testing only!!");

            supportedHmacAlgorithms.remove("HmacSHA384");
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("static - {}{}", "CJLP-Exit: ", OpenSSLHmac.class.getSimpleName());

    }

    /**
     * Factory that applies the same checks and exceptions as the private constructor.
     */
    public static OpenSSLHmac getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new OpenSSLHmac(algorithm);
    }

    private OpenSSLHmac(String algorithm) throws NoSuchAlgorithmException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("OpenSSLHmac - {}Requesting HMAC {}", "CJLP-Enter: ", algorithm);

        this.algorithm = null;
        for (String alg : supportedHmacAlgorithms) {
            if (alg.equals(algorithm)) {
                this.algorithm = algorithm;
                break;
            }
        }
        // Reached for any name not in the list, including HmacMD5 when FIPS mode kept it out;
        // handleConstructorFailure runs before the throw.
        if (this.algorithm == null) {
            NoSuchAlgorithmException e = new NoSuchAlgorithmException("Unsupported Hmac Algorithm " +
                    algorithm +
                    "specified.");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
               logger.error("OpenSSLHmac - {}", Throwables.getSummary(e));
            CiscoJCEProvider.handleConstructorFailure(OpenSSLHmac.class.getName());
            throw e;
        }
        ctx = CiscoJCENativeCrypto.HMAC_CtxNew();
        // Drops the four-character Hmac prefix, e.g. HmacSHA256 becomes SHA256 and HmacMD5 becomes
        // MD5.
        shaName = algorithm.substring(4); // skip the "Hmac" part at the beginning

        MessageDigest md = MessageDigest.getInstance(shaName);
        // The output length equals the hash's digest length, e.g. 32 bytes for SHA256.
        // engineDoFinal sizes its buffer with it and checks the native return value against it.
        hmacLen = md.getDigestLength();

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("OpenSSLHmac - {}", "CJLP-Exit: ");
    }

    @Override
    protected synchronized void engineReset() {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineReset - {}{} ctx {}", "CJLP-Enter: ", algorithm, ctx);

        // Rekeying with the stored key restarts the MAC. Before any engineInit, encodedKey is null
        // and the native context is left as it is.
        singleByte[0] = 0;
        // reset the ctx with the saved key.
        if (ctx != 0 && encodedKey != null) {
            CiscoJCENativeCrypto.HMAC_InitEx(ctx, encodedKey, encodedKey.length, shaName);
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineReset - {}{}", "CJLP-Exit: ", algorithm);
    }

    @Override
    protected synchronized void engineUpdate(byte input) {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineUpdate - {}{}", "CJLP-Enter: ", algorithm);

        // Reuses the one-byte buffer instead of allocating; synchronization keeps another thread
        // from overwriting it mid-call.
        singleByte[0] = input;
        engineUpdate(singleByte, 0, 1);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineUpdate - {}{}", "CJLP-Exit: ", algorithm);
    }

    @Override
    protected synchronized void engineUpdate(byte[] input, int offset, int len) {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineUpdate - {}algorithm={}, ctx={}", "CJLP-Enter: ", algorithm, ctx);

        // With no native context the bytes are dropped without any warning.
        if (ctx != 0) {
            CiscoJCENativeCrypto.HMAC_Update(ctx, input, offset, len);
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineUpdate - {}{}", "CJLP-Exit: ", algorithm);
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        try {
            if (ctx != 0) {
                CiscoJCENativeCrypto.HMAC_CtxFree(ctx);
            }
        } finally {
            // Zeroing ctx in finally makes every later call skip native code, even if the free
            // threw.
            ctx = 0;
            super.finalize();
        }
    }

    @Override
    protected synchronized byte[] engineDoFinal() {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineDoFinal - {}algorithm={}, ctx={}", "CJLP-Enter: ", algorithm, ctx);

        byte[] result;
        if (ctx != 0) {
            result = new byte[hmacLen];
            // Native code fills result and returns the number of bytes it wrote.
            int finalLen = CiscoJCENativeCrypto.HMAC_Final(ctx, result);
            // reset the ctx with the saved key.
            engineReset();
            // The context is rekeyed before this check, so it is ready for a new message even when
            // the exception is thrown. For example, SHA512 expects 64 bytes, and any other count
            // raises ProviderException.
            if (finalLen != hmacLen) {

                ProviderException e = new ProviderException(String.format("Unexpected HMAC_Final retval %d versus expected value %d.", finalLen, hmacLen));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                   logger.error("engineDoFinal - {}", Throwables.getSummary(e));
                throw e;
            }
        } else {
            // Without a native context no MAC is computed, and a zero-filled array of the MAC
            // length is returned.
            result = new byte[hmacLen];
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineDoFinal - {}{}", "CJLP-Exit: ", algorithm);
        return result;
    }

    @Override
    protected synchronized void engineInit(Key key, AlgorithmParameterSpec algParam)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineInit - {}{}/{} ctx {}", "CJLP-Enter: ", key.getAlgorithm(), key.getFormat(), ctx);

        // Any non-null spec is rejected, so only key-only initialisation works.
        if (algParam != null) {
            // Algorithm parameters are not supported; only a null parameter is accepted.
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                    String.format("%s not supported for HMAC operations.", AlgorithmParameterSpec.class.getSimpleName()));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
               logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }

        if (ctx != 0) {
            // Stored for later rekeying in engineReset. When ctx is 0 the key is neither stored
            // nor used.
            encodedKey = key.getEncoded();
            CiscoJCENativeCrypto.HMAC_InitEx(ctx, encodedKey, encodedKey.length, shaName);
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
           logger.trace("engineInit - {}{}/{}", "CJLP-Exit: ", key.getAlgorithm(), key.getFormat());
    }

    @Override
    protected int engineGetMacLength() {
        return hmacLen;
    }

    /**
     * Each nested class gives a public no-arg constructor that fixes one name and may call the
     * private constructor because it is nested. HmacMD5 still fails in FIPS mode because its name
     * is absent from the list.
     */
    public static class HmacSHA1 extends OpenSSLHmac {
        public HmacSHA1() throws NoSuchAlgorithmException {
            super("HmacSHA1");
        }
    }

    public static class HmacSHA224 extends OpenSSLHmac {
        public HmacSHA224() throws NoSuchAlgorithmException {
            super("HmacSHA224");
        }
    }

    public static class HmacSHA256 extends OpenSSLHmac {
        public HmacSHA256() throws NoSuchAlgorithmException {
            super("HmacSHA256");
        }
    }

    public static class HmacSHA384 extends OpenSSLHmac {
        public HmacSHA384() throws NoSuchAlgorithmException {
            super("HmacSHA384");
        }
    }

    public static class HmacSHA512 extends OpenSSLHmac {
        public HmacSHA512() throws NoSuchAlgorithmException {
            super("HmacSHA512");
        }
    }

    public static class HmacMD5 extends OpenSSLHmac {
        public HmacMD5() throws NoSuchAlgorithmException {
            super("HmacMD5");
        }
    }
}
