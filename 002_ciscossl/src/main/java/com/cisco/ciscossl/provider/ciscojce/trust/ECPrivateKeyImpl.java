/*
 * Represents an EC private key held as a CiscoJECPrivateKeySpec, exposing its scalar, curve
 * parameters and native key handle through the ECPrivateKey interface. getEncoded builds a PKCS#8
 * structure with Bouncy Castle ASN.1 classes from the spec's curve name and scalar, returning null
 * when that fails. Because the spec field is transient, custom serialization writes the curve name
 * and scalar after the default fields, and deserialization rebuilds a spec from them.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jcajce.provider.asymmetric.ec.ECUtil;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EC Private Key implementation
 * 
 */
public class ECPrivateKeyImpl implements ECPrivateKey {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ECPrivateKeyImpl.class);
    /**
     * Transient, as the spec is not serializable; writeObject writes its curve name and S instead.
     */
    private transient CiscoJECPrivateKeySpec privKeySpec;

    // will be set later on
    private String privKeyAlg = null;

    /**
     * Keeps a reference to the given spec and fixes the algorithm name to "EC".
     */
    public ECPrivateKeyImpl(CiscoJECPrivateKeySpec keySpec) {
        this.privKeySpec = keySpec;
        this.privKeyAlg = "EC";
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default serialization covers privKeyAlg; the curve name and then S follow, and
        // readObject must read them back in that same order.
        out.defaultWriteObject();
        out.writeObject(privKeySpec.getEcGenSpecCurveName());
        out.writeObject(privKeySpec.getS());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String curveName = (String) in.readObject();
        BigInteger s = (BigInteger) in.readObject();
        try {
            // The spec is rebuilt from the curve name with a key size of 0 and without a native
            // key handle argument; an unknown curve name surfaces as InvalidObjectException.
            privKeySpec = new CiscoJECPrivateKeySpec(s, FECParameterSpec.getCurveParameters(curveName, 0),
                    new ECGenParameterSpec(curveName));
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public String getAlgorithm() {
        return privKeyAlg;
    }

    @Override
    public byte[] getEncoded() {
        // Resolves the named-curve OID from the spec's curve name; without an OID no encoding is
        // built and null is returned.
        DERObjectIdentifier curveOid = ECUtil.getNamedCurveOid(privKeySpec.getEcGenSpecCurveName());
        if (curveOid != null) {
            PrivateKeyInfo info = null;
            // The same named-curve parameters go both into the AlgorithmIdentifier under
            // id_ecPublicKey and into the SEC1 ECPrivateKey structure that carries S.
            X962Parameters params = new X962Parameters(curveOid);
            org.bouncycastle.asn1.sec.ECPrivateKey key = new org.bouncycastle.asn1.sec.ECPrivateKey(privKeySpec.getS(), params);
            try {
                info = new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, params.toASN1Primitive()), key.toASN1Primitive());
                return KeyUtil.getEncodedPrivateKeyInfo(info);
            } catch (IOException e) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("getEncoded - {} failed to encode ECPrivateKeyImpl. Returning null: {}", "CiscoJCE", Throwables.getSummary(e));
                }
                // An encoding failure is logged and yields null instead of an exception.
                return null;
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("getEncoded - {} failed to get OID for named curve {}. Returning null", "CiscoJCE", privKeySpec.getEcGenSpecCurveName());
        }
        return null;
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public ECParameterSpec getParams() {
        return privKeySpec.getParams();
    }

    @Override
    public BigInteger getS() {
        return privKeySpec.getS();
    }

    /**
     * Get EC private key handle, for our use
     * 
     * @return long EC private key handle
     */
    public long getKeyHandle() {
        // Delegates to the handle stored in the spec.
        return privKeySpec.getEcPrivKeyHandle();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal keys hash alike; both rest
        // on the spec's own hashCode and equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((privKeyAlg == null) ? 0 : privKeyAlg.hashCode());
        result = prime * result + ((privKeySpec == null) ? 0 : privKeySpec.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof admits subclasses, so a subclass instance can compare equal to this class.
        if (!(obj instanceof ECPrivateKeyImpl)) {
            return false;
        }
        ECPrivateKeyImpl other = (ECPrivateKeyImpl) obj;
        if (privKeyAlg == null) {
            if (other.privKeyAlg != null) {
                return false;
            }
        } else if (!privKeyAlg.equals(other.privKeyAlg)) {
            return false;
        }
        if (privKeySpec == null) {
            if (other.privKeySpec != null) {
                return false;
            }
        } else if (!privKeySpec.equals(other.privKeySpec)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the curve name, never S, falling back to "Not Available" when the spec has
        // no curve name.
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("EC Private Key").append(nl);
        String ecCurveName = privKeySpec.getEcGenSpecCurveName();
        if (ecCurveName == null) {
            ecCurveName = "Not Available";
        }
        buf.append(" EC Curve Name: ").append(ecCurveName).append(nl);

        return buf.toString();
    }
}
