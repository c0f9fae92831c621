/*
 * Holds a DSA private key as a spec object with x, p, q and g and, when built from a generated
 * spec, a native key handle. The spec is transient, so custom serialization writes x, p, q and g
 * after the default fields. On read, the spec is rebuilt from them through the four-value
 * constructor, which takes no handle. getEncoded produces a DER PKCS#8 PrivateKeyInfo with the DSA
 * object identifier and parameters. Equality and hashing rely on the algorithm name and the spec's
 * own equals and hashCode.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSAPrivateKeyImpl implements DSAPrivateKey {
	private static final long serialVersionUID = 1L;
	private final static Logger logger = LoggerFactory.getLogger(DSAPrivateKeyImpl.class);
	/**
	 * Transient because writeObject carries its values by hand; every getter reads from it.
	 */
	private transient CiscoJDSAPrivateKeySpec privKeySpec;
    private String privKeyAlg;

    /**
     * Copies the standard spec's four values into the package's own spec type; no native handle is
     * supplied on this path.
     */
    public DSAPrivateKeyImpl (DSAPrivateKeySpec keySpec) {
        CiscoJDSAPrivateKeySpec cKeySpec = new CiscoJDSAPrivateKeySpec (
        	keySpec.getX(),
        	keySpec.getP(), keySpec.getQ(),
        	keySpec.getG());
        init(cKeySpec);
    }

    /**
     * Keeps the given spec as is, including any native handle it carries.
     */
    public DSAPrivateKeyImpl (CiscoJDSAPrivateKeySpec keySpec) {
        init(keySpec);
    }

    private void init(CiscoJDSAPrivateKeySpec keySpec) {

        privKeySpec = keySpec;
        privKeyAlg = "DSA";
    }

    /**
     * The four values must be written in the same order, x, p, q, g, in which readObject reads
     * them back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(privKeySpec.getX());
        out.writeObject(privKeySpec.getP());
        out.writeObject(privKeySpec.getQ());
        out.writeObject(privKeySpec.getG());
    }

    /**
     * Rebuilds the spec from the four values only; no handle is passed in.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        BigInteger x = (BigInteger) in.readObject();
        BigInteger p = (BigInteger) in.readObject();
        BigInteger q = (BigInteger) in.readObject();
        BigInteger g = (BigInteger) in.readObject();
        privKeySpec = new CiscoJDSAPrivateKeySpec(x, p, q, g);
    }

    /**
     * Encodes the DSA algorithm identifier with parameters p, q, g and the private value x as an
     * ASN.1 INTEGER. An IOException is logged and turns into a null result.
     */
    @Override
    public byte[] getEncoded () {
        try {
            PrivateKeyInfo info = new
                PrivateKeyInfo(
                        new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa,
                                    new DSAParameter(privKeySpec.getP(),
                                                       privKeySpec.getQ(),
                                                       privKeySpec.getG())),
                        new DERInteger(getX()));
            return info.getEncoded("DER");
        } catch (IOException e) {

			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("getEncoded - {} Failed processing DSAPrivateKeyImpl.getEncoded(). Returning null: {}",
                            "CiscoJCE", Throwables.getSummary(e));
            return null;
        }
    }

    @Override
    public String getFormat () {
        return "PKCS#8";
    }

	/**
	 * Returns whatever handle the spec holds; for keys built from only four values, that depends
	 * on the spec type.
	 */
	public long getKeyHandle() {
		return privKeySpec.getDSAPrivKeyHandle();
	}

    @Override
    public BigInteger getX () {
        return privKeySpec.getX();
    }

    @Override
    public DSAParams getParams () {
        return privKeySpec.getParams();
    }

    @Override
    public String getAlgorithm () {
        return privKeyAlg;
    }

	/**
	 * Prints only a label and the algorithm name, not the private value.
	 */
	@Override
    public String toString () {
        StringBuffer sb = new StringBuffer();
        sb.append("CiscoJCE DSA Private Key, ");
        sb.append("\n  algorithm:\n");
        sb.append(getAlgorithm());
        return sb.toString();
    }

	/**
	 * Combines the same two fields that equals compares, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((privKeyAlg == null) ? 0 : privKeyAlg.hashCode());
		result = prime * result + ((privKeySpec == null) ? 0 : privKeySpec.hashCode());
		return result;
	}

	/**
	 * Requires the other object to be an instance of this class with a matching algorithm name and
	 * an equal spec; whether the native handle counts depends on the spec's equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DSAPrivateKeyImpl))
			return false;
		DSAPrivateKeyImpl other = (DSAPrivateKeyImpl) obj;
		if (privKeyAlg == null) {
			if (other.privKeyAlg != null)
				return false;
		} else if (!privKeyAlg.equals(other.privKeyAlg))
			return false;
		if (privKeySpec == null) {
			if (other.privKeySpec != null)
				return false;
		} else if (!privKeySpec.equals(other.privKeySpec))
			return false;
		return true;
	}
}
