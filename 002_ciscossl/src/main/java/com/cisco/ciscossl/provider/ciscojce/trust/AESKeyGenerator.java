/*
 * Generates random AES secret keys of 128, 192 or 256 bits. The constructor hands the allowed
 * sizes and the 128-bit default to inherited setters. generateKey fills keySize/8 random bytes
 * from the generator returned by getFipsPrng and wraps them in a SecretKeySpec under the algorithm
 * name given at construction.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESKeyGenerator extends SymmetricKeyGenerator {

	private static final Logger logger = LoggerFactory.getLogger(AESKeyGenerator.class);

	public static final int AES_KEYGEN_SIZE_128 = 128;
	public static final int AES_KEYGEN_SIZE_192 = 192;
	public static final int AES_KEYGEN_SIZE_256 = 256;

	private static final int[] validAESKeySizeArray = new int[] {AES_KEYGEN_SIZE_128,
		AES_KEYGEN_SIZE_192, AES_KEYGEN_SIZE_256};
	private static final int AES_KEYGEN_SIZE_DEFAULT = AES_KEYGEN_SIZE_128;

	public AESKeyGenerator(String algName) {
		super(algName);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("AESKeyGenerator - {}(post-super) alg {}", "CJLP-Enter: ", algName);
		}

		setKeySizeDefault(AES_KEYGEN_SIZE_DEFAULT);
		setValidKeySizeArray(validAESKeySizeArray);

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("AESKeyGenerator - {}alg {}", "CJLP-Exit: ", algName);
		}
	}

	@Override
	protected SecretKey generateKey(int keySize) {
		// Bits become bytes here: 192 gives 24 bytes and 256 gives 32.
		int numKeyBytes = keySize / 8;
		byte nextKey[] = new byte[numKeyBytes];
		getFipsPrng().nextBytes(nextKey);
		SecretKey sk = new SecretKeySpec(nextKey, getAlgName());

		return(sk);
	}

	/**
	 * No-argument variant that fixes the algorithm name to "AES", so every key built in
	 * generateKey is labelled "AES".
	 */
	static public class AES extends AESKeyGenerator {
		public AES() {
			super("AES");
		}
	}

}
