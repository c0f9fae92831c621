/*
 * Checks the TAMKS key store: certificate and secret-key entries are written to the key-storage
 * module, read back, listed, deleted and refused according to the store's rules. Before the test,
 * the JDK's keytool generates an Ed25519 key pair in a temporary PKCS#12 store and exports its
 * certificate in DER form, which the JDK's X.509 factory then parses. A second store instance
 * loads the same entries from the module, showing they are held there and not only in one
 * instance. Calls need a load before any set, and store ends the session until the next load.
 */
package com.cisco.ciscossl.provider.ciscojce.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TAMKS key store on the key-storage module (the stand-in of the native library). */
class CiscoTamKeyStoreTest {

    /**
     * Set once in install and shared by the test.
     */
    private static Certificate certificate;

    /** A self-signed certificate made by the JDK's keytool; the JDK reads its Ed25519 key. */
    @BeforeAll
    static void install(@TempDir Path dir) throws Exception {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        // keytool comes from the running JDK, so the same JDK writes the certificate and parses
        // it.
        final String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        final String store = dir.resolve("ca.p12").toString();
        final String cert = dir.resolve("ca.der").toString();
        // -dname keeps keytool from prompting; the password applies only to this temporary store.
        run(keytool, "-genkeypair", "-keyalg", "Ed25519", "-alias", "ca", "-dname", "CN=tam", "-keystore", store, "-storepass", "changeit");
        run(keytool, "-exportcert", "-alias", "ca", "-keystore", store, "-storepass", "changeit", "-file", cert);
        try (InputStream in = new FileInputStream(cert)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends keytool's output to the test log; a nonzero exit code fails setup.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void keepsCertificatesAndSecretKeysInTheModuleAndReadsThemBack() throws Exception {
        final CiscoTamKeyStore ks = CiscoTamKeyStore.getInstance("TAMKS");
        // getInstance returns the same instance whatever name is passed.
        assertSame(ks, CiscoTamKeyStore.getInstance("any"));
        // Loading opens the module session that the set calls below need.
        ks.engineLoad(null, null);
        final byte[] secret = "sixteen byte key".getBytes("US-ASCII");
        ks.engineSetCertificateEntry("ca", certificate);
        // A secret key is stored with a null password and no chain.
        ks.engineSetKeyEntry("wrap", new SecretKeySpec(secret, "AES"), null, null);

        assertEquals(certificate, ks.engineGetCertificate("ca"));
        assertEquals("ca", ks.engineGetCertificateAlias(certificate));
        assertArrayEquals(secret, ks.engineGetKey("wrap", null).getEncoded());
        assertEquals("AES", ks.engineGetKey("wrap", null).getAlgorithm());
        // Entries are typed: a certificate alias yields no key, a key alias no certificate, and
        // neither has a chain.
        assertNull(ks.engineGetKey("ca", null));
        assertNull(ks.engineGetCertificate("wrap"));
        assertNull(ks.engineGetCertificateChain("ca"));
        assertNull(ks.engineGetCertificateChain("wrap"));
        assertEquals(Set.of("ca", "wrap"), new TreeSet<>(Collections.list(ks.engineAliases())));
        assertEquals(2, ks.engineSize());
        assertTrue(ks.engineIsCertificateEntry("ca") && ks.engineIsKeyEntry("wrap"));
        assertTrue(ks.engineEntryInstanceOf("wrap", KeyStore.SecretKeyEntry.class));

        // another key store on the module gets the entries on load, through populateFromJniDB
        final CiscoTamKeyStore other = new CiscoTamKeyStore.TAMKS();
        // Before its own load the new instance sees none of the entries.
        assertFalse(other.engineContainsAlias("ca"));
        other.engineLoad(null);
        assertEquals(certificate, other.engineGetCertificate("ca"));
        assertArrayEquals(secret, other.engineGetKey("wrap", null).getEncoded());

        ks.engineDeleteEntry("wrap");
        assertFalse(ks.engineContainsAlias("wrap"));
        assertEquals(1, ks.engineSize());
        // Only secret keys are taken as key entries; a public key is refused.
        assertThrows(KeyStoreException.class, () -> ks.engineSetKeyEntry("rsa", certificate.getPublicKey(), null, null));

        // storing logs out: the module takes no more entries until the next load
        ks.engineStore(null, null);
        assertThrows(KeyStoreException.class, () -> ks.engineSetCertificateEntry("again", certificate));
        // The refused set leaves no entry behind.
        assertFalse(ks.engineContainsAlias("again"));
        ks.engineLoad(null, null);
        ks.engineSetCertificateEntry("again", certificate);
        assertTrue(ks.engineContainsAlias("again"));
    }
}
