/*
 * Derives password-based keys for the PBKDF2 HMAC variants and wraps them in PBKDF2KeyImpl
 * objects. The algorithm name is held by the superclass through getAlgName and setAlgName.
 * getAlgorithm maps that name to a PBKDF2Algorithm constant, whose digest short name is looked up
 * natively with EVP_get_digestbyname_raw and then passed to PKCS5_PBKDF2_HMAC inside
 * generateSecretKey. engineGetKeySpec rebuilds a PBEKeySpec from any PBEKey. engineTranslateKey
 * checks the algorithm name and format, then uses engineGetKeySpec to copy a foreign key into a
 * PBKDF2KeyImpl. Every log call is guarded by the provider's log-level check, so disabled levels
 * cost only that check.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJInvalidParameterRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnexpectedRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the PBKDF2SecretKeyFactory.
 */
public class PBKDF2SecretKeyFactory extends SecretKeyFactory {
    /**
     * One logger shared by every factory instance and by the nested enum's static lookup, which
     * logs through it on failure.
     */
    private static final Logger logger = LoggerFactory.getLogger(PBKDF2SecretKeyFactory.class);

    /**
     * PBKDF2 Algorithms supported
     */
    public enum PBKDF2Algorithm {
        /**
         * Each constant's name is a JCA algorithm name, and its argument is the digest short name
         * handed to the native digest lookup; for example, PBKDF2WithHmacSHA256 resolves to
         * "SHA256".
         */
        PBKDF2WithHmacSHA1("SHA1"),
        PBKDF2WithHmacSHA224("SHA224"),
        PBKDF2WithHmacSHA256("SHA256"),
        PBKDF2WithHmacSHA384("SHA384"),
        PBKDF2WithHmacSHA512("SHA512");

        /**
         * The name must match a constant exactly, because Enum.valueOf is case-sensitive:
         * "PBKDF2WithHmacSHA512" resolves, but "pbkdf2withhmacsha512" fails. Every failure leaves
         * as a runtime exception after an error log, so callers need no checked handling.
         */
        public static PBKDF2Algorithm valueOfAlgorithm(String pbkdf2Algorithm) {
            PBKDF2Algorithm algorithm = null;
            try {
                if (pbkdf2Algorithm == null) {
                    throw new CiscoJInvalidParameterRuntimeException("pbkdf2Algorithm is null");
                }
                // Enum.valueOf throws IllegalArgumentException for an unknown name; the first
                // catch below wraps that as an invalid-parameter exception, keeping the original
                // as its cause.
                algorithm = PBKDF2Algorithm.valueOf(pbkdf2Algorithm);
                if (algorithm == null) {
                    throw new CiscoJInvalidParameterRuntimeException(String.format("Invalid algorithm %s", pbkdf2Algorithm));
                }
                return algorithm;
            } catch (IllegalArgumentException e) {
                CiscoJInvalidParameterRuntimeException e2 = new CiscoJInvalidParameterRuntimeException(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("valueOfAlgorithm - Invalid algorithm {}: {}", pbkdf2Algorithm, Throwables.getSummary(e2));
                }
                throw e2;
            } catch (CiscoJInvalidParameterRuntimeException e) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("valueOfAlgorithm - {}", Throwables.getSummary(e));
                }
                throw e;
            } catch (Exception e) {
                // Anything else is wrapped as an unexpected runtime exception, so this method only
                // throws the provider's two runtime exception types.
                CiscoJUnexpectedRuntimeException e2 = new CiscoJUnexpectedRuntimeException(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("valueOfAlgorithm - {}", Throwables.getSummary(e2));
                }
                throw e2;
            }
        }

        /**
         * Set once per constant by the enum constructor and only read afterwards through
         * getDigestLn.
         */
        private String digestLn = null;

        PBKDF2Algorithm(String digestLn) {
            this.digestLn = digestLn;
        }

        public String getDigestLn() {
            return digestLn;
        }
    }

    /**
     * Nested class supporting {@code PBKDF2WithHmacSHA1} secret keys.
     */
    public static class PBKDF2WithHmacSHA1 extends PBKDF2SecretKeyFactory {
    }

    /**
     * Nested class supporting {@code PBKDF2WithHmacSHA224} secret keys.
     */
    public static class PBKDF2WithHmacSHA224 extends PBKDF2SecretKeyFactory {
    }

    /**
     * Nested class supporting {@code PBKDF2WithHmacSHA256} secret keys.
     */
    public static class PBKDF2WithHmacSHA256 extends PBKDF2SecretKeyFactory {
    }

    /**
     * Nested class supporting {@code PBKDF2WithHmacSHA384} secret keys.
     */
    public static class PBKDF2WithHmacSHA384 extends PBKDF2SecretKeyFactory {
    }

    /**
     * Nested class supporting {@code PBKDF2WithHmacSHA512} secret keys.
     */
    public static class PBKDF2WithHmacSHA512 extends PBKDF2SecretKeyFactory {
    }

    /**
     * Constructs a {@code PBKDF2SecretKeyFactory} object.
     * <p>
     * This should only be called when the algorithm is already known to have a supported SecretKey implementation,
     * such as when instantiating the nested classes directly, which is done by
     * JCA when the calling
     * {@link javax.crypto.SecretKeyFactory#getInstance(String)} or
     * {@link javax.crypto.SecretKeyFactory#getInstance(String,String)}.
     */
    public PBKDF2SecretKeyFactory() {
        // Besides logging, this constructor sets nothing. Key generation still depends on
        // getAlgName naming a PBKDF2Algorithm constant, because engineGenerateSecret resolves it
        // through getAlgorithm.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("PBKDF2SecretKeyFactory - {}(post-super)", "CJLP-Enter: ");
            logger.trace("PBKDF2SecretKeyFactory - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Constructs a {@code PBKDF2SecretKeyFactory} object for a given algorithm.
     *
     * @param algName algorithm name
     */
    public PBKDF2SecretKeyFactory(String algName) {
        // The name is passed straight to the superclass. This class checks it against
        // PBKDF2Algorithm only in setAlgName and, later, each time getAlgorithm runs.
        super(algName);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("PBKDF2SecretKeyFactory - {}(post-super)", "CJLP-Enter: ");
            logger.trace("PBKDF2SecretKeyFactory - {}alg {}", "CJLP-Exit: ", algName);
        }
    }

    /**
     * Generates a {@code SecretKey} from {@code KeySpec}. {@code KeySpec} must be a
     * {@code PBEKeySpec}.
     *
     * @param keySpec key specification
     *
     * @return generated {@code SecretKey}
     *
     * @throws InvalidKeySpecException problem with the {@code PBEKeySpec}
     */
    @Override
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGenerateSecret - {}", "CJLP-Enter: ");
        }
        // keyBuffer holds the derived bytes, which PBKDF2KeyImpl then copies. password stays null
        // when the spec carries no password.
        byte[] keyBuffer = null;
        String password = null;
        SecretKey key = null;
        try {
            // A null spec is rejected before any algorithm lookup. Calling getAlgorithm here makes
            // an unknown factory name fail early, with an invalid-parameter exception.
            if (keySpec == null) {
                throw new InvalidKeySpecException("spec is null");
            }
            if (getAlgorithm() == null) {
                throw new CiscoJUnexpectedRuntimeException("Algorithm is null");
            }
        } catch (Exception e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (keySpec instanceof PBEKeySpec) {
            PBEKeySpec pbeKeySpec = (PBEKeySpec) keySpec;
            // The char array is turned into a String because the native call takes the password as
            // a String; a null password is passed on as null.
            if (pbeKeySpec.getPassword() != null) {
                password = String.valueOf(pbeKeySpec.getPassword());
            }
            // Bits become bytes by integer division: 256 gives 32 and 100 gives 12. A spec built
            // without a key length reports 0, and anything under 8 bits gives 0 bytes, which
            // generateSecretKey rejects.
            keyBuffer = generateSecretKey(password,
                    pbeKeySpec.getSalt(),
                    pbeKeySpec.getIterationCount(),
                    getAlgorithm(),
                    pbeKeySpec.getKeyLength() / 8);  /* bytes not bits */
            // The key is labelled with the factory's algorithm name, for example
            // "PBKDF2WithHmacSHA256". engineTranslateKey later compares that exact string.
            key = new PBKDF2KeyImpl(pbeKeySpec, getAlgName(), keyBuffer);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateSecret - {}", "CJLP-Exit: ");
            }
            return key;
        } else {
            // Only PBEKeySpec and its subclasses can produce a key; any other KeySpec type ends
            // here with its class name in the message.
            InvalidKeySpecException e = new InvalidKeySpecException(
                    String.format("%s currently does not support generating PBKDF2 secret keys using %s",
                            "CiscoJCE", keySpec.getClass().getName()));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            }
            throw e;
        }
    }

    /**
     * Translate a PBKDF2 {@code SecretKey} into a {@code KeySpec} based on the keySpecClass which must be
     * {@code PBEKeySpec}
     *
     * @param key          secret key
     * @param keySpecClass key specification
     *
     * @return {@code KeySpec} from {@code SecretKey}
     *
     * @throws InvalidKeySpecException problem with the {@code KeySpec}
     */
    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecClass) throws InvalidKeySpecException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGetKeySpec - {}keySpec={}", "CJLP-Enter: ", keySpecClass.getName());
        }
        KeySpec keySpec = null;
        // This accepts any key implementing PBEKey, including keys from other providers, and any
        // requested class that PBEKeySpec is assignable from; any other combination falls through
        // to the exception below.
        if (PBEKeySpec.class.isAssignableFrom(keySpecClass) && key instanceof PBEKey) {
            PBEKey pbeKey = (PBEKey) key;
            // The length is rebuilt from the encoded bytes, not read from the key: a 32-byte key
            // reports 256 bits. A key first requested at 100 bits was derived as 12 bytes, so it
            // comes back as 96 bits.
            keySpec = new PBEKeySpec(pbeKey.getPassword(),
                    pbeKey.getSalt(),
                    pbeKey.getIterationCount(),
                    8 * pbeKey.getEncoded().length);        /* bytes to bits */
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGetKeySpec - {}", "CJLP-Exit: ");
            }
            return keySpec;
        }
        InvalidKeySpecException e = new InvalidKeySpecException(
                String.format("Unsupported combination of requested class (%s) and key class (%s)",
                        keySpecClass.getName(), key.getClass().getName()));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
        }
        throw e;
    }

    /**
     * Translate a PBKDF2 {@code SecretKey} to a {@code PBKDF2KeyImpl}. In order to translate a PBKDF2
     * {@code SecretKey}, it is necessary to know different algorithms and get the keys.
     *
     * @param key secret key
     *
     * @return {@code PBKDF2KeyImpl} from the {@code SecretKey}
     *
     * @throws InvalidKeyException problem with the {@code SecretKey}
     */
    @Override
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGetKeySpec - {}key={}", "CJLP-Enter: ", key.getClass().getName());
        }
        PBKDF2KeyImpl ret = null;
        // compareTo is an exact, case-sensitive test, so a key named "PBKDF2WithHmacSHA1" is
        // rejected by a SHA256 factory even though both are PBKDF2 keys.
        if (getAlgName().compareTo(key.getAlgorithm()) != 0) {
            InvalidKeyException e = new InvalidKeyException(
                    String.format("Invalid algorithm %s (this factory uses %s)",
                            key.getAlgorithm(), getAlgName()));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        try {
           // Only the names of PBKDF2KeyImpl.Format constants pass, which today is just "RAW".
           // Enum.valueOf throws for any other string and for null, and both cases are reported as
           // an unsupported format.
           PBKDF2KeyImpl.Format.valueOf(key.getFormat());
        } catch (Exception e1) {
            InvalidKeyException e = new InvalidKeyException(
                    String.format("Unsupported key format %s", key.getFormat()), e1);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (key instanceof PBEKey) {
            try {
                // The spec comes from engineGetKeySpec, so its key length is 8 times the encoded
                // length. PBKDF2KeyImpl copies the encoded array and the spec's fields into a new
                // key. The checked InvalidKeySpecException is converted because this method may
                // only throw InvalidKeyException.
                ret = new PBKDF2KeyImpl((PBEKeySpec) engineGetKeySpec(key, PBEKeySpec.class),
                        key.getAlgorithm(), key.getEncoded());
            } catch (InvalidKeySpecException e1) {
                InvalidKeyException e = new InvalidKeyException(e1);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
                }
                throw e;
            }
        } else {
            InvalidKeyException e = new InvalidKeyException(
                    String.format("%s currently does not support translating %s to PBKDF2 secret keys",
                            "CiscoJCE", key.getClass().getName()));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGetKeySpec - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Call into OpenSSL PKCS5_PBKDF2_HMAC function to generate the secret key.
     *
     * @param password        password/passphrase
     * @param salt            salt (randomly generated, must be same for each hash)
     * @param iterationCount  number of iterations (numbers of times to calculate the hash, must be same for each hash)
     * @param digestAlgorithm algorithm - HMAC{SHA1, SHA224, SHA256, SHA384, or SHA512}
     * @param keyLengthBytes  how many bytes in the returned key
     *
     * @return bytes of generated secret key
     *
     * @throws InvalidKeySpecException for any unexpected parameters
     */
    private byte[] generateSecretKey(String password,
                                     byte[] salt,
                                     int iterationCount,
                                     PBKDF2Algorithm digestAlgorithm,
                                     int keyLengthBytes)
            throws InvalidKeySpecException {
        // All arguments are checked before any native call, so invalid input never reaches the
        // derivation.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generateSecretKey - {}", "CJLP-Enter: ");
        }
        byte[] keyBuffer = null;
        long digest = 0;

        try {
            if (salt == null) {
                throw new InvalidKeySpecException("The salt must be non-null.");
            }
            if (salt.length == 0) {
                throw new InvalidKeySpecException("The salt must not be empty.");
            }
            // Zero gets its own message; a negative count fails the next test with the generic
            // message.
            if (iterationCount == 0) {
                throw new InvalidKeySpecException("iterationCount is 0");
            }
            if (iterationCount < 1) {
                throw new InvalidKeySpecException("Invalid iterationCount value.");
            }
            // This also catches key lengths under 8 bits, which the division in
            // engineGenerateSecret turns into 0 bytes.
            if (keyLengthBytes < 1) {
                throw new InvalidKeySpecException("Invalid keyLength value.");
            }
        } catch (Exception e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("generateSecretKey - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        /* Create the return buffer. */
        keyBuffer = new byte[keyLengthBytes];

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            logger.debug("generateSecretKey - Calling EVP_get_digestbyname({})", digestAlgorithm.getDigestLn());
        }
        // The digest short name, for example "SHA384", is resolved to a native handle, and a
        // handle of 0 means the lookup failed. The handle is only passed on to the derivation,
        // never released here.
        digest = CiscoJCENativeCrypto.EVP_get_digestbyname_raw(digestAlgorithm.getDigestLn());
        if (digest == 0) {
            InvalidKeySpecException e = new InvalidKeySpecException(String.format("digest handle is %d", digest));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("generateSecretKey - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            logger.debug("generateSecretKey - Calling PKCS5_PBKDF2_HMAC(password, salt, {}, digest, keyBuffer)", iterationCount);
        }
        // No output length is passed. The derivation fills keyBuffer in place to its full length,
        // so the byte count chosen by the caller sets the key size.
        CiscoJCENativeCrypto.PKCS5_PBKDF2_HMAC(password,
                salt,
                iterationCount,
                digest,
                keyBuffer);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generateSecretKey - {}", "CJLP-Exit: ");
        }
        return keyBuffer;
    }

    /**
     * Returns the algorithm as the enum type.
     *
     * @return algorithm
     */
    private PBKDF2Algorithm getAlgorithm() {
        // Resolved anew on every call from the current getAlgName, so a later setAlgName takes
        // effect on the next key generated.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getAlgorithm - {}", "CJLP-Enter: ");
        }
        PBKDF2Algorithm ret = null;
        try {
            ret = PBKDF2Algorithm.valueOfAlgorithm(getAlgName());
        } catch (Exception e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("getAlgorithm - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (ret == null) {
            throw new CiscoJUnexpectedRuntimeException("Algorithm is null.");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getAlgorithm - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Sets the algorithm
     *
     * @param algName algorithm name
     */
    @Override
    public void setAlgName(String algName) {
        // The name is validated before super.setAlgName runs, so an unknown or null name throws
        // and this call stores nothing.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setAlgName - {}algName={}", "CJLP-Enter: ", algName);
        }
        try {
            PBKDF2Algorithm.valueOfAlgorithm(algName);
        } catch (Exception e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("setAlgName - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        super.setAlgName(algName);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setAlgName - {}", "CJLP-Exit: ");
        }
    }
}
