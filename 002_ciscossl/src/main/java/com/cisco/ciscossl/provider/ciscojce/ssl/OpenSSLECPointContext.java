package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.security.spec.ECPoint;

/**
 * A native elliptic curve point (EC_POINT) on a group. Conversion from and to Java points is
 * not implemented yet.
 */
public class OpenSSLECPointContext {

    private final NativeRef.EC_POINT pointCtx;

    public OpenSSLECPointContext(OpenSSLECGroupContext group, NativeRef.EC_POINT pointCtx) {
        this.pointCtx = pointCtx;
    }

    public static OpenSSLECPointContext getInstance(int fieldType, OpenSSLECGroupContext group, ECPoint point) {
        throw new UnsupportedOperationException("EC points from Java points are not implemented");
    }

    public NativeRef.EC_POINT getNativeRef() {
        return pointCtx;
    }

    public ECPoint getECPoint() {
        throw new UnsupportedOperationException("Java points of EC points are not implemented");
    }
}
