/*
 * Checks the provider in FIPS mode. install puts it at position 1 once and keeps the registry's
 * instance in a static field that all tests share. The tests check the version string and which
 * classes back the services, that the firewall's handlers replace non-FIPS algorithms, that
 * constructing another provider starts no second timer thread, and what the static API reports.
 * The last test changes the JVM-wide JNI and Java log levels, so it sets them again before it
 * ends.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Provider;
import java.security.Security;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The provider in FIPS mode, the default (see pom.xml for the JVM of each mode). */
class CiscoJCEProviderTest {

    private static Provider provider;

    @BeforeAll
    static void install() {
        // In FIPS mode the provider ends the JVM 2 s after construction unless it is first.
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        provider = Security.getProvider(CiscoJCEProvider.name);
    }

    @Test
    void startsInFipsModeAndRegistersItsServices() {
        assertTrue(CiscoJCEProvider.getFipsEnabled());
        // Position 1 in insertProviderAt is the first slot, which is index 0 of getProviders.
        assertSame(provider, Security.getProviders()[0]);
        assertEquals("CiscoJCE version 5.003005", provider.toString());
        assertEquals("com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSLAES",
                provider.getService("Cipher", "AES").getClassName());
        assertEquals("com.cisco.ciscossl.provider.ciscojce.digests.OpenSSLMessageDigest$SHA256",
                provider.getService("MessageDigest", "SHA256").getClassName());
        // MD5 has no service at all in this mode, while HmacMD5 still resolves to a firewall
        // handler.
        assertNull(provider.getService("MessageDigest", "MD5"));
    }

    @Test
    void firewallReplacesNonFipsAlgorithms() throws ClassNotFoundException {
        // registered as OpenSSLContextImpl$SSLv3, then replaced by the firewall's aborting handler
        assertEquals("com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SSLv3",
                provider.getService("SSLContext", "SSLv3").getClassName());
        assertEquals("com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$HmacMD5",
                provider.getService("Mac", "HmacMD5").getClassName());
        // The OID alias resolves to the same firewall handler as the name, so the replacement also
        // covers aliases.
        assertEquals("com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$HmacMD5",
                provider.getService("Mac", "OID.1.3.6.1.5.5.8.1.1").getClassName());
        // the handler class loads, so no later provider serves the algorithm in its place
        assertEquals("com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactPBEWithSHA1AndDESede",
                Class.forName(provider.getService("SecretKeyFactory", "PBEWithSHA1AndDESede").getClassName()).getName());
        // Unimplemented features map to one shared handler class rather than to a handler per
        // algorithm.
        assertEquals("com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$CiscoJCEUnimplementedFIPS",
                provider.getService("Cipher", "AESWrap").getClassName());
    }

    @Test
    void everyProviderSharesOneConfigVerifyTimer() {
        // This provider is constructed but not installed; install already constructed one, yet
        // only one thread with the timer's name may exist afterwards.
        new CiscoJCEProvider();
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("CiscoJCE Config Verify Timer")).count());
    }

    @Test
    void staticApiReportsTheLibraryModesAndLogLevels() {
        assertTrue(CiscoJCEProvider.getCiscoSSLVersion().startsWith("OpenSSL 3"));
        assertNotNull(CiscoJCEProvider.getCiscoJJniVersion());
        assertFalse(CiscoJCEProvider.getCcSupported());
        assertFalse(CiscoJCEProvider.getCcEnabled());
        // FIPS is already on, so the call changes nothing and does not count as the process's
        CiscoJCEProvider.enableFipsMode();
        assertTrue(CiscoJCEProvider.getFipsEnabled());
        // Calling enableFipsMode while FIPS is already on leaves the by-process flag false.
        assertFalse(CiscoJCEProvider.getFipsEnabledByProcess());

        CiscoJCEProvider.setJniLogLevel(CiscoJJNILogLevel.DEBUG);
        assertEquals(CiscoJJNILogLevel.DEBUG, CiscoJCEProvider.getJniLogLevel());
        // Leaves the JNI level at WARN when the test ends.
        CiscoJCEProvider.setJniLogLevel(CiscoJJNILogLevel.WARN);

        // Saved so that the finally block restores the Java level even when an assertion fails,
        // because the level is shared by every test in the JVM.
        final CiscoJJavaLogLevel before = CiscoJCEProvider.getJavaLogLevel();
        CiscoJCEProvider.setJavaLogLevel(CiscoJJavaLogLevel.WARN);
        try {
            // At WARN, WARN is enabled and INFO is not.
            assertTrue(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN));
            assertFalse(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO));
        } finally {
            CiscoJCEProvider.setJavaLogLevel(before);
        }
    }
}
