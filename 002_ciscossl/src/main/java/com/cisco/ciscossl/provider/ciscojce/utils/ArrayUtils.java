package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrayUtils
{
    private static final Logger logger = LoggerFactory.getLogger(ArrayUtils.class);
   
    /**
     * A null array gives null, not an empty list. The list holds the same element references as
     * the array.
     */
    public static List<Object> arrayToList (Object[] a)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("arrayToList - {}", "CJLP-Enter: ");
        } // if

        List<Object> ret = null;
        if (a != null)
        {
            ret = new LinkedList<Object>();
            
            for (int i = 0; i < a.length; i++)
            {
                ret.add(a[i]);
            } // for
        } // if
 
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("arrayToList - {}", "CJLP-Exit: ");
        } // if
        return ret;
    } // arrayToList()
    
    /**
     * Determine if haystack contains needle.
     * @param haystack
     * @param needle
     * @return true if yes, false otherwise.
     */
    public static boolean contains(int[] haystack, int needle)
    {
        return (indexOf(haystack, needle) >= 0);
    } // contains()
        
    /**
     * Find the index of needle in haystack.
     * @param haystack
     * @param needle
     * @return zero-based index of needle in haystack, or -1 if not found.
     */
    public static int indexOf(int[] haystack, int needle)
    {
        return indexOf(haystack, needle, 0);
    } // indexOf()
        
    /**
     * Find the index of needle in haystack, starting at index.
     * @param haystack
     * @param needle
     * @param index
     * @return zero-based index of needle in haystack, or -1 if not found.
     */
    public static int indexOf(int[] haystack, int needle, int index)
    {
        int ret = -1;
        
        if (haystack == null) return ret;
        
        for (int i=index; i<haystack.length; i++)
        {
            if (haystack[i] == needle)
            {
                ret = i;
                break;
            } // if
        } // for
            
        return ret;
    } // indexOf()
    
    /**
     * Truncate the array to the specified number of elements.
     * @param bytes Array values.
     * @param length Number of elements array should contain.
     * @return Array with array[0] through array[length-1] inclusive.
     * @throws ArrayIndexOutOfBoundsException 
     */    
    public static byte[] truncateArray(byte[] bytes, int length)
            throws ArrayIndexOutOfBoundsException
    {
        // Asking for more elements than the array holds throws with index length - 1; for example,
        // 4 bytes and length 6 report index 5. A length equal to bytes.length returns the caller's
        // array itself, not a copy. A negative length throws NegativeArraySizeException below.
        if (length > bytes.length) throw new ArrayIndexOutOfBoundsException(length - 1);

        byte[] ret = bytes;
        byte[] tmp;
        if (length < bytes.length)
        {
            tmp = new byte[length];
            System.arraycopy(bytes, 0, tmp, 0, tmp.length);
            ret = new byte[tmp.length];
            System.arraycopy(tmp, 0, ret, 0, ret.length);
        } // if

        return ret;
    } // truncateArray()
    
    /**
     * <p>
     * Checks that {@code offset} and {@code count} are
     * valid within an array of size
     * {@code arrayLength}.
     * </p>
     * @param arrayLength
     * @param offset
     * @param count
     * @throws ArrayIndexOutOfBoundsException
     */
    public static final void checkOffsetAndCount(int arrayLength, int offset, int count) 
    {
        // (offset | count) is negative exactly when either value is, since the sign bit survives
        // the OR. Comparing arrayLength - offset with count avoids the overflow that offset +
        // count could hit. With arrayLength 10 and offset 4, count 6 passes and count 7 throws.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) 
        {
            throw new ArrayIndexOutOfBoundsException(
                    "length=" + arrayLength
                    + "; regionStart=" + offset
                    + "; regionLength=" + count
            );
        }
    } // checkOffsetAndCount()
} // class ArrayUtils
