package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Signatures in FIPS mode, against the JDK's: a signature made here with this provider's keys
 * verifies there, one made there verifies here, this provider signs with the JDK's keys, and
 * changed data fails.
 */
class SignatureTest {

    private static final byte[] DATA = "signed data".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CHANGED = "signed Data".getBytes(StandardCharsets.UTF_8);

    /** Key pairs made by this provider and by the JDK, for RSA, DSA, EC P-256 and EC P-521. */
    private static KeyPair[] rsa, dsa, p256, p521;

    @BeforeAll
    static void install() throws Exception {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        final KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA", CiscoJCEProvider.name);
        rsaGenerator.initialize(2048);
        final KeyPairGenerator jdkRsaGenerator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        jdkRsaGenerator.initialize(2048);
        rsa = new KeyPair[] { rsaGenerator.generateKeyPair(), jdkRsaGenerator.generateKeyPair() };

        final KeyPair jdkDsa = KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair();
        final DSAParams params = ((DSAPublicKey) jdkDsa.getPublic()).getParams();
        final KeyPairGenerator dsaGenerator = KeyPairGenerator.getInstance("DSA", CiscoJCEProvider.name);
        dsaGenerator.initialize(new DSAParameterSpec(params.getP(), params.getQ(), params.getG()));
        dsa = new KeyPair[] { dsaGenerator.generateKeyPair(), jdkDsa };

        p256 = ecPairs("secp256r1");
        p521 = ecPairs("secp521r1");
    }

    /** Pairs of this provider, of the JDK, and the JDK's translated by this provider's KeyFactory. */
    private static KeyPair[] ecPairs(String curve) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", CiscoJCEProvider.name);
        generator.initialize(new ECGenParameterSpec(curve));
        final KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("EC", "SunEC");
        jdkGenerator.initialize(new ECGenParameterSpec(curve));
        final KeyPair jdk = jdkGenerator.generateKeyPair();
        // This provider signs with its own EC key classes only; others come through its KeyFactory.
        final KeyFactory factory = KeyFactory.getInstance("EC", CiscoJCEProvider.name);
        return new KeyPair[] { generator.generateKeyPair(), jdk, new KeyPair(
                (PublicKey) factory.translateKey(jdk.getPublic()), (PrivateKey) factory.translateKey(jdk.getPrivate())) };
    }

    /**
     * algorithm is this provider's name for the JDK's reference algorithm of provider jdk;
     * pairs[0] is this provider's pair, pairs[1] the JDK's and pairs[last] the JDK's as this
     * provider takes it.
     */
    private static void assertInteroperates(String algorithm, String reference, String jdk, KeyPair[] pairs,
            byte[] data) throws Exception {
        final String name = CiscoJCEProvider.name;
        final KeyPair own = pairs[0], theirs = pairs[1], theirsHere = pairs[pairs.length - 1];
        assertTrue(Crypto.verify(reference, jdk, own.getPublic(), data, Crypto.sign(algorithm, name, own.getPrivate(), data)),
                algorithm + " verified by " + jdk);
        final byte[] sig = Crypto.sign(reference, jdk, theirs.getPrivate(), data);
        assertTrue(Crypto.verify(algorithm, name, theirsHere.getPublic(), data, sig), algorithm + " of " + jdk);
        assertFalse(Crypto.verify(algorithm, name, theirsHere.getPublic(), CHANGED, sig), algorithm + " changed data");
        assertTrue(Crypto.verify(reference, jdk, theirs.getPublic(), data,
                Crypto.sign(algorithm, name, theirsHere.getPrivate(), data)), algorithm + " with the JDK's key");
    }

    @Test
    void rsaSignatures() throws Exception {
        for (String digest : new String[] { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }) {
            assertInteroperates(digest + "withRSA", digest + "withRSA", "SunRsaSign", rsa, DATA);
        }
        assertInteroperates("SHA256withRSAEncryption", "SHA256withRSA", "SunRsaSign", rsa, DATA);
        assertInteroperates("1.2.840.113549.1.1.12", "SHA384withRSA", "SunRsaSign", rsa, DATA);
        assertInteroperates("RSA-SHA1", "SHA1withRSA", "SunRsaSign", rsa, DATA);
    }

    @Test
    void dsaSignatures() throws Exception {
        assertInteroperates("SHA224withDSA", "SHA224withDSA", "SUN", dsa, DATA);
        assertInteroperates("SHA256withDSA", "SHA256withDSA", "SUN", dsa, DATA);
        assertInteroperates("dsa_with_SHA256", "SHA256withDSA", "SUN", dsa, DATA);
        // The JDK refuses SHA-1 with 2048-bit DSA keys; SHA-1 against the JDK is in the non-FIPS tests.
        final byte[] sig = Crypto.sign("SHA1withDSA", CiscoJCEProvider.name, dsa[0].getPrivate(), DATA);
        assertTrue(Crypto.verify("DSA", CiscoJCEProvider.name, dsa[0].getPublic(), DATA, sig));
        assertFalse(Crypto.verify("DSA", CiscoJCEProvider.name, dsa[0].getPublic(), CHANGED, sig));
    }

    @Test
    void ecdsaSignatures() throws Exception {
        for (String digest : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }) {
            assertInteroperates(digest + "withECDSA", digest + "withECDSA", "SunEC", p256, DATA);
        }
        assertInteroperates("SHA512withECDSA", "SHA512withECDSA", "SunEC", p521, DATA);
        assertInteroperates("ECDSA", "SHA1withECDSA", "SunEC", p256, DATA);
        assertInteroperates("ecdsa-with-sha384", "SHA384withECDSA", "SunEC", p256, DATA);
    }

    @Test
    void noneWithAlgorithmsSignTheDataAsItIs() throws Exception {
        final byte[] sha1 = MessageDigest.getInstance("SHA-1", "SUN").digest(DATA);
        final byte[] sha256 = MessageDigest.getInstance("SHA-256", "SUN").digest(DATA);
        assertInteroperates("NONEwithDSA", "NONEwithDSA", "SUN", dsa, sha1);
        assertInteroperates("rawECDSA", "NONEwithECDSA", "SunEC", p256, sha256);
        // a raw signature over a digest is the signature over the digested data
        assertTrue(Crypto.verify("SHA256withECDSA", "SunEC", p256[0].getPublic(), DATA,
                Crypto.sign("NONEwithECDSA", CiscoJCEProvider.name, p256[0].getPrivate(), sha256)));

        // The JDK has no NONEwithRSA; its reference is PKCS#1 v1.5 block type 1 as the RSA cipher
        // makes it with a private key.
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        for (KeyPair pair : rsa) {
            cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
            final byte[] reference = cipher.doFinal(DATA);
            assertArrayEquals(reference, Crypto.sign("NONEwithRSA", CiscoJCEProvider.name, pair.getPrivate(), DATA));
            assertTrue(Crypto.verify("RSA", CiscoJCEProvider.name, pair.getPublic(), DATA, reference));
            assertFalse(Crypto.verify("rawRSA", CiscoJCEProvider.name, pair.getPublic(), CHANGED, reference));
        }
    }

    @Test
    void noneWithRsaSignsAndVerifiesMessageAfterMessage() throws Exception {
        // the data is collected until sign or verify, which each start the next message
        final Signature signature = Signature.getInstance("NONEwithRSA", CiscoJCEProvider.name);
        signature.initSign(rsa[0].getPrivate());
        signature.update(DATA);
        final byte[] sig = signature.sign();
        signature.update(DATA);
        assertArrayEquals(sig, signature.sign());
        signature.initVerify(rsa[0].getPublic());
        for (int i = 0; i < 2; i++) {
            signature.update(DATA);
            assertTrue(signature.verify(sig));
        }
    }
}
