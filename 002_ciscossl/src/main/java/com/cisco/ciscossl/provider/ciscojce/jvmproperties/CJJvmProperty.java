/*
 * Base helper tied to one CJJvmProperties constant. It reads that constant's cached value, splits
 * it into items with a delimiter, and validates each item through checkVal; subclasses override
 * the delimiter and checkVal. Two static converters map between enum constant names and property
 * text, using an ordered list of keys and a map of replacements.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CJJvmProperty {
    
    private final static Logger logger = LoggerFactory.getLogger(CJJvmProperty.class);
    
    private final CJJvmProperties property;
    
    public CJJvmProperty(final CJJvmProperties property) {
        this.property = property;
    }
    
    /**
     * Checks every item even after a failure; a checkVal that throws IllegalArgumentException or
     * NullPointerException counts as a failure. An unset property passes.
     */
    public boolean check() {
        boolean pass = true;
        boolean p = true;
        final String[] setValues = getProvidedValues();
        if (setValues != null) {
            for (String sv : setValues) {
                p = true;
                try {
                    if (!checkVal(sv)) {
                        p = false;
                    }
                } catch (IllegalArgumentException | NullPointerException e) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                        logger.trace("check - Ignoring {}", Throwables.getSummary(e));
                    }
                    p = false;
                }
                if (!p) {
                    pass = false;
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                        logger.debug("check - {} ignoring unsupported value ({}) provided for {}",
                                "CiscoJCE", sv, property.propertyName);
                    }
                }
            }
        }
        return pass;
    }
    
    /**
     * The default accepts any item.
     */
    protected boolean checkVal(final String valStr) throws IllegalArgumentException, NullPointerException {
        return true;
    }
    
    public String getProvidedValue() {
        return property.getProvidedValue();
    }
    
    /**
     * split takes a regular expression and drops trailing empty items; an unset key gives null,
     * and an empty value gives one empty item.
     */
    public String[] getProvidedValues() {
        final String v = getProvidedValue();
        if (v != null) {
            return v.split(getValueDelimiter());
        }
        return null;
    }
    
    protected String getValueDelimiter() {
        return "\n";
    }
    
    /**
     * Upper-cases the text, then for each key in list order replaces its mapped text with the key;
     * e.g. ssl:record becomes SSL:RECORD, then SSL_RECORD. replaceAll reads both arguments with
     * regex syntax.
     */
    public static String convertToEnumString(String val, final List<String> keys, final Map<String, String> conversions) {
        val = val.toUpperCase(Locale.ROOT);
        for (String str : keys) {
            val = val.replaceAll(conversions.get(str), str);
        }
        return val;
    }
    
    /**
     * The reverse: SSL_RECORD becomes ssl_record, then ssl:record.
     */
    public static String convertToValueString(String enumStr, final List<String> keys, final Map<String, String> conversions) {
        enumStr = enumStr.toLowerCase(Locale.ROOT);
        for (String str : keys) {
            enumStr = enumStr.replaceAll(str, conversions.get(str));
        }
        return enumStr;
    }
    
}
