package com.cisco.ciscossl.provider.ciscojce;

import org.slf4j.Logger;

/** Defines the logging levels of CiscoJCE Java, declared in ascending verbosity. */
public enum CiscoJJavaLogLevel {

    /** Nothing is logged. */
    NONE(0),

    /** Errors only. */
    ERROR(1),

    /** Warnings and errors. */
    WARN(2),

    /** Informational messages and above. */
    INFO(3),

    /** Debug messages and above. */
    DEBUG(4),

    /** Everything, including entry and exit traces. */
    TRACE(5);

    /** Rises with verbosity, like the declaration order. */
    final int levelNum;

    private CiscoJJavaLogLevel(int num) {
        this.levelNum = num;
    }

    /**
     * Returns the most verbose level that the given logger has enabled, NONE if it has none, or
     * null for a null logger.
     */
    public static CiscoJJavaLogLevel valueOf(Logger logger) {
        if (logger == null) {
            return null;
        }
        if (logger.isTraceEnabled()) {
            return TRACE;
        }
        if (logger.isDebugEnabled()) {
            return DEBUG;
        }
        if (logger.isInfoEnabled()) {
            return INFO;
        }
        if (logger.isWarnEnabled()) {
            return WARN;
        }
        if (logger.isErrorEnabled()) {
            return ERROR;
        }
        return NONE;
    }
}
