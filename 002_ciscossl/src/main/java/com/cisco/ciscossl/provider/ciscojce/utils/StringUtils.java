/*
 * Small text helpers that join string arrays, split text on LF or CRLF breaks, measure line widths
 * and lay two blocks of text out as columns. sideBySide calls longestLineLen to find the width
 * each left line is padded to.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtils {
    private static final Logger logger = LoggerFactory.getLogger(StringUtils.class);

    /**
     * Matches a newline with an optional carriage return before it, so both "\n" and "\r\n" end a
     * line.
     */
    public static final String REGEX_CRLF = "\r{0,1}\n";

    // Allow string arguments to be null.
    public static String join(
        String[]    strings,
        String      delimiter) {

        // A null array yields null rather than an empty string; a null delimiter is treated as
        // empty.
        if (strings == null) {
            return null;
        }
        if (delimiter == null) {
            delimiter = "";
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < strings.length; i++) {
            // Null elements are skipped without leaving an extra delimiter, so {"a", null, "b"}
            // joined with "," gives "a,b".
            if (strings[i] != null) {
                if (!first) {
                    sb.append(delimiter);
                }
                sb.append(strings[i]);
                first = false;
            }
        }
        return sb.toString();
    }

    /**
     * Width is counted in chars. split drops trailing empty strings, so a final newline adds no
     * line, and "ab\r\ncde" gives 3. A null string throws NullPointerException.
     */
    public static int longestLineLen(String string) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("longestLineLen - {}", "CJLP-Enter: ");
        }
        String[] lines = string.split(REGEX_CRLF);
        int ret = 0;
        for (int i = 0; i < lines.length; ++i) {
            ret = Math.max(ret, lines[i].length());
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("longestLineLen - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    public static String sideBySide(
        String strLeft,
        String strRight) {

        return sideBySide(strLeft, strRight, " ");
    }

    public static String sideBySide(
        String strLeft,
        String strRight,
        String separator) {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("sideBySide - {}", "CJLP-Enter: ");
        }
        // Built lazily, once, the first time the left block runs out of lines.
        String blank = null;
        String[] linesLeft = strLeft.split(REGEX_CRLF);
        String[] linesRight = strRight.split(REGEX_CRLF);

        // Every left line is padded to this width so the separators line up: left "a\nbcd" and
        // right "x" give "a   x\nbcd \n".
        int maxLineLength = longestLineLen(strLeft);
        String ret = null;
        StringWriter sw = new StringWriter();
        // Row count is that of the longer block, and every row ends with a newline.
        for (int i = 0; i < Math.max(linesLeft.length, linesRight.length); ++i) {
            if (i < linesLeft.length) {
                sw.write(linesLeft[i]);
                for (int j = linesLeft[i].length(); j < maxLineLength; ++j) {
                    sw.write(" ");
                }
            } else {
                if (blank == null) {
                    StringWriter bsw = new StringWriter();
                    for (int j = 0; j < maxLineLength; ++j) {
                        bsw.write(" ");
                    }
                    blank = bsw.toString();
                }
                sw.write(blank);
            }
            sw.write(separator);
            if (i < linesRight.length) {
                sw.write(linesRight[i]);
            }
            sw.write("\n");
        }
        ret = sw.toString();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("sideBySide - {}", "CJLP-Exit: ");
        }
        return ret;
    }
}
