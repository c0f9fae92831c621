/*
 * Copies lists into new LinkedList instances, returning null for a null list and an empty list for
 * an empty one. dup passes every element through Objects.dup before adding it. dupStr copies only
 * the String references, which is enough because String is immutable.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListUtils
{
    private static final Logger logger = LoggerFactory.getLogger(ListUtils.class);
    
    public static List<Object> dup(List<Object> l)
        throws CiscoJUnsupportedOperationException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("dup - {}", "CJLP-Enter: ");
        } // if

        List<Object> ret = null;
        Object val = null;
        if (l != null)
        {
            ret = new LinkedList<Object>();
            
            // Indexes with get(i), so the source can be any List; the copy keeps element order and
            // duplicates.
            for (int i = 0; i < l.size(); i++)
            {
                val = l.get(i);
                // Objects here resolves to the same-package class, since java.util.Objects is not
                // imported; each copied element is whatever that method returns.
                ret.add(Objects.dup(val));
            } // for
        } // if
 
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("dup - {}", "CJLP-Exit: ");
        } // if

        return ret;
    } // dup
    
    public static List<String> dupStr(List<String> l)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("dupStr - {}", "CJLP-Enter: ");
        } // if

        List<String> ret = null;
        if (l != null)
        {
            ret = new LinkedList<String>();
            
            for (int i = 0; i < l.size(); i++)
            {
                ret.add(l.get(i));
            } // for
        } // if
 
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("dupStr - {}", "CJLP-Exit: ");
        } // if

        return ret;
    } // dupStr();
} // class ListUtils
