/*
 * Enumerates reasons for terminating the process, each pairing a negative exit code with an
 * optional message for the exit path. The shown codes run from -1 to -10 with no repeats, and
 * constants built without a message end up with a null exitMsg.
 */
package com.cisco.ciscossl.provider.ciscojce;

/**
 * Represents exit codes, with optional exit messages, for terminating the process on failures.
 */
public enum CiscoJExitCode {

    /**
     * Built with the one-argument constructor, so its exitMsg is null, as it is for -4, -5 and -6.
     */
    NON_FIPS_CRYPTO_FEATURE(-1),

    UNIMPLEMENTED_FIPS_CRYPTO_FEATURE(-2,
                                      "Process terminated due to its use of a FIPS cryptographic feature "
                                      + "that is not implemented in CiscoJCE"),

    INVALID_CONFIGURATION(-3,
                          "Processing terminated because CiscoJCEProvider.jar is not the highest-priority "
                          + "security provider.\n"
                          + "Please examine the java.security configuration file and "
                          + "ensure CiscoJCEProvider.jar is the first security "
                          + "provider specified."),

    CONSTRUCTOR_FAILURE(-4),

    COMMON_CRITERIA_NOT_SUPPORTED(-5),

    INITIALIZER_FAILURE(-6),

    FAILED_TO_ENABLE_FIPS(-7,
                          "Process terminated because an attempt to enable FIPS mode "
                          + "failed."),
                          
    FAILED_TO_ENABLE_COMMON_CRITERIA(-8,
                          "Process terminated because an attempt to enable CC mode "
                          + "failed."),
    
    JNI_VERSION_MISMATCH(-9,
                          "Process terminated because CiscoJCE and the configured "
                          + "CiscoJCEJNI are not compatible.")
    ,
    CISCOJ_SIGNATURE_VERIFY_FAILURE(-10,
                          "Process terminated because the JRE could not verify the signature of CiscoJCE.  "
                          + "JRE 7 must be update version 121 and above, and JRE 8 must be update version 111 and above.")
    ;

    /** The exit code to use when calling exit(). */
    public final int exitCode;

    /** String describing the exit message. */
    public final String exitMsg;

    /**
     * Delegates to the two-argument constructor with a null message, so any code reading exitMsg
     * must handle null.
     */
    CiscoJExitCode(int exitCode) {
        this(exitCode, null);
    }

    /**
     * Stores the code and message as given, with no check on sign, range or uniqueness.
     */
    CiscoJExitCode(int exitCode, String msg) {
        this.exitCode = exitCode;
        this.exitMsg = msg;
    }
}
