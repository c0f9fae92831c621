package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.security.spec.ECParameterSpec;

/**
 * A native elliptic curve group (EC_GROUP). Conversion from and to Java parameters is not
 * implemented yet.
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

    public ECParameterSpec getECParameterSpec() {
        throw new UnsupportedOperationException("Java parameters of EC groups are not implemented");
    }
}
