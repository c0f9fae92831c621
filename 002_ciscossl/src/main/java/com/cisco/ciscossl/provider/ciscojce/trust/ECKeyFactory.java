/*
 * Builds this provider's EC private and public key objects from key specifications, and turns EC
 * keys back into specifications. Private keys come from the provider's own spec, from PKCS#8 DER
 * or from a JCA ECPrivateKeySpec. Public keys come from the provider's own spec, from X.509
 * SubjectPublicKeyInfo DER or from an ECPublicKeySpec. Every path except the provider's own specs
 * resolves the curve to one of prime192v1, prime256v1, secp384r1 or secp521r1, then wraps
 * parameters, key value and curve OID spec into a CiscoJ spec before constructing ECPrivateKeyImpl
 * or ECPublicKeyImpl. Translating a foreign EC key chains engineGetKeySpec into the matching
 * generate method.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jcajce.provider.asymmetric.ec.EC5Util;
import org.bouncycastle.math.ec.ECCurve;
import com.cisco.ciscossl.ciscojutils.util.Strings;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JCA KeyFactory front end calls these engine methods. Apart from the static logger, an
 * instance holds only the algorithm name.
 */
public class ECKeyFactory extends KeyFactorySpi {
	private final static Logger logger = LoggerFactory.getLogger(ECKeyFactory.class);

	/**
	 * Algorithm name given to the constructor, "EC" or "ECDSA" for the nested subclasses. It stays
	 * package-visible and can be changed through the setter.
	 */
	String ecKeyAlg = null;
	public String getEcKeyAlg() {
		return ecKeyAlg;
	}

	public void setEcKeyAlg(String ecKeyAlg) {
		this.ecKeyAlg = ecKeyAlg;
	}

	/**
	 * Constructor
	 */
	public ECKeyFactory(String keyAlg) {
		// Goes through the setter, so a subclass that overrides setEcKeyAlg sees the name during
		// construction.
		setEcKeyAlg(keyAlg);
	}

	/**
	 * Factory method for generating an EC private key from a key specification.
	 *
	 *
	 * @throws InvalidKeySpecException if the given key specification
	 * is inappropriate for this key factory to produce a private key.
	 */
	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {

		// The provider's own spec already carries the named-curve OID spec, so it goes straight to
		// ECPrivateKeyImpl with no curve lookup or supported-curve check in this class.
		if (keySpec instanceof CiscoJECPrivateKeySpec) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePrivate - creating EC private key based on {}",
						keySpec.getClass().getSimpleName());
			}
			return new ECPrivateKeyImpl((CiscoJECPrivateKeySpec) keySpec);
		} else if (keySpec instanceof PKCS8EncodedKeySpec) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePrivate - creating EC private key based on {}",
						keySpec.getClass().getSimpleName());
			}
			PKCS8EncodedKeySpec PKCS8KeySpec = (PKCS8EncodedKeySpec) keySpec;
			return handlePCKS8Spec(PKCS8KeySpec);
		} else if (keySpec instanceof ECPrivateKeySpec) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePrivate - creating EC private key based on {}",
						keySpec.getClass().getSimpleName());
			}
			PrivateKey ecPrivKey = handleECPrivateKeySpec((ECPrivateKeySpec) keySpec);
			// handleECPrivateKeySpec reports an unmatched curve as null rather than throwing, so
			// the exception is raised here.
			if (ecPrivKey == null) {
				throw new InvalidKeySpecException(String.format("%s could not match %s to a supported named EC curve",
						"CiscoJCE", keySpec.getClass().getSimpleName()));
			}
			return ecPrivKey;
		} else {
			// Any other spec type is rejected here, including X509EncodedKeySpec or a public spec,
			// and the message embeds the spec's toString.
			InvalidKeySpecException e = new InvalidKeySpecException(String
					.format("%s currently does not support generating private EC keys using %s", "CiscoJCE",
							keySpec.toString()));
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("engineGeneratePrivate - {}", Throwables.getSummary(e));
			}
			throw e;
		}
	}

	/**
	 * Matches the spec's curve by value against the supported named curves. On a match it keeps
	 * the caller's parameters and private value s unchanged and only adds the curve OID spec. For
	 * example, params whose curve equals P-256 resolve to prime256v1, because X9.62 names are
	 * checked first. Returns null when nothing matches.
	 */
	private PrivateKey handleECPrivateKeySpec(ECPrivateKeySpec keySpec) {
		String curveName = findECNamedCurve(keySpec);
		if (curveName != null) {
			ECGenParameterSpec ecGenSpec = new ECGenParameterSpec(FECParameterSpec.curveNameToOID(curveName));
			ECParameterSpec ecParamSpec = keySpec.getParams();
			CiscoJECPrivateKeySpec fecSpec = new CiscoJECPrivateKeySpec(keySpec.getS(), ecParamSpec, ecGenSpec);
			return new ECPrivateKeyImpl(fecSpec);
		}

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("{} this is not a supported named EC curve {}", "CiscoJCE", keySpec);
		}
		return null;
	}

	/**
	 * Parses a DER PrivateKeyInfo. A non-EC algorithm and a DER IOException both throw
	 * InvalidKeySpecException. An
	 * unparsable key body, an unresolvable or unlisted curve name, and a cofactor other than 1 all
	 * throw InvalidKeySpecException.
	 */
	private PrivateKey handlePCKS8Spec(PKCS8EncodedKeySpec keySpec) throws InvalidKeySpecException {
		PKCS8EncodedKeySpec PKCS8KeySpec = keySpec;
		PrivateKeyInfo info = null;
		ASN1ObjectIdentifier oid = null;
		String curveName = null;
		X9ECParameters x9ecParam = null;
		EllipticCurve ellipticCurve = null;
		ECParameterSpec ecParamSpec = null;

		try {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("handlePCKS8Spec - creating EC private key based on {}",
						keySpec.getClass().getSimpleName());
			}
			// Parses the whole DER blob as a PrivateKeyInfo sequence. Input that is not valid DER
			// raises IOException, which the catch below converts.
			info = new PrivateKeyInfo((ASN1Sequence) ASN1Primitive.fromByteArray(PKCS8KeySpec.getEncoded()));
			AlgorithmIdentifier algId = info.getPrivateKeyAlgorithm();
			// PKCS#8 EC keys are tagged with id-ecPublicKey, even for the private half. Any other
			// algorithm is rejected with an exception.
			if (!algId.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
				/**
				 * Cannot reconcile alg with class.
				 */
				throw new InvalidKeySpecException("Unsupported key algorithm. " + algId.getAlgorithm());
			}
			// X962Parameters holds either a named-curve OID or an explicit parameter sequence, and
			// which one it holds decides the branch below.
			X962Parameters params = new X962Parameters((ASN1Primitive) algId.getParameters());

			// The private-key OCTET STRING is parsed as the SEC1 ECPrivateKey structure, whose key
			// is the scalar d used for the CiscoJ spec.
			ECPrivateKey ec = ECPrivateKey.getInstance(info.parsePrivateKey());
			if (ec == null) {
				InvalidKeySpecException e = new InvalidKeySpecException("Unable to parse EC Private key from info");
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("handlePCKS8Spec - {}", Throwables.getSummary(e));
				}
				throw e;
			}

			// For a named curve, the OID is looked up in the X9.62 table first and in the SEC
			// table second. An OID missing from both tables leaves curveName null, and the
			// supported-name check below then rejects it with a null name.
			if (params.isNamedCurve()) {
				oid = ASN1ObjectIdentifier.getInstance(params.getParameters());

				x9ecParam = X962NamedCurves.getByOID(oid);
				if (x9ecParam == null) {
					x9ecParam = SECNamedCurves.getByOID(oid);
					if (x9ecParam != null) {
						curveName = SECNamedCurves.getName(oid);
					}
				} else {
					// If the X9.62 table has parameters for the OID but no name, this is an error;
					// the SEC name is not tried.
					curveName = X962NamedCurves.getName(oid);
					if (curveName == null) {
						InvalidKeySpecException e = new InvalidKeySpecException(
								"Unable to get EC curve Name for OID. " + oid);
						if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
							logger.error("handlePCKS8Spec - {}", Throwables.getSummary(e));
						}
						throw e;
					}
				}
				// Only names listed in ecCurveNameSupported pass. For example, the OID of
				// secp256k1 is found in the SEC table but is rejected here.
				if (!ecCurveNameSupported(curveName)) {
					InvalidKeySpecException e = new InvalidKeySpecException(
							"Unsupported EC curve Name. " + curveName);
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
						logger.error("handlePCKS8Spec - {}", Throwables.getSummary(e));
					}
					throw e;
				}
			} else {
				// Explicitly provided curve parameters
				x9ecParam = X9ECParameters.getInstance(params.getParameters());
				// The explicit parameters become a JCA ECParameterSpec only so that
				// findECNamedCurve can compare the curve by value. The spec built here is replaced
				// after the cofactor check.
				ellipticCurve = EC5Util.convertCurve(x9ecParam.getCurve(), x9ecParam.getSeed());
				ecParamSpec = new ECParameterSpec(ellipticCurve, new ECPoint(x9ecParam.getG().getX().toBigInteger(),
						x9ecParam.getG().getY().toBigInteger()), x9ecParam.getN(), x9ecParam.getH().intValue());
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
					logger.debug("handlePCKS8Spec - Translating {} to create EC private value d", "PKCS#8");
				}
				ECPrivateKeySpec ecSpec = new ECPrivateKeySpec(ec.getKey(), ecParamSpec);
				// An explicit curve is accepted only if it equals one of the supported named
				// curves, so explicit and named encodings of the same curve produce the same kind
				// of key.
				curveName = findECNamedCurve(ecSpec);

				if (curveName == null) {
					InvalidKeySpecException e = new InvalidKeySpecException(
							"Unable to get EC curve Name for OID. " + oid);
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
						logger.error("handlePCKS8Spec - {}", Throwables.getSummary(e));
					}
					throw e;
				}
			}

			// The curve, generator and order below all come from x9ecParam, so neither branch may
			// continue without it.
			if (x9ecParam == null) {
				InvalidKeySpecException e = new InvalidKeySpecException("Unable to parse EC Parameters from info");
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("handlePCKS8Spec - {}", Throwables.getSummary(e));
				}
				throw e;
			}

			// Only curves with cofactor 1 are accepted, which lets the spec below hard-code 1. All
			// four supported curves have cofactor 1.
			if (!x9ecParam.getH().equals(BigInteger.ONE)) {
				InvalidKeySpecException e = new InvalidKeySpecException(
						"Unsupported EC curve. Cofactor is not 1.");
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("handlePCKS8Spec - {}", Throwables.getSummary(e));
				}
				throw e;
			}

			// The JCA parameters are rebuilt from the library parameters, so named and explicit
			// inputs get the same shape: the converted curve with its seed, the affine generator
			// G, the order n and cofactor 1.
			ECCurve curve = x9ecParam.getCurve();
			ellipticCurve = EC5Util.convertCurve(curve, x9ecParam.getSeed());

			ECPoint g = new ECPoint(x9ecParam.getG().getX().toBigInteger(), x9ecParam.getG().getY().toBigInteger());
			ecParamSpec = new ECParameterSpec(ellipticCurve, g, x9ecParam.getN(), 1);

			// The resolved name becomes the OID-based ECGenParameterSpec, which the CiscoJ spec
			// carries next to the explicit parameters.
			ECGenParameterSpec ecGenSpec = new ECGenParameterSpec(FECParameterSpec.curveNameToOID(curveName));
			CiscoJECPrivateKeySpec fecSpec = new CiscoJECPrivateKeySpec(ec.getKey(), ecParamSpec, ecGenSpec);
			return new ECPrivateKeyImpl(fecSpec);

		} catch (IOException e) {
			// Only IOException from DER parsing is converted here, with the IOException kept as
			// the cause. An InvalidKeySpecException thrown inside the try passes through
			// unchanged.
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("handlePCKS8Spec - Error generating private EC keys using {}: {}", keySpec,
					Throwables.getSummary(e));
			}
			throw new InvalidKeySpecException(String.format(
					"%s: Error generating private EC keys using %s.", "CiscoJCE", keySpec.toString()), e);
		}
	}

	/**
	 *  list supported EC named curve
	 */
	private boolean ecCurveNameSupported(String name) {
		// The set is rebuilt on each call, and membership is by exact name. "secp256r1" returns
		// false even though it names the same curve as "prime256v1", and a null name also returns
		// false.
		Set<String> ciscoJSupportedCurves =
				new HashSet<String>(Arrays.asList( "prime192v1", "prime256v1","secp384r1","secp521r1"));
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
			logger.debug("ecCurveNameSupported - {}",name);
		}
		return ciscoJSupportedCurves.contains(name);
	}
	/**
	 * Finds the supported named curve matching the curve of the given EC key specification.
	 *
	 * @return the curve name, or null if no supported named curve matches
	 */
    private String findECNamedCurve(KeySpec keySpec) {

		// The names are split by table because X9.62 and SEC names are looked up through different
		// library classes. A name its table does not know makes getByName return null, and that
		// entry is skipped.
		String[] pECNames = { "prime192v1", "prime256v1" };
		String[] sECNames = { "secp384r1", "secp521r1" };

		String curveName = null;
		X9ECParameters ecSpec = null;
		ECCurve ec = null;
		int i = 0;

        // Only EC private and public specs yield a curve; any other spec type leaves ec null, and
        // the method returns null. The JCA curve is converted to a library curve so it can be
        // tested for equality against the named tables. Only the curve is compared, not the
        // generator, order or cofactor from the spec.
        if (keySpec instanceof ECPrivateKeySpec) {
        	ec = EC5Util.convertCurve(((ECPrivateKeySpec)keySpec).getParams().getCurve());
        }
        else if(keySpec instanceof ECPublicKeySpec) {
        	ec = EC5Util.convertCurve(((ECPublicKeySpec)keySpec).getParams().getCurve());
        }

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
			logger.debug("findECNamedCurve - checking prime curves.");
		}

		// X9.62 names are tried first and return at once, so a P-192 or P-256 curve is reported as
		// prime192v1 or prime256v1, the spellings ecCurveNameSupported accepts.
		for (i = 0; i < pECNames.length; i++) {

			ecSpec = X962NamedCurves.getByName(pECNames[i]);
			if (ecSpec != null) {
				if (ec != null) {
					if (ecSpec.getCurve().equals(ec)) {
						curveName = pECNames[i];

						return curveName;
					}
				}
			}
		}
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
			logger.debug("findECNamedCurve - checking sec curves.");
		}
		// The SEC loop breaks on its first match and falls through to the shared return. If
		// neither loop matched, curveName is still null.
		for (i = 0; i < sECNames.length; i++) {
			ecSpec = SECNamedCurves.getByName(sECNames[i]);
			if (ecSpec != null) {
				if (ec != null) {
					if (ecSpec.getCurve().equals(ec)) {
							curveName = sECNames[i];
							break;
					}
				}
			}
		}
		return curveName;
	}

	/**
	 * Factory method for generating a ECPublicKey interface of a ECPublicKeySpec.
	 *
	 * @throws InvalidKeySpecException if the given key specification
	 * is inappropriate for this key factory to produce a public key.
	 */
	@Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    	PublicKey pubKey = null;

		// As with private keys, the provider's own spec is used directly, without a curve lookup.
		if (keySpec instanceof CiscoJECPublicKeySpec) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePublic - creating EC public key based on {}",
						keySpec.getClass().getSimpleName());
			}
			pubKey = new ECPublicKeyImpl((CiscoJECPublicKeySpec) keySpec);
		} else if (keySpec instanceof X509EncodedKeySpec) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePublic - creating EC public key based on {}",
						keySpec.getClass().getSimpleName());
			}
			pubKey = handleX509EncodedKeySpec((X509EncodedKeySpec) keySpec);
		} else if (keySpec instanceof ECPublicKeySpec) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePublic - creating EC public key based on {}",
						keySpec.getClass().getSimpleName());
			}

			ECPublicKeySpec ecPubKeySpec = (ECPublicKeySpec) keySpec;
			// W is read only for the debug output below. The key itself is built from the full
			// spec by handleECPublicKeySpec.
			ECPoint w = ecPubKeySpec.getW();

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("engineGeneratePublic - w public X coordinate (Hex): {} ",
						Strings.asHexArray(w.getAffineX().toByteArray()));
				logger.debug("engineGeneratePublic - w public Y coordinate (Hex): {} ",
						Strings.asHexArray(w.getAffineY().toByteArray()));
			}
			pubKey = handleECPublicKeySpec((ECPublicKeySpec) keySpec);
		} else {
			InvalidKeySpecException e = new InvalidKeySpecException(String
					.format("%s currently does not support generating public EC keys using %s",
							"CiscoJCE", keySpec.toString()));
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("engineGeneratePublic - {}", Throwables.getSummary(e));
			}
			throw e;
		}

		// Every branch above either assigned pubKey or threw, so getEncoded runs on a built key,
		// and its encoding is logged as hex.
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
			logger.debug("engineGeneratePublic - EC Public Key encoding = {} ",
					 Strings.asHexArray(pubKey.getEncoded()));
		}
    	return pubKey;
   }

	/**
	 * Works like handleECPrivateKeySpec but throws instead of returning null. The point W and the
	 * caller's parameters pass through unchanged; only the named-curve OID spec is added. It also
	 * finishes X.509 keys with explicit parameters for handleX509EncodedKeySpec.
	 */
	private PublicKey handleECPublicKeySpec(ECPublicKeySpec keySpec) throws InvalidKeySpecException {
        String curveName = findECNamedCurve(keySpec);
        if (curveName != null) {
            ECGenParameterSpec ecGenSpec = new ECGenParameterSpec(
            		FECParameterSpec.curveNameToOID(curveName));
        	ECPoint g = keySpec.getW();
            ECParameterSpec ecParamSpec = keySpec.getParams();
            CiscoJECPublicKeySpec fecSpec = new CiscoJECPublicKeySpec(g, ecParamSpec, ecGenSpec);
            return new ECPublicKeyImpl(fecSpec);
        }
        InvalidKeySpecException e = new InvalidKeySpecException(
        		"ECKeyFactory.java engineGeneratePublic() failed to generate "
					+ "public EC keys using " + keySpec.toString());
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("engineGeneratePublic - {}", Throwables.getSummary(e));
		}
		throw e;
	}

	private PublicKey handleX509EncodedKeySpec(X509EncodedKeySpec keySpec) throws InvalidKeySpecException {
		SubjectPublicKeyInfo info = null;
		String curveName = null;
		EllipticCurve ellipticCurve = null;
		X962Parameters x96Params = null;
		ASN1ObjectIdentifier oid = null;
		X9ECParameters x9ecParam = null;
		ECParameterSpec ecParamSpec = null;
	    	try {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
				logger.debug("handleX509EncodedKeySpec - creating EC public key based on {}",
						keySpec.getClass().getSimpleName());
			}

			X509EncodedKeySpec spec = keySpec;
			// The spec's encoded bytes are parsed as a SubjectPublicKeyInfo sequence. Malformed
			// DER raises IOException, which the catch below converts.
			info = new SubjectPublicKeyInfo((ASN1Sequence) ASN1Primitive.fromByteArray(spec.getEncoded()));

			x96Params = new X962Parameters((ASN1Primitive) info.getAlgorithm().getParameters());
	        // The OID is set only for named curves and is used in the table lookups and error
	        // messages; with explicit parameters it stays null.
	        oid = x96Params.isNamedCurve() ? (ASN1ObjectIdentifier)x96Params.getParameters() : null;

			// See if there is a match with a Named Curve
			if (x96Params.isNamedCurve()) {

				// Same X9.62-then-SEC lookup and supported-name check as the PKCS#8 path, so an
				// OID unknown to both tables ends in the unsupported-name exception.
				x9ecParam = X962NamedCurves.getByOID(oid);
				if (x9ecParam == null) {
					x9ecParam = SECNamedCurves.getByOID(oid);
					if (x9ecParam != null) {
						curveName = SECNamedCurves.getName(oid);
					}
				}
				else {
					curveName = X962NamedCurves.getName(oid);
					if (curveName == null) {
						InvalidKeySpecException e = new InvalidKeySpecException(
								"Unable to get EC curve Name for OID. " + oid);
						if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
							logger.error("handleX509EncodedKeySpec - {}", Throwables.getSummary(e));
						}
						throw e;

					}
				}

				if (!ecCurveNameSupported(curveName)) {
					InvalidKeySpecException e = new InvalidKeySpecException(
							"Unsupported EC curve Name. " + curveName);
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
						logger.error("handleX509EncodedKeySpec - {}", Throwables.getSummary(e));
					}
					throw e;
				}
			}
			else {
				// Explicitly provided curve parameters
				x9ecParam = X9ECParameters.getInstance(x96Params.getParameters());
			}

			// The curve, generator and order below come from x9ecParam, so it must be present
			// before going on.
			if (x9ecParam == null) {
				InvalidKeySpecException e = new InvalidKeySpecException(
						"Unable to get EC curve Name for OID. " + oid);
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("handleX509EncodedKeySpec - {}", Throwables.getSummary(e));
				}
				throw e;
			}
			ECCurve curve = x9ecParam.getCurve();
			ellipticCurve = EC5Util.convertCurve(curve, x9ecParam.getSeed());

			ECPoint g = new ECPoint(x9ecParam.getG().getX().toBigInteger(), x9ecParam.getG().getY().toBigInteger());

			// Same cofactor rule as for private keys, since the parameter spec below hard-codes 1.
			if (!x9ecParam.getH().equals(BigInteger.ONE)) {
				InvalidKeySpecException e = new InvalidKeySpecException(
						"Unsupported EC curve. Cofactor is not 1. Instead is " + x9ecParam.getH());
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
					logger.debug("handleX509EncodedKeySpec - {}", Throwables.getSummary(e));
				}
				throw e;
			}

			ecParamSpec = new ECParameterSpec(ellipticCurve, g, x9ecParam.getN(), 1);
			// The subjectPublicKey BIT STRING holds the encoded point octets, and the library
			// curve decodes them into a point on that curve. Its affine coordinates are then
			// copied into a JCA ECPoint.
			org.bouncycastle.math.ec.ECPoint qTmp = curve.decodePoint(info.getPublicKeyData().getBytes());
			ECPoint q = new ECPoint(qTmp.getX().toBigInteger(), qTmp.getY().toBigInteger());

            // curveName is set only on the named-curve path. Explicit parameters leave it null and
            // are matched by value in handleECPublicKeySpec, which throws if the curve is not a
            // supported one.
            if (curveName != null) {
                ECGenParameterSpec ecGenSpec = new ECGenParameterSpec(
                		FECParameterSpec.curveNameToOID(curveName));
                CiscoJECPublicKeySpec fecSpec = new CiscoJECPublicKeySpec(q, ecParamSpec, ecGenSpec);
                return new ECPublicKeyImpl(fecSpec);
            }

            ECPublicKeySpec ecPubSpec = new ECPublicKeySpec(q, ecParamSpec);
            return handleECPublicKeySpec(ecPubSpec);
        } catch (IOException e) {
			InvalidKeySpecException e1 = new InvalidKeySpecException(String.format(
					"%s: Error generating public EC keys using %s.", "CiscoJCE",keySpec.toString()), e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("handleX509EncodedKeySpec - {}", Throwables.getSummary(e1));
			}
			throw e1;
        }
    }

    /**
     * JCA creates SPI classes through a public no-argument constructor, and these nested classes
     * supply one for the "EC" and "ECDSA" names. They differ only in the stored algorithm name.
     */
    public static class EC extends ECKeyFactory {
        public EC() { super("EC"); }
    }

    public static class ECDSA extends ECKeyFactory {
        public ECDSA() { super("ECDSA"); }
    }

    /**
     * Returns a key specification of the requested class for the given EC key.
     *
     * @throws InvalidKeySpecException if the key cannot be converted to the requested specification
     */
    @Override
   protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {
   	// Branches are tried in order: this provider's implementation classes before the JCA
   	// interfaces, and CiscoJ specs before plain JCA specs. The first match wins, and keySpec stays
   	// null if none matches.
   	T keySpec = null;

   	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("engineGetKeySpec - {}Key.class={} KeySpec class ={}",
				"CJLP-Enter: ",
				key.getClass(),
				keySpecClass.getName());
	   }

   	// isAssignableFrom here means the requested class is CiscoJECPublicKeySpec or a subclass of
   	// it.
   	if (CiscoJECPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
       			key instanceof ECPublicKeyImpl) {

	        ECPublicKeyImpl k = (ECPublicKeyImpl)key;
	        ECParameterSpec ecSpec = k.getParams();
	        // The curve OID spec is derived from the key's parameters by the native helper. A null
	        // result means no supported named curve matched, and it becomes an exception.
	        ECGenParameterSpec ecGenSpec = CiscoJCENativeCrypto.getECGenParameterSpec(ecSpec);
	        if (ecGenSpec == null) {
	        	InvalidKeySpecException e = new InvalidKeySpecException(
		    			String.format("Could not match specified %s to supported named EC curve",
		    					key.getClass().getSimpleName()));
	        	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
				}
	        	throw e;
	        }
	        keySpec = (T) new CiscoJECPublicKeySpec(k.getW(), ecSpec, ecGenSpec);
	    }
   	else if (CiscoJECPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
   			key instanceof ECPublicKey) {

	        // Keys from other providers are handled the same way through the ECPublicKey
	        // interface, using only getW and getParams.
	        ECPublicKey k = (ECPublicKey)key;
	        ECParameterSpec ecSpec = k.getParams();
	        ECGenParameterSpec ecGenSpec = CiscoJCENativeCrypto.getECGenParameterSpec(ecSpec);
	        if (ecGenSpec == null) {
	        	InvalidKeySpecException e = new InvalidKeySpecException(
	            		String.format("Could not match specified %s to supported named EC curve",
	            				key.getClass().getSimpleName()));
	        	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
				}
	        	throw e;
	        }
	        keySpec = (T) new CiscoJECPublicKeySpec(k.getW(), ecSpec, ecGenSpec);
	    }
   	else if (ECPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
       			key instanceof ECPublicKeyImpl) {

	        ECPublicKeyImpl k = (ECPublicKeyImpl)key;
	        // Plain JCA specs need no curve name, so the point and parameters are copied straight
	        // across with no supported-curve check.
	        keySpec = (T) new ECPublicKeySpec(k.getW(), k.getParams());
	    } else if (ECPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
       			key instanceof ECPublicKey) {

	        ECPublicKey k = (ECPublicKey)key;
	        keySpec = (T) new ECPublicKeySpec(k.getW(), k.getParams());
	    } else if (CiscoJECPrivateKeySpec.class.isAssignableFrom(keySpecClass) &&
		key instanceof ECPrivateKeyImpl) {

	        ECPrivateKeyImpl k = (ECPrivateKeyImpl)key;
	        ECParameterSpec ecSpec = k.getParams();
	        // Same named-curve requirement as for public keys, with the private value s in place
	        // of W.
	        ECGenParameterSpec ecGenSpec = CiscoJCENativeCrypto.getECGenParameterSpec(ecSpec);
	        if (ecGenSpec == null) {
	        	InvalidKeySpecException e = new InvalidKeySpecException(
	            		String.format("Could not match specified %s to supported named EC curve",
	            		key.getClass().getSimpleName()));
	        	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
				}
	        	throw e;
	        }
	        keySpec = (T) new CiscoJECPrivateKeySpec(k.getS(), ecSpec, ecGenSpec);
   	}
    else if (CiscoJECPrivateKeySpec.class.isAssignableFrom(keySpecClass) &&
    	key instanceof java.security.interfaces.ECPrivateKey) {

	        java.security.interfaces.ECPrivateKey k = (java.security.interfaces.ECPrivateKey)key;
	        ECParameterSpec ecSpec = k.getParams();
	        ECGenParameterSpec ecGenSpec = CiscoJCENativeCrypto.getECGenParameterSpec(ecSpec);
	        if (ecGenSpec == null) {
	        	InvalidKeySpecException e = new InvalidKeySpecException(
	            		String.format("Could not match specified %s to supported named EC curve",
	            		key.getClass().getSimpleName()));
	        	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
				}
	        	throw e;
	        }
	        keySpec = (T) new CiscoJECPrivateKeySpec(k.getS(), ecSpec, ecGenSpec);
   	} else if (ECPrivateKeySpec.class.isAssignableFrom(keySpecClass) &&
		key instanceof ECPrivateKeyImpl) {

	        ECPrivateKeyImpl k = (ECPrivateKeyImpl)key;
	        keySpec = (T) new ECPrivateKeySpec(k.getS(), k.getParams());
	} else if (ECPrivateKeySpec.class.isAssignableFrom(keySpecClass) &&
	    		key instanceof java.security.interfaces.ECPrivateKey) {

        java.security.interfaces.ECPrivateKey k = (java.security.interfaces.ECPrivateKey)key;
        keySpec = (T) new ECPrivateKeySpec(k.getS(), k.getParams());
    } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass) &&
    	    (key instanceof java.security.interfaces.ECPrivateKey ||
    			key instanceof ECPrivateKeyImpl)) {

    		// Wraps whatever bytes the key's own getEncoded returns; nothing is re-encoded here.
    		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key.getEncoded());
            keySpec = (T)pkcs8KeySpec;
    } else if (keySpecClass.isAssignableFrom(X509EncodedKeySpec.class)
    	    		&& (key instanceof ECPublicKey ||
    	    			key instanceof ECPublicKeyImpl )) {

            // The test above runs the other way round: it passes when the requested class is
            // X509EncodedKeySpec or a supertype of it. So asking for KeySpec.class with an EC
            // public key also yields the X.509 encoding.
            X509EncodedKeySpec X509KeySpec = new X509EncodedKeySpec(key.getEncoded());
            keySpec = (T)X509KeySpec;
    }


    // Reached when no branch matched, for example a private key asked for X509EncodedKeySpec, or
    // any non-EC key.
    if (keySpec == null) {
    	InvalidKeySpecException e = new InvalidKeySpecException(
    		"CiscoJCE" +
    		" unable to handle key spec type " +
    		keySpecClass.getName() + ".");
    	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("engineGetKeySpec - Key class = {}, {}",
					key.getClass(),
					Throwables.getSummary(e));
		}
    	throw e;
    }

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
		logger.debug("engineGetKeySpec - Created keySpec {} from EC Key {}",
				keySpecClass.getName(),
				key.getClass());
	}

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("engineGetKeySpec - {}", "CJLP-Exit: ");
	}

    return keySpec;
   }

	/**
	 * Translates a key object, whose provider may be unknown or potentially untrusted,
	 * into a corresponding key object of this factory.
	 *
	 * @param key the key whose provider is unknown or untrusted
	 *
	 * @return the translated key
	 *
	 * @exception InvalidKeyException if the given key cannot be processed
	 *        by this key factory.
	 */
	@Override
	protected Key engineTranslateKey(Key key) throws java.security.InvalidKeyException {

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("engineTranslateKey - {}Key.class={} ",
					"CJLP-Enter: ",
					key.getClass());
		}

		Key xlatKey = null;

		// Keys already built by this provider are returned as the same object, without copying or
		// checking.
		if (key instanceof ECPublicKeyImpl) {
			xlatKey = key;
		}
		else if (key instanceof ECPrivateKeyImpl) {
			xlatKey = key;
		}
		else if (key instanceof ECPublicKey) {

			// A foreign public key is rebuilt by a round trip through the CiscoJ spec.
			// engineGetKeySpec resolves the named curve, and engineGeneratePublic then takes its
			// own-spec branch to build ECPublicKeyImpl. An unsupported curve therefore fails
			// inside engineGetKeySpec.
			CiscoJECPublicKeySpec keySpec = null;
			try {

				keySpec = engineGetKeySpec(key, CiscoJECPublicKeySpec.class);
				xlatKey = engineGeneratePublic(keySpec);

			} catch (InvalidKeySpecException e) {
				// Spec errors are rethrown as InvalidKeyException, the type this method declares,
				// with the original kept as the cause.
				InvalidKeyException e1 = new InvalidKeyException(key.getClass().getCanonicalName() + " key spec error.", e);
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("engineTranslateKey - {}", Throwables.getSummary(e1));
				}
				throw e1;
			}

		}
		else if (key instanceof java.security.interfaces.ECPrivateKey) {

			// Private mirror of the public round trip: a CiscoJ private spec feeds
			// engineGeneratePrivate's own-spec branch to yield ECPrivateKeyImpl.
			CiscoJECPrivateKeySpec keySpec = null;
			try {
				keySpec = engineGetKeySpec(key, CiscoJECPrivateKeySpec.class);
				xlatKey = engineGeneratePrivate(keySpec);

			} catch (InvalidKeySpecException e) {
				InvalidKeyException e1 = new InvalidKeyException(key.getClass().getCanonicalName() + " key spec error.", e);
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("engineTranslateKey - {}", Throwables.getSummary(e1));
				}
				throw e1;
			}
		}
		else {
			// Any key that is neither this provider's implementation nor a JCA EC key, such as an
			// RSA key, is rejected.
			InvalidKeyException e = new InvalidKeyException("CiscoJCE" + " key type unknown: " + key.getClass().getSimpleName());
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("engineTranslateKey - {}", Throwables.getSummary(e));
			}
			throw e;
		}

		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("engineTranslateKey - {}Key.class={} ",
					"CJLP-Exit: ",
					key.getClass());
		}

		return xlatKey;
	}

}
