package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cipher-suite lists in FIPS mode, built from OpenSSL's cipher list "ALL". */
class CiscoJCENativeCryptoTest {

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void cipherSuiteListsHoldMappedStandardNamesAndBlockTheBlacklistedOnes() {
        final List<String> advertised = Arrays.asList(CiscoJCENativeCrypto.getSupportedCipherSuites());
        final Set<String> supported = CiscoJCENativeCrypto.getOpensslSupportedCipherSuites();
        final List<String> blocked = CiscoJCENativeCrypto.getBlockedCipherSuites();

        // OpenSSL's ECDHE-RSA-AES128-GCM-SHA256 under its standard name, followed by the static
        // ECDH suite mapped onto it
        assertTrue(supported.contains("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"));
        final int i = advertised.indexOf("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        assertEquals("TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256", advertised.get(i + 1));
        for (String suite : supported) {
            assertFalse(suite.matches(".*(GOST|PSK|RC2|RC4|SRP|WITH_NULL|_DES).*"), suite);
        }
        // PSK-AES128-CBC-SHA maps to a blacklisted name: in FIPS mode it is blocked, as are the
        // OpenSSL names and the 3DES suites that nothing supports
        assertTrue(blocked.containsAll(Arrays.asList("TLS_PSK_WITH_AES_128_CBC_SHA",
                "ECDHE-RSA-AES128-GCM-SHA256", "SSL_RSA_WITH_3DES_EDE_CBC_SHA")));
        assertFalse(supported.contains("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA"));
        // supported names, the renegotiation SCSV, then the blocked names
        assertEquals(advertised.subList(advertised.size() - blocked.size(), advertised.size()), blocked);
        assertEquals(CiscoJCENativeCrypto.TLS_EMPTY_RENEGOTIATION_INFO_SCSV,
                advertised.get(advertised.size() - blocked.size() - 1));
    }
}
