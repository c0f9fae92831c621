/*
 * Maps text to booleans by case-insensitive match against two fixed word lists. parseBoolean falls
 * back to false for null or unknown text, while parseBooleanStrict throws instead.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooleanUtils
{
    private static final Logger logger = LoggerFactory.getLogger(BooleanUtils.class);
    
    public static final String BOOL_STR_TF_WORD_UC_TRUE = Boolean.TRUE.toString().toUpperCase();
    public static final String BOOL_STR_TF_WORD_UC_FALSE = Boolean.FALSE.toString().toUpperCase();

    /**
     * Row 0 holds the words read as false and row 1 those read as true; since matching ignores
     * case, "YES" and "Off" both match.
     */
    public static final String[][] vals = {
             {"0","disable","disabled","off","false","no"},
             {"1","enable","enabled","on","true","yes"}
    };

    public static boolean parseBoolean(String string) 
    {
        if (string == null) return false;

        for (String b : vals[0])
        {
            if (string.equalsIgnoreCase(b)) return false;
        } // for

        for (String b : vals[1])
        {
            if (string.equalsIgnoreCase(b)) return true;
        } // for

        // Unknown text such as "maybe" ends here and returns false, the same answer that "no"
        // gets.
        boolean ret = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
        {
            logger.debug("Invalid boolean value provided; defaulting to {} (\"{}\")", ret, string);
        } // if
        
        return ret;
    } // parseBoolean()

    /**
     * Parse a string to determine if it's something that represents a Boolean.
     * Do <b>not</b> use fuzzy matching.
     * @param string
     * @return
     */
    public static boolean parseBooleanStrict(String string) 
        throws IllegalArgumentException, NullPointerException
    {
        if (string == null) throw new NullPointerException("string == null");

        // A false result from parseBoolean can mean a false word or unknown text. The false row is
        // therefore checked again to tell them apart, so "maybe" reaches the throw.
        if (parseBoolean(string)) return true;

        for (String b : vals[0])
        {
            if (string.equalsIgnoreCase(b)) return false;
        } // for

        throw new IllegalArgumentException("non-boolean value provided: " + string);
    } // parseBooleanStrict()
} // class BooleanUtils
