/*
 * Exposes an RSA public key's modulus and exponent, held in a CiscoJRSAPublicKeySpec, through the
 * standard RSAPublicKey interface. Both constructors go through init, which stores the spec and
 * sets the algorithm name to "RSA". Custom serialization writes the default fields and then the
 * two numbers, and reads them back in the same order to rebuild the transient spec. Equality and
 * hashing use the algorithm name together with the spec's own equals and hashCode.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RSAPublicKeyImpl implements RSAPublicKey {
    private static final long serialVersionUID = 1L;
    private String pubKeyAlg;
    /**
     * Marked transient, as the spec is not serializable; writeObject writes its values instead.
     */
    private transient CiscoJRSAPublicKeySpec pubKeySpec;

    public RSAPublicKeyImpl(RSAPublicKeySpec keySpec) {
        pubKeyAlg = null;
        // Copies modulus and exponent out of the generic JCA spec into the provider's spec type,
        // so the rest of the class only ever handles CiscoJRSAPublicKeySpec.
        CiscoJRSAPublicKeySpec cKeySpec = new CiscoJRSAPublicKeySpec(keySpec.getModulus(), keySpec.getPublicExponent());
        init(cKeySpec);
    }

    public RSAPublicKeyImpl(CiscoJRSAPublicKeySpec keySpec) {
        pubKeyAlg = null;
        init(keySpec);
    }

    private void init(CiscoJRSAPublicKeySpec keySpec) {
        pubKeySpec = keySpec;
        pubKeyAlg = "RSA";
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Modulus must be written before exponent, because readObject reads them back in exactly
        // this order.
        out.writeObject(pubKeySpec.getModulus());
        out.writeObject(pubKeySpec.getPublicExponent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Java evaluates arguments left to right, so the first readObject supplies the modulus and
        // the second the exponent; swapping the write order would swap the two values.
        pubKeySpec = new CiscoJRSAPublicKeySpec((BigInteger) in.readObject(), (BigInteger) in.readObject());
    }

    public String getAlgorithm() {
        return pubKeyAlg;
    }

    public byte[] getEncoded() {
        // Builds a DER SubjectPublicKeyInfo on every call, using the rsaEncryption OID with NULL
        // parameters and a PKCS#1 RSAPublicKey sequence of modulus and exponent.
        return KeyUtil.getEncodedSubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()), new org.bouncycastle.asn1.pkcs.RSAPublicKey(getModulus(), getPublicExponent()));
    }

    public String getFormat() {
        return "X.509";
    }

    public long getKeyHandle() {
        return pubKeySpec.getRSAPubKeyHandle();
    }

    public BigInteger getModulus() {
        return pubKeySpec.getModulus();
    }

    public BigInteger getPublicExponent() {
        return pubKeySpec.getPublicExponent();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CiscoJCE RSA Public Key, ");
        sb.append(getModulus().bitLength());
        sb.append(" bits\n  modulus:          ");
        sb.append(getModulus());
        sb.append("\n  public exponent:  \n");
        sb.append(getPublicExponent());
        return sb.toString();
    }

    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((this.pubKeyAlg == null) ? 0 : this.pubKeyAlg.hashCode());
        // Uses the same two fields that equals compares, so equal keys hash alike as long as the
        // spec's hashCode agrees with its equals.
        result = prime * result + ((this.pubKeySpec == null) ? 0 : this.pubKeySpec.hashCode());
        return result;
    }

    /**
     * Because the check uses instanceof, a subclass instance can compare equal. Whether two keys
     * with the same numbers are equal depends on CiscoJRSAPublicKeySpec.equals.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RSAPublicKeyImpl)) {
            return false;
        }
        RSAPublicKeyImpl other = (RSAPublicKeyImpl) obj;
        if (this.pubKeyAlg == null) {
            if (other.pubKeyAlg != null) {
                return false;
            }
        } else if (!this.pubKeyAlg.equals(other.pubKeyAlg)) {
            return false;
        }
        if (this.pubKeySpec == null) {
            if (other.pubKeySpec != null) {
                return false;
            }
        } else if (!this.pubKeySpec.equals(other.pubKeySpec)) {
            return false;
        }
        return true;
    }
}
