package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;

import java.security.KeyManagementException;

/**
 * The "Default" SSLContext of the provider: a TLS context that is initialised on construction
 * with the default key and trust managers (SSLParametersImpl.getDefault), and may be
 * initialised again with others.
 */
public class DefaultSSLContextImpl extends OpenSSLContextImpl {

    public DefaultSSLContextImpl() throws KeyManagementException {
        super(CiscoJCENativeCrypto.TLS_PROTOCOLS);
        init(SSLParametersImpl.getDefault());
    }
}
