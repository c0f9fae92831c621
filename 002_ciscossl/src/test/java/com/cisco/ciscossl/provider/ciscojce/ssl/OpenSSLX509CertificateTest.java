/*
 * Reads the two PEM certificates under /certs once through the JDK's SUN factory as reference,
 * then parses the same bytes with each of OpenSSLX509Certificate's DER, PEM and PKCS#7 readers.
 * assertSameAsJdk compares every getter, equality, hash and the printed subject of a native copy
 * with the JDK's certificate. Further tests check the native EC public key against the JDK's, the
 * inclusive validity range, and that signatures verify only with the CA's key.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Certificates made with openssl (certs/ca.pem: EC P-256 CA; certs/leaf.pem: RSA, signed by the
 * CA with ecdsa-with-SHA256, with key usage, extended key usage and alternative names) read
 * through each factory, compared with the JDK's CertificateFactory, and verified.
 */
class OpenSSLX509CertificateTest {

    /**
     * Reference certificates from the JDK's parser; each test builds its native copies from their
     * encodings.
     */
    private static X509Certificate jdkCa, jdkLeaf;

    @BeforeAll
    static void install() throws Exception {
        // The provider goes first, which is why the reference parser below names SUN.
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        jdkCa = jdk("ca.pem");
        jdkLeaf = jdk("leaf.pem");
    }

    private static InputStream resource(String name) {
        // The leading slash makes the name absolute on the classpath.
        return OpenSSLX509CertificateTest.class.getResourceAsStream("/certs/" + name);
    }

    private static X509Certificate jdk(String name) throws Exception {
        // Naming SUN keeps the reference the JDK's parser even with the provider installed first.
        return (X509Certificate) CertificateFactory.getInstance("X.509", "SUN").generateCertificate(resource(name));
    }

    /** Every getter gives what the JDK's certificate gives. */
    private static void assertSameAsJdk(X509Certificate jdk, OpenSSLX509Certificate cert) throws Exception {
        assertEquals(jdk.getSubjectX500Principal(), cert.getSubjectX500Principal());
        assertEquals(jdk.getIssuerX500Principal(), cert.getIssuerX500Principal());
        assertEquals(jdk.getSerialNumber(), cert.getSerialNumber());
        assertEquals(jdk.getNotBefore(), cert.getNotBefore());
        assertEquals(jdk.getNotAfter(), cert.getNotAfter());
        assertEquals(jdk.getVersion(), cert.getVersion());
        // Extension sets must match, then each non-critical value byte for byte, as the DER OCTET
        // STRING that getExtensionValue returns.
        assertEquals(jdk.getCriticalExtensionOIDs(), cert.getCriticalExtensionOIDs());
        assertEquals(jdk.getNonCriticalExtensionOIDs(), cert.getNonCriticalExtensionOIDs());
        for (String oid : jdk.getNonCriticalExtensionOIDs()) {
            assertArrayEquals(jdk.getExtensionValue(oid), cert.getExtensionValue(oid), oid);
        }
        assertEquals(null, cert.getExtensionValue("2.5.29.30"));
        assertArrayEquals(jdk.getKeyUsage(), cert.getKeyUsage());
        assertEquals(jdk.getBasicConstraints(), cert.getBasicConstraints());
        assertEquals(jdk.getExtendedKeyUsage(), cert.getExtendedKeyUsage());
        // Alternative names are compared by their string form, which covers each entry's type
        // number and value in order.
        assertEquals(String.valueOf(jdk.getSubjectAlternativeNames()), String.valueOf(cert.getSubjectAlternativeNames()));
        assertEquals(jdk.getSigAlgOID(), cert.getSigAlgOID());
        assertArrayEquals(jdk.getSigAlgParams(), cert.getSigAlgParams());
        assertArrayEquals(jdk.getTBSCertificate(), cert.getTBSCertificate());
        assertArrayEquals(jdk.getSignature(), cert.getSignature());
        assertArrayEquals(jdk.getEncoded(), cert.getEncoded());
        assertArrayEquals(jdk.getPublicKey().getEncoded(), cert.getPublicKey().getEncoded());
        assertEquals(jdk.hasUnsupportedCriticalExtension(), cert.hasUnsupportedCriticalExtension());
        // Equality must hold across implementations, with a JDK certificate as the argument.
        assertEquals(jdk.hashCode(), cert.hashCode());
        assertTrue(cert.equals(jdk));
        // openssl's text: "Subject: C=US, ..., CN=www.example.com"
        final String commonName = jdk.getSubjectX500Principal().getName().split(",")[0];
        assertTrue(cert.toString().matches("(?s).*Subject: .*" + commonName + "\n.*"), cert.toString());
    }

    @Test
    void readsDerPemAndPkcs7LikeTheJdk() throws Exception {
        for (X509Certificate jdk : new X509Certificate[] { jdkCa, jdkLeaf }) {
            // The byte-array and stream DER readers must each match the JDK.
            assertSameAsJdk(jdk, OpenSSLX509Certificate.fromX509Der(jdk.getEncoded()));
            assertSameAsJdk(jdk, OpenSSLX509Certificate.fromX509DerInputStream(new ByteArrayInputStream(jdk.getEncoded())));
        }
        assertSameAsJdk(jdkLeaf, OpenSSLX509Certificate.fromX509PemInputStream(resource("leaf.pem")));

        // A two-certificate path, leaf first, encoded by the JDK as PKCS#7 and also wrapped in PEM
        // with MIME base64.
        final byte[] pkcs7 = CertificateFactory.getInstance("X.509", "SUN")
                .generateCertPath(Arrays.asList(jdkLeaf, jdkCa)).getEncoded("PKCS7");
        final String pem = "-----BEGIN PKCS7-----\n" + Base64.getMimeEncoder().encodeToString(pkcs7)
                + "\n-----END PKCS7-----\n";
        for (List<OpenSSLX509Certificate> chain : Arrays.asList(
                OpenSSLX509Certificate.fromPkcs7DerInputStream(new ByteArrayInputStream(pkcs7)),
                OpenSSLX509Certificate.fromPkcs7PemInputStream(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))))) {
            // Order is not checked, only that both certificates come back; contains relies on the
            // native equals.
            assertEquals(2, chain.size());
            assertTrue(chain.contains(OpenSSLX509Certificate.fromX509Der(jdkLeaf.getEncoded())));
            assertTrue(chain.contains(OpenSSLX509Certificate.fromX509Der(jdkCa.getEncoded())));
        }
        // The CA's EC key stays a native key; its point and curve are the JDK's.
        final ECPublicKey key = (ECPublicKey) OpenSSLX509Certificate.fromX509Der(jdkCa.getEncoded()).getPublicKey();
        final ECPublicKey jdkKey = (ECPublicKey) jdkCa.getPublicKey();
        // The key stays the provider's native EC class, yet its point and curve parameters must
        // equal the JDK's.
        assertTrue(key instanceof OpenSSLECPublicKey);
        assertEquals(jdkKey.getW(), key.getW());
        assertEquals(jdkKey.getParams().getCurve(), key.getParams().getCurve());
        assertEquals(jdkKey.getParams().getGenerator(), key.getParams().getGenerator());
        assertEquals(jdkKey.getParams().getOrder(), key.getParams().getOrder());
    }

    @Test
    void checkValidityWithinAndOutsideTheDates() throws Exception {
        final OpenSSLX509Certificate cert = OpenSSLX509Certificate.fromX509Der(jdkLeaf.getEncoded());
        // Now must lie within the dates, and notAfter itself still passes, so the range is
        // inclusive at its end.
        cert.checkValidity();
        cert.checkValidity(cert.getNotAfter());
        // One second either side of the range gives the matching exception.
        assertThrows(CertificateNotYetValidException.class,
                () -> cert.checkValidity(new Date(cert.getNotBefore().getTime() - 1000)));
        assertThrows(CertificateExpiredException.class,
                () -> cert.checkValidity(new Date(cert.getNotAfter().getTime() + 1000)));
    }

    /** Natively with the CA's key as read here, and through the JCA with the JDK's EC key. */
    @Test
    void verifiesWithTheIssuerKeyOnly() throws Exception {
        final OpenSSLX509Certificate leaf = OpenSSLX509Certificate.fromX509Der(jdkLeaf.getEncoded());
        final PublicKey caKey = OpenSSLX509Certificate.fromX509Der(jdkCa.getEncoded()).getPublicKey();
        // Both the natively read CA key and the JDK's EC key verify the signature.
        leaf.verify(caKey);
        leaf.verify(jdkCa.getPublicKey());

        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "SunEC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        final PublicKey other = generator.generateKeyPair().getPublic();
        // A fresh P-256 key from SunEC fails with SignatureException, whether made native by
        // OpenSSLKey.fromPublicKey or passed as is.
        assertThrows(SignatureException.class, () -> leaf.verify(OpenSSLKey.fromPublicKey(other).getPublicKey()));
        assertThrows(SignatureException.class, () -> leaf.verify(other));
    }
}
