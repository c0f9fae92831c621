/*
 * Checks, with the provider outside FIPS mode, that MD5 and HMAC-MD5 match the JDK, that HMAC key
 * generators accept shorter keys, and that an unknown digest name makes the constructor throw.
 * Each test gets its engines from the provider by name and compares their output with SUN or
 * SunJCE where a reference exists.
 */
package com.cisco.ciscossl.provider.ciscojce.digests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the provider offers outside FIPS mode (CISCOJ_NON_FIPS_OPERATION=1, see pom.xml): MD5 and
 * HMAC-MD5, shorter HMAC keys, and a constructor failure that throws instead of ending the JVM.
 */
class DigestsAndHmacNonFipsTest {

    private static final byte[] DATA = "message digest".getBytes(StandardCharsets.US_ASCII);

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void md5AndHmacMd5MatchTheJdk() throws Exception {
        final MessageDigest md5 = MessageDigest.getInstance("MD5", CiscoJCEProvider.name);
        // Feeding DATA in two pieces checks that updates add up to the same digest as a single
        // call.
        md5.update(DATA, 0, 3);
        md5.update(DATA, 3, DATA.length - 3);
        assertArrayEquals(MessageDigest.getInstance("MD5", "SUN").digest(DATA), md5.digest());

        final SecretKey key = KeyGenerator.getInstance("HMACMD5", CiscoJCEProvider.name).generateKey();
        // The generated HMAC-MD5 key is 64 bytes, the MD5 block size.
        assertEquals(64, key.getEncoded().length);
        final Mac ours = Mac.getInstance("HMAC-MD5", CiscoJCEProvider.name);
        final Mac jdk = Mac.getInstance("HmacMD5", "SunJCE");
        ours.init(key);
        jdk.init(key);
        assertArrayEquals(jdk.doFinal(DATA), ours.doFinal(DATA));
    }

    @Test
    void hmacKeysMayBeShorterOutsideFipsMode() throws Exception {
        final KeyGenerator sha1 = KeyGenerator.getInstance("HMACSHA1", CiscoJCEProvider.name);
        // init takes bits; 1 bit yields a 1-byte key, so sizes round up to whole bytes.
        sha1.init(1);
        assertEquals(1, sha1.generateKey().getEncoded().length);
        final KeyGenerator sha256 = KeyGenerator.getInstance("HMACSHA256", CiscoJCEProvider.name);
        // For HMAC-SHA256 the floor is 40 bits: 39 is refused and 40 gives a 5-byte key.
        assertThrows(InvalidParameterException.class, () -> sha256.init(39));
        sha256.init(40);
        assertEquals(5, sha256.generateKey().getEncoded().length);
    }

    @Test
    void anUnknownDigestNameFailsTheConstructor() {
        // in FIPS mode the same failure ends the JVM (handleConstructorFailure)
        final RuntimeException e = assertThrows(RuntimeException.class,
                () -> OpenSSLMessageDigest.getInstance("SHA-86"));
        // The message names the native call that failed and repeats the requested name.
        assertEquals("No context returned from EVP_new for algorithm SHA-86", e.getMessage());
    }
}
