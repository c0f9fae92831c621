/*
 * Holds static helpers that the key tests use to sign and verify through a Signature from a
 * provider chosen by name, and to fetch a named curve's parameters. sign and verify each take a
 * fresh Signature and pass all the data in a single update.
 */
package com.cisco.ciscossl.provider.ciscojce;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/** Signing, verifying and curve parameters through the JCA, by provider name. */
final class Crypto {

    /**
     * No instances; every member is static.
     */
    private Crypto() {
    }

    static byte[] sign(String algorithm, String provider, PrivateKey key, byte[] data)
            throws GeneralSecurityException {
        final Signature signature = Signature.getInstance(algorithm, provider);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    static boolean verify(String algorithm, String provider, PublicKey key, byte[] data, byte[] sig)
            throws GeneralSecurityException {
        final Signature signature = Signature.getInstance(algorithm, provider);
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sig);
    }

    /** The parameters of a named curve, from the JDK. */
    static ECParameterSpec curve(String name) throws GeneralSecurityException {
        // SunEC is named explicitly so the parameters come from the JDK and not from CiscoJCE,
        // which the tests install first.
        final AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC", "SunEC");
        parameters.init(new ECGenParameterSpec(name));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }
}
