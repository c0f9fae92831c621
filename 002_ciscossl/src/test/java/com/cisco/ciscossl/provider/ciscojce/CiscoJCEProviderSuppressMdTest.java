/*
 * Installs the provider and checks that CISCOJ_SUPPRESS_MD removes the MessageDigest services it
 * tests (SHA-256 and MD2) while a Mac service, HMACSHA256, stays registered.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.Provider;
import java.security.Security;

import org.junit.jupiter.api.Test;

/** The provider with CISCOJ_SUPPRESS_MD set (see pom.xml). */
class CiscoJCEProviderSuppressMdTest {

    @Test
    void suppressSwitchRemovesItsGroupOnly() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        final Provider provider = Security.getProvider(CiscoJCEProvider.name);
        assertNull(provider.getService("MessageDigest", "SHA-256"));
        assertNull(provider.getService("MessageDigest", "MD2"));
        assertNotNull(provider.getService("Mac", "HMACSHA256"));
    }
}
