/*
 * Holds a DSA public key as a spec object with y, p, q and g plus, when built from a generated
 * spec, a native handle. The transient spec is serialized by hand as four BigIntegers after the
 * default fields and rebuilt from them on read. getEncoded yields a DER SubjectPublicKeyInfo,
 * which matches the X.509 format name, and toString prints all four values in hex. Equality and
 * hashing use the algorithm name and the spec.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import com.cisco.ciscossl.ciscojutils.util.Strings;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSAPublicKeyImpl implements DSAPublicKey {
	private static final long serialVersionUID = 1L;
	private final static Logger logger = LoggerFactory.getLogger(DSAPublicKeyImpl.class);
	/**
	 * Transient because writeObject and readObject carry its four values by hand.
	 */
	private transient CiscoJDSAPublicKeySpec pubKeySpec;
	/**
	 * Set to DSA by every constructor through init.
	 */
	private String pubKeyAlg = null;

    /**
     * Copies y, p, q, g from the standard spec into the package's own spec type, without a native
     * handle.
     */
    public DSAPublicKeyImpl (DSAPublicKeySpec keySpec) {
        CiscoJDSAPublicKeySpec cKeySpec = new CiscoJDSAPublicKeySpec (
                keySpec.getY(), keySpec.getP(), keySpec.getQ(), keySpec.getG());
        init(cKeySpec);
    }

    /**
     * Keeps the given spec together with whatever native handle it holds.
     */
    public DSAPublicKeyImpl (CiscoJDSAPublicKeySpec keySpec) {
        init(keySpec);
    }

    private void init(CiscoJDSAPublicKeySpec keySpec) {
        pubKeySpec = keySpec;
        pubKeyAlg = "DSA";
    }

    /**
     * Writes y, p, q, g in the order that readObject expects.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(pubKeySpec.getY());
        out.writeObject(pubKeySpec.getP());
        out.writeObject(pubKeySpec.getQ());
        out.writeObject(pubKeySpec.getG());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Java evaluates constructor arguments left to right, so the four reads land as y, p, q, g
        // and match the write order.
        pubKeySpec = new CiscoJDSAPublicKeySpec((BigInteger) in.readObject(), (BigInteger) in.readObject(),
                (BigInteger) in.readObject(), (BigInteger) in.readObject());
    }

    @Override
    public String getAlgorithm () {
        return pubKeyAlg;
    }

    @Override
    public byte[] getEncoded () {
        try {
            // Wraps DSA parameters p, q, g with the public value y encoded as an ASN.1 INTEGER. An
            // IOException is logged and yields null instead of propagating.
            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa,
                                        new DSAParameter(pubKeySpec.getP(),
                                                         pubKeySpec.getQ(),
                                                         pubKeySpec.getG())),
                new DERInteger(pubKeySpec.getY()));
            return info.getEncoded("DER");
        } catch (IOException e) {

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("getEncoded - {} failed to process DSAPublicKey.getEncoded(). Returning null: {}",
                             "CiscoJCE", Throwables.getSummary(e));
            return null;
        }
    }

    @Override
    public String getFormat () {
         // Names the SubjectPublicKeyInfo structure that getEncoded produces.
         return "X.509";
    }

	/**
	 * Reads the handle from the spec; keys rebuilt from four values were given none explicitly.
	 */
	public long getKeyHandle() {
		return pubKeySpec.getDSAPubKeyHandle();
	}

    @Override
    public BigInteger getY () {
        return pubKeySpec.getY();
    }

    @Override
    public DSAParams getParams () {
        return pubKeySpec.getDsaParams();
    }

	/**
	 * Unlike the private key's toString, this lists y and the three domain parameters in hex
	 * through the string helper, reading p, q and g from getParams.
	 */
	@Override
    public String toString () {
        StringBuffer sb = new StringBuffer();
        DSAParams dsaparams = getParams();
        sb.append("CiscoJCE DSA Public Key, ");
        sb.append("\n  public Y component: ");
        sb.append(Strings.asHexArray(getY().toByteArray()));
        sb.append("\n  prime p:          ");
        sb.append(Strings.asHexArray(dsaparams.getP().toByteArray()));
        sb.append("\n  prime q:          ");
        sb.append(Strings.asHexArray(dsaparams.getQ().toByteArray()));
        sb.append("\n  Base g: ");
        sb.append(Strings.asHexArray(dsaparams.getG().toByteArray()));
        return sb.toString();
    }

	/**
	 * Hashes the same two fields that equals compares.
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
	 * True only for another instance of this class with the same algorithm name and a spec that
	 * the spec's own equals judges equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DSAPublicKeyImpl))
			return false;
		DSAPublicKeyImpl other = (DSAPublicKeyImpl) obj;
		if (pubKeyAlg == null) {
			if (other.pubKeyAlg != null)
				return false;
		} else if (!pubKeyAlg.equals(other.pubKeyAlg))
			return false;
		if (pubKeySpec == null) {
			if (other.pubKeySpec != null)
				return false;
		} else if (!pubKeySpec.equals(other.pubKeySpec))
			return false;
		return true;
	}
}
