/*
 * Generates EC key pairs through the native library for four named curves of 192, 256, 384 and 521
 * bits. One of the initialize overloads must succeed first. The int overload maps a bit size to a
 * curve name and forwards an ECGenParameterSpec to the spec overload, which resolves the curve,
 * picks a byte length and stores both in instance fields. generateKeyPair reads those fields and
 * has the native call fill fixed-length buffers for the scalar and the public point. It wraps
 * them, with the returned native handle, in key specs and turns the specs into keys through an
 * "EC" KeyFactory; the SecureRandom argument is never used.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedFipsOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key pair generator for EC Keys.
 * 
 */
public class ECKeyPairGenerator extends KeyPairGeneratorSpi {

    private static final Logger logger = LoggerFactory.getLogger(ECKeyPairGenerator.class);

    /**
     * Set only by the spec overload of initialize, after all of its checks pass; generateKeyPair
     * treats null as not initialized.
     */
    private ECGenParameterSpec ecGenParam;
    /**
     * Holds the caller's explicit curve parameters when the last accepted spec was an
     * ECParameterSpec; a later ECGenParameterSpec call leaves it as it was.
     */
    private ECParameterSpec ecParam;
    /**
     * Length in bytes of each coordinate and of the private scalar for the chosen curve, e.g. 32
     * for a 256-bit curve; stays 0 until initialize assigns it.
     */
    private int ecKeySize = 0;

    private static final int EC_CURVE_SIZE_BITS_192 = 192;
    private static final int EC_CURVE_SIZE_BITS_256 = 256;
    private static final int EC_CURVE_SIZE_BITS_384 = 384;
    private static final int EC_CURVE_SIZE_BITS_521 = 521;

    private static final int BITS_PER_BYTE = 8;
    /**
     * Whole-byte lengths: 192/8 = 24, 256/8 = 32 and 384/8 = 48, all exact divisions, unlike 521.
     */
    private static final int EC_CURVE_SIZE_BYTES_192 = (EC_CURVE_SIZE_BITS_192 / BITS_PER_BYTE);
    private static final int EC_CURVE_SIZE_BYTES_256 = (EC_CURVE_SIZE_BITS_256 / BITS_PER_BYTE);
    private static final int EC_CURVE_SIZE_BYTES_384 = (EC_CURVE_SIZE_BITS_384 / BITS_PER_BYTE);
    // 521 bits need 66 bytes (rounded up)
    private static final int EC_CURVE_SIZE_BYTES_521 = ((EC_CURVE_SIZE_BITS_521 + BITS_PER_BYTE - 1) / BITS_PER_BYTE);

    /**
     * Static factory that creates a generator directly; the algorithm name is accepted but has no
     * effect on behavior.
     */
    public static ECKeyPairGenerator getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new ECKeyPairGenerator(algorithm);
    }

    private ECKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
        ecGenParam = null;
        // Algorithm is not used. The same implementation of KeyPairGeneratorSpi
        // serves every algorithm name.
    }

    @Override
    public KeyPair generateKeyPair() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generateKeyPair - {}", "CJLP-Enter: ");
        }
        long ecKey = 0;
        // A null ecGenParam means no initialize call has succeeded, so control falls through to
        // the UnsupportedOperationException at the end.
        if (ecGenParam != null) {
            // The stored spec name goes through the same OIDToCurveName conversion used in
            // initialize, giving the name that both getCurveParameters and the native call
            // receive.
            String ecCurveName = FECParameterSpec.OIDToCurveName(ecGenParam.getName());
            ECParameterSpec ecSpec = null;
            try {
                // Fetches the JCA domain parameters for the curve; a NoSuchAlgorithmException is
                // rethrown unchecked because generateKeyPair cannot declare checked exceptions.
                ecSpec = FECParameterSpec.getCurveParameters(ecCurveName, ecKeySize);
            } catch (NoSuchAlgorithmException e) {
                RuntimeException e1 = new RuntimeException("Invalid/unsupported algorithm specified to generateKeyPair.", e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("generateKeyPair - ", e1);
                }
                throw e1;
            }
            // Buffers are sized to the curve's byte length, e.g. 66 bytes each for secp521r1, and
            // the native call fills them in place.
            byte priv_key[] = new byte[ecKeySize];
            byte x[] = new byte[ecKeySize];
            byte y[] = new byte[ecKeySize];

            // Returns a native key handle, with 0 signalling failure; the handle is stored in both
            // key specs.
            ecKey = CiscoJCENativeCrypto.ecGenerateKeyPair(ecCurveName, x, y, priv_key);
            if (ecKey == 0) {
                RuntimeException e = new RuntimeException("Problem generating EC Key Pair for EC Curve");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("generateKeyPair - {}", Throwables.getSummary(e));
                }
                throw e;
            }

            // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte of
            // 0x80 or above cannot yield a negative scalar, and leading zero bytes simply vanish.
            BigInteger privKeyBN = new BigInteger(1, priv_key);

            CiscoJECPrivateKeySpec priKeySpec = new CiscoJECPrivateKeySpec(privKeyBN, ecSpec, ecKey, ecGenParam);

            BigInteger xBN = new BigInteger(1, x);
            BigInteger yBN = new BigInteger(1, y);
            // x and y are decoded the same unsigned way to form the public point Q.
            ECPoint q = new ECPoint(xBN, yBN);

            // The public spec carries the same native handle, curve spec and generation spec as
            // the private one.
            CiscoJECPublicKeySpec pubKeySpec = new CiscoJECPublicKeySpec(q, ecSpec, ecKey, ecGenParam);

            KeyFactory keyFact = null;
            PrivateKey privKey;
            try {
                // The factory comes from the standard provider lookup for "EC", so provider order
                // decides which implementation turns the specs into keys.
                keyFact = KeyFactory.getInstance("EC");
                privKey = null;
            } catch (NoSuchAlgorithmException e) {
                RuntimeException e1 = new RuntimeException(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("generateKeyPair - Exception thrown by {}.getInstance(EC): ", KeyFactory.class.getSimpleName(), e1);
                }
                throw e1;
            }

            PublicKey pubKey;
            try {
                // Each KeyFactory failure is logged and rethrown as a RuntimeException with the
                // original exception kept as cause.
                privKey = keyFact.generatePrivate(priKeySpec);
                pubKey = null;
            } catch (InvalidKeySpecException e) {
                RuntimeException e1 = new RuntimeException(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("generateKeyPair - Exception thrown by {}.generatePrivate(): ", KeyFactory.class.getSimpleName(), e1);
                }
                throw e1;
            }

            try {
                pubKey = keyFact.generatePublic(pubKeySpec);
            } catch (InvalidKeySpecException e) {
                RuntimeException e1 = new RuntimeException(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("generateKeyPair - Exception thrown by {}.generatePublic(): ", KeyFactory.class.getSimpleName(), e1);
                }
                throw e1;
            }

            // KeyPair takes the public key first, then the private key.
            KeyPair retKeyPair = new KeyPair(pubKey, privKey);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("generateKeyPair - {}key size {}", "CJLP-Exit: ", ecKeySize);
            }
            return retKeyPair;
        }
        // Reached only when generateKeyPair runs before any initialize call has succeeded.
        UnsupportedOperationException e = new UnsupportedOperationException("Please call initialize first and specify an EC curve name");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("generateKeyPair - {}", Throwables.getSummary(e));
        }
        throw e;
    }

    @Override
    public void initialize(int keySize, SecureRandom random) throws InvalidParameterException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}key size {} ", "CJLP-Enter: ", keySize);
        }

        // The caller's SecureRandom is neither stored nor passed on; a non-null value only
        // produces a debug message.
        if (random != null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("initialize - Separate source of randomness not supported.");
            }
        }

        String ecCurveName = null;
        // Maps the requested size in bits to a named curve and its byte length, e.g. 384 selects
        // secp384r1 with 48 bytes; any other size, such as 224, throws InvalidParameterException.
        switch (keySize) {
        case EC_CURVE_SIZE_BITS_192:
            ecCurveName = "prime192v1";
            // In FIPS mode the 192-bit curve is refused here, before ecKeySize is changed.
            if (CiscoJCEProvider.getFipsEnabled()) {
                RuntimeException e = new CiscoJUnsupportedFipsOperationRuntimeException(ecCurveName + " key generation");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("initialize - {}", Throwables.getSummary(e));
                }
                throw e;
            }
            ecKeySize = EC_CURVE_SIZE_BYTES_192;
            break;
        case EC_CURVE_SIZE_BITS_256:
            ecCurveName = "prime256v1";
            ecKeySize = EC_CURVE_SIZE_BYTES_256;
            break;
        case EC_CURVE_SIZE_BITS_384:
            ecCurveName = "secp384r1";
            ecKeySize = EC_CURVE_SIZE_BYTES_384;
            break;
        case EC_CURVE_SIZE_BITS_521:
            ecCurveName = "secp521r1";
            ecKeySize = EC_CURVE_SIZE_BYTES_521;
            break;
        default:
            InvalidParameterException e = new InvalidParameterException(String.format("Unsupported key size specified. Only %d, %d, %d and %d supported.",
                    EC_CURVE_SIZE_BITS_192, EC_CURVE_SIZE_BITS_256, EC_CURVE_SIZE_BITS_384, EC_CURVE_SIZE_BITS_521));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("initialize - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        // convert the curve name
        String ecCurveOID = FECParameterSpec.OIDToCurveName(ecCurveName);

        ECGenParameterSpec ecGenSpec = new ECGenParameterSpec(ecCurveOID);
        try {
            // Delegates so that curve validation and the field updates happen in one place;
            // ecKeySize has already been assigned above before this call runs.
            initialize(ecGenSpec, null);
        } catch (InvalidAlgorithmParameterException ex) {
            // The checked exception is rewrapped as InvalidParameterException, the type this
            // overload declares, with the original kept as cause.
            InvalidParameterException e = (InvalidParameterException) new InvalidParameterException(ex.getMessage()).initCause(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("initialize - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}key size {} curve {} OID {}", new Object[] { "CJLP-Exit: ", ecKeySize, ecCurveName, ecCurveOID });
        }
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {

        String ecCurveName = null;
        ECGenParameterSpec genParam;
        ECParameterSpec paramSpec = null;
        int keySize;

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}", "CJLP-Enter: ");
        }

        if (random != null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("initialize - Separate source of randomness not supported.");
            }
        }

        // Two spec types are accepted: an ECGenParameterSpec supplies a curve name directly, while
        // an ECParameterSpec must be matched to a named curve by the native layer; anything else,
        // null included, is rejected.
        if (params instanceof ECGenParameterSpec) {
            genParam = (ECGenParameterSpec) params;
            ecCurveName = FECParameterSpec.OIDToCurveName(genParam.getName());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("initialize - {} keysz {} curve {}", new Object[] { params.getClass().getSimpleName(), ecKeySize, ecCurveName });
            }
        } else if (params instanceof ECParameterSpec) {
            paramSpec = (ECParameterSpec) params;
            // Yields null when the explicit parameters match no supported named curve, which is
            // turned into InvalidAlgorithmParameterException below.
            genParam = CiscoJCENativeCrypto.getECGenParameterSpec(paramSpec);
            if (genParam == null) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        "Could not match " + ECParameterSpec.class.getSimpleName() + " to supported named EC curve");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("initialize - {}", Throwables.getSummary(e));
                }
                throw e;
            }
            ecCurveName = genParam.getName();
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("initialize - {} keysz {} curve {}", new Object[] { params.getClass().getSimpleName(), ecKeySize, ecCurveName });
            }
        } else {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                    "Invalid parameter type.  Only " + ECGenParameterSpec.class.getSimpleName() + " and " + ECParameterSpec.class.getSimpleName() + " supported");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("initialize - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        // The SEC and X9.62 names are both accepted for the 192- and 256-bit curves, while 384 and
        // 521 match only their secp names; the FIPS refusal of 192 bits is repeated here so
        // callers passing a spec directly hit it too.
        if (ecCurveName.equals("secp192r1") || ecCurveName.equals("prime192v1")) {
            keySize = EC_CURVE_SIZE_BYTES_192;
            if (CiscoJCEProvider.getFipsEnabled()) {
                RuntimeException e = new CiscoJUnsupportedFipsOperationRuntimeException(ecCurveName + " key generation");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("initialize - {}", Throwables.getSummary(e));
                }
                throw e;
            }
        } else if (ecCurveName.equals("secp256r1") || ecCurveName.equals("prime256v1")) {
            keySize = EC_CURVE_SIZE_BYTES_256;
        } else if (ecCurveName.equals("secp384r1")) {
            keySize = EC_CURVE_SIZE_BYTES_384;
        } else if (ecCurveName.equals("secp521r1")) {
            keySize = EC_CURVE_SIZE_BYTES_521;
        } else {
            // The message lists the supported sizes in bits, not curve names.
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(String.format("Unsupported curve name specified. Only %d, %d, %d and %d supported.",
                    EC_CURVE_SIZE_BITS_192, EC_CURVE_SIZE_BITS_256, EC_CURVE_SIZE_BITS_384, EC_CURVE_SIZE_BITS_521));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("initialize - {}", e.getMessage());
            }
            throw e;
        }

        // Fields change only here, after every check has passed, so a rejected spec leaves
        // ecGenParam, ecParam and ecKeySize as they were.
        ecGenParam = genParam;
        if (paramSpec != null) {
            ecParam = paramSpec;
        }
        ecKeySize = keySize;

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}key size {} curve {}", new Object[] { "CJLP-Exit: ", ecKeySize, ecCurveName });
        }
    }

    /**
     * Public no-argument subclasses let the generator be instantiated under the EC and ECDSA
     * names; both reach the same private constructor, which ignores the name.
     */
    public static class EC extends ECKeyPairGenerator {
        public EC() throws NoSuchAlgorithmException {
            super("EC");
        }
    }

    public static class ECDSA extends ECKeyPairGenerator {
        public ECDSA() throws NoSuchAlgorithmException {
            super("ECDSA");
        }
    }

}
