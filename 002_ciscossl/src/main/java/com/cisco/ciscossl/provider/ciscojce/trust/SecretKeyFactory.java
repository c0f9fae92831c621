/*
 * Abstract base for secret-key factory SPIs that stores only an algorithm name, with trace logging
 * around construction when enabled. The name comes either from the constructor argument or, in the
 * no-argument constructor, from the concrete subclass's simple class name; the key conversion
 * methods are left to subclasses.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import javax.crypto.SecretKeyFactorySpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SecretKeyFactory extends SecretKeyFactorySpi {
    private static final Logger logger = LoggerFactory.getLogger(SecretKeyFactory.class);
    private String algName = null;

    public SecretKeyFactory() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SecretKeyFactory - {}", "CJLP-Enter: ");
        // getClass() returns the runtime subclass, so a subclass named X records "X" rather than
        // "SecretKeyFactory".
        setAlgName(getClass().getSimpleName());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SecretKeyFactory - {}", "CJLP-Exit: ");
    }

    public SecretKeyFactory(String algName) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SecretKeyFactory - {}alg {}", "CJLP-Enter: ", algName);
        setAlgName(algName);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SecretKeyFactory - {}", "CJLP-Exit: ");
    }

    public String getAlgName() {
        return this.algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }
}
