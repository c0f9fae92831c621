/*
 * Wraps a native EC group handle and rebuilds a Java ECParameterSpec from it, reading the curve,
 * field type, generator, order and cofactor through native calls. A point context on this same
 * group supplies the generator's coordinates. Building a group from Java parameters always throws.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

/**
 * A native elliptic curve group (EC_GROUP). Groups from Java parameters are not implemented
 * yet.
 */
public class OpenSSLECGroupContext {

    private final NativeRef.EC_GROUP groupCtx;

    public OpenSSLECGroupContext(NativeRef.EC_GROUP groupCtx) {
        this.groupCtx = groupCtx;
    }

    public static OpenSSLECGroupContext getInstance(ECParameterSpec params) {
        throw new UnsupportedOperationException("EC groups from Java parameters are not implemented");
    }

    public NativeRef.EC_GROUP getNativeRef() {
        return groupCtx;
    }

    /**
     * The curve (over a prime field, or a binary field given by its reduction polynomial), the
     * generator, order and cofactor.
     */
    public ECParameterSpec getECParameterSpec() {
        // The curve comes back as three unsigned big-endian arrays: field value, coefficient a,
        // coefficient b. Signum 1 keeps a set top bit from reading as negative.
        final byte[][] curve = CiscoJCENativeCrypto.EC_GROUP_get_curve(groupCtx);
        final BigInteger p = new BigInteger(1, curve[0]);
        // For a binary field the value is the reduction polynomial, and its bit length minus one
        // is the field degree m. For example, a top bit at position 163 gives a bitLength of 164,
        // so m = 163.
        final ECField field = CiscoJCENativeCrypto.EC_GROUP_get_field_type(groupCtx)
                == CiscoJCENativeCrypto.get_NID_X9_62_characteristic_two_field()
                ? new ECFieldF2m(p.bitLength() - 1, p) : new ECFieldFp(p);
        final OpenSSLECPointContext generator = new OpenSSLECPointContext(this,
                new NativeRef.EC_POINT(CiscoJCENativeCrypto.EC_GROUP_get_generator(groupCtx)));
        // intValue keeps only the low 32 bits of the cofactor.
        return new ECParameterSpec(new EllipticCurve(field, new BigInteger(1, curve[1]), new BigInteger(1, curve[2])),
                generator.getECPoint(), new BigInteger(1, CiscoJCENativeCrypto.EC_GROUP_get_order(groupCtx)),
                new BigInteger(1, CiscoJCENativeCrypto.EC_GROUP_get_cofactor(groupCtx)).intValue());
    }
}
