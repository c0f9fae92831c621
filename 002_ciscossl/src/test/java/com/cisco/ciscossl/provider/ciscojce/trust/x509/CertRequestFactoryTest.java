/*
 * Tests the PKCS#10 request factory. install registers the provider, gets the factory and makes
 * two P-256 pairs with the provider. request builds a spec for pair's public key with basic
 * constraints, key usage, extended key usage, alternative names and a challenge password, and
 * signs it with the private key of whichever pair it is given. Signed requests are verified by
 * Bouncy Castle with SunEC, loaded back through loadRequest from PEM and DER, and printed. A
 * request made outside the provider is loaded from a test resource, and an unknown digest or
 * malformed input must fail with the factory's request exception.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJCertRequestException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PKCS#10 requests made with this provider's EC keys, checked with Bouncy Castle, and a request
 * made with openssl (certs/leaf.csr) loaded as PEM and DER.
 */
class CertRequestFactoryTest {

    /**
     * Written with CN first; the printed subject in the first test lists the same names from C
     * down to CN.
     */
    private static final X500Principal SUBJECT = new X500Principal("CN=www.example.com, OU=Web, O=Example, C=US");

    private static CertRequestFactory factory;
    /**
     * Both pairs come from one generator on the same curve; other signs a request for pair's key
     * in the mismatch test.
     */
    private static KeyPair pair, other;

    @BeforeAll
    static void install() throws Exception {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
        factory = CertRequestFactory.getInstance("PKCS10");
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", CiscoJCEProvider.name);
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        pair = generator.generateKeyPair();
        other = generator.generateKeyPair();
    }

    /** A request for pair's public key, signed by signer, with extensions and a challenge password. */
    private static CertRequest request(KeyPair signer, String digest) throws Exception {
        final X509ExtensionRequestSpec extensions = new X509ExtensionRequestSpec();
        // The first test reads these back as critical, CA true and path length 0.
        extensions.setBasicConstraints(true, true, 0);
        // The first test reads back digital signature, key encipherment and key cert sign as set
        // and CRL sign as clear.
        extensions.setKeyUsage(true, false, false, false, true, false, false, true, true, false);
        // The two set flags come back as the client-auth and server-auth OIDs, in that order.
        extensions.setExtendedKeyUsage(false, true, false, false, false, false, false, false, false, false, false,
                false, true, false);
        // Each name carries a type prefix; the IP entry reads back under the prefix "IP Address".
        extensions.setSubjectAlternativeNames(false, Arrays.asList("DNS:www.example.com", "IP:192.0.2.7"));
        final PKCS10ParameterSpec spec = new PKCS10ParameterSpec(SUBJECT, pair.getPublic(), digest, extensions,
                Collections.singletonList(X509Attribute.generateX509Attribute(X509AttributeType.CHALLENGE_PASSWORD, "s3cret")));
        // The spec always holds pair's public key, but the signature comes from signer, which may
        // be the other pair.
        return factory.generateRequest(spec, new PKCS10SigningParameters(signer.getPrivate()));
    }

    @Test
    void generatesSignedRequestThatReadsBack() throws Exception {
        final CertRequest request = request(pair, "SHA256");
        final PKCS10CertificationRequest bc = new PKCS10CertificationRequest(request.getEncoded());
        // Verification by Bouncy Castle through SunEC, with pair's public key, checks the
        // signature and encoding without the provider.
        assertTrue(bc.verify(pair.getPublic(), "SunEC"));
        // This is the ECDSA with SHA-256 OID, matching the SHA256 digest and the EC key.
        assertEquals("1.2.840.10045.4.3.2", bc.getSignatureAlgorithm().getAlgorithm().getId());
        assertEquals(SUBJECT, new X500Principal(bc.getCertificationRequestInfo().getSubject().getEncoded()));
        assertArrayEquals(pair.getPublic().getEncoded(), request.getPublicKey().getEncoded());

        final String pem = new String(request.getEncodedPEM(), StandardCharsets.US_ASCII);
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----"), pem);
        // A request loaded from PEM and one loaded from DER both compare equal to the original.
        assertEquals(request, factory.loadRequest(request.getEncodedPEM()));
        assertEquals(request, factory.loadRequest(request.getEncoded()));

        final PKCS10ParameterSpec spec = (PKCS10ParameterSpec) factory.loadRequest(request.getEncoded()).getParameters();
        assertEquals("SHA256", spec.getDigestAlg());
        assertEquals("s3cret", spec.getChallengePassword());
        // With no attributes given, the challenge password is null and not an empty string.
        assertNull(new PKCS10ParameterSpec(SUBJECT, pair.getPublic(), "SHA256", null, null).getChallengePassword());
        final X509ExtensionRequestSpec extensions = spec.getExtensions();
        assertTrue(extensions.getBasicConstraints().getCritical() && extensions.getBasicConstraints().getCA());
        assertEquals(0, extensions.getBasicConstraints().getPathLen());
        assertTrue(extensions.getKeyUsage().getDigitalSignature() && extensions.getKeyUsage().getKeyEncipherment()
                && extensions.getKeyUsage().getKeyCertSign() && !extensions.getKeyUsage().getCRLSign());
        assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.2", "1.3.6.1.5.5.7.3.1"), extensions.getExtendedKeyUsage().getOIDs());
        assertEquals(Arrays.asList("DNS:www.example.com", "IP Address:192.0.2.7"),
                extensions.getSubjectAlternativeName().getNames());

        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        request.print(printed);
        final String text = printed.toString("UTF-8");
        // print and toString produce the same text.
        assertEquals(text, request.toString());
        for (String line : new String[] { "Subject: C=US, O=Example, OU=Web, CN=www.example.com",
                "challengePassword", "s3cret", "X509v3 Basic Constraints: critical", "CA:TRUE, pathlen:0",
                "TLS Web Client Authentication, TLS Web Server Authentication",
                "DNS:www.example.com, IP Address:192.0.2.7" }) {
            assertTrue(text.contains(line), line + " in\n" + text);
        }
    }

    /** The request's key is the spec's; the signature is the signing key's, whatever pair it is of. */
    @Test
    void signatureWithAnotherPairsKeyDoesNotVerify() throws Exception {
        final PKCS10CertificationRequest bc = new PKCS10CertificationRequest(request(other, "SHA256").getEncoded());
        // Verification fails with pair's key and succeeds with other's, so the signature is made
        // by the key passed to request and not by the key in the spec.
        assertFalse(bc.verify(pair.getPublic(), "SunEC"));
        assertTrue(bc.verify(other.getPublic(), "SunEC"));
    }

    /** A path length below zero means none. */
    @Test
    void caWithoutPathLength() throws Exception {
        final X509ExtensionRequestSpec extensions = new X509ExtensionRequestSpec();
        extensions.setBasicConstraints(true, true, -1);
        final String text = extensions.getBasicConstraints().toString();
        assertTrue(text.contains("CA:TRUE") && !text.contains("pathlen"), text);
    }

    @Test
    void unknownDigestIsRefused() {
        final CiscoJCertRequestException e = assertThrows(CiscoJCertRequestException.class, () -> request(pair, "SHA999"));
        // The failure comes out as the request exception, with the unsupported-operation exception
        // as its cause.
        assertTrue(e.getCause() instanceof CiscoJUnsupportedOperationException, String.valueOf(e.getCause()));
    }

    @Test
    void loadsOpenSslRequestAsPemAndDer() throws Exception {
        final byte[] pem = CertRequestFactoryTest.class.getResourceAsStream("/certs/leaf.csr").readAllBytes();
        final CertRequest request = factory.loadRequest(pem);
        // The loaded request, written out again as PEM, gives exactly the resource's bytes.
        assertArrayEquals(pem, request.getEncodedPEM());
        final CertRequest der = factory.loadRequest(request.getEncoded());
        assertEquals(request, der);
        // a stream that has not all its bytes available at once, as from a network
        assertEquals(request, factory.loadRequest(new SequenceInputStream(new ByteArrayInputStream(pem, 0, 100),
                new ByteArrayInputStream(pem, 100, pem.length - 100))));
        // A cloned factory compares equal to the original.
        assertEquals(factory, factory.clone());
        // This subject includes ST, unlike SUBJECT for the generated requests.
        assertEquals(new X500Principal("CN=www.example.com, OU=Web, O=Example, ST=California, C=US"), der.getSubject());
        final PKCS10ParameterSpec spec = (PKCS10ParameterSpec) der.getParameters();
        assertEquals("s3cret", spec.getChallengePassword());
        // The resource request holds an RSA key, so loading accepts keys other than EC.
        assertEquals("RSA", spec.getPublicKey().getAlgorithm());
        // Names keep their order and each type has its own prefix; the IPv6 address prints as
        // eight uncompressed hex groups.
        assertEquals(Arrays.asList("DNS:www.example.com", "DNS:example.com", "IP Address:192.0.2.7",
                "IP Address:2001:DB8:0:0:0:0:0:1", "email:admin@example.com", "URI:https://www.example.com/"),
                spec.getExtensions().getSubjectAlternativeName().getNames());
    }

    @Test
    void malformedRequestIsRefused() {
        final CiscoJCertRequestException der = assertThrows(CiscoJCertRequestException.class,
                () -> factory.loadRequest(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
        // For DER input the message starts with the ASN.1 decoding text; the PEM case below only
        // checks the exception type.
        assertTrue(der.getMessage().startsWith("ASN1 decoding error occurred"), der.getMessage());
        // Valid PEM armour around an invalid body is still refused.
        assertThrows(CiscoJCertRequestException.class, () -> factory.loadRequest(
                "-----BEGIN CERTIFICATE REQUEST-----\nMAMCAQA=\n-----END CERTIFICATE REQUEST-----\n"
                        .getBytes(StandardCharsets.US_ASCII)));
    }
}
