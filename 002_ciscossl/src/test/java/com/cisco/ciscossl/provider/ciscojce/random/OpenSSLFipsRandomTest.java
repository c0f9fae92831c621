package com.cisco.ciscossl.provider.ciscojce.random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SecureRandom FIPSPRNG and its aliases, drawing from OpenSSL's RAND. */
class OpenSSLFipsRandomTest {

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void fipsPrngAndItsAliasesDrawFreshBalancedBytes() throws Exception {
        // with the provider first, the default SecureRandom is its FIPSPRNG
        final SecureRandom random = new SecureRandom();
        assertEquals("FIPSPRNG", random.getAlgorithm());
        assertEquals(CiscoJCEProvider.name, random.getProvider().getName());
        // the common names, the JDK's own among them, resolve to it too
        for (String alias : new String[] { "SHA1PRNG", "NativePRNG", "HASH_DRBG", "WHIRLPOOLPRNG" }) {
            assertEquals(CiscoJCEProvider.name, SecureRandom.getInstance(alias).getProvider().getName(), alias);
        }
        random.setSeed(new byte[] { 1, 2, 3 });
        final byte[] a = new byte[4096];
        final byte[] b = new byte[4096];
        random.nextBytes(a);
        SecureRandom.getInstance("SHA1PRNG", CiscoJCEProvider.name).nextBytes(b);
        assertFalse(Arrays.equals(a, b));
        // monobit test: about half of the 32768 bits are set (bound ~6.6 standard deviations)
        int ones = 0;
        for (byte x : a) {
            ones += Integer.bitCount(x & 0xff);
        }
        assertTrue(Math.abs(ones - 16384) < 600, "ones: " + ones);
        assertEquals(16, random.generateSeed(16).length);
    }
}
