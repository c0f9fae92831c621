/*
 * Turns exceptions and their cause chains into one-string summaries for logging, and indents text
 * with a shared formatter.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import java.io.StringWriter;

public class Throwables {
    public static final String MASK_MSG = " (possibly inaccurate exception type used to avoid throwing an " + "unchecked exception)";

    /**
     * Writes the exception, then each cause on its own tab-indented line, e.g. "IOException:
     * x\n\tcaused by: NullPointerException" when the cause has no message.
     */
    public static String getSummary(Throwable e) {
        if (e == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        sw.write(getFullMessage(e));
        Throwable cause = e.getCause();
        while (cause != null) {
            sw.write("\n\tcaused by: " + getFullMessage(cause));
            cause = cause.getCause();
        }
        return sw.toString();
    }

    private static String getFullMessage(Throwable e) {
        return e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
    }

    public static String prettyMessage(String str) {
        // Every line, the first included, gets one tab and one space, so "a\nb" becomes "\t a\n\t
        // b".
        return StringFormatter.generateIndent("\t", 1).format(str);
    }
}
