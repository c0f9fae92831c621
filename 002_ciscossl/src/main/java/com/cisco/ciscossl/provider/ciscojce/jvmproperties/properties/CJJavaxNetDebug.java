/*
 * Validator for javax.net.debug: the value is split on commas, and each item must name a
 * CJJavaxNetDebugValues constant.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperty;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CJJavaxNetDebug extends CJJvmProperty {
    
    private final static Logger logger = LoggerFactory.getLogger(CJJavaxNetDebug.class);
    
    public CJJavaxNetDebug(final CJJvmProperties property) {
        super(property);
    }
    
    @Override
    protected boolean checkVal(String valStr) throws NullPointerException {
        // An item such as ssl:handshake matches no constant, so valueOf throws
        // IllegalArgumentException and the item counts as unsupported. A NullPointerException is
        // left to the base check, which also counts it as a failure.
        try {
            CJJavaxNetDebugValues.parse(valStr);
            return true;
        }
        catch (IllegalArgumentException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("checkVal - Ignoring {}", Throwables.getSummary(e));
            }
            return false;
        }
    }

    /**
     * e.g. all,ssl:record gives the items all and ssl:record.
     */
    @Override
    protected String getValueDelimiter() {
        return ",";
    }
    
}
