/*
 * Generates DSA key pairs for a JCA provider by handing parameter and key generation to native
 * code. Calling initialize with a bit size first validates and rounds that size. Native code then
 * builds p, q and g, and they are passed to initialize with a parameter spec, which stores them
 * and records p's bit length in the shared key-size field. generateKeyPair builds parameters on
 * demand if none were set and asks native code for the key pair, which leaves private and public
 * key specs in instance fields. It then turns those specs into keys through this provider's DSA
 * KeyFactory. Parameters stay in a field, so later key pairs from one instance reuse the same p, q
 * and g.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.RoundingRangeMultiple;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSAKeyPairGenerator extends KeyPairGeneratorSpi {
    private static final Logger logger = LoggerFactory.getLogger(DSAKeyPairGenerator.class);
    /**
     * Domain parameters shared by every later generateKeyPair call; null until an initialize call
     * or the first key pair supplies them.
     */
    private DSAParameterSpec dsaParams = null;
    /**
     * Size in bits; 0 means no size was chosen yet, which makes parameter generation fall back to
     * the 2048-bit default. It also sets the length of the native output buffers.
     */
    private int dsaKeySize = 0;
    private static final int dsaDefaultKeySize = 2048;

    /**
     * With FIPS enabled the minimum equals the maximum, so 2048 is the only size accepted; without
     * FIPS any size from 512 through 2048 passes before rounding.
     */
    private static final int MINIMUM_FIPS_DSA_KEY_SIZE = 2048;
    private static final int MINIMUM_NON_FIPS_DSA_KEY_SIZE = 512;
    private static final int MAXIMUM_DSA_KEY_SIZE = 2048;

    // Rounding ranges: sizes from each minimum upward are rounded down to a multiple
    // of the given value (64 from 0 bits, 1024 from 1024 bits).
    private static final RoundingRangeMultiple [] ROUNDING =
            { new RoundingRangeMultiple((0), 64),
              new RoundingRangeMultiple(1024, 1024) };

    /**
     * Specs from the most recent native key generation, carrying the key value, the parameters and
     * the shared native handle; generateKeyPair reads them right after they are set.
     */
    private KeySpec dsaPrivKeySpec;
    private KeySpec dsaPubKeySpec;

    /**
     * Get the actual (operational) DSA key size to use, given a suggested size.
     *
     * @param reqKeySize - Suggested size
     * @return Actual key size to use
     * @throws InvalidParameterException if reqKeySize is < 2048 and FIPS enabled,
     *                                   is < 512 and FIPS not enabled,
     *                                   or is > 2048.
     */
    public static int getOperationalKeySize(int reqKeySize)
                throws InvalidParameterException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("getOperationalKeySize - {} reqKeySize={}", "CJLP-Enter: ", reqKeySize);
                }
        // Stays 0 only if no rounding range matches, which cannot happen once validation passes
        // because the first range starts at 0 bits.
        int opKeySize = 0;
        // Sizes below 2048 fail at once under FIPS, and below 512 otherwise. The exception is
        // unchecked, so a caller such as initialize(int, SecureRandom) lets it reach its own
        // caller.
        if (reqKeySize < MINIMUM_FIPS_DSA_KEY_SIZE) {
            if (CiscoJCEProvider.getFipsEnabled()) {
                InvalidParameterException e = new InvalidParameterException("keySize specified "
                    + reqKeySize + " is less than minimum "
                    + "DSA" + " keysize required for FIPS "
                    + MINIMUM_FIPS_DSA_KEY_SIZE);

				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
                throw e;
            }
			if (reqKeySize < MINIMUM_NON_FIPS_DSA_KEY_SIZE) {
                InvalidParameterException e = new InvalidParameterException("DSA"
                    + " key size " + reqKeySize
                    + " requested  too small; must be at least "
                    + MINIMUM_NON_FIPS_DSA_KEY_SIZE);

				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
                throw e;
            }
        }
        else if (reqKeySize > MAXIMUM_DSA_KEY_SIZE) {
            // Sizes over 2048 fail in either mode.
            InvalidParameterException e = new InvalidParameterException("keySize specified "
                + reqKeySize + " is greater than maximum supported "
                + "DSA" + " keysize " + MAXIMUM_DSA_KEY_SIZE);

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
            throw e;
        }


        // Ranges are scanned from the highest minimum down, so the first match is the range with
        // the largest minimum not above the size. For 1500 bits the 1024 range matches and 1500
        // becomes 1024; for 600 bits (non-FIPS) the 0 range matches and 600 becomes 576; 2048 is
        // already a multiple of 1024 and is kept.
        for (int i = ROUNDING.length-1; i >= 0; i--) {
			// Found a rounding balue - apply it if needed
			if (reqKeySize >= ROUNDING[i].MINIMUM) {
				if (reqKeySize % ROUNDING[i].MULTIPLE != 0) {
					// Clearing the low bits rounds down to a multiple only because each MULTIPLE
					// here is a power of two: 1500 & ~1023 = 1024 and 600 & ~63 = 576.
					opKeySize = reqKeySize & ~(ROUNDING[i].MULTIPLE - 1);
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
						logger.warn("getOperationalKeySize - Adjusted {} key size {} to {}.",
							"DSA", reqKeySize, opKeySize);
				} else {
					opKeySize = reqKeySize;
				}
				// Stop at the first matching range so a lower range cannot round the value again.
				break;
			}
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getOperationalKeySize - {}{} req keysize {} using keysize {}",
                "CJLP-Exit: ", "DSA", reqKeySize, opKeySize);
        return opKeySize;
    }

	/**
	 * Starts with no parameters, no key specs and no size, so generateKeyPair without an
	 * initialize call builds fresh 2048-bit parameters.
	 */
	public DSAKeyPairGenerator(String algorithm) {
		dsaParams = null;
		dsaPrivKeySpec = null;
		dsaPubKeySpec = null;
		dsaKeySize = 0;
	}

	/**
	 * Each call builds a new, uninitialized generator.
	 */
	public static DSAKeyPairGenerator getInstance(String algorithm) throws NoSuchAlgorithmException {
		return new DSAKeyPairGenerator(algorithm);
	}

	/**
	 * Native key generation must run first, because it fills the two key-spec fields that the
	 * KeyFactory conversion reads. Checked exceptions from the factory lookup and the conversions
	 * are logged and wrapped in RuntimeException, since this method's signature declares none.
	 */
	@Override
    public KeyPair generateKeyPair() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("generateKeyPair - {}", "CJLP-Enter: ");
        // If initialize was not called, generate parameters here
        // (default size when no key size was set)
        if (dsaParams == null) {
            // A zero dsaKeySize here makes parameter generation use 2048 bits; a size reaching
            // this point is not passed through the range check done by initialize.
            dsaParams = generateCiscoSSLDSAParams(dsaKeySize);
        }
        long dsaKeyHandle = generateCiscoSSLDSAKeyPair(dsaParams);
        // The native call reports failure with a zero handle.
        if (dsaKeyHandle == 0L) {
            RuntimeException e = new RuntimeException(
                "generateCiscoSSLDSAKeyPair() failed to generate a DSA key pair");

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateKeyPair - {}", Throwables.getSummary(e));
            throw e;
        }

        KeyFactory keyFact = null;
        PrivateKey privKey = null;
        try {
            // The DSA factory is requested from this provider by name, so a missing algorithm and
            // a missing provider each become a RuntimeException below.
            keyFact = KeyFactory.getInstance("DSA", "CiscoJCE");
        } catch (NoSuchAlgorithmException e) {
            RuntimeException ex = new RuntimeException("No Such Algorithm exception thrown by "
                + KeyFactory.class.getSimpleName() + ".getInstance(" + "DSA" + ")", e);

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateKeyPair - {}", Throwables.getSummary(ex), ex);
            throw ex;
        } catch (NoSuchProviderException e) {
            RuntimeException ex = new RuntimeException("No Such Provider exception for "
                + "CiscoJCE" + " thrown by "
                + KeyFactory.class.getSimpleName() + ".getInstance(" + "DSA" + ")", e);

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateKeyPair - {}", Throwables.getSummary(ex), ex);
            throw ex;
        }
        try {
            // Both conversions read the spec fields set by the native key generation just above.
            privKey = keyFact.generatePrivate(dsaPrivKeySpec);
        } catch (InvalidKeySpecException e) {
            RuntimeException ex = new RuntimeException("Invalid Key Spec exception thrown by "
                + KeyFactory.class.getSimpleName() + ".generatePrivate()", e);

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateKeyPair - {}", Throwables.getSummary(ex), ex);
            throw ex;
        }

        PublicKey pubKey = null;
        try {
            pubKey = keyFact.generatePublic(dsaPubKeySpec);
        } catch (InvalidKeySpecException e) {
            RuntimeException ex = new RuntimeException("Invalid Key Spec exception thrown by "
                + KeyFactory.class.getSimpleName() + ".generatePublic()", e);

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateKeyPair - {}", Throwables.getSummary(ex), ex);
            throw ex;
        }

		KeyPair ret = new KeyPair(pubKey, privKey);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("generateKeyPair - {}", "CJLP-Exit: ");
        return ret;
    }

	/**
	 * Native code fills two buffers of dsaKeySize bytes with the private and public values and
	 * returns a handle. BigInteger(1, ...) reads each buffer as an unsigned big-endian magnitude,
	 * so leading zero bytes do not change the value. Both specs keep the same handle, and the
	 * handle is returned unchecked for the caller to test.
	 */
	private long generateCiscoSSLDSAKeyPair(DSAParameterSpec dsaParams) {
		long dsaKeyHandle = 0L;
		byte[] privKey = new byte[dsaKeySize];
		byte[] pubKey = new byte[dsaKeySize];

		dsaKeyHandle = CiscoJCENativeCrypto.dsaGenerateKeyPair(dsaKeySize,
			dsaParams.getP().toByteArray(), dsaParams.getQ().toByteArray(),
			dsaParams.getG().toByteArray(), privKey, pubKey);

		BigInteger privKeyBN = new BigInteger(1, privKey);
		dsaPrivKeySpec = new CiscoJDSAPrivateKeySpec(privKeyBN, dsaParams, dsaKeyHandle);
		BigInteger pubKeyBN = new BigInteger(1, pubKey);
		dsaPubKeySpec = new CiscoJDSAPublicKeySpec(pubKeyBN, dsaParams, dsaKeyHandle);
		return dsaKeyHandle;
	}

	/**
	 * Builds fresh p, q and g natively for the given size and returns them. As a side effect it
	 * also stores the size and the result in the instance fields. A status of 0 from the native
	 * call means failure and becomes a RuntimeException.
	 */
	private DSAParameterSpec generateCiscoSSLDSAParams(int keySize) {
        // 0 means no size was ever chosen, so the 2048-bit default is used.
        if (keySize == 0) {
            keySize = dsaDefaultKeySize;
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
                logger.warn("generateCiscoSSLDSAParams - No default keysize given.  Using default"
                + " size of {}",keySize);
        }

        // Must be set before key generation, which sizes its buffers from this field.
        dsaKeySize = keySize;
        byte[] pByteArray = new byte[keySize];
        byte[] qByteArray = new byte[keySize];
        byte[] gByteArray = new byte[keySize];
        int genStatus = CiscoJCENativeCrypto.dsaGenerateParameters(keySize, pByteArray, qByteArray, gByteArray);
        if (genStatus == 0) {
            RuntimeException e = new RuntimeException("CiscoSSL failed to generate DSA parameters");

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateCiscoSSLDSAParams - {}", Throwables.getSummary(e));
            throw e;
		}
        // Signum 1 reads each native buffer as a positive big-endian number.
        BigInteger p = new BigInteger(1, pByteArray);
        BigInteger q = new BigInteger(1, qByteArray);
        BigInteger g = new BigInteger(1, gByteArray);
        dsaParams = new DSAParameterSpec(p, q, g);
        return dsaParams;
    }

    /**
     * The size is validated and rounded first, so a bad size raises InvalidParameterException
     * before any native work. The given SecureRandom is not forwarded; null goes on instead.
     */
    @Override
    public void initialize(int keySize, SecureRandom random) {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("initialize - {}keysize = {}", "CJLP-Enter: ", keySize);
        keySize = getOperationalKeySize(keySize);
        dsaParams = generateCiscoSSLDSAParams(keySize);
        try {
            // The spec passed here is always a non-null DSAParameterSpec; the checked exception is
            // caught only because it is declared, and it is logged rather than rethrown.
            initialize(dsaParams, null);
        } catch (InvalidAlgorithmParameterException e) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("initialize - Failed to Initialize", e);
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("initialize - {}keysize = {}", "CJLP-Exit: ", keySize);
    }

    /**
     * Only a DSAParameterSpec is accepted. No size limits are checked on this path: dsaKeySize is
     * just p's bit length, for example 2048 for a 2048-bit p.
     */
    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("initialize - {}Parameter Spec = {}", "CJLP-Enter: ", params);
        if (params == null || !(params instanceof DSAParameterSpec)) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                "null or invalid params parameter to DSAKeyPairGenerator.initialize()");

	        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
    	        logger.error("initalize - {}", Throwables.getSummary(e));
            throw e;
        }
		dsaParams = (DSAParameterSpec)params;
		// generateCiscoSSLDSAKeyPair sizes its output buffers from dsaKeySize
		dsaKeySize = dsaParams.getP().bitLength();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("initialize - {}Parameter Spec = {}", "CJLP-Exit: ", params);
    }

    /**
     * Public no-argument subclass that fixes the algorithm name to DSA.
     */
    public static class DSA extends DSAKeyPairGenerator {
        public DSA()
            throws NoSuchAlgorithmException {
            super("DSA");
        }
    }
}
