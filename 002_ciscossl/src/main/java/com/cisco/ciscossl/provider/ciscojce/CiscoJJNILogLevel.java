package com.cisco.ciscossl.provider.ciscojce;

import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Defines the valid logging levels for CiscoJCE logging from the JNI layer. */
public enum CiscoJJNILogLevel {

    /** The native "none" log level. */
    NONE(CiscoJCENativeCrypto.get_LOGLVL_NONE()),

    /** The native "error" log level. */
    ERROR(CiscoJCENativeCrypto.get_LOGLVL_ERROR()),

    /** The native "warn" log level. */
    WARN(CiscoJCENativeCrypto.get_LOGLVL_WARN()),

    /** The native "info" log level. */
    INFO(CiscoJCENativeCrypto.get_LOGLVL_INFO()),

    /** The native "debug" log level. */
    DEBUG(CiscoJCENativeCrypto.get_LOGLVL_DEBUG()),

    /** The native "trace" log level. */
    TRACE(CiscoJCENativeCrypto.get_LOGLVL_TRACE()),

    /** The native "ftrace" log level. */
    FTRACE(CiscoJCENativeCrypto.get_LOGLVL_FTRACE()),

    /** The highest log level. */
    MAX(CiscoJCENativeCrypto.get_LOGLVL_FTRACE());

    private static final Logger logger = LoggerFactory.getLogger(CiscoJJNILogLevel.class);

    /**
     * Every level number comes from the native library when the enum is first initialized, so
     * using this type needs that library loaded.
     */
    private final int levelNum;

    private CiscoJJNILogLevel(int num) {
        this.levelNum = num;
    }

    /**
     * Returns the number representing this log level.
     */
    protected int getLevelNum() {
        return this.levelNum;
    }

    /**
     * Gets the log level that corresponds to the given value.
     * @param num An integer value to translate to a log level.
     */
    public static CiscoJJNILogLevel valueOf(int num) {
        // The first match in declaration order wins, so the number shared by FTRACE and MAX always
        // yields FTRACE, never MAX.
        for (CiscoJJNILogLevel level : CiscoJJNILogLevel.values()) {
            if (level.getLevelNum() == num) {
                return level;
            }
        }

        IllegalArgumentException e = new IllegalArgumentException(
            String.format("Unknown log level %d", num));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("valueOf - {}", Throwables.getSummary(e));
        }
        throw e;
    }

    /**
     * Parses the given string into a log level.
     * This is similar to {@link #valueOf(String)}, except that this method will accept values that are strings of
     * a numeric value that does not strictly match a field.  This means "1" can be parsed using this method, while
     * it cannot be parsed using {@link #valueOf(String)}.
     */
    public static CiscoJJNILogLevel parse(String val) {
        // A null val throws NullPointerException from matches, which is not caught here.
        try {
            // Only unsigned digit strings take the numeric path, so "-1" goes to the name lookup
            // and fails there. A digit string too large for an int throws NumberFormatException,
            // an IllegalArgumentException, so it is wrapped below.
            if (val.matches("^\\d+$")) {
                return valueOf(Integer.valueOf(val).intValue());
            }
            // Names are matched case-insensitively, e.g. "debug" gives DEBUG.
            return CiscoJJNILogLevel.valueOf(val.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            IllegalArgumentException e = new IllegalArgumentException(
                String.format("Error parsing %s value from \"%s\"", CiscoJJNILogLevel.class.getSimpleName(), val), ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("parse - {}", Throwables.getSummary(e));
            }
            throw e;
        }
    }
}
