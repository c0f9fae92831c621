/*
 * Wraps a CiscoJECPublicKeySpec as a standard EC public key, answering getParams, getW and
 * getKeyHandle directly from that spec. getEncoded builds a DER SubjectPublicKeyInfo from the
 * spec's curve name and point using BouncyCastle, and returns null instead of throwing when a step
 * fails. Serialization stores only the algorithm name, the curve name and the point coordinates.
 * readObject rebuilds the spec through FECParameterSpec.getCurveParameters, so the reading side
 * must know the curve by that name.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jcajce.provider.asymmetric.ec.EC5Util;
import org.bouncycastle.jcajce.provider.asymmetric.ec.ECUtil;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;
import org.bouncycastle.math.ec.ECCurve;
import com.cisco.ciscossl.ciscojutils.util.Strings;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EC Public Key class implementation for CiscoJCE.
 */

public class ECPublicKeyImpl implements ECPublicKey
{
    /**
     * pubKeySpec is transient, as it is not serializable; writeObject writes its curve name and W
     * instead.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ECPublicKeyImpl.class);

    //pubkeyhandle is kept in here
    private transient CiscoJECPublicKeySpec pubKeySpec;
    
    /**
     * Always "EC" once constructed; because it is not transient, defaultWriteObject serializes it,
     * and it takes part in equals and hashCode.
     */
    private String pubKeyAlg = null;

    /**
     * Keeps the given spec by reference, so every accessor reflects that same spec object.
     */
    public ECPublicKeyImpl(CiscoJECPublicKeySpec keySpec)
    {
    	pubKeySpec = keySpec;
    	pubKeyAlg = "EC";
    }
    
    /**
     * Writes the default fields first, then three objects in a fixed order: curve name, affine X,
     * affine Y. readObject must read them back in exactly that order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(pubKeySpec.getEcGenSpecCurveName());
        out.writeObject(pubKeySpec.getW().getAffineX());
        out.writeObject(pubKeySpec.getW().getAffineY());
    }

    /**
     * Mirrors writeObject: after the default fields it reads the curve name and the two BigInteger
     * coordinates, then recreates the spec. The curve parameters are fetched again by name with
     * key size 0, not read from the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String curveName = (String) in.readObject();
        ECPoint w = new ECPoint((BigInteger) in.readObject(), (BigInteger) in.readObject());
        try {
            pubKeySpec = new CiscoJECPublicKeySpec(w, FECParameterSpec.getCurveParameters(curveName, 0),
                    new ECGenParameterSpec(curveName));
        } catch (NoSuchAlgorithmException e) {
            // An unknown curve name surfaces as InvalidObjectException, because readObject may
            // only throw IOException or ClassNotFoundException.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    //ECPublicKey interface methods
    @Override
    public String getAlgorithm() {
        return pubKeyAlg;
    }

    /**
     * Encodes the key as X.509 SubjectPublicKeyInfo, using the id_ecPublicKey algorithm and
     * named-curve X9.62 parameters, with the point in uncompressed form.
     */
    @Override
    public byte[] getEncoded()
    {    
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
			logger.debug("getEncoded - Curve={}", pubKeySpec.getEcGenSpecCurveName());

		// A curve gets an OID only if BouncyCastle knows it by this name; an unrecognised name
		// skips the whole block and reaches the null return below.
		ASN1ObjectIdentifier curveOid = ECUtil.getNamedCurveOid(pubKeySpec.getEcGenSpecCurveName());
    	
    	if (curveOid != null) {
    		ASN1Encodable params = null;
            boolean withCompression = false;
            SubjectPublicKeyInfo info = null;
    		params = new X962Parameters(curveOid);
            ECCurve curve = EC5Util.convertCurve(pubKeySpec.getParams().getCurve());
            if (curve == null) {
    			if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
    				logger.error("getEncoded - failed to convert public key spec curve. Returning null.");
                return null;
            }
            // Re-creates W on the BouncyCastle curve and takes the raw octets of its X9.62 point
            // encoding, which become the subjectPublicKey bit string.
            ASN1OctetString p = (ASN1OctetString) new X9ECPoint(curve.createPoint(pubKeySpec.getW().getAffineX(),
            		pubKeySpec.getW().getAffineY(),
                    withCompression)).toASN1Primitive();
            
            if (p == null) {
    			if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
    				logger.error("getEncoded - failed to create {} obj. Returning null.", X9ECPoint.class.getSimpleName());
                return null;
            }
            
            info = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, params), p.getOctets());
    		
    		if ( info != null )
    			return KeyUtil.getEncodedSubjectPublicKeyInfo(info);

    	}
    	
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
			logger.error("getEncoded - failed to get OID for curve {}. Returning null.", pubKeySpec.getEcGenSpecCurveName());
    	return null;
    }
    
    @Override
    public String getFormat() {
    	return "X.509";
    }

	@Override
	public ECParameterSpec getParams() {
		return pubKeySpec.getParams();
		
	}

	@Override
	public ECPoint getW() {
		return pubKeySpec.getW();
		
	}

	public long getKeyHandle() { return pubKeySpec.getEcPubKeyHandle(); }
	
    /**
     * Combines pubKeyAlg and pubKeySpec the same way equals compares them, so equal keys share a
     * hash as long as CiscoJECPublicKeySpec keeps its own equals and hashCode consistent.
     */
    @Override
    public int hashCode() {
    	final int prime = 31;
        int result = 1;
        result = prime * result + ((pubKeyAlg == null) ? 0 : pubKeyAlg.hashCode());
        result = prime * result + ((pubKeySpec == null) ? 0 : pubKeySpec.hashCode());
        return result;
    }
    
    /**
     * Keys are equal only when both are ECPublicKeyImpl instances with equal algorithm names and
     * specs, where null matches only null. Another ECPublicKey type holding the same point never
     * compares equal.
     */
    @Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ECPublicKeyImpl)) {
			return false;
		}
		ECPublicKeyImpl other = (ECPublicKeyImpl) obj;
		
		if (pubKeyAlg == null) {
			if (other.pubKeyAlg != null) {
				return false;
			}
		}
		else if (!pubKeyAlg.equals(other.pubKeyAlg)) {
			return false;
		}
		if (pubKeySpec == null) {
			if (other.pubKeySpec != null) {
				return false;
			}
		}
		else if (!pubKeySpec.equals(other.pubKeySpec))
			return false;
		
		return true;
	}

	/**
	 * Builds a multi-line dump of the point in hex and decimal, plus the curve and its A and B
	 * coefficients. It throws NullPointerException if the spec returns no point or no parameters.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
    	ECPoint pubKeyPt = getW();
    	ECParameterSpec params = getParams();
    	
		sb.append("CiscoJCE EC Public Key Spec: ");
		// BigInteger.toByteArray is two's complement, so a coordinate whose top bit is set shows
		// an extra leading 00 byte in the hex form.
		sb.append("\n  public X coordinate (Hex):  ");sb.append(Strings.asHexArray(pubKeyPt.getAffineX().toByteArray()));
		sb.append("\n  public X coordinate (Dec):  ");sb.append(pubKeyPt.getAffineX().toString());
		sb.append("\n  public Y coordinate (Hex):  ");sb.append(Strings.asHexArray(pubKeyPt.getAffineY().toByteArray()));
		sb.append("\n  public Y coordinate (Dec):  ");sb.append(pubKeyPt.getAffineY().toString());
		sb.append("\n  parameters:          \n");
		sb.append("\n  Elliptic Curve: ");
		sb.append("\n"+params.getCurve().toString());
		sb.append("\n  Coefficient A: ");
		sb.append("\n"+Strings.asHexArray(params.getCurve().getA().toByteArray()));
		sb.append("\n  Coefficient B: ");
		sb.append("\n"+Strings.asHexArray(params.getCurve().getB().toByteArray()));

		return sb.toString();
	}
}
