/*
 * Exercises the provider's key-pair generators with key sizes and a curve accepted only outside
 * FIPS mode, checking the resulting bit lengths and that signatures made with the new keys verify.
 * Every generator comes from the shared helper, which asks for the provider by name and
 * initializes it with a plain size. Signing and verifying go through the Crypto helper, often
 * crossing to the JDK's SunRsaSign or SUN providers, so the provider's output is checked against
 * an independent implementation. The provider is registered once, before any test runs.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Key sizes and curves outside FIPS mode (CISCOJ_NON_FIPS_OPERATION=1, see pom.xml). */
class KeysAndSignaturesNonFipsTest {

    private static final byte[] DATA = "outside FIPS mode".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void install() {
        // Registration is needed before getInstance can find the provider by its name; position 1
        // makes it the first provider consulted.
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    private static KeyPairGenerator generator(String algorithm, int size) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, CiscoJCEProvider.name);
        // The provider rejects unsupported sizes in initialize(int), so the assertThrows cases
        // below fail inside this helper and never reach generateKeyPair.
        generator.initialize(size);
        return generator;
    }

    @Test
    void rsaFrom512BitsRoundedToWholeBytes() throws Exception {
        // 515 is not a multiple of 8; the 512-bit modulus shows the size is rounded down to whole
        // bytes (515 / 8 = 64 bytes = 512 bits).
        final KeyPair pair = generator("RSA", 515).generateKeyPair();
        assertEquals(512, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        // Signing here and verifying with SunRsaSign checks the signature encoding, not just
        // agreement of the provider with itself.
        assertTrue(Crypto.verify("SHA256withRSA", "SunRsaSign", pair.getPublic(), DATA,
                Crypto.sign("SHA256withRSA", CiscoJCEProvider.name, pair.getPrivate(), DATA)));
        // 511 rounds down below the 512-bit minimum, so it is refused.
        assertThrows(InvalidParameterException.class, () -> generator("RSA", 511));
        // 4104 bits is 513 whole bytes, above the largest size the provider accepts.
        assertThrows(InvalidParameterException.class, () -> generator("RSA", 4104));
    }

    @Test
    void dsaParametersFrom512BitsAndSha1AgainstTheJdk() throws Exception {
        final KeyPair pair = generator("DSA", 512).generateKeyPair();
        assertEquals(512, ((DSAPublicKey) pair.getPublic()).getParams().getP().bitLength());
        // The provider's plain DSA name yields signatures that SUN verifies as SHA1withDSA, so
        // that name implies SHA-1.
        assertTrue(Crypto.verify("SHA1withDSA", "SUN", pair.getPublic(), DATA,
                Crypto.sign("DSA", CiscoJCEProvider.name, pair.getPrivate(), DATA)));
        final KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("DSA", "SUN");
        // A 1024-bit key keeps the JDK at a size where SUN still signs with SHA1withDSA.
        jdkGenerator.initialize(1024);
        final KeyPair jdk = jdkGenerator.generateKeyPair();
        final byte[] sig = Crypto.sign("SHA1withDSA", "SUN", jdk.getPrivate(), DATA);
        assertTrue(Crypto.verify("SHA1withDSA", CiscoJCEProvider.name, jdk.getPublic(), DATA, sig));
        // DSA-SHA1 is another provider name for the same algorithm; one zero byte is not DATA, so
        // the check must return false rather than throw.
        assertFalse(Crypto.verify("DSA-SHA1", CiscoJCEProvider.name, jdk.getPublic(), new byte[1], sig));

        // from 1024 bits sizes round down to a multiple of 1024
        final KeyPair rounded = generator("DSA", 1536).generateKeyPair();
        // 1536 rounds down to 1024 under the rule stated above.
        assertEquals(1024, ((DSAPublicKey) rounded.getPublic()).getParams().getP().bitLength());
        assertThrows(InvalidParameterException.class, () -> generator("DSA", 448));
        // 3072 is already a multiple of 1024 yet is refused, so the accepted range ends below it.
        assertThrows(InvalidParameterException.class, () -> generator("DSA", 3072));
    }

    @Test
    void ecOnTheCurveThatFipsModeRefuses() throws Exception {
        final KeyPair pair = generator("EC", 192).generateKeyPair();
        // Comparing curve objects confirms that size 192 selects the named curve secp192r1.
        assertEquals(Crypto.curve("secp192r1").getCurve(), ((ECPublicKey) pair.getPublic()).getParams().getCurve());
        final byte[] sig = Crypto.sign("SHA256withECDSA", CiscoJCEProvider.name, pair.getPrivate(), DATA);
        assertTrue(Crypto.verify("SHA256withECDSA", CiscoJCEProvider.name, pair.getPublic(), DATA, sig));
        assertFalse(Crypto.verify("SHA256withECDSA", CiscoJCEProvider.name, pair.getPublic(), new byte[1], sig));
    }
}
