/*
 * Generates keys with CiscoJCE in FIPS mode and checks them by arithmetic instead of through a
 * second provider: the RSA CRT identities, y = g^x mod p for DSA, and for EC that the public point
 * lies on the curve. The last test lists the sizes and curves FIPS mode refuses and the exception
 * each one raises, then checks that the EC generator keeps the curve it had before those refusals.
 */
package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedFipsOperationRuntimeException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.RSAKeyGenParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** KeyPairGenerator RSA, DSA and EC in FIPS mode. */
class KeyPairGeneratorTest {

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void rsaKeysCarryEveryCrtValueInItsPlace() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", CiscoJCEProvider.name);
        // F0 is the public exponent 3; the test checks that it is kept as given.
        generator.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F0));
        final KeyPair pair = generator.generateKeyPair();
        final RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        final BigInteger one = BigInteger.ONE;
        final BigInteger p1 = k.getPrimeP().subtract(one);
        final BigInteger q1 = k.getPrimeQ().subtract(one);

        assertEquals(2048, k.getModulus().bitLength());
        assertEquals(k.getModulus(), ((RSAPublicKey) pair.getPublic()).getModulus());
        assertEquals(RSAKeyGenParameterSpec.F0, ((RSAPublicKey) pair.getPublic()).getPublicExponent());
        assertEquals(k.getModulus(), k.getPrimeP().multiply(k.getPrimeQ()));
        // e·d must be 1 modulo lcm(p−1, q−1), and the lcm is computed as (p−1)(q−1)/gcd. For
        // example, with p=5 and q=7 the lcm is 4·6/2=12, and e=d=5 gives 25 mod 12 = 1.
        assertEquals(one, k.getPublicExponent().multiply(k.getPrivateExponent()).mod(p1.multiply(q1).divide(p1.gcd(q1))));
        // The CRT exponents are d mod (p−1) and d mod (q−1).
        assertEquals(k.getPrivateExponent().mod(p1), k.getPrimeExponentP());
        assertEquals(k.getPrivateExponent().mod(q1), k.getPrimeExponentQ());
        // The CRT coefficient is the inverse of q modulo p.
        assertEquals(one, k.getCrtCoefficient().multiply(k.getPrimeQ()).mod(k.getPrimeP()));
    }

    @Test
    void dsaKeysOnGivenParameters() throws Exception {
        // parameters that the JDK keeps ready, as generating 2048-bit ones, the only size FIPS
        // mode allows, takes long
        final DSAParams params = ((DSAPublicKey) KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair()
                .getPublic()).getParams();
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", CiscoJCEProvider.name);
        // Passing explicit p, q and g skips parameter generation inside the provider.
        generator.initialize(new DSAParameterSpec(params.getP(), params.getQ(), params.getG()));
        final KeyPair pair = generator.generateKeyPair();
        final BigInteger x = ((DSAPrivateKey) pair.getPrivate()).getX();
        final DSAPublicKey pub = (DSAPublicKey) pair.getPublic();

        assertEquals(params.getP(), pub.getParams().getP());
        // x must lie strictly between 0 and q.
        assertTrue(x.signum() > 0 && x.compareTo(params.getQ()) < 0);
        assertEquals(params.getG().modPow(x, params.getP()), pub.getY());
    }

    @Test
    void ecKeysOnTheNamedCurvesBySizeNameOrParameters() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", CiscoJCEProvider.name);
        // Each row pairs a request with the curve it should yield: a key size, a named spec, and
        // null for explicit parameters of secp521r1 built from the JDK's values.
        final Object[][] requests = { { 256, "secp256r1" }, { new ECGenParameterSpec("secp384r1"), "secp384r1" },
                { null, "secp521r1" } };
        for (Object[] request : requests) {
            final ECParameterSpec curve = Crypto.curve((String) request[1]);
            if (request[0] instanceof Integer) {
                generator.initialize((Integer) request[0]);
            } else {
                // explicit parameters, matched to the named curve by the library
                generator.initialize(request[0] != null ? (ECGenParameterSpec) request[0]
                        : new ECParameterSpec(curve.getCurve(), curve.getGenerator(), curve.getOrder(), curve.getCofactor()));
            }
            final KeyPair pair = generator.generateKeyPair();
            final ECPublicKey pub = (ECPublicKey) pair.getPublic();
            final ECPoint w = pub.getW();
            // The field prime of the curve, used for the on-curve check below.
            final BigInteger p = ((ECFieldFp) curve.getCurve().getField()).getP();

            // The failure message names the curve, since the loop runs three times.
            assertEquals(curve.getCurve(), pub.getParams().getCurve(), (String) request[1]);
            assertEquals(curve.getGenerator(), pub.getParams().getGenerator());
            assertEquals(curve.getOrder(), ((ECPrivateKey) pair.getPrivate()).getParams().getOrder());
            // The private scalar must be below the curve's order.
            assertTrue(((ECPrivateKey) pair.getPrivate()).getS().compareTo(curve.getOrder()) < 0);
            // W lies on the curve y^2 = x^3 + ax + b
            assertEquals(w.getAffineY().modPow(BigInteger.TWO, p), w.getAffineX().pow(3)
                    .add(curve.getCurve().getA().multiply(w.getAffineX())).add(curve.getCurve().getB()).mod(p));
        }
    }

    @Test
    void sizesAndCurvesThatFipsModeRefuses() throws Exception {
        final KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", CiscoJCEProvider.name);
        // These sizes are refused with InvalidParameterException, while the same refusal through
        // RSAKeyGenParameterSpec raises InvalidAlgorithmParameterException instead.
        assertThrows(InvalidParameterException.class, () -> rsa.initialize(1024));
        assertThrows(InvalidParameterException.class, () -> rsa.initialize(2560));
        assertThrows(InvalidParameterException.class, () -> rsa.initialize(8192));
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> rsa.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4)));
        final KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA", CiscoJCEProvider.name);
        assertThrows(InvalidParameterException.class, () -> dsa.initialize(1024));
        assertThrows(InvalidParameterException.class, () -> dsa.initialize(3072));

        final KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", CiscoJCEProvider.name);
        // A valid curve is set first, so the last assertion can show it survives the refusals.
        ec.initialize(256);
        // 192, given as a size or as secp192r1, raises the provider's runtime exception, unlike
        // 224, which raises the JDK's checked exception types.
        assertThrows(CiscoJUnsupportedFipsOperationRuntimeException.class, () -> ec.initialize(192));
        assertThrows(CiscoJUnsupportedFipsOperationRuntimeException.class,
                () -> ec.initialize(new ECGenParameterSpec("secp192r1")));
        assertThrows(InvalidAlgorithmParameterException.class, () -> ec.initialize(new ECGenParameterSpec("secp224r1")));
        assertThrows(InvalidParameterException.class, () -> ec.initialize(224));
        // a refused size or curve leaves the curve chosen before
        assertEquals(Crypto.curve("secp256r1").getOrder(),
                ((ECPublicKey) ec.generateKeyPair().getPublic()).getParams().getOrder());
    }
}
