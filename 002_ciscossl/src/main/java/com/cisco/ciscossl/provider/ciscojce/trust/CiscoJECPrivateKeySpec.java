package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.math.BigInteger;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key spec that pairs an EC private value with a native key handle and the generation spec naming
 * the curve.
 */
public class CiscoJECPrivateKeySpec extends ECPrivateKeySpec {

	private static final Logger logger = LoggerFactory.getLogger(CiscoJECPrivateKeySpec.class);

	private Long ecPrivKeyHandle;
	private boolean allocated = false;	// true if we allocated, must free
	private ECGenParameterSpec genSpec = null;

	/**
	 * Wraps an already allocated native EC key.
	 * 
	 * @param privKey - EC private S
	 * @param params - EC parameters
	 * @param keyHandle - handle to an already allocated EC private key
	 * @param ecGenSpec - ECGenParameterSpec
	 */
	public CiscoJECPrivateKeySpec(BigInteger privKey, ECParameterSpec params, long keyHandle, ECGenParameterSpec ecGenSpec) {
		super(privKey, params);
		setEcPrivKeyHandle(keyHandle);
		genSpec = ecGenSpec;
	}

	/**
	 * Allocates a new native EC key from the private value.
	 * 
	 * @param privKey - EC private S
	 * @param ecSpec - ECParameterSpec
	 * @param ecGenSpec - ECGenParameterSpec
	 */
	public CiscoJECPrivateKeySpec(BigInteger privKey, ECParameterSpec ecSpec, ECGenParameterSpec ecGenSpec) {
		super(privKey, ecSpec);

		// Assign the private value to a native key on the named curve.
		byte[] privKeyArray = privKey.toByteArray();
		// The spec name may be an OID and is translated to a curve name before the native call.
		// ecGenSpec must be non-null in this constructor.
		String ecCurveName = FECParameterSpec.OIDToCurveName(ecGenSpec.getName());

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
			logger.debug("CiscoJECPrivateKeySpec - {} assigning EC private key with curve {}", "CiscoJCE", ecGenSpec.getName());
		}
		// privKey is passed as big-endian two's-complement bytes, which may carry a leading zero
		// byte: 0x80 becomes {0x00, 0x80}.
		long keyHandle = CiscoJCENativeCrypto.ecAssignPrivateKey(ecCurveName, privKeyArray);
		setEcPrivKeyHandle(keyHandle);
		allocated = true;
		genSpec = ecGenSpec;
	}

	private void setEcPrivKeyHandle(long ecPrivKeyHandle) {
		this.ecPrivKeyHandle = new Long(ecPrivKeyHandle);
	}

	public long getEcPrivKeyHandle() {
		return ecPrivKeyHandle;
	}

	/**
	 * Returns null, with a warning, when no generation spec was supplied.
	 */
	public String getEcGenSpecCurveName() {
		if (genSpec != null) {
			// The name may be an OID, so translate it to a curve name
			return FECParameterSpec.OIDToCurveName(genSpec.getName());

		} else {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
				logger.warn("getEcGenSpecCurveName - Null genSpec during getEcGenSpecCurveName");
			}
			return null;
		}
	}

	/**
	 * Compares S, the curve name and every ECParameterSpec field; the native handle is not
	 * compared.
	 */
	private boolean equivalent(CiscoJECPrivateKeySpec FECKeySpec) {
		boolean equiv;

		if (this.getS().equals(FECKeySpec.getS()) &&
				Objects.equals(this.getEcGenSpecCurveName(), FECKeySpec.getEcGenSpecCurveName()) &&
				this.getParams().getCofactor() == FECKeySpec.getParams().getCofactor() &&
			this.getParams().getCurve().equals(FECKeySpec.getParams().getCurve()) &&
			this.getParams().getGenerator().equals(FECKeySpec.getParams().getGenerator()) &&
			this.getParams().getOrder().equals(FECKeySpec.getParams().getOrder())){
				equiv = true;
		} else {
				equiv = false;
		}
		return equiv;
	}

	@Override
	protected synchronized void finalize() throws Throwable {
		try {
			// Frees only a key this object allocated. Clearing allocated afterwards makes a second
			// finalize a no-op.
			if (allocated) {
				CiscoJCENativeCrypto.ecDestroyKey(this.getEcPrivKeyHandle());
			}
			setEcPrivKeyHandle(0);
			allocated = false;
		} finally {
			super.finalize();
		}			
	}

	/**
	 * Hashes the same S, curve name, cofactor, curve, generator and order that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getS().hashCode();
		result = prime * result + Objects.hashCode(this.getEcGenSpecCurveName());
		result = prime * result + this.getParams().getCofactor();
		result = prime * result + this.getParams().getCurve().hashCode();
		result = prime * result + this.getParams().getGenerator().hashCode();
		result = prime * result + this.getParams().getOrder().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CiscoJECPrivateKeySpec))
			return false;
		CiscoJECPrivateKeySpec other = (CiscoJECPrivateKeySpec) obj;
		return equivalent(other);
	}

}
