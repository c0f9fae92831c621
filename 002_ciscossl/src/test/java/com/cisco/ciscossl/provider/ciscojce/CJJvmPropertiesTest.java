/*
 * Checks that the provider's JVM properties change what they govern once refreshValue has re-read
 * them. The tests cover the text column of hex dumps, the cipher suite list and its prefix, and
 * SSL logging from javax.net.debug. Each test resets its properties in finally and refreshes, so
 * no cached value carries over to other tests.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.utils.LogUtils;

import java.security.Security;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JVM properties the provider reads, each changing what it governs (FIPS mode). */
class CJJvmPropertiesTest {

    /**
     * Properties can be set under this full name or under the short name after it.
     */
    private static final String PREFIX = "com.cisco.ciscossl.provider.ciscojce.";

    @BeforeAll
    static void install() {
        // Installed first so the provider's classes are set up before the properties are read.
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    /** A dump of 'A', a line feed and 0xFF, four bytes a line: the text column plain or decoded. */
    private static final String PLAIN = "0000: 41 0A FF --  A.. ";
    private static final String DECODED = "0000: 41 0A FF --    A NL  .   ";

    /**
     * The value is refreshed before every dump because it is cached; three bytes at four a line
     * give one line whose unused slot is padded.
     */
    private static String dump() {
        CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII.refreshValue();
        return LogUtils.baToDebugOutput(new byte[] { 'A', '\n', (byte) 0xFF }, 0, 3, null, 4);
    }

    /**
     * Each step adds a higher-priority source, so the lookup order is system full name, system
     * short name, security full name, then security short name; "on" and "off" are read like
     * "true" and "false".
     */
    @Test
    void decodeAsciiIsLookedUpAsSystemThenSecurityPropertyFullNameFirst() {
        try {
            assertEquals(PLAIN, dump());
            Security.setProperty("decodeascii", "true");
            assertEquals(DECODED, dump());
            Security.setProperty(PREFIX + "decodeascii", "false");
            assertEquals(PLAIN, dump());
            System.setProperty("decodeascii", "on");
            assertEquals(DECODED, dump());
            System.setProperty(PREFIX + "decodeascii", "off");
            assertEquals(PLAIN, dump());
        } finally {
            System.clearProperty("decodeascii");
            System.clearProperty(PREFIX + "decodeascii");
            // Security properties cannot be removed, so the short name is reset to "false".
            Security.setProperty("decodeascii", "false");
            CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII.refreshValue();
        }
    }

    @Test
    void cipherListPopulationStringAndPrefixGovernTheSuites() {
        try {
            // The population string narrows the supported set to the one suite it names, reported
            // under its standard name.
            System.setProperty("ssl.cipherlistpopcfg", "AES128-SHA");
            CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPOPCFG.refreshValue();
            CiscoJCENativeCrypto.populateSupportedCipherSuites();
            assertEquals(Set.of("TLS_RSA_WITH_AES_128_CBC_SHA"), CiscoJCENativeCrypto.getOpensslSupportedCipherSuites());

            // the prefix suites, split at ':', go first and are checked like the caller's
            System.setProperty(PREFIX + "ssl.cipherlistprefix", "TLS_RSA_WITH_AES_128_CBC_SHA:TLS_RSA_WITH_AES_256_CBC_SHA");
            CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPREFIX.refreshValue();
            // Even with no suites asked for, the prefix suites are checked; the second one is
            // outside the narrowed set, so the error names it.
            final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> CiscoJCENativeCrypto.setEnabledCipherSuites(null, new String[0]));
            assertEquals("cipherSuite \"TLS_RSA_WITH_AES_256_CBC_SHA\" is not supported.", e.getMessage());
        } finally {
            System.clearProperty("ssl.cipherlistpopcfg");
            System.clearProperty(PREFIX + "ssl.cipherlistprefix");
            // Every property is refreshed and the list rebuilt, so the check after this block sees
            // the full suite set again.
            CJJvmProperties.refreshAll();
            CiscoJCENativeCrypto.populateSupportedCipherSuites();
        }
        assertTrue(CiscoJCENativeCrypto.getOpensslSupportedCipherSuites().contains("TLS_RSA_WITH_AES_256_CBC_SHA"));
    }

    @Test
    void javaxNetDebugTurnsOnTheSslLogging() {
        try {
            // "ssl" turns on SSL logging, but packet logging needs more than "ssl:record"; the
            // second value, in mixed case, turns on both packet and plaintext logging.
            System.setProperty("javax.net.debug", "ssl:record");
            CJJvmProperties.JAVAX_NET_DEBUG.refreshValue();
            assertTrue(CJJvmProperties.isSslLoggingEnabled());
            assertFalse(CJJvmProperties.isSslPacketLoggingEnabled());
            System.setProperty("javax.net.debug", "handshake,SSL:Record:Plaintext");
            CJJvmProperties.JAVAX_NET_DEBUG.refreshValue();
            assertTrue(CJJvmProperties.isSslPacketLoggingEnabled() && CJJvmProperties.isSslPlaintextLoggingEnabled());
        } finally {
            System.clearProperty("javax.net.debug");
            CJJvmProperties.JAVAX_NET_DEBUG.refreshValue();
        }
        // With the property cleared and refreshed, SSL logging is off again.
        assertFalse(CJJvmProperties.isSslLoggingEnabled());
    }
}
