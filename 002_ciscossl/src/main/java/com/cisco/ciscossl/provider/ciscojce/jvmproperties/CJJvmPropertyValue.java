/*
 * One recognised item of a multi-valued property: presence test and text.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties;

public interface CJJvmPropertyValue {
    
    boolean isSet();
    
    String toValue();
    
}
