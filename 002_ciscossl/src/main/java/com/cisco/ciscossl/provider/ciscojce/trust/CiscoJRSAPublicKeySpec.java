package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.math.BigInteger;
import java.security.spec.RSAPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A specification of an RSA public key.
 *
 */
public class CiscoJRSAPublicKeySpec  extends RSAPublicKeySpec {
	private final static Logger logger = LoggerFactory.getLogger(CiscoJRSAPublicKeySpec.class);
	private Long rsaPubKeyHandle;
	private boolean allocated = false;

	/**
	 * Creates a new RSA public key specification.
	 *
	 * @param modulus the modulus
	 * @param publicExponent the public exponent
	 */
	public CiscoJRSAPublicKeySpec(BigInteger modulus, BigInteger publicExponent) {
		super(modulus, publicExponent);
		// Both values are passed as big-endian two's-complement bytes, which may include a leading
		// zero sign byte.
		long keyHandle = CiscoJCENativeCrypto.rsaAssignPublicKey(modulus.toByteArray(), publicExponent.toByteArray());
		setRSAPubKeyHandle(keyHandle);
		allocated = true;
	}

	/**
	 * Creates a new RSA public key specification.
	 *
	 * @param modulus the modulus
	 * @param publicExponent the public exponent
	 * @param rsaKeyHandle the RSA key handle
	 */
	public CiscoJRSAPublicKeySpec(BigInteger modulus, BigInteger publicExponent, long rsaKeyHandle) {
		// The caller owns rsaKeyHandle. allocated stays false, so finalize() never destroys it.
		super(modulus, publicExponent);
		setRSAPubKeyHandle(rsaKeyHandle);
	}

	/**
	 * Set the public key RSA handle.
	 *
	 * @param rsaPubKeyHandle - public key RSA handle
	 */
	private void setRSAPubKeyHandle(long rsaPubKeyHandle) {
		this.rsaPubKeyHandle = new Long (rsaPubKeyHandle);
	}
	
	/**
	 * Get the public key RSA handle.
	 *
	 * @return the public key RSA handle.
	 */
	public long getRSAPubKeyHandle() {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("getRSAPubKeyHandle - {}", "CJLP-Enter: ");
		long ret = rsaPubKeyHandle;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("getRSAPubKeyHandle - {}Returning rsaPubKeyHandle of {}", "CJLP-Exit: ", rsaPubKeyHandle);
		return ret;
	}

	/**
	 * Internal equivalence check: Two keys are equivalent if they have the same
	 * modulus and public exponent.
	 *
	 * @param rsaKeySpec RSA Key specification to compare
	 * @return true if the key specs are equivalent
	 */
	private boolean equivalent(CiscoJRSAPublicKeySpec rsaKeySpec) {
		// The handle takes no part in equality. Two specs with different handles but the same
		// modulus and exponent are equal.
		boolean equiv = (
				(this.getModulus().equals(rsaKeySpec.getModulus())) &&
				(this.getPublicExponent().equals(rsaKeySpec.getPublicExponent()))
		);
		return equiv;
	}

	@Override
	protected synchronized void finalize() throws Throwable {
		// Clearing the handle and the flag means a second finalize() will not destroy the native
		// key again.
		try {
			if (allocated)
				CiscoJCENativeCrypto.rsaDestroyKey(getRSAPubKeyHandle());
			setRSAPubKeyHandle(0L);
			allocated = false;
		} finally {
			super.finalize();
		}
	}

	@Override
	public int hashCode() {
		// Uses only the modulus and public exponent, matching equivalent().
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getModulus().hashCode();
		result = prime * result + this.getPublicExponent().hashCode();
		return result;
	}

	/**
	 * Indicate if RSAKeySpec equals other object (i.e. equal). Key spec objects
	 * are equal if and only if:
	 * <ul>
	 * <li>Both are encapsulated in CiscoJRSAPublicKeySpec
	 * <li>Modulus and public exponent must match.
	 * </ul>
	 *
	 * @param obj the obj to compare with this one
	 * @return true if <code>obj</code> is equal to this object
	 */
	@Override
	public boolean equals(Object obj) {
		// return if reflexively equal
		if (this == obj) return true;

		if (obj == null) return false;

		if (!(obj instanceof CiscoJRSAPublicKeySpec)) return false;

		//Compare the keys
		CiscoJRSAPublicKeySpec other = (CiscoJRSAPublicKeySpec) obj;
		return equivalent(other);
	}

}
