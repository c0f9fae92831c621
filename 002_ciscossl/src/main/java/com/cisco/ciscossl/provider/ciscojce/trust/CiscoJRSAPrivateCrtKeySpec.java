package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A specification of an RSA private key with CRT values.
 *
 */
public class CiscoJRSAPrivateCrtKeySpec extends RSAPrivateCrtKeySpec {
	private final static Logger logger = LoggerFactory.getLogger(CiscoJRSAPrivateCrtKeySpec.class);
	private Long rsaPrivKeyHandle;
	private boolean allocated = false;

	/**
	 * Creates a new RSA private key specification with CRT values.
	 *
	 * @param modulus the modulus
	 * @param publicExponent the public exponent
	 * @param privateExponent the private exponent
	 * @param primeP the prime factor p of the modulus
	 * @param primeQ the prime factor q of the modulus
	 * @param primeExponentP the prime factor p's exponent
	 * @param primeExponentQ the prime factor q's exponent
	 * @param crtCoefficient the Chinese Remainder Theorem (CRT) coefficient
	 */
	public CiscoJRSAPrivateCrtKeySpec(BigInteger modulus,
			BigInteger publicExponent,
			BigInteger privateExponent,
			BigInteger primeP,
			BigInteger primeQ,
			BigInteger primeExponentP,
			BigInteger primeExponentQ,
			BigInteger crtCoefficient) {

		super(modulus, publicExponent, privateExponent, primeP, primeQ,
				primeExponentP, primeExponentQ, crtCoefficient);
		// Each component is passed as big-endian two's-complement bytes, which may include a
		// leading zero sign byte.
		long keyHandle = CiscoJCENativeCrypto.rsaAssignPrivateKey(modulus.toByteArray(), publicExponent.toByteArray(),privateExponent.toByteArray(),
				primeP.toByteArray(), primeQ.toByteArray(), primeExponentP.toByteArray(), primeExponentQ.toByteArray(),crtCoefficient.toByteArray());
		// The flag is set only after the native call returns. If that call throws, finalize() has
		// nothing to destroy.
		allocated = true;
		setRSAPrivKeyHandle(keyHandle);
	}

	/**
	 * The caller owns rsaKeyHandle. allocated stays false, so finalize() never destroys it.
	 */
	public CiscoJRSAPrivateCrtKeySpec(BigInteger modulus,
			BigInteger publicExponent,
			BigInteger privateExponent,
			BigInteger primeP,
			BigInteger primeQ,
			BigInteger primeExponentP,
			BigInteger primeExponentQ,
			BigInteger crtCoefficient,
			long rsaKeyHandle) {

		super(modulus, publicExponent, privateExponent, primeP, primeQ,
				primeExponentP, primeExponentQ, crtCoefficient);

		setRSAPrivKeyHandle(rsaKeyHandle);
	}


	/**
	 * Creates a new RSA private key specification with CRT values from an
	 * existing CRT specification.
	 */
	public CiscoJRSAPrivateCrtKeySpec(RSAPrivateCrtKeySpec keySpec) {
		// Delegates to the allocating constructor, so the copy gets its own native key and no
		// handle is shared with keySpec.
		this(keySpec.getModulus(), keySpec.getPublicExponent(),
				keySpec.getPrivateExponent(), keySpec.getPrimeP(),
				keySpec.getPrimeQ(), keySpec.getPrimeExponentP(),
				keySpec.getPrimeExponentQ(), keySpec.getCrtCoefficient());
	}

	/**
	 * Set the private key RSA handle.
	 *
	 * @param rsaPrivKeyHandle - private key RSA handle
	 */
	private void setRSAPrivKeyHandle(long rsaPrivKeyHandle) {
		this.rsaPrivKeyHandle = new Long (rsaPrivKeyHandle);
	}
	
	/**
	 * Get the private key RSA handle.
	 *
	 * @return the private key RSA handle.
	 */
	public long getRSAPrivKeyHandle() {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("getRSAPrivKeyHandle - {}", "CJLP-Enter: ");
		// Unboxing the stored Long; the value is read once so both trace messages match the
		// returned value.
		long ret = rsaPrivKeyHandle;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
			logger.trace("getRSAPrivKeyHandle - {}Returning rsaPrivKeyHandle of {}", "CJLP-Exit: ", rsaPrivKeyHandle);
		return ret;
	}

	/**
	 * Internal equivalence check: Two keys are equivalent if they have the same
	 * modulus, exponents, primes and CRT coefficient.
	 *
	 * @param rsaKeySpec RSA Key specification to compare
	 * @return true if the key specs are equivalent
	 */
	private boolean equivalent(CiscoJRSAPrivateCrtKeySpec rsaKeySpec) {
		// All eight CRT components must match. Matching the modulus and exponents alone is not
		// enough.
		boolean equiv = (
				(this.getModulus().equals(rsaKeySpec.getModulus())) &&
				(this.getPublicExponent().equals(rsaKeySpec.getPublicExponent())) &&
				(this.getPrivateExponent().equals(rsaKeySpec.getPrivateExponent())) &&
				(this.getPrimeP().equals(rsaKeySpec.getPrimeP())) &&
				(this.getPrimeQ().equals(rsaKeySpec.getPrimeQ())) &&
				(this.getPrimeExponentP().equals(rsaKeySpec.getPrimeExponentP())) &&
				(this.getPrimeExponentQ().equals(rsaKeySpec.getPrimeExponentQ())) &&
				(this.getCrtCoefficient().equals(rsaKeySpec.getCrtCoefficient()))
		);
		return equiv;
	}

	@Override
	protected synchronized void finalize() throws Throwable {
		// Clearing the handle and the flag means a second finalize() will not destroy the native
		// key again.
		try {
			// Only handles created by the allocating constructor are destroyed here.
			if (allocated)
				CiscoJCENativeCrypto.rsaDestroyKey(getRSAPrivKeyHandle());
			setRSAPrivKeyHandle(0L);
			allocated = false;
		} finally {
			super.finalize();
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same eight components that equivalent() compares, which keeps hashCode
		// consistent with equals.
		return myHashCode();
	}

	private int myHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getModulus().hashCode();
		result = prime * result + this.getPublicExponent().hashCode();
		result = prime * result + this.getPrivateExponent().hashCode();
		result = prime * result + this.getPrimeP().hashCode();
		result = prime * result + this.getPrimeQ().hashCode();
		result = prime * result + this.getPrimeExponentP().hashCode();
		result = prime * result + this.getPrimeExponentQ().hashCode();
		result = prime * result + this.getCrtCoefficient().hashCode();
		return result;
	}

	/**
	 * Indicate if RSAKeySpec equals other object (i.e. equal). Key spec objects
	 * are equal if and only if:
	 * <ul>
	 * <li>Both are encapsulated in CiscoJRSAPrivateCrtKeySpec
	 * <li>Modulus and all exponents must match.
	 * <li>Primes and CRT coefficient must match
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

		if (!(obj instanceof CiscoJRSAPrivateCrtKeySpec)) return false;

		//Compare the keys
		CiscoJRSAPrivateCrtKeySpec other = (CiscoJRSAPrivateCrtKeySpec) obj;
		return equivalent(other);
	}

}
