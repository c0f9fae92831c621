/*
 * Generates RSA key pairs by validating and rounding the requested size, calling a native
 * generator, and turning its output into keys through the CiscoJCE RSA KeyFactory. Either
 * initialize overload stores an RSAKeyGenParameterSpec in rsaParams. If neither was called,
 * generateKeyPair falls back to 2048 bits with exponent 65537. generateCiscoSSLRSAKeyPair retries
 * the native call and leaves its results in the rsaPrivKeySpec and rsaPubKeySpec fields, which
 * generateKeyPair reads right after, so that call must come first. The size rules depend on
 * whether the provider reports FIPS as enabled.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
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
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAKeyPairGenerator extends KeyPairGeneratorSpi {
	private static final Logger logger = LoggerFactory.getLogger(RSAKeyPairGenerator.class);
    /**
     * Public exponent used whenever the caller gives none, on the int initialize path and the
     * default path; 65537 encodes as the three bytes 01 00 01.
     */
    private static final long	rsaDefaultPublicExponent = 65537L;
    private static final int	MINIMUM_FIPS_RSA_KEY_SIZE = 2048;				// RSA keys for FIPS must be at least 2048 bits in length
    private static final int	MINIMUM_NON_FIPS_RSA_KEY_SIZE = 512;
    private static final int	MAXIMUM_RSA_KEY_SIZE = 4096;
    /**
     * Set once in the static block from the FIPS state at class load; getOperationalKeySize checks
     * the constants directly rather than this field.
     */
    protected static int		minimumRsaKeySize = MINIMUM_FIPS_RSA_KEY_SIZE;	// Varies with whether FIPS is enabled
    private static final int	rsaDefaultKeySize = 2048;						// Used when none is explicitly specified.
	/**
	 * Zero means no size has been chosen yet, and generateKeyPair then uses rsaDefaultKeySize;
	 * each successful initialize replaces it with the rounded operational size.
	 */
	private int rsaKeySize = 0;
	/**
	 * Kept across calls, so every generateKeyPair after one initialize reuses the same size and
	 * exponent.
	 */
	private RSAKeyGenParameterSpec rsaParams = null;
	/**
	 * Written by generateCiscoSSLRSAKeyPair and read by generateKeyPair on the same instance; each
	 * generation replaces both specs.
	 */
	private CiscoJRSAPrivateCrtKeySpec rsaPrivKeySpec;
	private CiscoJRSAPublicKeySpec rsaPubKeySpec;
    
    // With FIPS enabled the minimum key size is 2048 bits.
    // If FIPS is not enabled, the minimum key size is 512.
    static {
    	if (CiscoJCEProvider.getFipsEnabled()) {
    		minimumRsaKeySize = MINIMUM_FIPS_RSA_KEY_SIZE;
    	}
    	else {
    		minimumRsaKeySize = MINIMUM_NON_FIPS_RSA_KEY_SIZE;
    	}
    }
    
	/**
	 * Validates a requested size and returns it rounded down to a multiple of 8, throwing
	 * InvalidParameterException (logged at ERROR) when it is rejected. Sizes under 2048 take only
	 * the first branch: they are rejected under FIPS, rejected below 512 otherwise, and else go
	 * straight to rounding without the maximum or FIPS-list checks. Under FIPS only 2048, 3072 and
	 * 4096 get through, since smaller sizes already failed. Without FIPS, 1001 becomes 1000, 4095
	 * becomes 4088, and 4097 is rejected.
	 */
	public static int getOperationalKeySize(int reqKeySize) throws InvalidParameterException{
		int opKeySize = 0;

		// Ensure user is not trying to create a key that is smaller
		// than the minimum.
		if( reqKeySize < MINIMUM_FIPS_RSA_KEY_SIZE ){
			// Below 2048 bits is never allowed with FIPS enabled
			if( CiscoJCEProvider.getFipsEnabled() ) {
				InvalidParameterException e = new InvalidParameterException(
					    "keySize specified " + reqKeySize +
					    " is less than minimum " +
					    "RSA"   +
					    " keysize required for FIPS " + MINIMUM_FIPS_RSA_KEY_SIZE);
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
				}
				throw e;
				
			}
			else if(reqKeySize<MINIMUM_NON_FIPS_RSA_KEY_SIZE){
				InvalidParameterException e = new InvalidParameterException("RSA key size " + reqKeySize + " requested " +
								" too small; must be at least " + MINIMUM_NON_FIPS_RSA_KEY_SIZE);
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
				}
				throw e;
			}
		}

		// Ensure user is not trying to create a key that is larger
		// than the MAXIMUM.
		else if(reqKeySize>MAXIMUM_RSA_KEY_SIZE){
			InvalidParameterException e = new InvalidParameterException("keySize specified " + reqKeySize +
							" is greater than maximum supported " +
							"RSA"   +
							" keysize " + MAXIMUM_RSA_KEY_SIZE);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
			}
			throw e;
		}
		else if( CiscoJCEProvider.getFipsEnabled() &&
				 reqKeySize != 1024  &&
				 reqKeySize != 1536  &&
				 reqKeySize != 2048  &&
				 reqKeySize != 3072  &&
				 reqKeySize != 4096 ){
			InvalidParameterException e = new InvalidParameterException("RSA key size " + reqKeySize + " not valid for FIPS. " +
							"Must be either 1024, 1536, 2048, 3072, or 4096");
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("getOperationalKeySize - {}", Throwables.getSummary(e));
			}
			throw e;
		}

		// Round down to a whole number of bytes
		if( reqKeySize%8 != 0 ) {
		    // Clearing the low three bits drops the remainder, e.g. 2050 & ~7 = 2048; the value
		    // never rises, so the upper bound checked above still holds.
		    opKeySize = (reqKeySize & ~0x07);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
				logger.warn("getOperationalKeySize - Adjusted {} key size {} to {}.",
			            "RSA", reqKeySize, opKeySize);
			}
		} else {
		    opKeySize = reqKeySize;
		}

		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("getOperationalKeySize - {} req keysize {} using keysize {}", "RSA", reqKeySize, opKeySize);
		}
		return opKeySize;
	}
	
	public static RSAKeyPairGenerator getInstance(String algorithm)
			throws NoSuchAlgorithmException {
		return new RSAKeyPairGenerator(algorithm);
	}
	
	/**
	 * Leaves rsaKeySize at 0 so generateKeyPair can tell that no size was chosen.
	 */
	private RSAKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
		rsaKeySize = 0;
	}
	
	@Override
	public KeyPair generateKeyPair() {
		long rsaKeyHandle;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("generateKeyPair - {}", "CJLP-Enter: ");
		}
		
		// Default path, with no initialize call: 2048 bits is used, and it still passes through
		// getOperationalKeySize below, which accepts 2048 under FIPS.
		if(rsaKeySize == 0){
			rsaKeySize = rsaDefaultKeySize;
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
				logger.warn("generateKeyPair - No default keysize given.  Using default size of {}", rsaKeySize);
			}
		}
		
		// rsaParams is null only when neither initialize ran; once it is built here it is kept for
		// later calls.
		if(rsaParams == null){
			rsaParams = generateCiscoSSLRSAParams(rsaKeySize);
		}
		
		// This call also fills rsaPrivKeySpec and rsaPubKeySpec, which the KeyFactory calls below
		// depend on; a zero handle is treated as failure.
		rsaKeyHandle = generateCiscoSSLRSAKeyPair( rsaParams );

		if(rsaKeyHandle == 0L){
			RuntimeException e = new RuntimeException(
					"generateCiscoSSLRSAKeyPair failed to generate RSA Key Pair");
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("generateKeyPair - {}", Throwables.getSummary(e));
			}
			throw e;
		}
		
		KeyFactory keyFact = null;
		try {
			// The keys are built by the CiscoJCE provider's RSA KeyFactory from the Cisco spec
			// types, which carry the native handle. Lookup failures are rethrown unchecked because
			// generateKeyPair declares no checked exceptions.
			keyFact = KeyFactory.getInstance("RSA",
					"CiscoJCE");
		} catch (NoSuchAlgorithmException e) {
			RuntimeException e1 = new RuntimeException("No Such Algorithm exception thrown by " + KeyFactory.class.getSimpleName() + ".getInstance(" +
														"RSA" + ")", e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("generateKeyPair - {}", Throwables.getSummary(e1));
			}
			throw e1;
		} catch (NoSuchProviderException e) {
			RuntimeException e1 = new RuntimeException("No Such Provider exception for " + "CiscoJCE" + " thrown by " +
														KeyFactory.class.getSimpleName() + ".getInstance(" + "RSA" + ")", e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("generateKeyPair - {}", Throwables.getSummary(e1));
			}
			throw e1;
		}

		PrivateKey privKey = null;
		try {
			privKey = keyFact.generatePrivate(rsaPrivKeySpec);
		} catch (InvalidKeySpecException e) {
			RuntimeException e1 = new RuntimeException("Invalid Key Spec exception thrown by " +
														KeyFactory.class.getSimpleName() + ".generatePrivate()", e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("generateKeyPair - {}", Throwables.getSummary(e1));
			}
			throw e1;
		}

		PublicKey pubKey = null;
		try {
			pubKey = keyFact.generatePublic(rsaPubKeySpec);
		} catch (InvalidKeySpecException e) {
			RuntimeException e1 = new RuntimeException("Invalid Key Spec exception thrown by " +
														KeyFactory.class.getSimpleName() + ".generatePublic()", e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("generateKeyPair - {}", Throwables.getSummary(e1));
			}
			throw e1;
		}
		
		KeyPair ret = new KeyPair(pubKey,privKey);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("generateKeyPair - {}", "CJLP-Exit: ");
		}
		return ret;
	}

	/**
	 * Runs the native RSA generation for the size and exponent in rsaParams and returns the native
	 * handle. It also stores private and public specs built from the output buffers in this
	 * instance. Each buffer holds keysize/8 + 1 bytes (257 for 2048 bits) and is read back as a
	 * non-negative big-endian number via BigInteger(1, ...). Up to five attempts are made, and
	 * only a RuntimeException triggers a retry. After the fifth failure it throws an exception
	 * that reports four failed retries.
	 */
	private long generateCiscoSSLRSAKeyPair(RSAKeyGenParameterSpec rsaParams) {
		int max_attempts = 5;
		long rsaKeyHandle = 0;
		byte[] modulusN = new byte[(rsaParams.getKeysize()/8)+1];
		byte[] privateExponentD = new byte[(rsaParams.getKeysize()/8)+1];
		byte[] primeP = new byte[(rsaParams.getKeysize()/8)+1];
		byte[] primeQ = new byte[(rsaParams.getKeysize()/8)+1];
		byte[] primeExponentP = new byte[(rsaParams.getKeysize()/8)+1];
		byte[] primeExponentQ = new byte[(rsaParams.getKeysize()/8)+1];
		byte[] crtCoefficient = new byte[(rsaParams.getKeysize()/8)+1];
		boolean success = false;
		// Two's-complement big-endian bytes of the exponent; 65537 gives 01 00 01.
		byte[] publicExponentE = rsaParams.getPublicExponent().toByteArray();
		
		// Retry the native key generation up to max_attempts times; a
		// runtime exception is only logged on the final attempt.
		int attempts = 0;
		do {
			attempts++;
			success = false;
			try {
				rsaKeyHandle = CiscoJCENativeCrypto.rsaGenerateKeyPair(rsaParams.getKeysize(), publicExponentE, modulusN,
						privateExponentD, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
				success = true;
				// Retries are counted as attempts minus one, so success on the third attempt logs
				// 2.
				if (attempts > 1 &&
						CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
					logger.warn("generateCiscoSSLRSAKeyPair - {} keypair generation required {} retries.", "RSA", attempts - 1);
				}
			}
			catch (RuntimeException e) {
				// Exceptions from earlier attempts are dropped without logging; only the last one
				// is logged, at ERROR.
				if (attempts >= max_attempts &&
						CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("generateCiscoSSLRSAKeyPair - ", e);
				}
			}
		} while (!success && attempts < max_attempts);
		
		if (!success) {
			RuntimeException e = new RuntimeException(String.format("Runtime exception thrown by CiscoJCENativeCrypto.rsaGenerateKeyPair(). All " +
														"%d retries failed.", max_attempts - 1));
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("generateCiscoSSLRSAKeyPair - {}", Throwables.getSummary(e));
			}
			throw e;
		}
		
		// The private spec takes the exponent from the byte array and the public spec takes it
		// from rsaParams; for a positive exponent both hold the same value, and both specs carry
		// the same native handle.
		this.rsaPrivKeySpec = new CiscoJRSAPrivateCrtKeySpec(
				new BigInteger(1, modulusN),
				new BigInteger(1, publicExponentE),
				new BigInteger(1, privateExponentD),
				new BigInteger(1, primeP),
				new BigInteger(1, primeQ),
				new BigInteger(1, primeExponentP),
				new BigInteger(1, primeExponentQ),
				new BigInteger(1, crtCoefficient),
				rsaKeyHandle);
		this.rsaPubKeySpec = new CiscoJRSAPublicKeySpec(
				new BigInteger(1, modulusN),
				rsaParams.getPublicExponent(),
				rsaKeyHandle);
		return rsaKeyHandle;
	}

	private RSAKeyGenParameterSpec generateCiscoSSLRSAParams(int keySize) {
		// As a side effect, rsaKeySize becomes the rounded size and so matches the returned spec.
		// A rejected size throws InvalidParameterException here and leaves both rsaKeySize and
		// rsaParams unchanged.
		rsaKeySize = getOperationalKeySize(keySize);
		return new RSAKeyGenParameterSpec(rsaKeySize,BigInteger.valueOf(rsaDefaultPublicExponent));
	}

	@Override
	public void initialize(int keySize, SecureRandom random) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("initialize - {}keysize = {}", "CJLP-Enter: ", keySize);
		}
		
		rsaParams = generateCiscoSSLRSAParams(keySize);
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("initialize - {}keysize = {}", "CJLP-Exit: ", keySize);
		}
	}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("initialize - {}Parameter Spec = {}", "CJLP-Enter: ", params);
		}
		
		if(params == null){
			InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException("Missing params " +
							"parameter to " +
							"RSAKeyPairGenerator" +
							".initialize()");
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("initialize - {}", Throwables.getSummary(e));
			}
			throw e;
		}

		if(params instanceof RSAKeyGenParameterSpec == false){
			InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException("params not " +
							RSAKeyGenParameterSpec.class.getSimpleName());
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("initialize - {}", Throwables.getSummary(e));
			}
			throw e;
		}
		
		// The caller's size goes through getOperationalKeySize, as on the int path; the exponent
		// is kept as given.
		RSAKeyGenParameterSpec spec = (RSAKeyGenParameterSpec)params;
		try {
			rsaKeySize = getOperationalKeySize(spec.getKeysize());
		} catch (InvalidParameterException e) {
			// Rewrapped so that a bad size surfaces as the checked exception this overload
			// declares, with the original as its cause.
			throw new InvalidAlgorithmParameterException(e.getMessage(), e);
		}
		// The stored spec uses the rounded size, e.g. 3073 requested without FIPS becomes 3072.
		rsaParams = new RSAKeyGenParameterSpec(rsaKeySize, spec.getPublicExponent());
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("initialize - {}Parameter Spec = {}", "CJLP-Exit: ", params);
		}
	}
	
	/**
	 * Offers a public no-argument constructor, which the private outer constructor does not, and
	 * fixes the algorithm argument to RSA.
	 */
	public static class RSA extends RSAKeyPairGenerator{
		public RSA() throws NoSuchAlgorithmException{
			super("RSA");
		}
	}
}
