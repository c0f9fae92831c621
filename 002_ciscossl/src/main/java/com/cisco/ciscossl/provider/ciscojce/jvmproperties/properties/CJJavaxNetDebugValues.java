/*
 * The javax.net.debug items that are recognised. Each converts between its constant name and its
 * property text by turning underscores into colons. Its presence is tested against the comma-split
 * value of JAVAX_NET_DEBUG.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties;

import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperty;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmPropertyValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum CJJavaxNetDebugValues implements CJJvmPropertyValue {
    
    ALL,
    SSL,
    SSL_RECORD,
    SSL_RECORD_PACKET,
    SSL_RECORD_PLAINTEXT;
    
    /**
     * One conversion, underscore to colon; the list sets the order in which keys are applied.
     */
    private final static Map<String, String> stringConversions = new HashMap<>();
    private final static List<String> stringConversionsKeysOrdered = new LinkedList<>();
    
    static {
        final String from = "_";
        stringConversionsKeysOrdered.add(from);
        stringConversions.put(from, ":");
    }
    
    /**
     * Case-insensitive: SSL:Record becomes SSL_RECORD. Unknown text throws
     * IllegalArgumentException, and null throws NullPointerException from toUpperCase.
     */
    public static CJJavaxNetDebugValues parse(final String valStr) throws IllegalArgumentException, NullPointerException {
        return valueOf(CJJvmProperty.convertToEnumString(valStr, stringConversionsKeysOrdered, stringConversions));
    }
    
    @Override
    public boolean isSet() {
        return CJJvmProperties.JAVAX_NET_DEBUG.isValueSet(this);
    }    
    
    @Override
    public String toValue() {
        // e.g. SSL_RECORD_PLAINTEXT gives ssl:record:plaintext.
        return CJJvmProperty.convertToValueString(this.toString(), stringConversionsKeysOrdered, stringConversions);
    }

}
