package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.ciscojutils.util.Strings;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A public key specification in FIPS EC format.
 * <P>This class specifies a public EC key for CiscoJCE. It contains the
 * public point "W" and the EC key parameters. These EC key parameters contain
 * the characteristic polynomial, curve coefficients, base point, order and
 * cofactor.
 */
@SuppressWarnings("serial")
public class CiscoJECPublicKeySpec extends ECPublicKeySpec {
	private final static Logger logger = LoggerFactory.getLogger(CiscoJECPublicKeySpec.class);
	private Long ecPubKeyHandle;
	private boolean allocated = false;
	private ECGenParameterSpec genSpec = null;
	
	/**
	 * Create a new EC public key specification.
	 * <p>This method assigns the ECParameter object to the new EC public
	 * key specification
	 *
	 * @param W the public point
	 * @param params the ECParameter specification
	 * @param genParams the parameter generation specification
	 */
	public CiscoJECPublicKeySpec(ECPoint W, ECParameterSpec params, ECGenParameterSpec genParams) {
		// The handle stays unset until the native key has been created, so finalize() never
		// destroys a handle this object did not get.
		super(W,params);
	    // genParams must not be null. Its name is converted with OIDToCurveName before it reaches
	    // native code, and getEcGenSpecCurveName() converts it the same way later.
	    String ecCurveName = FECParameterSpec.OIDToCurveName(genParams.getName());
	    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
	        logger.debug("CiscoJECPublicKeySpec - {} assigning EC public key with curve {}", "CiscoJCE", genParams.getName());
		// toByteArray() gives big-endian two's-complement bytes, so a coordinate with its top bit
		// set carries an extra leading zero byte.
		long keyHandle = CiscoJCENativeCrypto.ecAssignPublicKey (W.getAffineX().toByteArray(), W.getAffineY().toByteArray(), ecCurveName);
		setEcPubKeyHandle(keyHandle);
		// Only keys created here are marked allocated, which makes this object responsible for
		// destroying them in finalize().
		allocated = true;
		this.genSpec = genParams;
	}
	
	   /**
	    * Create a new EC public key specification.
	    * <p>This method assigns the ECParameter object to the new EC public
	    * key specification
	    *
	    * @param W the public point
	    * @param params the ECParameter specification
	    * @param keyHandle the EC public key handle
	    * @param genParams the parameter generation specification
	    */
	   public CiscoJECPublicKeySpec(ECPoint W, ECParameterSpec params, long keyHandle, ECGenParameterSpec genParams) {
	       // The caller owns keyHandle. allocated stays false, so finalize() never destroys it.
	       super(W,params);
	       // A zero handle leaves the handle unset, and the debug message points
	       // to setEcGenParams.
	       if (keyHandle == 0) {
	           if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
	               logger.debug("CiscoJECPublicKeySpec - keyHandle zero means that a call to setEcGenParams is required");
	       }
	       else {
	           setEcPubKeyHandle(keyHandle);
	       }
	       this.genSpec = genParams;
	   }
    /**
     * Set the public key EC handle.
     *
     * @param ecPubKeyHandle public key EC handle
     */
    private void setEcPubKeyHandle(long ecPubKeyHandle) {
        this.ecPubKeyHandle = new Long (ecPubKeyHandle);
    }
	
	/**
	 * Get the public key EC handle.
	 *
	 * @return the public key EC handle.
	 */
	public long getEcPubKeyHandle() {
		return ecPubKeyHandle == null ? 0L : ecPubKeyHandle;
	}
	
	/**
	 * Get the OpenSSL curve name for this EC key.
	 *
	 * @return the EC parameter gen spec curve name
	 */
	public String getEcGenSpecCurveName() {
		// Returns the converted curve name, not the raw name held by genSpec.
		if (genSpec != null)
			return FECParameterSpec.OIDToCurveName(genSpec.getName());
		else {
		    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
		        logger.warn("getEcGenSpecCurveName - Null genSpec during getEcGenSpecCurveName");
		    }
		    return null;
		}
	}
	
   /**
     * Internal equivalence check: Two keys are equivalent if they have the same
     * EC point, curve name and parameters.
     *
     * @param FECKeySpec EC Key specification to compare
     * @return true if the key specs are equivalent
     */
    private boolean equivalent(CiscoJECPublicKeySpec FECKeySpec) {
        // The curve name and each ECParameterSpec field are compared by value, so specs built from
        // separate but equal parameter objects are equivalent.
        boolean equiv = (
                (this.getW().equals(FECKeySpec.getW())) &&
                (Objects.equals(this.getEcGenSpecCurveName(), FECKeySpec.getEcGenSpecCurveName())) && 
                // we compare specific ECParameterSpec values, rather than references
                (this.getParams().getCofactor() == FECKeySpec.getParams().getCofactor()) &&
                (this.getParams().getCurve().equals(FECKeySpec.getParams().getCurve())) &&
                (this.getParams().getGenerator().equals(FECKeySpec.getParams().getGenerator())) &&
                (this.getParams().getOrder().equals(FECKeySpec.getParams().getOrder()))
                   );
        return equiv;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same six values that equivalent() compares, so equal specs get equal hash
        // codes.
        result = prime * result + this.getW().hashCode();
        result = prime * result + Objects.hashCode(this.getEcGenSpecCurveName());
        // The cofactor is an int and is added as-is, not through hashCode().
        result = prime * result + this.getParams().getCofactor();
        result = prime * result + this.getParams().getCurve().hashCode();
        result = prime * result + this.getParams().getGenerator().hashCode();
        result = prime * result + this.getParams().getOrder().hashCode();
        return result;
    }

    /**
     * Indicate if ECKeySpec equals other object (i.e. equal). Key spec objects
     * are equal if and only if:
     * <ul>
     * <li>Both are encapsulated in CiscoJECPublicKeySpec
     * <li>Public points must match.
     * <li>name of elliptic curve (generation parameter) must be the same
     * <li>Cofactor, generator and order must match
     * <li>Elliptic curves must match
     * </ul>
     *
     * @param obj the obj to compare with this one
     * 
     * @return true if <code>obj</code> is equal to this object
     */
    @Override
    public boolean equals(Object obj) {
        // return if reflexively equal
        if (this == obj) return true;
        
        if (obj == null) return false;
        
        if (!(obj instanceof CiscoJECPublicKeySpec)) return false;
        
        //Compare the keys
        CiscoJECPublicKeySpec other = (CiscoJECPublicKeySpec) obj;
        return equivalent(other);
    }
    
    /**
     * Return a readable description of the EC key spec components.
     */
    @Override
    public String toString() {
        // Only the public point and the curve coefficients are printed. Each number is shown as
        // the hex of its toByteArray() bytes.
        StringBuffer sb = new StringBuffer();
        ECPoint pubKeyPt = this.getW();
        ECParameterSpec params = this.getParams();        
        sb.append("CiscoJCE EC Public Key Spec: ");
        sb.append("\n  public X coordinate:  ");
        sb.append(Strings.asHexArray(pubKeyPt.getAffineX().toByteArray()));
        sb.append("\n  public y coordinate:  ");
        sb.append(Strings.asHexArray(pubKeyPt.getAffineY().toByteArray()));
        sb.append("\n  parameters:          \n");
        sb.append("\n  Elliptic Curve: \n");
        sb.append(params.getCurve().toString());
        sb.append("\n  Coefficient A: \n");        
        sb.append(Strings.asHexArray(params.getCurve().getA().toByteArray()));
        sb.append("\n  Coefficient B: \n");        
        sb.append(Strings.asHexArray(params.getCurve().getB().toByteArray()));
        return sb.toString();
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        // Clearing the handle and the flag means a later call will not destroy the native key a
        // second time.
        try {
        	// Only handles created by the allocating constructor are destroyed here.
        	if (allocated)
        		CiscoJCENativeCrypto.ecDestroyKey(getEcPubKeyHandle());
        	setEcPubKeyHandle(0L);
        	allocated = false;
        } finally {
            super.finalize();
        }
    }
    
}
