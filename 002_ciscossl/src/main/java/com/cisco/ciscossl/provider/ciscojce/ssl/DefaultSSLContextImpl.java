package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * The "Default" SSLContext of the provider. Not implemented yet, so it cannot be instantiated.
 */
public abstract class DefaultSSLContextImpl extends OpenSSLContextImpl {
}
