/*
 * Checks the provider's AES, DESede and HMAC key generators in FIPS mode. Each key has the length
 * asked for, SunJCE accepts it, and two keys in a row differ. DESede keys carry DES parity, and
 * HMAC keys give the same MAC in both providers. The other tests compare the 112-bit DESede layout
 * with SunJCE's and check the FIPS lower bound on HMAC key sizes.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSL3DES;

import java.security.InvalidParameterException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** KeyGenerator AES, DESede and HMACSHAx of the provider in FIPS mode, against SunJCE. */
class SymmetricKeyGeneratorTest {

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    private static KeyGenerator generator(String algorithm) throws Exception {
        return KeyGenerator.getInstance(algorithm, CiscoJCEProvider.name);
    }

    @Test
    void keysHaveTheSizesAskedForAndServeTheJdk() throws Exception {
        // With no init, AES gives 16-byte keys, that is 128 bits.
        assertEquals(16, generator("AES").generateKey().getEncoded().length);
        for (int bits : new int[] { 128, 192, 256 }) {
            final KeyGenerator aes = generator("AES");
            aes.init(bits);
            final SecretKey key = aes.generateKey();
            assertEquals("AES", key.getAlgorithm());
            assertEquals(bits / 8, key.getEncoded().length);
            // Two keys from the same generator must differ, which a fixed or repeated output would
            // not.
            assertFalse(Arrays.equals(key.getEncoded(), aes.generateKey().getEncoded()));
            // Initialising a SunJCE cipher is the acceptance check, since it throws on a key that
            // is not valid for AES.
            Cipher.getInstance("AES/ECB/NoPadding", "SunJCE").init(Cipher.ENCRYPT_MODE, key);
        }

        // DESede: 168 bits by default, three DES keys with odd parity
        final byte[] desede = generator("DESede").generateKey().getEncoded();
        assertEquals(24, desede.length);
        assertTrue(DESedeKeySpec.isParityAdjusted(desede, 0));
        // The first and third DES keys differ, so the default holds three independent keys, unlike
        // the 112-bit layout tested below.
        assertFalse(Arrays.equals(Arrays.copyOfRange(desede, 0, 8), Arrays.copyOfRange(desede, 16, 24)));
        SecretKeyFactory.getInstance("DESede", "SunJCE").generateSecret(new DESedeKeySpec(desede));

        // HMAC: the JDK's default key sizes; the keys give the same MAC in both providers
        for (String name : new String[] { "HMACSHA1", "HMACSHA224", "HMACSHA256", "HMACSHA384", "HMACSHA512" }) {
            final SecretKey key = generator(name).generateKey();
            assertEquals(KeyGenerator.getInstance(name, "SunJCE").generateKey().getEncoded().length,
                    key.getEncoded().length, name);
            final Mac ours = Mac.getInstance(name, CiscoJCEProvider.name);
            final Mac jdk = Mac.getInstance(name, "SunJCE");
            ours.init(key);
            jdk.init(key);
            // The DESede key bytes here are only message input that both MACs process.
            assertArrayEquals(jdk.doFinal(desede), ours.doFinal(desede), name);
        }
    }

    @Test
    void desede112RepeatsTheFirstKeyAsTheThirdAsTheJdkDoes() throws Exception {
        final KeyGenerator ours = generator("DESede");
        final KeyGenerator jdk = KeyGenerator.getInstance("DESede", "SunJCE");
        ours.init(112);
        jdk.init(112);
        final SecretKey key = ours.generateKey();
        for (byte[] k : new byte[][] { key.getEncoded(), jdk.generateKey().getEncoded() }) {
            assertEquals(24, k.length);
            assertTrue(DESedeKeySpec.isParityAdjusted(k, 0));
            // A 112-bit key still takes 24 bytes: the third DES key copies the first and the
            // second differs. SunJCE's key is checked in the same way, to show the two layouts
            // match.
            assertArrayEquals(Arrays.copyOfRange(k, 0, 8), Arrays.copyOfRange(k, 16, 24));
            assertFalse(Arrays.equals(Arrays.copyOfRange(k, 0, 8), Arrays.copyOfRange(k, 8, 16)));
        }
        // The key is the provider's own spec type, and its key type records the two-key layout.
        assertEquals(OpenSSL3DES.DESedeKeyType.TWOKEY, ((DESedeSecretKeySpec) key).getKeyType());
        // 128 is refused for DESede, even though AES accepts it.
        assertThrows(InvalidParameterException.class, () -> ours.init(128));
    }

    @Test
    void fipsModeRefusesHmacKeysShorterThanTheDigest() throws Exception {
        final KeyGenerator sha1 = generator("HMACSHA1");
        // 159 bits is one bit short of SHA-1's 160-bit output, the least this mode allows.
        assertThrows(InvalidParameterException.class, () -> sha1.init(159));
        sha1.init(160);
        assertEquals(20, sha1.generateKey().getEncoded().length);
        final KeyGenerator sha512 = generator("HMACSHA512");
        assertThrows(InvalidParameterException.class, () -> sha512.init(511));
        // sizes round up to whole bytes
        sha512.init(513);
        // 513 bits round up to (513 + 7) / 8 = 65 bytes.
        assertEquals(65, sha512.generateKey().getEncoded().length);
    }
}
