/*
 * Checks the provider's HMAC-SHA Mac engines against SunJCE under every alias listed, with a short
 * key and a long one. For each alias the MAC is fed in two updates and compared with the
 * reference. It is then partly fed, reset and computed again, so both doFinal and reset must
 * return the engine to its keyed starting state.
 */
package com.cisco.ciscossl.provider.ciscojce.digests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mac HMAC-SHA of the provider in FIPS mode, against the JDK's SunJCE provider. */
class OpenSSLHmacTest {

    private static final byte[] DATA = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void hmacShaMatchesTheJdkAndKeepsTheKeyAfterDoFinal() throws Exception {
        // Each row starts with the JDK name, used for the key and the reference Mac, followed by
        // this provider's aliases, including dotted OIDs.
        final String[][] names = { { "HmacSHA1", "HMAC-SHA", "1.3.6.1.5.5.8.1.2" }, { "HmacSHA224", "HMAC/SHA224" },
                { "HmacSHA256", "HMAC-SHA256", "1.2.840.113549.2.9" }, { "HmacSHA384", "HMAC/SHA384" },
                { "HmacSHA512", "HMAC-SHA512" } };
        // a key shorter than the block and one longer (which HMAC first hashes)
        for (int keyLength : new int[] { 20, 200 }) {
            // 20 bytes is below every listed block size and 200 above all of them (64 bytes up to
            // SHA-256, 128 for SHA-384 and SHA-512).
            final byte[] keyBytes = new byte[keyLength];
            for (int i = 0; i < keyLength; i++) {
                // i * 7 + 3 exceeds 127 for the longer key and wraps on the byte cast.
                keyBytes[i] = (byte) (i * 7 + 3);
            }
            for (String[] aliases : names) {
                final SecretKeySpec key = new SecretKeySpec(keyBytes, aliases[0]);
                final Mac reference = Mac.getInstance(aliases[0], "SunJCE");
                reference.init(key);
                final byte[] expected = reference.doFinal(DATA);
                for (String name : aliases) {
                    final Mac mac = Mac.getInstance(name, "CiscoJCE");
                    mac.init(key);
                    // getMacLength must report the digest size before any data is fed.
                    assertEquals(expected.length, mac.getMacLength(), name);
                    mac.update(DATA[0]);
                    mac.update(DATA, 1, DATA.length - 1);
                    assertArrayEquals(expected, mac.doFinal(), name);
                    // doFinal and reset re-key the context with the saved key
                    mac.update(DATA, 0, 5);
                    mac.reset();
                    // Had reset kept the 5 bytes, this result would differ from expected.
                    assertArrayEquals(expected, mac.doFinal(DATA), name);
                }
            }
        }
    }
}
