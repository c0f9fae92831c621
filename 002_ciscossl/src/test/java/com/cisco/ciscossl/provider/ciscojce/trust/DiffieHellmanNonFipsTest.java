/*
 * Checks the provider's DH parameter generation and DH key pair generation with FIPS checks off,
 * where sizes go down to 512 bits. Parameters generated at 512 bits are given to one generator,
 * and a second generator is sized directly. assertPair checks every pair by recomputing the public
 * value from the private one. The second test checks that a size below the minimum and a size that
 * is not accepted are both refused.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AlgorithmParameterGenerator DH and KeyPairGenerator DH outside FIPS mode
 * (CISCOJ_NON_FIPS_OPERATION=1, see pom.xml), from its 512-bit minimum.
 */
class DiffieHellmanNonFipsTest {

    @BeforeAll
    static void install() {
        // Placing the provider first also makes it reachable by lookups without a provider name,
        // though each lookup here names it.
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    /** The pair's parameters have bits, and y = g^x mod p. */
    private static DHParameterSpec assertPair(KeyPair pair, int bits) {
        final DHPublicKey pub = (DHPublicKey) pair.getPublic();
        final DHParameterSpec params = pub.getParams();
        assertEquals(bits, params.getP().bitLength());
        // Recomputing g^x mod p ties both halves to the same group; a pair whose public and
        // private parts came from different parameters fails here.
        assertEquals(params.getG().modPow(((DHPrivateKey) pair.getPrivate()).getX(), params.getP()), pub.getY());
        return params;
    }

    @Test
    void generatedAndGivenParameters() throws Exception {
        final AlgorithmParameterGenerator parameters = AlgorithmParameterGenerator.getInstance("DH",
                CiscoJCEProvider.name);
        parameters.init(512);
        final DHParameterSpec spec = parameters.generateParameters().getParameterSpec(DHParameterSpec.class);
        assertEquals(512, spec.getP().bitLength());

        final KeyPairGenerator given = KeyPairGenerator.getInstance("DH", CiscoJCEProvider.name);
        given.initialize(spec);
        // The generated pair must use the given prime and not new parameters of the same size.
        assertEquals(spec.getP(), assertPair(given.generateKeyPair(), 512).getP());
        final KeyPairGenerator generated = KeyPairGenerator.getInstance("DH", CiscoJCEProvider.name);
        // 576 bits is accepted, while 520 bits in the next test is not, although both are above
        // the minimum.
        generated.initialize(576);
        assertPair(generated.generateKeyPair(), 576);
        // a size given after parameters replaces them; without initialize, the minimum size
        given.initialize(576);
        assertPair(given.generateKeyPair(), 576);
        assertPair(KeyPairGenerator.getInstance("DH", CiscoJCEProvider.name).generateKeyPair(), 512);
    }

    @Test
    void sizesBelowTheMinimumOrOffTheStepRefused() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", CiscoJCEProvider.name);
        // 448 is under the 512-bit minimum and 520 is over it but not an accepted size; both fail
        // at initialize, before any generation.
        assertThrows(InvalidParameterException.class, () -> generator.initialize(448));
        assertThrows(InvalidParameterException.class, () -> generator.initialize(520));
    }
}
