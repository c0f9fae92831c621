package com.cisco.ciscossl.ciscojutils.jce.provider;

import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

/**
 * A Diffie-Hellman private key (x with p, g and the private value length l), encoded as PKCS#8
 * under the PKCS#3 dhKeyAgreement identifier. The base of the provider's DH private key, built
 * from a spec, another key or key parameters.
 */
public class JCEDHPrivateKey implements DHPrivateKey {
    private static final long serialVersionUID = 1L;

    private final BigInteger x;
    private final BigInteger p;
    private final BigInteger g;
    private final int l;

    public JCEDHPrivateKey(DHPrivateKeySpec spec) {
        this(spec.getX(), new DHParameterSpec(spec.getP(), spec.getG()));
    }

    public JCEDHPrivateKey(DHPrivateKey key) {
        this(key.getX(), key.getParams());
    }

    public JCEDHPrivateKey(DHPrivateKeyParameters params) {
        this(params.getX(), JCEDHPublicKey.toSpec(params.getParameters()));
    }

    private JCEDHPrivateKey(BigInteger x, DHParameterSpec dhSpec) {
        this.x = x;
        this.p = dhSpec.getP();
        this.g = dhSpec.getG();
        this.l = dhSpec.getL();
    }

    @Override
    public BigInteger getX() {
        return x;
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
        return "PKCS#8";
    }

    /** Returns null if the key cannot be encoded. */
    @Override
    public byte[] getEncoded() {
        try {
            return KeyUtil.getEncodedPrivateKeyInfo(new PrivateKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.dhKeyAgreement, new DHParameter(p, g, l)),
                    new DERInteger(x)));
        } catch (IOException e) {
            return null;
        }
    }
}
