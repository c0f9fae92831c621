/*
 * Compares the provider's DH and EC key agreement with SunJCE and SunEC on shared keys. install
 * makes one 2048-bit SunJCE pair and keeps its group, which every DH test reuses so that provider
 * keys and JDK keys share parameters. phase runs init and one final doPhase, and agree then
 * derives the secret. Secrets must match byte for byte across providers, in both directions and
 * with a key of either provider on either side. Other tests cover encoding round trips, reuse of
 * an agreement after a secret, and peers on another group or curve.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * KeyPairGenerator, KeyFactory and KeyAgreement DH of the provider in FIPS mode, on the JDK's
 * fixed 2048-bit group, and KeyAgreement ECDH / ECDHE, against SunJCE and SunEC.
 */
class DiffieHellmanTest {

    /**
     * Set once in install and shared by all tests; its private x is also reused in the encoding
     * test.
     */
    private static KeyPair jdk;
    private static DHParameterSpec group;

    @BeforeAll
    static void install() throws Exception {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        jdk = jdkPair(2048);
        // The group is read back from the JDK key and not hard-coded, so it is whatever SunJCE
        // uses for 2048 bits.
        group = ((DHPublicKey) jdk.getPublic()).getParams();
    }

    private static KeyPair jdkPair(int bits) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", "SunJCE");
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    private static KeyPair pair(DHParameterSpec params) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", CiscoJCEProvider.name);
        generator.initialize(params);
        return generator.generateKeyPair();
    }

    private static KeyPair ecPair(String provider, String curve) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
        generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair();
    }

    private static KeyAgreement phase(String algorithm, String provider, Key priv, Key pub) throws Exception {
        final KeyAgreement agreement = KeyAgreement.getInstance(algorithm, provider);
        agreement.init(priv);
        // true marks this as the last phase, which a two-party agreement needs before
        // generateSecret.
        agreement.doPhase(pub, true);
        return agreement;
    }

    private static byte[] agree(String algorithm, String provider, Key priv, Key pub) throws Exception {
        return phase(algorithm, provider, priv, pub).generateSecret();
    }

    @Test
    void keysFromSpecsToEncodingsAndBack() throws Exception {
        final KeyFactory factory = KeyFactory.getInstance("DH", CiscoJCEProvider.name);
        final KeyFactory jdkFactory = KeyFactory.getInstance("DH", "SunJCE");
        final BigInteger y = ((DHPublicKey) jdk.getPublic()).getY();
        final BigInteger x = ((DHPrivateKey) jdk.getPrivate()).getX();
        final Key pub = factory.generatePublic(new DHPublicKeySpec(y, group.getP(), group.getG()));
        final Key priv = factory.generatePrivate(new DHPrivateKeySpec(x, group.getP(), group.getG()));

        final DHPublicKey decodedPub = (DHPublicKey) jdkFactory.generatePublic(
                factory.getKeySpec(pub, X509EncodedKeySpec.class));
        assertEquals(y, decodedPub.getY());
        assertEquals(group.getP(), decodedPub.getParams().getP());
        assertEquals(group.getG(), decodedPub.getParams().getG());
        final DHPrivateKey decodedPriv = (DHPrivateKey) jdkFactory.generatePrivate(
                factory.getKeySpec(priv, PKCS8EncodedKeySpec.class));
        assertEquals(x, decodedPriv.getX());

        assertEquals(y, factory.getKeySpec(pub, DHPublicKeySpec.class).getY());
        // translateKey turns the JDK's private key into one of the provider's before the spec is
        // read, so a key from another provider is accepted.
        final DHPrivateKeySpec privSpec = factory.getKeySpec(factory.translateKey(jdk.getPrivate()),
                DHPrivateKeySpec.class);
        assertEquals(x, privSpec.getX());
        assertEquals(group.getP(), privSpec.getP());
    }

    @Test
    void twoPartiesReachTheJdkSecret() throws Exception {
        final KeyPair a = pair(group);
        final KeyPair b = pair(group);
        final byte[] secret = agree("DH", "SunJCE", a.getPrivate(), b.getPublic());
        // The secret is as long as p in bytes, (2048 + 7) / 8 = 256, so leading zero bytes are
        // kept; a byte-for-byte comparison across providers depends on that.
        assertEquals((group.getP().bitLength() + 7) / 8, secret.length);
        assertArrayEquals(secret, agree("DH", CiscoJCEProvider.name, a.getPrivate(), b.getPublic()));
        // Swapping which party's private key is used must give the same secret, and the name
        // DiffieHellman must behave like DH.
        assertArrayEquals(secret, agree("DiffieHellman", CiscoJCEProvider.name, b.getPrivate(), a.getPublic()));

        // with a key of the JDK on either side
        final byte[] mixed = agree("DH", "SunJCE", jdk.getPrivate(), a.getPublic());
        // The JDK's private key with a provider public key, then the reverse, checks that the
        // provider accepts the other provider's keys in both init and doPhase.
        assertArrayEquals(mixed, agree("DH", CiscoJCEProvider.name, jdk.getPrivate(), a.getPublic()));
        assertArrayEquals(mixed, agree("DH", CiscoJCEProvider.name, a.getPrivate(), jdk.getPublic()));
    }

    @Test
    void ecdhWithOwnAndJdkKeysReachesTheJdkSecret() throws Exception {
        final KeyPair a = ecPair(CiscoJCEProvider.name, "secp256r1");
        final KeyPair b = ecPair(CiscoJCEProvider.name, "secp256r1");
        final KeyPair jdkEc = ecPair("SunEC", "secp256r1");
        final byte[] secret = agree("ECDH", "SunEC", a.getPrivate(), b.getPublic());
        assertArrayEquals(secret, agree("ECDH", CiscoJCEProvider.name, a.getPrivate(), b.getPublic()));
        // ECDHE, run from the other party's side, gives the same secret as ECDH.
        assertArrayEquals(secret, agree("ECDHE", CiscoJCEProvider.name, b.getPrivate(), a.getPublic()));

        final byte[] mixed = agree("ECDH", "SunEC", jdkEc.getPrivate(), a.getPublic());
        assertArrayEquals(mixed, agree("ECDH", CiscoJCEProvider.name, jdkEc.getPrivate(), a.getPublic()));
        assertArrayEquals(mixed, agree("ECDHE", CiscoJCEProvider.name, a.getPrivate(), jdkEc.getPublic()));
    }

    @Test
    void ecdheWantsInitBeforeEachSecret() throws Exception {
        final KeyPair a = ecPair(CiscoJCEProvider.name, "secp256r1");
        final Key b = ecPair(CiscoJCEProvider.name, "secp256r1").getPublic();
        final KeyAgreement ecdh = phase("ECDH", CiscoJCEProvider.name, a.getPrivate(), b);
        final byte[] secret = ecdh.generateSecret();
        // After generateSecret, ECDH accepts another doPhase without a new init and gives the same
        // secret again.
        ecdh.doPhase(b, true);
        assertArrayEquals(secret, ecdh.generateSecret());

        final KeyAgreement ecdhe = phase("ECDHE", CiscoJCEProvider.name, a.getPrivate(), b);
        assertArrayEquals(secret, ecdhe.generateSecret());
        // ECDHE refuses that reuse, so every exchange needs a fresh init before its next phase.
        assertThrows(IllegalStateException.class, () -> ecdhe.doPhase(b, true));
    }

    @Test
    void peerOnOtherParametersOrCurveRefused() throws Exception {
        final KeyPair other = jdkPair(3072);
        final Key dh = pair(group).getPrivate();
        final Key ec = ecPair(CiscoJCEProvider.name, "secp256r1").getPrivate();
        // Each agreement pairs a private key with a peer on another group or curve, once with a
        // provider peer and once with a JDK peer; doPhase accepts them, and the mismatch only
        // fails at generateSecret.
        final KeyAgreement[] agreements = {
                phase("DH", CiscoJCEProvider.name, dh, pair(((DHPublicKey) other.getPublic()).getParams()).getPublic()),
                phase("DH", CiscoJCEProvider.name, dh, other.getPublic()),
                phase("ECDH", CiscoJCEProvider.name, ec, ecPair(CiscoJCEProvider.name, "secp384r1").getPublic()),
                phase("ECDH", CiscoJCEProvider.name, ec, ecPair("SunEC", "secp384r1").getPublic()) };
        for (KeyAgreement agreement : agreements) {
            assertThrows(IllegalStateException.class, agreement::generateSecret);
        }
    }
}
