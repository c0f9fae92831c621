package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.DHParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates DH key pairs in native code. It either uses caller-supplied p and g (dhParams) or lets
 * native code create parameters of size dhKeySize.
 */
public class DiffieHellmanKeyPairGenerator extends KeyPairGeneratorSpi {
    private static final Logger logger = LoggerFactory.getLogger(DiffieHellmanKeyPairGenerator.class);

    // FIPS will be enforced if FIPS is enabled
    // Min DH Key size for FIPS
    // Taken from the native OPENSSL_DH_FIPS_MIN_MODULUS_BITS when it is defined

    // Fallback min key size in bits when the native value is undefined
    private final static int ABSOLUTE_MINIMUM_FIPS_DH_KEY_SIZE = 1024;
    /**
     * Set once in the static block below, from the native value or the 1024 fallback.
     */
    private static int MINIMUM_FIPS_DH_KEY_SIZE;

    // DH Non-FIPS minimum key size.
    private final static int MINIMUM_NON_FIPS_DH_KEY_SIZE = 512;

    /**
     * Fixed at class load from the FIPS flag as it was then. getOperationalKeySize reads the flag
     * again on every call, but this value is not recomputed.
     */
    protected static int minimumDhKeySize = 1024;  // will adjust in static to setting in OpenSSL
 
    protected DHParameterSpec dhParams = null;
    protected int dhKeySize = minimumDhKeySize;
 
    static {
        int ciscossl_minimum_fips_dh_key_size = CiscoJCENativeCrypto.get_OPENSSL_DH_FIPS_MIN_MODULUS_BITS();
        if (ciscossl_minimum_fips_dh_key_size == CiscoJCENativeCrypto.get_CONSTANT_INT_UNDEFINED()) {
            MINIMUM_FIPS_DH_KEY_SIZE = ABSOLUTE_MINIMUM_FIPS_DH_KEY_SIZE;
        } else {
            MINIMUM_FIPS_DH_KEY_SIZE = ciscossl_minimum_fips_dh_key_size;
        }
        
        if (CiscoJCEProvider.getFipsEnabled()) {
            minimumDhKeySize = MINIMUM_FIPS_DH_KEY_SIZE;
        } else {
            minimumDhKeySize = MINIMUM_NON_FIPS_DH_KEY_SIZE;
        }
    }
    
    
    /*
     * Return the minimum allowable key size in bits for a DH key, depending on
     * whether FIPS is enabled
     */
    public static int getMinimumKeySize() {
        return minimumDhKeySize;
    }

    
    /*
     * If FIPS is enabled:
     * - Keys smaller than the FIPS minimum are raised to the FIPS minimum.
     * 
     * If FIPS is not enabled:
     * - Keys smaller than MINIMUM_NON_FIPS_DH_KEY_SIZE (as defined above) are not allowed and an InvalidParameterException
     *   is thrown.
     * - Keys smaller than the FIPS minimum that are not a multiple of 64 bits are not allowed and an
     *   InvalidParameterException is thrown.
     *
     * Sizes above 1024 are rounded up to the next supported modulus size.
     */
    public static int getOperationalKeySize(int reqKeySize) throws InvalidParameterException {

        // Every int lands in one of the rounding branches below, so 0 is never returned. Examples:
        // 800 stays 800, 1100 becomes 1536, 2049 becomes 3072, 10000 becomes 8192.
        int opKeySize = 0;

        // With the fallback minimum of 1024: in FIPS mode a request of 512 becomes 1024. In
        // non-FIPS mode 500 throws, 800 throws (800 % 64 = 32), and 768 is kept. Zero and negative
        // sizes follow the same paths.
        if (reqKeySize < MINIMUM_FIPS_DH_KEY_SIZE) {
            if (CiscoJCEProvider.getFipsEnabled()) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                    logger.info(
                            "getOperationalKeySize - keySize specified ({}) is less than minimum DH Keysize for FIPS, setting keySize to {}",
                            reqKeySize, minimumDhKeySize);
                }
                reqKeySize = MINIMUM_FIPS_DH_KEY_SIZE;

            } else {
                if (reqKeySize < MINIMUM_NON_FIPS_DH_KEY_SIZE) {
                    InvalidParameterException e = new InvalidParameterException(
                            "DH key size " + reqKeySize + " requested  too small; must be at least " + MINIMUM_NON_FIPS_DH_KEY_SIZE);
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
                    }
                    throw e;
                }
                
                // The multiple-of-64 rule applies only below the FIPS minimum. Sizes from that
                // minimum up to 1024 are returned as given.
                if (reqKeySize % 64 !=0)  {
                    InvalidParameterException e = new InvalidParameterException("Invalid DH key size " + reqKeySize + " requested.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
                    }
                    throw e;
                }    
            }
        }
        // Round up to a supported modulus size
        if (reqKeySize <= 1024) {
            opKeySize = reqKeySize;
        } else if (reqKeySize > 1024 && reqKeySize <= 1536) {
            opKeySize = 1536;
        } else if (reqKeySize > 1536 && reqKeySize <= 2048) {
            opKeySize = 2048;
        } else if (reqKeySize > 2048 && reqKeySize <= 3072) {
            opKeySize = 3072;
        } else if (reqKeySize > 3072 && reqKeySize <= 4096) {
            opKeySize = 4096;
        } else if (reqKeySize > 4096 && reqKeySize <= 6144) {
            opKeySize = 6144;
        } else if (reqKeySize > 6144){
            opKeySize = 8192;
        }
        
        // reqKeySize may already have been raised to the FIPS minimum, so the caller's original
        // value is not what gets logged.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            logger.debug("getOperationalKeySize - DH req keysize {} adjusted to {}", reqKeySize, opKeySize);
        }
        return opKeySize;
    }


    /**
     * Returns null instead of throwing when native generation fails, when a buffer is too short,
     * or on a NullPointerException (for example, a dhParams without p or g). Callers must check
     * for null.
     */
    @Override
    public KeyPair generateKeyPair() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generateKeyPair - {}", "CJLP-Enter: ");
        }       

        try {
            byte[] privBuf;
            byte[] pubBuf;
            byte[] pBuf;
            byte[] gBuf;
            BigInteger p;
            BigInteger g;
            BigInteger priv;
            BigInteger pub;

            // dhParams stays set until a later parameter-spec init falls below the minimum or
            // initialize(int) is called, either of which clears it.
            if (dhParams != null) {
                // Create buffer, containing the public key and private key, which include a size modifier and an
                // additional byte (each) since they are signed values
    
                dhKeySize = dhParams.getP().bitLength();
                // One byte per 8 bits, rounded up, plus one byte for the sign. A 2048-bit p needs
                // 256 + 1 = 257 bytes.
                privBuf = new byte[(dhKeySize + 7) / 8 + 1];
                pubBuf = new byte[(dhKeySize + 7) / 8 + 1];
    
                // The native call takes p and g as byte arrays
                p = dhParams.getP();
                g = dhParams.getG();
                
                // A native return of 0 means failure.
                if (CiscoJCENativeCrypto.dhGenerateKeyPair(p.toByteArray(), g.toByteArray(), pubBuf, privBuf) == 0) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("generateKeyPair - Unable to generate keypair in native");
                    }
                    return null;
                }
    
                // Convert the generated key buffers
                priv = new BigInteger(privBuf);
                // BigInteger(byte[]) reads big-endian two's complement. The spare leading byte
                // lets a full-width value stay positive.
                pub = new BigInteger(pubBuf);
            } else {
                privBuf = new byte[(dhKeySize + 7) / 8 + 1];
                pubBuf = new byte[(dhKeySize + 7) / 8 + 1];
                pBuf = new byte[(dhKeySize + 7) / 8 + 1];
                gBuf = new byte[(dhKeySize + 7) / 8 + 1];
    
                // Here native code creates p and g itself for dhKeySize, filling pBuf and gBuf
                // with the same sizing rule as the key buffers.
                if (CiscoJCENativeCrypto.dhGenerateKeyPair(dhKeySize, pBuf, gBuf, pubBuf, privBuf) == 0) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("generateKeyPair - Unable to generate keypair in native");
                    }
                    return null;
                }
                p = new BigInteger(pBuf);
                g = new BigInteger(gBuf);
                pub = new BigInteger(pubBuf);
                priv = new BigInteger(privBuf);
            }
            // Store keys in keyspec
            CiscoJDHPrivateKeySpec privSpec = new CiscoJDHPrivateKeySpec(priv, p, g);
            CiscoJDHPublicKeySpec pubSpec = new CiscoJDHPublicKeySpec(pub, p, g);

            // Build key objects from the keyspecs
            PrivateKey privKey = new DHPrivateKeyImpl(privSpec);
            PublicKey pubKey = new DHPublicKeyImpl(pubSpec);

            // Add keys to keypair
            KeyPair ret = new KeyPair(pubKey, privKey);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("generateKeyPair - {}", "CJLP-Exit: ");
            }
            return ret;

        } catch (ShortBufferException e) {
            // dhGenerateKeyPair declares ShortBufferException. It is turned into a null result,
            // like a native failure.
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("generateKeyPair - {}", Throwables.getSummary(e));
            }
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("generateKeyPair - {}", "CJLP-Exit: ");
            }
            return null;
        } catch (NullPointerException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("generateKeyPair - {}", Throwables.getSummary(e));
            }
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("generateKeyPair - {}", "CJLP-Exit: ");
            }
            return null;
        }

    }

    /**
     * The requested size is normalised through getOperationalKeySize. Native code then generates
     * the parameters at key-pair time.
     */
    @Override
    public void initialize(int keySize, SecureRandom secRand) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}keysize = {}", "CJLP-Enter: ", keySize);
        }

        // An InvalidParameterException propagates to the caller and leaves dhKeySize unchanged.
        dhKeySize = getOperationalKeySize(keySize);
        dhParams = null;

        // The SecureRandom is never used. Randomness comes from the native call.
        if (secRand != null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug(
                        "initialize - Non null SecureRandom specified to DH-KPG init, ignoring due to FIPS requirements");
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}keysize = {}", "CJLP-Exit: ", keySize);
        }
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}Parameter Spec = {}", "CJLP-Enter: ", params);
        }

        // A null params also fails this check.
        if (!(params instanceof DHParameterSpec)) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                    "Invalid Parameter Spec. Must be " + DHParameterSpec.class.getSimpleName());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("initialize - {}", Throwables.getSummary(e));
            }
            throw e;

        }

        // A DHParameterSpec with a null p throws NullPointerException here.
        int paramKeySize = ((DHParameterSpec) params).getP().bitLength();

        // Too-small parameters do not throw. The generator falls back to native-generated
        // parameters of exactly the minimum size, without the rounding used by
        // getOperationalKeySize.
        if (paramKeySize < minimumDhKeySize) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("initialize - keySize specified ({}) is less than minimum DH Keysize, setting keysize to {}",
                        paramKeySize, minimumDhKeySize);
            }
            dhKeySize = minimumDhKeySize;
            dhParams = null;
            // these dhParams were not sufficient, don't save anything
        } else {
            // dhKeySize is left as is. generateKeyPair recomputes it from p's bit length.
            dhParams = (DHParameterSpec) params;
        }

        if (random != null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug(
                        "initialize - Non null SecureRandom specified to DH-KPG init, ignoring due to FIPS requirements");
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initialize - {}Parameter Spec = {}", "CJLP-Exit: ", params);
        }
    }

}
