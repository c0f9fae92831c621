/*
 * Validator for on/off properties: each newline-separated item must be accepted by
 * BooleanUtils.parseBoolean.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperty;
import com.cisco.ciscossl.provider.ciscojce.utils.BooleanUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BooleanProperty extends CJJvmProperty {
    
    private final static Logger logger = LoggerFactory.getLogger(BooleanProperty.class);
        
    public BooleanProperty(final CJJvmProperties property) {
        super(property);
    }        
    
    @Override
    protected boolean checkVal(String valStr) {
        // Only whether parsing throws matters, and the parsed result is discarded. A
        // NullPointerException or IllegalArgumentException marks the item unsupported: it is
        // logged at trace level and reported as false to the base check.
        try {
            BooleanUtils.parseBoolean(valStr);
            return true;
        }
        catch(NullPointerException|IllegalArgumentException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("checkVal - Ignoring {}", Throwables.getSummary(e));
            }
            return false;
        }
     }
    
}
