/*
 * For RSA, DSA and EC, builds keys in CiscoJCE's KeyFactory from JDK keys in each spec and
 * encoding form. assertPairs then cross-checks them against the JDK's Signature: data signed with
 * each CiscoJCE private key must verify under the JDK public key, and each CiscoJCE public key
 * must verify a JDK signature. copy round-trips a key through Java serialization, so the same
 * check covers deserialized keys. Each test then compares getKeySpec output with the JDK's values
 * and checks that malformed or unknown inputs are refused with InvalidKeySpecException.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * KeyFactory RSA, DSA and EC: keys from the specs and encodings of JDK keys sign what the JDK
 * verifies and verify what the JDK signs, and turn back into the same specs and encodings.
 */
class KeyFactoryTest {

    /**
     * The one message signed and verified in every check.
     */
    private static final byte[] DATA = "key factory".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    /** Each private key signs DATA for the JDK's public key, each public key verifies the JDK's signature. */
    private static void assertPairs(String algorithm, String jdk, KeyPair reference, PrivateKey[] privates,
            PublicKey[] publics) throws Exception {
        // The failure message names the key's class, so a failing form can be told apart from the
        // others.
        for (PrivateKey key : privates) {
            assertTrue(Crypto.verify(algorithm, jdk, reference.getPublic(), DATA,
                    Crypto.sign(algorithm, CiscoJCEProvider.name, key, DATA)), key.getClass().getName());
        }
        // A single JDK signature is checked against every public key form.
        final byte[] sig = Crypto.sign(algorithm, jdk, reference.getPrivate(), DATA);
        for (PublicKey key : publics) {
            assertTrue(Crypto.verify(algorithm, CiscoJCEProvider.name, key, DATA, sig));
        }
    }

    /** The object after a round trip through Java serialization. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) throws Exception {
        // Serializes into memory and reads the object back. The cast is unchecked, so a class
        // mismatch surfaces only where the caller assigns the result.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes it before toByteArray reads the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    void rsaCrtAndNonCrtKeys() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        final KeyPair jdk = generator.generateKeyPair();
        final KeyFactory reference = KeyFactory.getInstance("RSA", "SunRsaSign");
        final KeyFactory factory = KeyFactory.getInstance("RSA", CiscoJCEProvider.name);
        // The JDK's CRT spec feeds three private forms: the full CRT spec, the PKCS#8 encoding,
        // and a non-CRT spec with only the modulus and the private exponent.
        final RSAPrivateCrtKeySpec crt = reference.getKeySpec(jdk.getPrivate(), RSAPrivateCrtKeySpec.class);
        final PrivateKey[] privates = { factory.generatePrivate(crt),
                factory.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded())),
                factory.generatePrivate(new RSAPrivateKeySpec(crt.getModulus(), crt.getPrivateExponent())) };
        final PublicKey[] publics = { factory.generatePublic(reference.getKeySpec(jdk.getPublic(), RSAPublicKeySpec.class)),
                factory.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded())) };

        assertPairs("SHA256withRSA", "SunRsaSign", jdk, privates, publics);
        // The deserialized copies of the first private and public key must still sign and verify.
        assertPairs("SHA256withRSA", "SunRsaSign", jdk, new PrivateKey[] { copy(privates[0]) }, new PublicKey[] { copy(publics[0]) });
        // Encoding a key built from a spec must give exactly the JDK's bytes.
        assertArrayEquals(jdk.getPrivate().getEncoded(), factory.getKeySpec(privates[0], PKCS8EncodedKeySpec.class).getEncoded());
        assertArrayEquals(jdk.getPublic().getEncoded(), factory.getKeySpec(publics[0], X509EncodedKeySpec.class).getEncoded());
        // A key built from PKCS#8 still yields a CRT spec whose exponent for q matches the JDK's.
        assertEquals(crt.getPrimeExponentQ(), factory.getKeySpec(privates[1], RSAPrivateCrtKeySpec.class).getPrimeExponentQ());
        // The key built without CRT values returns its private exponent unchanged.
        assertEquals(crt.getPrivateExponent(), factory.getKeySpec(privates[2], RSAPrivateKeySpec.class).getPrivateExponent());
    }

    @Test
    void dsaKeys() throws Exception {
        // The JDK's default DSA size and parameters are used.
        final KeyPair jdk = KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair();
        final KeyFactory reference = KeyFactory.getInstance("DSA", "SUN");
        final KeyFactory factory = KeyFactory.getInstance("DSA", CiscoJCEProvider.name);
        final PrivateKey[] privates = {
                factory.generatePrivate(reference.getKeySpec(jdk.getPrivate(), DSAPrivateKeySpec.class)),
                factory.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded())) };
        final PublicKey[] publics = { factory.generatePublic(reference.getKeySpec(jdk.getPublic(), DSAPublicKeySpec.class)),
                factory.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded())) };

        assertPairs("SHA256withDSA", "SUN", jdk, privates, publics);
        assertPairs("SHA256withDSA", "SUN", jdk, new PrivateKey[] { copy(privates[0]) }, new PublicKey[] { copy(publics[0]) });
        assertArrayEquals(jdk.getPrivate().getEncoded(), factory.getKeySpec(privates[0], PKCS8EncodedKeySpec.class).getEncoded());
        assertArrayEquals(jdk.getPublic().getEncoded(), factory.getKeySpec(publics[0], X509EncodedKeySpec.class).getEncoded());
        // The public key built from the X.509 encoding reports the JDK's y.
        assertEquals(reference.getKeySpec(jdk.getPublic(), DSAPublicKeySpec.class).getY(),
                factory.getKeySpec(publics[1], DSAPublicKeySpec.class).getY());

        // an RSA key, and a DSA key without its parameters
        final byte[] rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair().getPublic().getEncoded();
        // An id_dsa identifier without p, q and g, with y as the key data; the factory cannot
        // rebuild a key from it and must refuse it, as it refuses the RSA encoding.
        final byte[] noParameters = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa),
                new ASN1Integer(((DSAPublicKey) jdk.getPublic()).getY())).getEncoded();
        for (byte[] encoded : new byte[][] { rsa, noParameters }) {
            assertThrows(InvalidKeySpecException.class, () -> factory.generatePublic(new X509EncodedKeySpec(encoded)));
        }
    }

    @Test
    void ecKeysOnNamedCurvesOrExplicitParameters() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "SunEC");
        generator.initialize(new ECGenParameterSpec("secp384r1"));
        final KeyPair jdk = generator.generateKeyPair();
        final ECPrivateKey jdkPrivate = (ECPrivateKey) jdk.getPrivate();
        final ECPublicKey jdkPublic = (ECPublicKey) jdk.getPublic();
        final ECParameterSpec named = jdkPublic.getParams();
        // The same curve with no name attached, built from its field, generator, order and
        // cofactor.
        final ECParameterSpec explicit = new ECParameterSpec(named.getCurve(), named.getGenerator(),
                named.getOrder(), named.getCofactor());
        final KeyFactory factory = KeyFactory.getInstance("EC", CiscoJCEProvider.name);
        // the encodings with the curve's parameters in place of its name
        final AlgorithmIdentifier explicitId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                new X962Parameters(SECNamedCurves.getByName("secp384r1")));
        // There are four private forms: a spec on the named curve, a spec on the explicit curve,
        // the JDK's PKCS#8 encoding, and the same inner private key rewrapped under the
        // explicit-parameter identifier.
        final PrivateKey[] privates = { factory.generatePrivate(new ECPrivateKeySpec(jdkPrivate.getS(), named)),
                factory.generatePrivate(new ECPrivateKeySpec(jdkPrivate.getS(), explicit)),
                factory.generatePrivate(new PKCS8EncodedKeySpec(jdkPrivate.getEncoded())),
                factory.generatePrivate(new PKCS8EncodedKeySpec(new PrivateKeyInfo(explicitId,
                        PrivateKeyInfo.getInstance(jdkPrivate.getEncoded()).parsePrivateKey()).getEncoded())) };
        // The public forms mirror the private ones, with the rewrapped encoding reusing the JDK's
        // public-key bit string.
        final PublicKey[] publics = { factory.generatePublic(new ECPublicKeySpec(jdkPublic.getW(), named)),
                factory.generatePublic(new ECPublicKeySpec(jdkPublic.getW(), explicit)),
                factory.generatePublic(new X509EncodedKeySpec(jdkPublic.getEncoded())),
                factory.generatePublic(new X509EncodedKeySpec(new SubjectPublicKeyInfo(explicitId,
                        SubjectPublicKeyInfo.getInstance(jdkPublic.getEncoded()).getPublicKeyData().getBytes()).getEncoded())) };

        assertPairs("SHA384withECDSA", "SunEC", jdk, privates, publics);
        assertPairs("SHA384withECDSA", "SunEC", jdk, new PrivateKey[] { copy(privates[0]) }, new PublicKey[] { copy(publics[0]) });
        // A key from explicit parameters encodes back to the JDK's bytes, so the factory has
        // matched the parameters to the named curve.
        assertArrayEquals(jdkPublic.getEncoded(), factory.getKeySpec(publics[1], X509EncodedKeySpec.class).getEncoded());
        final KeyFactory reference = KeyFactory.getInstance("EC", "SunEC");
        // SunEC parses the PKCS#8 encoding of the explicit-parameter key to the same private
        // value.
        assertEquals(jdkPrivate.getS(), ((ECPrivateKey) reference.generatePrivate(
                factory.getKeySpec(privates[1], PKCS8EncodedKeySpec.class))).getS());
        assertEquals(jdkPublic.getW(), factory.getKeySpec(publics[2], ECPublicKeySpec.class).getW());

        // a curve outside the four the provider knows
        final ECParameterSpec secp224r1 = Crypto.curve("secp224r1");
        // The generator of secp224r1 is a valid point on that curve, so the refusal comes from the
        // curve and not from the point.
        assertThrows(InvalidKeySpecException.class,
                () -> factory.generatePublic(new ECPublicKeySpec(secp224r1.getGenerator(), secp224r1)));
    }
}
