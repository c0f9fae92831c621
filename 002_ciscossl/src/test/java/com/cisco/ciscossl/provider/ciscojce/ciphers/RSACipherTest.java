/*
 * Checks the provider's RSA cipher against SunJCE with one 1024-bit key pair that SunRsaSign makes
 * before the tests run. The crypt helper does one init and one doFinal per call. Each test
 * encrypts with one provider and decrypts with the other, in both directions, under PKCS#1 v1.5
 * and under OAEP with SHA-1. It also checks encryption with the private key, which SunJCE
 * reproduces, and the failures for input that is too long and for padding of the wrong kind.
 */
package com.cisco.ciscossl.provider.ciscojce.ciphers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

/** Cipher RSA of the provider against SunJCE on keys of SunRsaSign. */
class RSACipherTest {

    private static final String PKCS1 = "RSA/ECB/PKCS1Padding";
    private static final String OAEP = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    private static KeyPair keys;
    /**
     * 42 ASCII bytes lie under both limits of a 128-byte modulus: 117 bytes for PKCS#1 and 86 for
     * OAEP with SHA-1 (128 - 2 * 20 - 2).
     */
    private static final byte[] DATA = "forty-two bytes of data for the RSA cipher".getBytes();

    @BeforeAll
    static void install() throws Exception {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        // 1024 bits gives the 128-byte modulus that the too-long test relies on.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    private static byte[] crypt(String transformation, String provider, int mode, java.security.Key key,
            byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation, provider);
        c.init(mode, key);
        return c.doFinal(data);
    }

    @Test
    void rsaPkcs1AndOaepAgreeWithSunJCEInBothDirections() throws Exception {
        // this provider's transformation, SunJCE's: RSA, RSA with PKCS#1 padding, OAEP by its OID
        String[][] pairs = {{"RSA", PKCS1}, {"RSA/ECB/PKCS1", PKCS1}, {"1.2.840.113549.1.1.7", OAEP}, {OAEP, OAEP}};
        // Each pair names one scheme twice, first by this provider's name and then by SunJCE's.
        for (String[] p : pairs) {
            byte[] encrypted = crypt(p[0], "CiscoJCE", Cipher.ENCRYPT_MODE, keys.getPublic(), DATA);
            assertArrayEquals(DATA, crypt(p[1], "SunJCE", Cipher.DECRYPT_MODE, keys.getPrivate(), encrypted), p[0]);
            encrypted = crypt(p[1], "SunJCE", Cipher.ENCRYPT_MODE, keys.getPublic(), DATA);
            assertArrayEquals(DATA, crypt(p[0], "CiscoJCE", Cipher.DECRYPT_MODE, keys.getPrivate(), encrypted), p[0]);
        }
    }

    @Test
    void privateEncryptAndPublicDecryptAgreeWithSunJCE() throws Exception {
        byte[] encrypted = crypt("RSA", "CiscoJCE", Cipher.ENCRYPT_MODE, keys.getPrivate(), DATA);
        // PKCS#1 padding with a private key is deterministic, so the provider's bytes must equal
        // SunJCE's exactly.
        assertArrayEquals(crypt(PKCS1, "SunJCE", Cipher.ENCRYPT_MODE, keys.getPrivate(), DATA), encrypted);
        assertArrayEquals(DATA, crypt(PKCS1, "SunJCE", Cipher.DECRYPT_MODE, keys.getPublic(), encrypted));
        assertArrayEquals(DATA, crypt("RSA", "CiscoJCE", Cipher.DECRYPT_MODE, keys.getPublic(), encrypted));
    }

    @Test
    void inputTooLongAndBadPaddingFail() throws Exception {
        // 1024 bits hold at most 128 - 11 bytes with PKCS#1 padding
        assertThrows(IllegalBlockSizeException.class,
                () -> crypt("RSA", "CiscoJCE", Cipher.ENCRYPT_MODE, keys.getPublic(), new byte[118]));
        // This input is well-formed PKCS#1 v1.5, so decoding it as OAEP must end in
        // BadPaddingException; 118 bytes above is one more than 117.
        byte[] pkcs1 = crypt(PKCS1, "SunJCE", Cipher.ENCRYPT_MODE, keys.getPublic(), DATA);
        assertThrows(BadPaddingException.class,
                () -> crypt(OAEP, "CiscoJCE", Cipher.DECRYPT_MODE, keys.getPrivate(), pkcs1));
    }
}
