package com.cisco.ciscossl.provider.ciscojce.digests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MessageDigest of the provider in FIPS mode, against the JDK's SUN provider. */
class OpenSSLMessageDigestTest {

    private static final byte[] DATA = "The quick brown fox jumps over the lazy dog, twice over."
            .getBytes(StandardCharsets.US_ASCII);

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void shaDigestsInPiecesMatchTheJdkAndResetStartsAnew() throws Exception {
        final String[][] names = { { "SHA-1", "SHA", "1.3.14.3.2.26" }, { "SHA-224", "SHA224" },
                { "SHA-256", "OID.2.16.840.1.101.3.4.2.1" }, { "SHA-384", "SHA384" }, { "SHA-512", "SHA512" } };
        for (String[] aliases : names) {
            final byte[] expected = MessageDigest.getInstance(aliases[0], "SUN").digest(DATA);
            for (String name : aliases) {
                final MessageDigest md = MessageDigest.getInstance(name, "CiscoJCE");
                assertEquals(expected.length, md.getDigestLength(), name);
                md.update(DATA[0]);
                md.update(DATA, 1, 10);
                md.update(DATA, 11, DATA.length - 11);
                assertArrayEquals(expected, md.digest(), name);
                // digest() leaves the engine reset, and reset() drops what was fed
                assertArrayEquals(expected, md.digest(DATA), name);
                md.update(DATA, 0, 7);
                md.reset();
                assertArrayEquals(expected, md.digest(DATA), name);
                // the engine is not Cloneable
                assertThrows(CloneNotSupportedException.class, md::clone);
            }
        }
    }

    @Test
    void md5IsNotOfferedAndMd2HasNoContext() throws Exception {
        assertThrows(NoSuchAlgorithmException.class, () -> MessageDigest.getInstance("MD5", "CiscoJCE"));
        // OpenSSL has no MD2 here: the instance is made without a context, as the class does for
        // MD2 and MD5, and gives no digest
        final MessageDigest md2 = MessageDigest.getInstance("MD2", "CiscoJCE");
        md2.update(DATA);
        assertNull(md2.digest());
        assertEquals(0, md2.getDigestLength());
    }
}
