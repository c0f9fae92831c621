package com.cisco.ciscossl.ciscojutils.jce.provider;

import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * A Diffie-Hellman public key (y with p, g and the private value length l), encoded as an
 * X.509 SubjectPublicKeyInfo under the PKCS#3 dhKeyAgreement identifier. The base of the
 * provider's DH public key, built from a spec, another key, key parameters or y with a spec.
 */
public class JCEDHPublicKey implements DHPublicKey {
    private static final long serialVersionUID = 1L;

    private final BigInteger y;
    private final BigInteger p;
    private final BigInteger g;
    private final int l;

    public JCEDHPublicKey(DHPublicKeySpec spec) {
        this(spec.getY(), new DHParameterSpec(spec.getP(), spec.getG()));
    }

    public JCEDHPublicKey(DHPublicKey key) {
        this(key.getY(), key.getParams());
    }

    public JCEDHPublicKey(DHPublicKeyParameters params) {
        this(params.getY(), toSpec(params.getParameters()));
    }

    public JCEDHPublicKey(BigInteger y, DHParameterSpec dhSpec) {
        this.y = y;
        this.p = dhSpec.getP();
        this.g = dhSpec.getG();
        this.l = dhSpec.getL();
    }

    static DHParameterSpec toSpec(DHParameters params) {
        return new DHParameterSpec(params.getP(), params.getG(), params.getL());
    }

    @Override
    public BigInteger getY() {
        return y;
    }

    @Override
    public DHParameterSpec getParams() {
        return new DHParameterSpec(p, g, l);
    }

    @Override
    public String getAlgorithm() {
        return "DH";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        return KeyUtil.getEncodedSubjectPublicKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.dhKeyAgreement, new DHParameter(p, g, l)),
                new DERInteger(y));
    }
}
