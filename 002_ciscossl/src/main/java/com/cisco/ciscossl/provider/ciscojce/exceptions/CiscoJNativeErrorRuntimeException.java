/*
 * Unchecked exception for a native call that returned an unexpected value; the int constructors
 * chain down to one formatter that describes the accepted value or range, which then hands the
 * text to the message constructor.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

public class CiscoJNativeErrorRuntimeException extends CiscoJRuntimeException {
    private static final long serialVersionUID = 5887912113229255922L; // for serialized objects

    /**
     * Exact-match case: expected serves as both bounds, so expected 1 and actual -1 give "Native
     * function() returned -1 (expecting 1)".
     */
    public CiscoJNativeErrorRuntimeException(int expected, int actual) {
        this(expected, expected, actual, null);
    }
    // minimum == true: expected is a lower bound; otherwise an upper bound
    public CiscoJNativeErrorRuntimeException(boolean minimum, int expected, int actual, String function) {
        // The open side uses Integer.MIN_VALUE or MAX_VALUE as a sentinel; minimum=true, expected
        // 16, actual 8, function "f" gives "f() returned 8 (expecting at least 16)".
        this(minimum ? expected : Integer.MIN_VALUE,
             minimum ? Integer.MAX_VALUE : expected,
             actual,
             function);
    }
    /**
     * Sentinels are tested before the range case; a closed range prints smallest first, so bounds
     * 5 and 2 give "2-5", and a real bound equal to MIN_VALUE or MAX_VALUE reads as open.
     */
    public CiscoJNativeErrorRuntimeException(int expected_min, int expected_max, int actual, String function) {
        this(String.format("%s() returned %d (expecting %s)",
                (function == null ? "Native function" : function),
                actual,
                (expected_min == expected_max ? String.valueOf(expected_min) :
                    (expected_min == Integer.MIN_VALUE ? String.format("at most %d", expected_max) :
                        (expected_max == Integer.MAX_VALUE ? String.format("at least %d", expected_min) :
                            String.format("%d-%d", Math.min(expected_min, expected_max), Math.max(expected_min, expected_max)))))));
    }
    public CiscoJNativeErrorRuntimeException(String message) {
        super(message);
    }
}
