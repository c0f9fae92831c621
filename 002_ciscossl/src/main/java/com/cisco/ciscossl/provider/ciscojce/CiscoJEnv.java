package com.cisco.ciscossl.provider.ciscojce;

import com.cisco.ciscossl.provider.ciscojce.utils.BooleanUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles reading of CiscoJCE environment variables, and related utility methods.
 */
public enum CiscoJEnv {
    /** Indicates the desired Common Criteria mode for CiscoJCE. */
    COMMON_CRITERIA_MODE("CISCOJ_COMMON_CRITERIA_MODE"),

    /** Indicates the desired log level for the CiscoJCE JNI library. */
    JNI_LOG_LEVEL("CISCOJJNI_LOG_LEVEL"),

    /** The RPATH environment variable. */
    RPATH("RPATH"),

    /** The CiscoJCE tech support variable. */
    TECH_SUPPORT("CISCOJ_TECH_SUPPORT"),

    /** The CiscoJCE tech support commands variable. */
    TECH_SUPPORT_CMDS("CISCOJ_TECH_SUPPORT_CMDS"),

    /** The CiscoJCE tech support request variable. */
    TECH_SUPPORT_REQ("CISCOJ_TECH_SUPPORT_REQ"),

    /** The CiscoJCE variable for MD5 getInstance in FIPS mode. */
    FIPS_MD5_GET_INSTANCE("CISCOJ_FIPS_MD5_GET_INSTANCE");

    private static final Logger logger = LoggerFactory.getLogger(CiscoJEnv.class);

    /**
     * Given a string variable name, returns the object that refers to that CiscoJCE variable.
     *
     * @param name The name of the CiscoJCE environment variable, for example CISCOJ_COMMON_CRITERIA_MODE.
     *
     * @return If a CiscoJCE environment variable was found by the given name, returns the identified object; otherwise, returns null.
     */
    public static CiscoJEnv fromVariableName(String name) {
        // Exact, case-sensitive match on the variable name. A null or unknown name returns null.
        for (CiscoJEnv var : values()) {
            if (var.variableName.equals(name)) {
                return var;
            }
        }

        return null;
    }

    /**  The real environment variable name that this object represents. */
    public final String variableName;

    /**
     * Constructs a CiscoJCE environment variable wrapper.
     *
     * @param variableName The fully-qualified name of the environment variable.
     */
    CiscoJEnv(String variableName) {
        this.variableName = variableName;
    }

    /** Fetches the value of the given CiscoJCE environment variable. */
    public String getValue() {
        String value;

        // Read again on every call. Null when the variable is not set.
        value = System.getenv(this.variableName); // Leave case alone

        // At DEBUG the variable's value is written to the log as it is.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            logger.debug("getValue - Environment variable read: {}: {}",
                    variableName,
                    value);
        }

        return value;
    }

    /** Returns true if the given CiscoJCE environment variable is set. */
    public boolean isSet() {
        // Reads the variable directly, so unlike getValue it logs nothing.
        return System.getenv(this.variableName) != null;
    }

    /**
     * Returns true if the given CiscoJCE environment variable is set to something that is not strictly parsed as "true".
     *
     * @see BooleanUtils#parseBooleanStrict(String)
     */
    public boolean isFalse() {
        String val = getValue();
        // An unset variable is neither true nor false: isFalse and isTrue both return false, so
        // !isTrue() does not imply isFalse().
        if (val == null) {
            return false;
        }
        // Strict parse: any set value it does not accept as true counts as false.
        return !BooleanUtils.parseBooleanStrict(val);
    }

    /**
     * Returns true if the given CiscoJCE environment variable is set to something that is parsed as "true".
     *
     * @see BooleanUtils#parseBoolean(String)
     */
    public boolean isTrue() {
        String val = getValue();
        if (val == null) {
            return false;
        }
        return BooleanUtils.parseBoolean(val);
    }
}
