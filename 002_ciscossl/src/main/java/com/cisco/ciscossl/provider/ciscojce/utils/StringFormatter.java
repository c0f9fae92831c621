/*
 * Indents and optionally wraps multi-line text, writing it as UTF-8 to a stream or returning it as
 * a string. Each instance holds a fixed setting of base prefix, space count, first-line
 * indentation and wrap width, built through the generate factories or taken from the shared
 * constants. The instance format methods delegate to the static ones. The String variant collects
 * the bytes in memory and decodes them, while the stream variant walks the input line by line with
 * a Scanner and returns how many bytes it wrote.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnexpectedRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StringFormatter {
    /**
     * Declared before the shared constants below, so it is already initialized when building them
     * runs the constructor's trace logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(StringFormatter.class);

    /**
     * Written first at the start of each indented line, before the spaces; null writes no prefix.
     */
    public final String indentationBase;
    /**
     * Number of single spaces written after indentationBase; null or a value below 1 adds none.
     */
    public final Integer indentationSpaces;
    /**
     * When false, the first output line gets no indentation, and neither does the first chunk of a
     * wrapped first line; all later lines are indented.
     */
    public final boolean indentFirstLine;
    /**
     * Maximum chars per output line; null or a value below 1 turns wrapping off.
     */
    public final Integer wrapLineLength;

    /**
     * Writes the whole array and returns its length, which format adds up into its byte count.
     */
    public static int writeByteArrayToOutputStream(
        OutputStream  os,
        byte[]        bytes)
        throws IOException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("writeByteArrayToOutputStream - {}", "CJLP-Enter: ");
        }
        int ret = 0;
        os.write(bytes);
        ret = bytes.length;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("writeByteArrayToOutputStream - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Returns the number of UTF-8 bytes written, counting indentation and newlines, not chars: the
     * single line "é" with two-space indentation gives 2 + 2 = 4. Empty input writes nothing and
     * returns 0. All three arguments are checked for null before anything is written.
     */
    public static int format(
        StringFormatter formatter,
        String          input,
        OutputStream    output)
        throws IOException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("format - {}", "CJLP-Enter: ");
        }
        char[] buf = null;
        boolean firstLine = true;
        String line = null;
        int rc = 0;
        int read = 0;
        int ret = 0;
        StringReader reader = null;
        Scanner scanner = null;

        if (formatter == null) {
            NullPointerException ex = new NullPointerException("sfCtx is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                 logger.error("format - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }
        if (input == null) {
            NullPointerException ex = new NullPointerException("input is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                 logger.error("format - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }
        if (output == null) {
            NullPointerException ex = new NullPointerException("output is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                 logger.error("format - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }

        try {
            scanner = new Scanner(input);
            while(scanner.hasNextLine()) {
                line = scanner.nextLine();
                // The line goes out whole when wrapping is off or when it already fits the width.
                if (formatter.wrapLineLength == null ||
                    formatter.wrapLineLength < 1 ||
                    line.length() <= formatter.wrapLineLength) {

                    // Indentation goes on every line but the first unless indentFirstLine is set;
                    // empty lines are indented too.
                    if (!firstLine || formatter.indentFirstLine) {
                        if (formatter.indentationBase != null) {
                            ret += writeByteArrayToOutputStream(output,
                                       formatter.indentationBase.getBytes("UTF-8"));
                        }
                        for (int i = 0; formatter.indentationSpaces != null && i < formatter.indentationSpaces; ++i) {
                            ret += writeByteArrayToOutputStream(output,
                                       " ".getBytes("UTF-8"));
                        }
                    }
                    ret += writeByteArrayToOutputStream(output, line.getBytes("UTF-8"));
                    // A newline goes only between lines here; the input's final newline is handled
                    // after the loop.
                    if (scanner.hasNextLine()) {
                        ret += writeByteArrayToOutputStream(output, "\n".getBytes("UTF-8"));
                    }
                    if (firstLine) {
                        firstLine = false;
                    }
                } else {
                    // A line longer than wrapLineLength is cut into chunks of at most that many
                    // chars, keeping a surrogate pair together where the chunk holds more than one
                    // char, and each chunk goes on its own indented line. For example,
                    // wrapLineLength 4 turns "abcdefghij" into "abcd", "efgh" and "ij".
                    reader = new StringReader(line);
                    // Each read fills at most wrapLineLength chars, so rc is the size of the next
                    // chunk.
                    buf = new char[formatter.wrapLineLength];
                    rc = 0;
                    read = 0;
                    while((rc = reader.read(buf)) > 0) {
                        // A high surrogate ending a multi-char chunk, with more of the line still
                        // to come, is pushed back: StringReader.skip(-1) moves the reader one char
                        // back so that char starts the next chunk. With width 3, "ab" + pair + "c"
                        // reads "ab" plus the high half, backs up, and gives "ab" then the pair
                        // followed by "c".
                        if (rc > 1 && Character.isHighSurrogate(buf[rc - 1]) && read + rc < line.length()) {
                            reader.skip(-1);
                            --rc;
                        }
                        // Counts chars consumed from this line after any push-back, so it can tell
                        // when the line is used up.
                        read += rc;
                        if (!firstLine || formatter.indentFirstLine) {
                            if (formatter.indentationBase != null) {
                                ret += writeByteArrayToOutputStream(output,
                                           formatter.indentationBase.getBytes("UTF-8"));
                            }
                            for (int i = 0; formatter.indentationSpaces != null && i < formatter.indentationSpaces; ++i) {
                                ret += writeByteArrayToOutputStream(output,
                                           " ".getBytes("UTF-8"));

                            }
                        }
                        ret += writeByteArrayToOutputStream(output,
                                   (new String(buf, 0, rc)).getBytes("UTF-8"));
                        // A newline follows every chunk except the last chunk of the last line.
                        if (read < line.length() || scanner.hasNextLine()) {
                            ret += writeByteArrayToOutputStream(output, "\n".getBytes("UTF-8"));
                        }
                        if (firstLine) {
                            firstLine = false;
                        }
                    }
                }
            }

            // The scanner drops a trailing newline, so write it back explicitly.
            if (input.endsWith("\n")) {
                ret += writeByteArrayToOutputStream(output, "\n".getBytes("UTF-8"));
            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("format - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Formats into an in-memory buffer and decodes it as UTF-8. A null input still reaches the
     * stream variant and fails there with its NullPointerException.
     */
    public static String format(
        StringFormatter formatter,
        String          input) {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("format - {}", "CJLP-Enter: ");
        }
        ByteArrayOutputStream output = null;
        String ret = null;

        if (formatter == null) {
            NullPointerException ex = new NullPointerException("formatter is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                 logger.error("format - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }

        output = new ByteArrayOutputStream();

        try {
            // Goes through the instance method, which calls back into the three-argument static
            // format.
            formatter.format(input, output);
            ret = output.toString("UTF-8");
        } catch (IOException e) {
            CiscoJUnexpectedRuntimeException ex = new CiscoJUnexpectedRuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                 logger.error("format - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("format - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * indentFirstLine is unboxed into the constructor's boolean parameter, so passing null throws
     * NullPointerException.
     */
    public static StringFormatter generateFull(
        String  indentationBase,
        Integer indentationSpaces,
        Boolean indentFirstLine,
        Integer wrapLineLength) {

        return new StringFormatter(indentationBase, indentationSpaces, indentFirstLine, wrapLineLength);
    }

    /**
     * Indents every line, the first included, and never wraps.
     */
    public static StringFormatter generateIndent(
        String  indentationBase,
        Integer indentationSpaces) {

        return generateFull(indentationBase, indentationSpaces, true, null);
    }

    /**
     * Same as generateIndent, except that the first line is left unindented.
     */
    public static StringFormatter generateIndentBody(
        String  indentationBase,
        Integer indentationSpaces) {

        return generateFull(indentationBase, indentationSpaces, false, null);
    }

    public static StringFormatter generateIndentBodySpaces(
        Integer indentationSpaces) {

        return generateIndentBody(null, indentationSpaces);
    }

    public static StringFormatter generateIndentSpaces(
        Integer indentationSpaces) {

        return generateIndent(null, indentationSpaces);
    }

    /**
     * Shared formatters: the first two indent every line with 1 or 2 spaces, while the body
     * variants skip the first line and use 2 spaces or one tab.
     */
    public static final StringFormatter INDENT_1_SPACES = generateIndentSpaces(1);
    public static final StringFormatter INDENT_2_SPACES = generateIndentSpaces(2);
    public static final StringFormatter INDENT_BODY_2_SPACES = generateIndentBodySpaces(2);
    public static final StringFormatter INDENT_BODY_TAB = generateIndentBody("\t", null);

    /**
     * Private, so instances come only from the factories. It stores the settings unchecked, and
     * format treats null and non-positive values as off.
     */
    private StringFormatter(
        String  indentationBase,
        Integer indentationSpaces,
        boolean indentFirstLine,
        Integer wrapLineLength) {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("StringFormatter - {}", "CJLP-Enter: ");
        }

        this.indentationBase = indentationBase;
        this.indentationSpaces = indentationSpaces;
        this.indentFirstLine = indentFirstLine;
        this.wrapLineLength = wrapLineLength;

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
             logger.trace("StringFormatter - {}", "CJLP-Exit: ");
        }
    }

    public void format(
        String          input,
        OutputStream    output)
        throws IOException {

        format(this, input, output);
    }

    public String format(
        String input) {

        return format(this, input);
    }
}
