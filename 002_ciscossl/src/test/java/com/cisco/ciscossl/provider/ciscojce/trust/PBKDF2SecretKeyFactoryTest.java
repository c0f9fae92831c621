package com.cisco.ciscossl.provider.ciscojce.trust;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SecretKeyFactory PBKDF2WithHmacSHAx of the provider in FIPS mode, against SunJCE. */
class PBKDF2SecretKeyFactoryTest {

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void derivedKeysMatchTheJdk() throws Exception {
        // a non-ASCII password (hashed as UTF-8) and a length that is no multiple of a digest
        final PBEKeySpec spec = new PBEKeySpec("pässwörd €".toCharArray(),
                "NaCl and pepper".getBytes(StandardCharsets.US_ASCII), 50, 200);
        for (String digest : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }) {
            final String name = "PBKDF2WithHmac" + digest;
            final SecretKey expected = SecretKeyFactory.getInstance(name, "SunJCE").generateSecret(spec);
            final SecretKey key = SecretKeyFactory.getInstance(name, CiscoJCEProvider.name).generateSecret(spec);
            assertEquals(name, key.getAlgorithm());
            assertEquals("RAW", key.getFormat());
            assertArrayEquals(expected.getEncoded(), key.getEncoded(), name);
            // a caller wiping the array it got leaves the key whole
            Arrays.fill(key.getEncoded(), (byte) 0);
            assertArrayEquals(expected.getEncoded(), key.getEncoded(), name);
        }
    }
}
