/*
 * Extends ECParameterSpec with a curve name and its OID string. Static helpers translate between
 * standard curve names, the names the native CiscoSSL layer expects, and the OIDs of four prime
 * curves. getCurveParameters normalises a curve name and asks CiscoJCENativeCrypto for a value
 * length. The native call then fills byte arrays with the curve's p, a, b, generator, order and
 * cofactor, from which an FECParameterSpec over a prime field is assembled.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extended EC Parameter Spec class.
 * CiscoJCE stores mapping of curve names to OIDs.
 */

public class FECParameterSpec extends ECParameterSpec {

	private static final Logger logger = LoggerFactory.getLogger(FECParameterSpec.class);
	private String curveName;
	private String curveOID;
	
	/**
	 * Stores the name as given and derives the OID through curveNameToOID, so a name outside the
	 * mapping leaves curveOID equal to the name itself.
	 */
	public FECParameterSpec(java.security.spec.EllipticCurve curve, java.security.spec.ECPoint g, java.math.BigInteger n, int h, String curveName)
	{
		super(curve,g,n,h);
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("FECParameterSpec - {}curvename {}", "CJLP-Enter: ", curveName);

		this.curveName = curveName;
		this.curveOID = FECParameterSpec.curveNameToOID(curveName);
		
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("FECParameterSpec - {}curvename {} oid {}", "CJLP-Exit: ", curveName, curveOID);
	}

	/** Utility method that maps a standard curve name to the name that CiscoSSL expects.
	 */


	public static String ciscosslCurveName(String curveName) {
		// Switching on a String throws NullPointerException for a null name. Example: "secp256r1"
		// becomes "prime256v1", while "secp384r1" is not listed and comes back unchanged.
		switch(curveName) {
		case "secp256r1":
			curveName = "prime256v1";
			break;
		case "secp192r1":
			curveName = "prime192v1";
			break;

		default:
			/*unchanged*/
			;
		}
		return curveName;
	}

	/**
	 * Utility method to convert the name of curves that CiscoJCE supports to their respective OIDs.
	 * @param ecCurveName name of the curve
	 * @return OID of supported named curve, otherwise the given name unchanged
	 */
	public static String curveNameToOID(String ecCurveName)
	{
		String ecCurveOID;
		
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("FECParameterSpec - {}", "CJLP-Enter: ");

		// Matching is exact and case-sensitive, and only the CiscoSSL spellings are listed:
		// "prime256v1" yields its OID, while "secp256r1" falls through and is returned as is.
		if (ecCurveName.equals("prime192v1"))
			ecCurveOID = "1.2.840.10045.3.1.1";
		else if (ecCurveName.equals("prime256v1"))
			ecCurveOID = "1.2.840.10045.3.1.7";
		else if (ecCurveName.equals("secp384r1"))
			ecCurveOID = "1.3.132.0.34";
		else if (ecCurveName.equals("secp521r1"))
			ecCurveOID = "1.3.132.0.35";
		else ecCurveOID = ecCurveName; /* pass it back as it is */
		
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("curveNameToOID - {}({}) returning OID {}", "CJLP-Exit: ", ecCurveName, ecCurveOID);
	
		return ecCurveOID;

	}

	/**
	 * Utility method to convert OID to named curve that CiscoJCE supports.
	 * @param ecCurveOID OID of the curve
	 * @return name of supported named curve, otherwise the CiscoSSL name for the given value
	 */
	public static String OIDToCurveName(String ecCurveOID)
	{
		String ecCurveName;
		
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("OIDToCurveName - {}({})", "CJLP-Enter: ", ecCurveOID);

		// Matching is exact here too. An unrecognised value goes through ciscosslCurveName, so
		// "secp192r1" comes back as "prime192v1" and other strings come back unchanged.
		if (ecCurveOID.equals("1.2.840.10045.3.1.1"))
			ecCurveName = "prime192v1";
		else if (ecCurveOID.equals("1.2.840.10045.3.1.7"))
			ecCurveName = "prime256v1";
		else if (ecCurveOID.equals("1.3.132.0.34"))
			ecCurveName = "secp384r1";
		else if (ecCurveOID.equals("1.3.132.0.35"))
			ecCurveName = "secp521r1";
		else ecCurveName = ciscosslCurveName(ecCurveOID);
		
		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("OIDToCurveName - {}({}) returning CurveName {}", "CJLP-Exit: ", ecCurveOID, ecCurveName);

		return ecCurveName;

	}

	 public String getCurveByName() {
		 return curveName;
	}

	 public String getCurveByOID() {
		 return curveOID;
	}

	/**
	 * Looks up a named curve's domain parameters from the native library. The name is normalised
	 * first, for example "secp256r1" to "prime256v1", and the returned spec carries that
	 * normalised name.
	 */
	public static ECParameterSpec getCurveParameters(String curveName, int ecKeySize)
			throws NoSuchAlgorithmException {
		byte[] p = null;
		byte[] a = null;
		byte[] b = null;
		byte[] gx = null;
		byte[] gy = null;
		byte[] n = null;
		byte[] h = null;
		int curveValLen = 0;

		curveName = FECParameterSpec.ciscosslCurveName(curveName);

		// The native layer reports one byte length that is used for every buffer below, and
		// ecGetNamedEllipticCurve writes the curve values into those buffers in place.
		curveValLen = CiscoJCENativeCrypto.ecGetCurveValueLen(curveName);
		
		p = new byte[curveValLen];
		a = new byte[curveValLen];
		b = new byte[curveValLen];
		gx = new byte[curveValLen];
		gy = new byte[curveValLen];
		n = new byte[curveValLen];
		h = new byte[curveValLen];
		
		// A name already passed through ciscosslCurveName comes out of OIDToCurveName unchanged;
		// only the four listed OIDs are turned into names.
		curveName = OIDToCurveName(curveName);
		CiscoJCENativeCrypto.ecGetNamedEllipticCurve(curveName,p,a,b,gx,gy,n,h);

		// Signum 1 reads each buffer as an unsigned big-endian magnitude, so a value whose top
		// byte has its high bit set stays positive, and leading zero bytes do not change it.
		BigInteger pBIP = new BigInteger(1,p);
		BigInteger aBIP = new BigInteger(1,a);
		BigInteger bBIP = new BigInteger(1,b);
		BigInteger gxBIP = new BigInteger(1,gx);
		BigInteger gyBIP = new BigInteger(1,gy);
		BigInteger nBIP = new BigInteger(1,n);
		BigInteger hBIP = new BigInteger(1,h);

		if ( CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) 
			logger.trace("getCurveParameters - pos EC paramaters for curve {} as retrieved from CiscoSSL:\n"
					+ "pos p bit length {} bit count {}\n"	+ "p={}\n"
					+ "a bit length {} bit count {}\n"	+ "a={}\n"
					+ "pos pos b bit length {} bit count {}\n"	+ "b={}\n"
					+ "gx bit length {} bit count {}\n"	+ "gx={}\n"
					+ "pos gy bit length {} bit count {}\n"	+ "gy={}\n"
					+ "pos n bit length {} bit count {}\n"	+ "n={}\n"
					+ "pos h bit length {} bit count {}\n"	+ "h={}\n"
					+ "h={}\n",
					curveName,
					Integer.toString(pBIP.bitLength()),Integer.toString(pBIP.bitCount()),pBIP.toString(16),
					aBIP.bitLength(),aBIP.bitCount(),aBIP.toString(16),
					Integer.toString(bBIP.bitLength()),Integer.toString(bBIP.bitCount()),bBIP.toString(16),
					Integer.toString(gxBIP.bitLength()),Integer.toString(gxBIP.bitCount()),gxBIP.toString(16),
					Integer.toString(gyBIP.bitLength()),Integer.toString(gyBIP.bitCount()),gyBIP.toString(16),
					Integer.toString(nBIP.bitLength()),Integer.toString(nBIP.bitCount()),nBIP.toString(16),
					Integer.toString(hBIP.bitLength()),Integer.toString(hBIP.bitCount()),hBIP.toString(16),hBIP.intValue()
					);
		
		EllipticCurve eCurve = new EllipticCurve(new ECFieldFp(pBIP),aBIP,bBIP);
		ECPoint g = new ECPoint(gxBIP,gyBIP);
		// The cofactor is narrowed with intValue, keeping its low 32 bits; the constructor then
		// derives curveOID from the normalised name.
		return new FECParameterSpec(eCurve, g, nBIP, hBIP.intValue(), curveName);	
	}

}
