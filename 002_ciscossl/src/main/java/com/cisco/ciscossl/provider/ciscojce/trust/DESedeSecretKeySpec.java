package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSL3DES;

import javax.crypto.spec.SecretKeySpec;

/**
 * A private DESede key specification.
 * 
 * This class specifies a DESede secret key. It is made up of 3 single (56-bit) keys used in sequence
 * There are two types of key.
 * TWOKEY - the first and third keys are the same.
 * THREEKEY - the 3 keys are independent
 * This class also contains a type specification to reflect the key type used to generate this key. 
 */
public class DESedeSecretKeySpec extends SecretKeySpec {

	private static final long serialVersionUID = 1L;
	private OpenSSL3DES.DESedeKeyType keyType;

	/**
	 * Creates a new DESede secret key spec using keying material and algorithm name
	 * @param key - keying material
	 * @param algorithm - algorithm name
	 */
	public DESedeSecretKeySpec(byte[] key, String algorithm) {
		// keyType starts out null until setKeyType is called.
		super(key, algorithm);
	}
	/**
	 * Set the key type of the secret key spec.
	 * 
	 * @param keyType - the key-type
	 */
	public void setKeyType(OpenSSL3DES.DESedeKeyType keyType) {
		this.keyType = keyType;
	}
	/**
	 * Get the key-type of the secret key spec.
	 * 
	 * @return the key-type
	 */
	public OpenSSL3DES.DESedeKeyType getKeyType() {
		return this.keyType;
	}
	@Override
	public int hashCode() {
		// Hashes only the key type. Equal specs always share a key type, so this stays consistent
		// with equals.
		if (keyType == null) return 0;
		return keyType.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		// The key types are checked first. Specs with the same bytes but different types are not
		// equal.
		if (obj instanceof DESedeSecretKeySpec && keyType != ((DESedeSecretKeySpec)obj).getKeyType()) return false;
		return super.equals(obj);
	}
}
