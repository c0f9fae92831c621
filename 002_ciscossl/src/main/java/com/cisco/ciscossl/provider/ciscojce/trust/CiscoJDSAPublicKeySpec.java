/*
 * Couples a DSA public key spec with a native key handle and owns that key only when the
 * four-value constructor created it. The other constructor wraps a handle made elsewhere, which
 * finalize then leaves alone. Handle changes are logged at debug level, and toString renders y, p,
 * q and g as hex. equals and hashCode use p, q, g and y from the superclass values.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.ciscojutils.util.Strings;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoJDSAPublicKeySpec extends DSAPublicKeySpec {

	private static final Logger logger = LoggerFactory.getLogger(CiscoJDSAPublicKeySpec.class);

	private Long dsaPubKeyHandle;
	private boolean allocated = false;	// true if we allocated, must free
	private DSAParameterSpec dsaParams;

	/**
	 * Allocates a new native DSA key from the given components.
	 */
	public CiscoJDSAPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
		super(y,p,q,g);
		// Builds a public key from p, q, g and y; the private-value slot and the last two stay
		// null.
		long keyHandle = CiscoJCENativeCrypto.EVP_PKEY_new_DSA(p.toByteArray(), q.toByteArray(),
				g.toByteArray(), y.toByteArray(), null, null, null);
		setDSAPubKeyHandle(keyHandle);
		allocated = true;
		setDsaParams(new DSAParameterSpec(p, q, g));
	}

	/**
	 * Wraps an already allocated native DSA key.
	 * 
	 * @param dsaParams - DSA parameters
	 * @param dsaKeyHandle - handle to an already allocated dsa public key
	 */
	public CiscoJDSAPublicKeySpec(BigInteger y, DSAParameterSpec dsaParams, long dsaKeyHandle) {
		// A null dsaParams fails here with NullPointerException before any field is set.
		super(y,dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());
		setDSAPubKeyHandle(dsaKeyHandle);
		setDsaParams(dsaParams);
	}

	/**
	 * Each handle change, including the reset to zero in finalize, is logged when debug logging is
	 * on.
	 */
	private void setDSAPubKeyHandle(long dsaPubKeyHandle) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
			logger.debug("setDSAPubKeyHandle - Setting dsaPubKeyHandle to {}", dsaPubKeyHandle);
		}
		this.dsaPubKeyHandle = new Long(dsaPubKeyHandle);
	}

	public long getDSAPubKeyHandle() {
		return dsaPubKeyHandle;
	}

	/**
	 * Replacing the parameters changes only getDsaParams and toString. equals and hashCode keep
	 * reading p, q and g from the superclass, which are fixed at construction.
	 */
	public void setDsaParams(DSAParameterSpec dsaParams) {
		this.dsaParams = dsaParams;
	}

	public DSAParameterSpec getDsaParams() {
		return dsaParams;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// p, q and g are printed from dsaParams, while y comes from the superclass; each is shown
		// as hex of its toByteArray bytes.
		DSAParams params = getDsaParams();
		sb.append("CiscoJCE DSA Public Key Spec, ");
		sb.append("\n  public Y component: \n");
		sb.append(Strings.asHexArray(this.getY().toByteArray()));
		sb.append("\n  prime p:          \n");
		sb.append(Strings.asHexArray(params.getP().toByteArray()));
		sb.append("\n  prime q:          \n");
		sb.append(Strings.asHexArray(params.getQ().toByteArray()));
		sb.append("\n  Base g: \n");
		sb.append(Strings.asHexArray(params.getG().toByteArray()));
		return sb.toString();
	}

	private boolean equivalent(CiscoJDSAPublicKeySpec dsaKeySpec) {
		boolean equiv;

		if (this.getP().equals(dsaKeySpec.getP()) &&
				this.getQ().equals(dsaKeySpec.getQ()) &&
				this.getG().equals(dsaKeySpec.getG()) &&
				this.getY().equals(dsaKeySpec.getY())) {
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
				// Frees only a key this object allocated, using EVP_PKEY_free as the private spec
				// does. Clearing allocated makes a second finalize a no-op.
				CiscoJCENativeCrypto.EVP_PKEY_free(this.getDSAPubKeyHandle());
			}
			// The handle is zeroed and ownership cleared whether or not a key was freed.
			setDSAPubKeyHandle(0);
			allocated = false;
		} finally {
			super.finalize();
		}			
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both constructors set dsaParams, and the hash then folds in g, p, q and y, the same
		// fields that equals compares.
		result = prime * result + ((dsaParams == null) ? 0 : myHashCode());
		return result;
	}

	private int myHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getG().hashCode();
		result = prime * result + this.getP().hashCode();
		result = prime * result + this.getQ().hashCode();
		result = prime * result + this.getY().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The instanceof check lets subclass instances compare equal when their values match.
		if (!(obj instanceof CiscoJDSAPublicKeySpec))
			return false;
		CiscoJDSAPublicKeySpec other = (CiscoJDSAPublicKeySpec) obj;
		return equivalent(other);
	}

}
