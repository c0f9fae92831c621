/*
 * Pairs a native EC point with the group it lies on, and reads its affine coordinates back as a
 * Java ECPoint. The group is kept because the native coordinate call needs it. Creating a point
 * from a Java point always throws.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * A native elliptic curve point (EC_POINT) on a group. Points from Java points are not
 * implemented yet.
 */
public class OpenSSLECPointContext {

    private final OpenSSLECGroupContext group;
    private final NativeRef.EC_POINT pointCtx;

    public OpenSSLECPointContext(OpenSSLECGroupContext group, NativeRef.EC_POINT pointCtx) {
        this.group = group;
        this.pointCtx = pointCtx;
    }

    public static OpenSSLECPointContext getInstance(int fieldType, OpenSSLECGroupContext group, ECPoint point) {
        throw new UnsupportedOperationException("EC points from Java points are not implemented");
    }

    public NativeRef.EC_POINT getNativeRef() {
        return pointCtx;
    }

    /** The affine coordinates. */
    public ECPoint getECPoint() {
        // The coordinates come back as x then y, as unsigned big-endian arrays read with signum 1.
        final byte[][] xy = CiscoJCENativeCrypto.EC_POINT_get_affine_coordinates(group.getNativeRef(), pointCtx);
        return new ECPoint(new BigInteger(1, xy[0]), new BigInteger(1, xy[1]));
    }
}
