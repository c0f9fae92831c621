/*
 * Generates Triple DES secret keys through native code. The constructor gives the
 * SymmetricKeyGenerator base 168 bits as the default size and 112 and 168 as the valid sizes.
 * generateKey has the native call fill a fixed buffer and wraps the bytes in a DESedeSecretKeySpec
 * tagged with a key type. The nested DESede class only fixes the algorithm name "DESede".
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSL3DES;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Triple DES key generator class
 */
public class DESedeKeyGenerator extends SymmetricKeyGenerator {
	private static final Logger logger = LoggerFactory.getLogger(DESedeKeyGenerator.class);
	private static final int DESEDE_KEYGEN_SIZE_112 = 112;
	private static final int DESEDE_KEYGEN_SIZE_168 = 168;
	private static final int[] validDESedeKeySizeArray = {DESEDE_KEYGEN_SIZE_112, DESEDE_KEYGEN_SIZE_168};
	private static final int DESEDE_KEYGEN_SIZE_DEFAULT = DESEDE_KEYGEN_SIZE_168;
	/**
	 * 24 bytes holds three 8-byte DES keys, and the buffer has this size for every key size, so a
	 * 112-bit request also yields a 24-byte key.
	 */
	private static final int DESEDE_KEYGEN_BUFSIZ_BYTES = 24; 

	/**
	 * Construct a DESede key generator
	 * 
	 * @param algName - algorithm name
	 */
	public DESedeKeyGenerator(String algName) {
		super(algName);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("DESedeKeyGenerator - {}(post-super) alg {}", "CJLP-Enter: ", algName);
		// The default and the valid sizes are set after super(algName) returns, so the base class
		// constructor runs before these values are in place.
		setKeySizeDefault(DESEDE_KEYGEN_SIZE_DEFAULT);
		setValidKeySizeArray(validDESedeKeySizeArray);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("DESedeKeyGenerator - {}alg {}", "CJLP-Exit: ", algName);
	}
	/**
	 * Generate DESede secret key
	 * 
	 * @param keySize - key size in bits
	 * @return secret key
	 */
	@Override
	protected SecretKey generateKey(int keySize) {
		byte [] keyBytes = new byte[DESEDE_KEYGEN_BUFSIZ_BYTES];
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("generateKey - {}keySize {}", "CJLP-Enter: ", keySize);
		
		// The native call writes the key material into keyBytes in place; the Java side passes
		// only the requested size in bits.
		CiscoJCENativeCrypto.desedeGenerateKey(keySize, keyBytes);
		DESedeSecretKeySpec sk = new DESedeSecretKeySpec (keyBytes, getAlgName());
		
		// Only exactly 112 selects TWOKEY; 168, and any other value that reaches this point, is
		// tagged THREEKEY.
		if (keySize == DESEDE_KEYGEN_SIZE_112)
			sk.setKeyType(OpenSSL3DES.DESedeKeyType.TWOKEY);
		else
			sk.setKeyType(OpenSSL3DES.DESedeKeyType.THREEKEY);

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("generateKey - {}keySize {} keyType {}", "CJLP-Exit: ", keySize, sk.getKeyType());
		return sk;
	}

	/**
	 * Basic DESede key generator class where DESede key is of size 168
	 */
	public static class DESede extends DESedeKeyGenerator {
		public DESede () {
			super("DESede");
		}
	}
}
