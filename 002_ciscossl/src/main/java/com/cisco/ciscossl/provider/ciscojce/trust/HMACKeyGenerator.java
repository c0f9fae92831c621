/*
 * Generates random HMAC keys for six algorithms, each a nested subclass that passes its name up.
 * Minimum and default sizes in bits come from two static maps filled once at class load, and the
 * minimums are higher for all but hmacmd5 when CiscoJCEProvider reports FIPS mode. engineInit
 * validates and records a requested size. engineGenerateKey falls back to the default when no size
 * was recorded, then fills that many bytes from the inherited getFipsPrng() and wraps them in a
 * SecretKeySpec.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HMACKeyGenerator extends SymmetricKeyGenerator
{
    private final static	Logger	logger		= LoggerFactory.getLogger(HMACKeyGenerator.class);

	private static final int HMAC_SHA_KEYSIZE_1_BITS = 1;
	private static final int HMAC_SHA_KEYSIZE_40_BITS = 40;
	private static final int HMAC_SHA_KEYSIZE_160_BITS = 160;
	private static final int HMAC_SHA_KEYSIZE_224_BITS = 224;
	private static final int HMAC_SHA_KEYSIZE_256_BITS = 256;
	private static final int HMAC_SHA_KEYSIZE_384_BITS = 384;
	private static final int HMAC_SHA_KEYSIZE_512_BITS = 512;

    /**
     * minKeySizeBits is fixed per instance in the constructor. currentKeySizeBytes stays 0,
     * meaning "not chosen yet", until engineInit accepts a size or the first generation applies
     * the default.
     */
    private int minKeySizeBits = 0;
    private int currentKeySizeBytes = 0;


    /**
     * Keys are lower-case algorithm names, matching the lower-cased name the constructor passes to
     * the superclass; every instance shares both maps.
     */
    private static Map<String, Integer> minKeySizeMap = new HashMap<String, Integer>();
    private static Map<String, Integer> defaultKeySizeMap = new HashMap<String, Integer>();
  

   static {
        
       // The FIPS flag is read once, when this class is initialised, so changing it later does not
       // alter the minimums. Example: with FIPS on, hmacsha256 needs at least 256 bits and a
       // 128-bit request is rejected; with it off the minimum is 40 bits and 128 is accepted.
       if ( CiscoJCEProvider.getFipsEnabled() ) {
            minKeySizeMap.put("hmacmd5", HMAC_SHA_KEYSIZE_1_BITS);
            minKeySizeMap.put("hmacsha1", HMAC_SHA_KEYSIZE_160_BITS);
            minKeySizeMap.put("hmacsha224", HMAC_SHA_KEYSIZE_224_BITS);
            minKeySizeMap.put("hmacsha256", HMAC_SHA_KEYSIZE_256_BITS);
            minKeySizeMap.put("hmacsha384", HMAC_SHA_KEYSIZE_384_BITS);
            minKeySizeMap.put("hmacsha512", HMAC_SHA_KEYSIZE_512_BITS);

       } else {
           
           minKeySizeMap.put("hmacmd5", HMAC_SHA_KEYSIZE_1_BITS);
           minKeySizeMap.put("hmacsha1", HMAC_SHA_KEYSIZE_1_BITS);
           minKeySizeMap.put("hmacsha224", HMAC_SHA_KEYSIZE_40_BITS);
           minKeySizeMap.put("hmacsha256", HMAC_SHA_KEYSIZE_40_BITS);
           minKeySizeMap.put("hmacsha384", HMAC_SHA_KEYSIZE_40_BITS);
           minKeySizeMap.put("hmacsha512", HMAC_SHA_KEYSIZE_40_BITS);

       }

       // Defaults do not depend on FIPS mode: hmacmd5 and hmacsha1 default to 512 bits, and the
       // others to the size in their names.
       defaultKeySizeMap.put("hmacmd5", HMAC_SHA_KEYSIZE_512_BITS);
       defaultKeySizeMap.put("hmacsha1", HMAC_SHA_KEYSIZE_512_BITS);
       defaultKeySizeMap.put("hmacsha224", HMAC_SHA_KEYSIZE_224_BITS);
       defaultKeySizeMap.put("hmacsha256", HMAC_SHA_KEYSIZE_256_BITS);
       defaultKeySizeMap.put("hmacsha384", HMAC_SHA_KEYSIZE_384_BITS);
       defaultKeySizeMap.put("hmacsha512", HMAC_SHA_KEYSIZE_512_BITS);

    }//end static
    
    /**
     * Both map lookups use getAlgName(). A name with no entry makes the unboxing into
     * minKeySizeBits throw NullPointerException.
     */
    public HMACKeyGenerator(String alg)
    {
    	super(alg.toLowerCase());
    	
        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE) )
            logger.trace("HMACKeyGenerator - {}alg {}", "CJLP-Enter: ", getAlgName());

        setKeySizeDefault(defaultKeySizeMap.get(getAlgName()));
		minKeySizeBits = minKeySizeMap.get(getAlgName());

        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE) )
            logger.trace("HMACKeyGenerator - {}alg {} defkeysize {} minkeysize {}", "CJLP-Exit: ", getAlgName(),
            		getKeySizeDefault(), minKeySizeBits);
    }

    @Override
    protected SecretKey engineGenerateKey()
    {
        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE) )
            logger.trace("engineGenerateKey - {}alg {}", "CJLP-Enter: ", getAlgName());

        // The default, once applied, is stored, so later calls without engineInit keep producing
        // keys of that same size.
        if (currentKeySizeBytes == 0) { // user didn't set it. use default
            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG) )
                logger.debug("engineGenerateKey - Using default key sz {}", getKeySizeDefault());
            currentKeySizeBytes = keySizeBitsToBytes(getKeySizeDefault());
        }
    	
        SecretKey sk = generateKey(currentKeySizeBytes);
        
        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE) )
            logger.trace("engineGenerateKey - {}alg {} gen key of size {} bytes", "CJLP-Exit: ", 
            		getAlgName(), currentKeySizeBytes);

        return sk;
    }

    /**
     * Every call draws fresh bytes from getFipsPrng(), whatever SecureRandom was passed to
     * engineInit.
     */
    @Override
    protected SecretKey generateKey(int keySizeBytes)
    {
    	byte[] keyBytes = new byte[keySizeBytes];
        getFipsPrng().nextBytes(keyBytes);
        return new SecretKeySpec(keyBytes, getAlgName());
    }



	@Override
	protected void engineInit(int keySizeBits, SecureRandom rng)
	{
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE) )
			logger.trace("engineInit - {}keySizeBits {}", "CJLP-Enter: ", keySizeBits);
		
		// The previous size is cleared first, so if the new size is rejected below, no earlier
		// size survives and the next generation uses the default.
		if (currentKeySizeBytes != 0)
		{ // user already set it once

            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO) )
    			logger.info("engineInit - Attempting to change {} key gen size from {} bytes to {} bits/{} bytes", 
    			getAlgName(), currentKeySizeBytes, keySizeBits, keySizeBitsToBytes(keySizeBits));
			currentKeySizeBytes = 0; //start over
		}
		
		// The check is in bits against the minimum chosen at construction; any size at or above it
		// is accepted, with no upper bound.
		if (keySizeBits < minKeySizeBits)
		{
			InvalidParameterException e = new InvalidParameterException(
					"Specified key size "+keySizeBits+" less than minimum "+minKeySizeBits);
            if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR) )
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
		}
		
		currentKeySizeBytes = keySizeBitsToBytes(keySizeBits);
		// The caller's SecureRandom is only logged, never stored or used.
		if (rng != null) {
			if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
				logger.debug("engineInit - Ignoring specified {}", rng.getClass().getSimpleName());
		}
        if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE) )
            logger.trace("engineInit - {}keySizeBits {} bytes {}", "CJLP-Exit: ", keySizeBits, currentKeySizeBytes);
}


    /**
     * Each nested class fixes one algorithm name; HMACKeyGenerator lower-cases these upper-case
     * names to match the map keys.
     */
    public static class HMACMD5 extends HMACKeyGenerator
    {
        public HMACMD5() throws NoSuchAlgorithmException
        {
            super("HMACMD5");
        }
    }

    public static class HMACSHA1 extends HMACKeyGenerator
    {
        public HMACSHA1() throws NoSuchAlgorithmException
        {
            super("HMACSHA1");
        }
    }

    public static class HMACSHA224 extends HMACKeyGenerator
    {
        public HMACSHA224() throws NoSuchAlgorithmException
        {
            super("HMACSHA224");
        }
    }

    public static class HMACSHA256 extends HMACKeyGenerator
    {
        public HMACSHA256() throws NoSuchAlgorithmException
        {
            super("HMACSHA256");
        }
    }

    public static class HMACSHA384 extends HMACKeyGenerator
    {
        public HMACSHA384() throws NoSuchAlgorithmException
        {
            super("HMACSHA384");
        }
    }

    public static class HMACSHA512 extends HMACKeyGenerator
    {
        public HMACSHA512() throws NoSuchAlgorithmException
        {
            super("HMACSHA512");
        }
    }


}
