/*
 * Wraps the private key that signs a PKCS#10 request; it is the PKCS10 kind of
 * CertRequestSigningParameters that CertRequestFactory.generateRequest accepts. The key's hash is
 * taken once at construction and reused by hashCode and equals.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PKCS10SigningParameters
    implements CertRequestSigningParameters, Cloneable {
    
    private static final Logger logger =
        LoggerFactory.getLogger(PKCS10SigningParameters.class);    
    /**
     * Computed from the key at construction, so a null key fails there with a
     * NullPointerException.
     */
    private final int         hashCode;
    private final PrivateKey  key;
    
    static {
        CiscoJCEProvider.init();
    }
    
    public PKCS10SigningParameters(
        PrivateKey      key) {
        super();
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("PKCS10SigningParameters - {}", "CJLP-Enter: ");
        this.key      = key;
        this.hashCode = key.hashCode();
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("PKCS10SigningParameters - {}", "CJLP-Exit: ");
    }
    
    @Override
    public Object clone() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Enter: ");
        // The copy refers to the same PrivateKey object; no key material is duplicated.
        PKCS10SigningParameters    ret =
            new PKCS10SigningParameters(this.key);
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Exit: ");
        return ret;
    }
        
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        
        if (obj instanceof PKCS10SigningParameters) {
            PKCS10SigningParameters other = (PKCS10SigningParameters)obj;
            
            // The hash comparison rejects quickly; matching hashes still need the keys to be
            // equal.
            ret = hashCode() == other.hashCode()   &&
                  this.key.equals(other.key)       ;
        }
        
        return ret;
    }

    public PrivateKey getPrivateKey() {
        return this.key;
    }
    
    @Override
    public int hashCode() {
        return this.hashCode;
    }
}
