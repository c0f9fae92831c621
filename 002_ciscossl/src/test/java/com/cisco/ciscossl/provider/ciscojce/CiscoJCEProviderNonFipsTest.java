/*
 * Checks the provider in a JVM that runs it outside FIPS mode. install puts it first among the
 * providers once and keeps the registry's instance in a static field that both tests read. The
 * first test checks the mode flag and the JNI log level, which classes back MD5, HmacMD5 and
 * SSLv3, that DES is not registered, and that AESWrap maps to the unimplemented-feature handler.
 * The second test checks the advertised cipher-suite list: nothing is blocked, PSK suites and
 * OpenSSL-style names are absent, and the renegotiation SCSV comes last.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The provider with CISCOJ_NON_FIPS_OPERATION=1 and CISCOJJNI_LOG_LEVEL=error (see pom.xml). */
class CiscoJCEProviderNonFipsTest {

    private static Provider provider;

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        // Looked up by name so that the tests see the instance the Security registry holds.
        provider = Security.getProvider(CiscoJCEProvider.name);
    }

    @Test
    void startsOutsideFipsModeWithTheNonFipsServicesAndNoFirewall() {
        assertFalse(CiscoJCEProvider.getFipsEnabled());
        assertEquals(CiscoJJNILogLevel.ERROR, CiscoJCEProvider.getJniLogLevel());
        // In this mode MD5, HmacMD5 and SSLv3 resolve to the provider's own implementation
        // classes, not to the firewall's handlers.
        assertEquals("com.cisco.ciscossl.provider.ciscojce.digests.OpenSSLMessageDigest$MD5",
                provider.getService("MessageDigest", "MD5").getClassName());
        assertEquals("com.cisco.ciscossl.provider.ciscojce.digests.OpenSSLHmac$HmacMD5",
                provider.getService("Mac", "HmacMD5").getClassName());
        assertEquals("com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLContextImpl$SSLv3",
                provider.getService("SSLContext", "SSLv3").getClassName());
        assertNull(provider.getService("Cipher", "DES"));
        // the handlers of unimplemented features are installed in both modes
        assertEquals("com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$CiscoJCEUnimplementedFIPS",
                provider.getService("Cipher", "AESWrap").getClassName());
    }

    @Test
    void cipherSuiteListBlocksNothingAndLeavesOutTheBlacklistedOnes() {
        final List<String> advertised = Arrays.asList(CiscoJCENativeCrypto.getSupportedCipherSuites());
        // With an empty block list, no blocked names trail the supported ones, so the SCSV must be
        // the last entry, as the final assertion checks.
        assertTrue(CiscoJCENativeCrypto.getBlockedCipherSuites().isEmpty());
        assertTrue(advertised.containsAll(Arrays.asList("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA")));
        assertFalse(advertised.contains("TLS_PSK_WITH_AES_128_CBC_SHA"));
        assertFalse(advertised.contains("ECDHE-RSA-AES128-GCM-SHA256"));
        assertEquals(CiscoJCENativeCrypto.TLS_EMPTY_RENEGOTIATION_INFO_SCSV, advertised.get(advertised.size() - 1));
    }
}
