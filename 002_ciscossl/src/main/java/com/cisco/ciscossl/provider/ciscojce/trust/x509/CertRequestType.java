/*
 * Lists the certificate request formats; only PKCS10 is defined.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

public enum CertRequestType {
    PKCS10;
    
    static {
            CiscoJCEProvider.init();
    }
}
