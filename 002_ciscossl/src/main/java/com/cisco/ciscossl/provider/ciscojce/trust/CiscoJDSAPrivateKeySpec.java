/*
 * Couples a DSA private key spec with a native key handle and records whether this object owns
 * that key. The four-value constructor builds a new native key and takes ownership. The handle
 * constructor wraps a key made elsewhere and leaves ownership false, so finalize frees only keys
 * this object created. The parameters are kept as a DSAParameterSpec for getParams, and equality
 * and hashing use p, q, g and x.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;

public class CiscoJDSAPrivateKeySpec extends DSAPrivateKeySpec {
	private Long dsaPrivKeyHandle;
	private boolean allocated = false;	// true if we allocated, must free
	private DSAParameterSpec dsaParams = null;

	/**
	 * Allocates a new native DSA key from the given components.
	 */
	public CiscoJDSAPrivateKeySpec(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
		super(x,p,q,g);
		// Builds a private key from p, q, g and x. The slot the public spec fills with y stays
		// null here, as do the last two.
		long keyHandle = CiscoJCENativeCrypto.EVP_PKEY_new_DSA(p.toByteArray(), q.toByteArray(),
				g.toByteArray(), null, x.toByteArray(), null, null);
		setDSAPrivKeyHandle(keyHandle);
		allocated = true;
		dsaParams = new DSAParameterSpec(p, q, g);
	}

	/**
	 * Wraps an already allocated native DSA key.
	 * 
	 * @param dsaParams - DSA parameters
	 * @param dsaKeyHandle - handle to an already allocated dsa private key
	 */
	public CiscoJDSAPrivateKeySpec(BigInteger x, DSAParameterSpec dsaParams, long dsaKeyHandle) {
		// dsaParams must not be null, since its getters are called before anything else.
		super(x,dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());
		this.dsaParams = dsaParams;
		setDSAPrivKeyHandle(dsaKeyHandle);
	}

	private void setDSAPrivKeyHandle(long dsaPrivKeyHandle) {
		this.dsaPrivKeyHandle = new Long(dsaPrivKeyHandle);
	}

	public long getDSAPrivKeyHandle() {
		return dsaPrivKeyHandle;
	}

	public DSAParams getParams() {
		return dsaParams;
	}

	@Override
	public String toString() {
		// Returns only a fixed label, with none of the key values.
		StringBuffer sb = new StringBuffer();
		sb.append("CiscoJCE DSA Private Key Spec");
		return sb.toString();
	}

	private boolean equivalent(CiscoJDSAPrivateKeySpec dsaKeySpec) {
		boolean equiv;

		if (this.getP().equals(dsaKeySpec.getP()) &&
				this.getQ().equals(dsaKeySpec.getQ()) &&
				this.getG().equals(dsaKeySpec.getG()) &&
				this.getX().equals(dsaKeySpec.getX())) {
			equiv = true;
		} else {
			equiv = false;
		}
		return equiv;
	}


	@Override
	protected synchronized void finalize() throws Throwable {
		try {
			if (allocated) {
				CiscoJCENativeCrypto.EVP_PKEY_free(this.getDSAPrivKeyHandle());
			}
			// The handle is reset and ownership cleared after freeing, so a second finalize frees
			// nothing.
			setDSAPrivKeyHandle(0);
			allocated = false;
		} finally {
			super.finalize();
		}			
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same four values as equals, so equal specs hash alike.
		result = prime * result + ((dsaParams == null) ? 0 : myHashCode());
		return result;
	}
	
	private int myHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getG().hashCode();
		result = prime * result + this.getP().hashCode();
		result = prime * result + this.getQ().hashCode();
		result = prime * result + this.getX().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CiscoJDSAPrivateKeySpec))
			return false;
		CiscoJDSAPrivateKeySpec other = (CiscoJDSAPrivateKeySpec) obj;
		return equivalent(other);
	}

}
