/*
 * Answers the RSAPrivateKey getters from the modulus and private exponent copied out of a spec.
 * Format and encoding are both null, so OpenSSLKey.fromPrivateKey rejects this key with
 * InvalidKeyException.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

/**
 * An RSA private key given by its modulus and private exponent only (no CRT values). It has no
 * encoding.
 */
public class OpenSSLRSAPrivateKey implements RSAPrivateKey {
    private static final long serialVersionUID = 1L;

    private final BigInteger modulus;
    private final BigInteger privateExponent;

    public OpenSSLRSAPrivateKey(RSAPrivateKeySpec spec) {
        this.modulus = spec.getModulus();
        this.privateExponent = spec.getPrivateExponent();
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * Null, like getEncoded, because there is no encoding to name.
     */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
