/*
 * Registers a JCA security provider named CiscoJCE whose algorithms are backed by a native library
 * loaded through JNI, and manages that library's FIPS and Common Criteria modes. Class
 * initialization runs in textual order. It sets log levels, checks jar integrity, loads and
 * initializes the native code, reads environment variables and java.security properties, applies
 * FIPS and then Common Criteria mode, and prepares tech support commands. Each constructor maps
 * algorithm names, aliases and OIDs to implementation classes, skipping any group whose
 * CISCOJ_SUPPRESS_* variable exists, and then lets the firewall entries override them. In FIPS
 * mode a daemon timer periodically checks provider precedence and the Cipher lookup, and abort()
 * ends the JVM with a specific exit code when a check fails.
 */
package com.cisco.ciscossl.provider.ciscojce;

import org.bouncycastle.util.encoders.Hex;
import com.cisco.ciscossl.provider.ciscojce.ciphers.BlockCipherParameters;
import com.cisco.ciscossl.provider.ciscojce.ciphers.CiscoSSLAsymmetricCipher;
import com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSL3DES;
import com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSLAES;
import com.cisco.ciscossl.provider.ciscojce.ciphers.OpenSSLBlockCipher;
import com.cisco.ciscossl.provider.ciscojce.ciphers.RSACipher;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJAbortException;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.random.OpenSSLFipsRandom;
import com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature;
import com.cisco.ciscossl.provider.ciscojce.ssl.CJPeerVerifier;
import com.cisco.ciscossl.provider.ciscojce.ssl.DefaultSSLContextImpl;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLContextImpl;
import com.cisco.ciscossl.provider.ciscojce.trust.DiffieHellmanAlgorithmParameterGenerator;
import com.cisco.ciscossl.provider.ciscojce.trust.DiffieHellmanKeyAgreement;
import com.cisco.ciscossl.provider.ciscojce.trust.DiffieHellmanKeyFactory;
import com.cisco.ciscossl.provider.ciscojce.trust.DiffieHellmanKeyPairGenerator;
import com.cisco.ciscossl.provider.ciscojce.trust.ECDHKeyAgreement;
import com.cisco.ciscossl.provider.ciscojce.utils.JarIntegrityUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.MultiPrintStream;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public final class CiscoJCEProvider extends Provider {
    private static final long serialVersionUID = 8881568780992720781L;

    //BEGIN Class Constants
    /** Name of this security provider. */
    public static final String name = "CiscoJCE";

    /* Prefixes marking the entry and exit points in trace logging. */
    public static final String logPointEntry = "CJLP-Enter: ";
    public static final String logPointExit = "CJLP-Exit: ";

    // BEGIN Private constants
    private static boolean fipsEnabledByProcess = false;

    // True if Common Criteria mode was enabled by an API call
    private static boolean ccEnabledByProcess = false;

    /**
     * Set by enableFipsMode and never cleared; once true, every later internalSetFipsMode call
     * insists on FIPS regardless of CISCOJ_NON_FIPS_OPERATION or the java.security setting.
     */
    private static boolean enableFipsByProcess = false;
    /**
     * Becomes true on the first enableCcMode call and stays true, after which internalSetCcMode
     * takes the wanted state from processEnableCc and ignores the environment variable and the
     * java.security value.
     */
    private static boolean setCcByProcess = false;
    /**
     * The Common Criteria state last requested through enableCcMode; it is consulted only while
     * setCcByProcess is true.
     */
    private static boolean processEnableCc = false;

    // List of curves used
    public static String[] ecCurvesArrayObject = null;

    // NIST curves
    public static final String NIST_P521 = "P-521";
    /**
     * Curve names accepted in the java.security curves list; the static initializer compares each
     * upper-cased, trimmed entry against these three and rejects any other name.
     */
    public static final String NIST_P384 = "P-384";
    public static final String NIST_P256 = "P-256";

    /**
     * Prefix of the abort message; ciscoJCENonFipsCryptoFeature appends the upper-cased feature
     * name to it.
     */
    private static final String NON_FIPS_CRYPTO_FEATURE_MSG=
            "Process terminated due to its use of the non-FIPS cryptographic feature ";

    /**
     * Logged instead of aborting when a precedence check fails but
     * CISCOJ_PERMIT_INVALID_CONFIGURATION is present.
     */
    private static final String INVALID_CONFIG_WARN_MSG =
        "CISCOJ_PERMIT_INVALID_CONFIGURATION set, so ignoring fact that CiscoJCE not highest-priority security provider.";
    private static final String NON_FIPS_OPERATION_MSG =
        "CISCOJ_NON_FIPS_OPERATION set.  CiscoJCE configured for non-FIPS operation.";
    /**
     * handleConstructorFailure appends the name of the failing constructor to this text when it
     * aborts.
     */
    private static final String CONSTRUCTOR_FAILURE_MSG =
        "Process terminated as safeguard due to failure of CiscoJCE constructor ";

    /** Message logged when common criteria requested for CiscoSSL shared
     * library version that does not support it.
     */
    private static final String UNIMPLEMENTED_COMMON_CRITERIA_FEATURE_MSG =
            "Process terminated due to its request " +
            "for Common Criteria that is not supported in this version of CiscoSSL";
    //END Private constants

    private static final CiscoJCEVersion CISCOJCE_VERSION;

    private static final boolean EXPERIMENTAL = false;

    // Store the peer verifier in a lock so everyone gets the same value
    private static final ReentrantReadWriteLock peerVerifierLock = new ReentrantReadWriteLock();
    /**
     * Read and written only while holding peerVerifierLock; null until setPeerVerifier is called.
     */
    private static CJPeerVerifier peerVerifier = null;
    /**
     * Created in the static initializer when FIPS is on at class load, or by the first provider
     * constructed while FIPS is on; abort cancels it when it is present.
     */
    private static ConfigVerifyTimer configVerifyTimer= null;

    /**
     * Decided once in the static initializer: true only when FIPS was enabled at class load and
     * CISCOJ_IGNORE_CONSTRUCTOR_FAILURE is absent.
     */
    private static boolean abortOnConstructorFailures;

    private static final Object rsaPublicExponentDefaultLock = new Object();
    /**
     * Holds 0 until a value comes from java.security or setRsaPublicExponentDefault; writes are
     * serialized by rsaPublicExponentDefaultLock, while reads go straight to the volatile field.
     */
    private static volatile long rsaPublicExponentDefault = 0;

    /**
     * Each lock serializes the writers of one log level; readers of logLevelJava rely on its
     * volatile declaration instead of the lock.
     */
    private static final Object logLevelJavaLock = new Object();
    private static final Object logLevelJniLock = new Object();

    /**
     * The Java log threshold; while it is null, isJavaLogLevelEnabled reports every level as
     * disabled.
     */
    protected static volatile CiscoJJavaLogLevel logLevelJava;

    /**
     * Read once in the first static block; when false, initTechSupport, getTechSupportInfo and
     * getTechSupportInfoIfEnabled all return without doing anything.
     */
    private static final boolean isTechSupportEnabled;
    /**
     * Destination for most of the tech support dump; stack traces and memory statistics are
     * printed to System.err instead.
     */
    private static final MultiPrintStream techSupportOut;
    /**
     * Each entry is run through Runtime.exec, which splits on whitespace and uses no shell, so
     * $JAVA_HOME is substituted in initTechSupport rather than expanded when the command runs.
     */
    private static final String[]
    defaultLinuxTechSupportCmds = new String[] {
            "cat /etc/redhat-release",
            "cat /etc/lsb-release",
            "cat /etc/os-release",
            "cat /etc/system-release",
            "cat /etc/centos-release",
            "cat /etc/issue",
            "lsb_release -a",
            "cat /proc/version",
            "uname -a",
            "env",
            "id",
            "free",
            "df",
            "lscpu",
            "ifconfig",
            "ldconfig -vp",
            "ls -l /etc/ld.so.conf.d",
            "strings /etc/ld.so.cache",
            "cat /etc/ld.so.conf",
            "cat /proc/cpuinfo",
            "cat /proc/crypto",
            "cat /proc/meminfo",
            "cat /proc/uptime",
            "echo $JAVA_HOME",
            "which java",
            "java -version",
            "ls -l $JAVA_HOME/jre/lib/ext",
            "cat $JAVA_HOME/jre/lib/security/java.security",
            "cat $JAVA_HOME/jre/lib/ext/log4j.xml",
            "ldd $JAVA_HOME/jre/lib/ext/libCiscoJCEJNI.so",
            "file $JAVA_HOME/jre/lib/ext/libCiscoJCEJNI.so",
            "sum $JAVA_HOME/jre/lib/ext/CiscoJCEProvider.jar",
            "which openssl",
            "openssl ciphers",
            "openssl version -a",
    };

    // Keep windows commands minimal
    private static final String[]
    defaultWindowsTechSupportCmds = new String[] {
            "dir c:",
    };

    /**
     * Stays null when tech support is disabled, which makes getTechSupportInfo return early; null
     * entries inside the array are skipped when commands run.
     */
    private static String[] techSupportCmds = null;
    /**
     * Path whose existence triggers a dump on each timer tick; it is assigned last in
     * initTechSupport, so it stays null whenever that method returns early.
     */
    private static String tech_support_req_file = null;

    //BEGIN Public API
    //Used to explicitly invoke only the static initializer.
    public static void init() { }

    //END Public API

    //BEGIN Private Native Interface
    private static native int nativeInit();

    /* Load the JNI Library from the standard java.library.path. */
    private static void loadJNI() {
        // Base library name; System.loadLibrary maps it to the platform file name, for example
        // libCiscoJCEJNI.so on Linux.
        final String libNameCiscoJCEJNI = "CiscoJCEJNI";

        try {
            loadJNIFromJRE(libNameCiscoJCEJNI);
            
        } catch (Throwable e) {
            RuntimeException ex = null;
            // Errors such as UnsatisfiedLinkError are wrapped in a RuntimeException that keeps the
            // original as its cause, while a RuntimeException passes through unchanged; the static
            // initializer then aborts with INITIALIZER_FAILURE.
            if (!(e instanceof RuntimeException)) {
                ex = (RuntimeException) new RuntimeException(String.format(
                        "Could not load %s's JNI library: %s.",
                        CiscoJCEProvider.name, libNameCiscoJCEJNI))
                        .initCause(e);
            } else {
                ex = (RuntimeException) e;
            }
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("{}", Throwables.getSummary(ex));
            }
            throw ex;
        }
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
            logger.info("CiscoJ static constructor - using native library {})", libNameCiscoJCEJNI);
        }

        CJJvmProperties.JAVA_LIBRARY_PATH.refreshValue();

        CiscoJEnv.RPATH.getValue();
    }

    /**
     * Loads the library from java.library.path and logs the outcome at debug level; any Throwable
     * is rethrown unchanged so that loadJNI decides how to wrap it.
     */
    private static void loadJNIFromJRE(String libName) {
        try {
            System.loadLibrary(libName);
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("Loaded {} JNI from JRE: {}", CiscoJCEProvider.name, libName);
            }
        } catch (Throwable t) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("Failed to load {} JNI from JRE ({}): {}",
                        new Object[]{CiscoJCEProvider.name, CiscoJCEProvider.name, libName, Throwables.getSummary(t)});
            }
            throw t;
        }
    }

    private static native int enableCc(boolean enable);

    /** Return true if the crypto library is currently in FIPS mode.
     */
    private static native boolean isFipsEnabled();
    private static native boolean isCcEnabled();

    /** Check if CC is supported 
     * @return  true if CC is supported, false otherwise 
     */
    private static native boolean isCcSupported();
    /**
     * Get the Cisco JNI Version 
     * @return the cisco jni version 
     */
    private static native String ciscoJJniVersion();
    /**
     * Returns the CiscoSSL version being used 
     * @return The CiscoSSL version
     */
    private static native String ciscosslVersion();

    /**
     * Returns the OpenSSL version being used as a long integer.
     * 
     * @return The openssl version as a long
     */
    private static native long opensslVersionLong();
    

    /**
     * Enables FIPS mode in the native library; aborts on failure.
     */
    private static void setFipsEnabled() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setFipsEnabled - {}", logPointEntry);
        }
        // Turning FIPS on is treated as mandatory: a RuntimeException from the native call aborts
        // the JVM, and the rethrow stops the caller from going on if control ever comes back from
        // abort.
        try {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                logger.info("setFipsEnabled - Enabling FIPS mode.");
            }
            // Argument 1 asks for FIPS mode; the static initializer passes 0 when
            // CISCOJ_NON_FIPS_OPERATION was accepted.
            CiscoJCENativeCrypto.FIPS_mode_set(1);
        } catch (RuntimeException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("setFipsEnabled - Failed to enable FIPS mode:", e);
            }
            abort(CiscoJExitCode.FAILED_TO_ENABLE_FIPS, e);
            throw e;
        }
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setFipsEnabled - {}", logPointExit);
        }
    }
    
    //END Private Native Interface

    /**
     * Set the RSA Public exponent default value to be used for RSA 
     * @param publicExponent the default RSA public exponent 
     */
    public static void setRsaPublicExponentDefault(long publicExponent) {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setFipsEnabled - {}publicExponent={}", logPointEntry, publicExponent);
        }
        // The lock orders concurrent writers, and getRsaPublicExponentDefault reads the volatile
        // field without it; no range check is made, so any long value is stored as given.
        synchronized (rsaPublicExponentDefaultLock) {
            rsaPublicExponentDefault = publicExponent;
        }
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setFipsEnabled - {}", logPointExit);
        }
    }

    /** 
     * Returns true if and only if FIPS is enabled. 
     * @return true if FIPS is enabled                                     
     */                    
    public static boolean getFipsEnabled() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getFipsEnabled - {}retrieving FIPS mode", logPointEntry);
        }
        // Asks the native library on every call rather than caching, so the answer reflects
        // changes made by enableFipsMode or the static initializer.
        final boolean fipsEnabled = isFipsEnabled();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getFipsEnabled - {}returning {}", logPointExit, fipsEnabled);
        }
        return fipsEnabled;
    }
    
    /**                                                                    
     * Returns CiscoJ JNI version's display string.
     */
    public static String getCiscoJJniVersion() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCiscoJJniVersion - {}retrieving CiscoJni Version", logPointEntry);
        }
        final String jniVersion = ciscoJJniVersion();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCiscoJJniVersion - {}returning {}", logPointExit, jniVersion);
        }
        return jniVersion;
    }

    /* Enable|Disable Common Criteria mode. */
    private static void setCcEnabled(boolean enable) {
        try {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                logger.info("setCcEnabled - {} Common Criteria mode.", enable ? "Enabling" : "Disabling");
            }
            // The native call returns -1 when the loaded library has no Common Criteria support;
            // that case aborts even when disabling was requested.
            final int rc = enableCc(enable);
            if (rc == -1) {
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("setCcEnabled - Common Criteria not supported in {} {}",
                            "CiscoSSL", getCiscoSSLVersion());
                }
                abort(CiscoJExitCode.COMMON_CRITERIA_NOT_SUPPORTED,
                        UNIMPLEMENTED_COMMON_CRITERIA_FEATURE_MSG);
            }
        } catch (RuntimeException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("setCcEnabled - Failed to {} CC mode: ", enable ? "enable" : "disable", e);
            }
            // A failure to disable only propagates as the exception, while a failure to enable
            // ends the process first.
            if (enable) {
                abort(CiscoJExitCode.FAILED_TO_ENABLE_COMMON_CRITERIA, e);
            }
            throw e;
        }
    }

    /**
     * Returns true if and only if Common Criteria mode is enabled.
     * @return true if common criteria enabled                                     
     */                    
    public static boolean getCcEnabled() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCcEnabled - {}retrieving CC mode", logPointEntry);
        }
        final boolean ccEnabled = isCcEnabled();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCcEnabled - {}returning {}", logPointExit, ccEnabled);
        }
        return ccEnabled;
    }

    /**
     * Returns true if and only if Common Criteria is supported by the
     * CiscoSSL library in use.
     * 
     * @return true if common criteria is supported 
     */                    
    public static boolean getCcSupported() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCcSupported - {}check for CC support", logPointEntry);
        }
        final boolean ccSupported = isCcSupported(); 
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCcSupported - {}returning {}", logPointExit, ccSupported);
        }
        return ccSupported;
    }

    /**
     * Returns a string representation of the CiscoSSL version.
     */
    public static String getCiscoSSLVersion() {
        return ciscosslVersion();
    }
    

    //BEGIN Private Methods
    /* Begin private methods for FIPS and CC mode configuration checks */

    /* Method to set CC mode to enable or disable based on API call, env var
     * or java.security setting. If FIPS mode is not enabled when common
     * criteria is being enabled, enable FIPS mode first and then CC.
     * Afterwards the supported cipher suites are refreshed.
     */
    private static void internalSetCcMode() {
        // Both states are captured before any change, so FIPS is enabled below only when it was
        // off on entry and CC is being turned on.
        final boolean fipsEnabled = getFipsEnabled();
        final boolean ccEnabled = getCcEnabled();
        boolean enableCcMode = false;

        // Enabled by API call overrides env var and CiscoJCE property.
        if (setCcByProcess) {
            // Precedence is API call, then environment variable, then java.security property, then
            // false; for example, with no API call, the variable unset and the property "true", CC
            // is wanted.
            enableCcMode = processEnableCc;
        } else if (CiscoJEnv.COMMON_CRITERIA_MODE.isSet()) {
            // Check env var to enable/disable. Above overrides this.
            enableCcMode = CiscoJEnv.COMMON_CRITERIA_MODE.isTrue();
        } else if (JSEC_SETTING_CC_VAL != null) {
            // Check java.security setting. Above overrides this.
                enableCcMode = Boolean.parseBoolean(JSEC_SETTING_CC_VAL);
        } // else leave as false

        // No native call and no cipher-suite refresh happen when the library is already in the
        // wanted state.
        if (ccEnabled == enableCcMode) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("internalSetCcMode - Common Criteria mode is already {}.",
                        enableCcMode ? "enabled" : "disabled");
            }
            return;
        }

        // FIPS must be on before CC is enabled, and setFipsEnabled aborts the process if switching
        // it on fails.
        if (enableCcMode && !fipsEnabled) {
            // Enable FIPS mode first, then CC
            setFipsEnabled();
        }

        // Enable CC mode
        setCcEnabled(enableCcMode);
        // Update Supported Cipher Lists
        CiscoJCENativeCrypto.populateSupportedCipherSuites();
    }

    /* Method to set FIPS mode based on env var or java.security setting.
     * Default is FIPS mode enabled.
     */
    private static void internalSetFipsMode() {
        // FIPS is the default; it is turned off only by an accepted CISCOJ_NON_FIPS_OPERATION
        // value or by a java.security value other than "true" (Boolean.parseBoolean ignores case,
        // so "TRUE" enables and "no" disables).
        boolean enableFips = true;
        boolean fipsEnabled = getFipsEnabled();
        if (ENV_VARIABLE_ENABLED_FIPS_OFF) {
            // Check env var to disable.
            enableFips = false;
        } else if (JSEC_SETTING_FIPS_VAL != null) {
            enableFips = Boolean.parseBoolean(JSEC_SETTING_FIPS_VAL);
        }

        // An earlier enableFipsMode call overrides both the environment variable and
        // java.security, because enableFipsByProcess is never reset.
        if (enableFipsByProcess) {
            enableFips = true;
        }

        // For example, with FIPS already on and nothing asking to turn it off, this returns
        // without touching the native library or the cipher-suite list.
        if (fipsEnabled == enableFips) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("internalSetFipsMode -"+
                        " FIPS mode is already {}.", enableFips ? "enabled" : "disabled");
            }
            return;
        }
        // Disabling FIPS currently not possible.
        if (enableFips) {
            // The supported cipher-suite list is rebuilt only after the mode actually changes, so
            // that it matches the new mode.
            setFipsEnabled();
            // Update Supported Cipher Lists
            CiscoJCENativeCrypto.populateSupportedCipherSuites();
        } else {
            // Reached only when FIPS is on and the settings ask for it off; no path here switches
            // FIPS off, so the request fails with an exception.
            final RuntimeException e = new RuntimeException(
                    "FIPS mode is already enabled and cannot be disabled!");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("internalSetFipsMode -{}", Throwables.getSummary(e));
            }
            throw e;
        }
    }

    /**
     * Method to enable FIPS mode by API call.
     */
    public static void enableFipsMode() {
        // The state before the call decides fipsEnabledByProcess: it ends true only when this call
        // switched FIPS from off to on, and false when FIPS was already on.
        final boolean fipsEnabledPreFunc= getFipsEnabled();
        // Forces internalSetFipsMode to want FIPS on, overriding CISCOJ_NON_FIPS_OPERATION and
        // java.security, and stays set for every later call.
        enableFipsByProcess = true;
        internalSetFipsMode();
        fipsEnabledByProcess = false;
        if (!fipsEnabledPreFunc) {
            // Checks again with the native library, so a switch that silently did not take effect
            // reaches the caller as an exception.
            if (!getFipsEnabled()) {
                final RuntimeException e =
                        new RuntimeException("Failed to enable FIPS mode.");
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("enableFipsMode - {}", Throwables.getSummary(e));
                }
                throw e;
            }
            fipsEnabledByProcess = true;
        }

    }
    /**
     * True only when the latest enableCcMode call changed Common Criteria from off to on.
     */
    public static boolean getCcEnabledByProcess() {
        return ccEnabledByProcess;
    }

    /**
     * Method to set CC mode by API call; enables FIPS first if CC is being
     * enabled and FIPS is not already enabled.
     */
    public static void enableCcMode(boolean enable) {
        // Captured before the change so that ccEnabledByProcess records whether this call itself
        // turned CC on; a disable call, or a call made while CC was already on, leaves it false.
        final boolean ccEnabledPreFunc = getCcEnabled();
        processEnableCc = enable;
        // Once set, internalSetCcMode ignores the environment variable and the java.security value
        // for this and every later call.
        setCcByProcess = true;
        internalSetCcMode();
        ccEnabledByProcess = !ccEnabledPreFunc && getCcEnabled(); 
        // The request is checked against the native state afterwards; for example,
        // enableCcMode(true) that leaves CC off throws, while an unchanged state that
        // internalSetCcMode skipped passes the check.
        if (processEnableCc != getCcEnabled()) {
            final RuntimeException e =
                new RuntimeException(String.format(
                        "Failed to %s Common Criteria mode.",
                        enable ? "enable" : "disable"));
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("enableCcMode - {}", Throwables.getSummary(e));
            }
            throw e;
        }
    }
    
    /** 
     * Returns true if and only if FIPS was enabled via an API call.
     * @return true if FIPS was enabled via an API call 
     */
    public static boolean getFipsEnabledByProcess() {
        return fipsEnabledByProcess;
    }

    /* End private methods for FIPS configuration checks */
    
    /**
     * Deprecated; CiscoJCE now supports TLS directly.
     * 
     * @return An array with a single empty string
     */
    public static String[] getFipsCipherSuites() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
            logger.warn("getFipsCipherSuites() is"
                + " deprecated and may be removed in a future version of {}. {} now supports"
                + " TLS directly and so this function is no longer needed.", CiscoJCEProvider.name,
                CiscoJCEProvider.name);
        }
        // Callers get an array of length 1 holding an empty string, not an empty array.
        return new String[]{""};
    }

    /**
     * Deprecated; has no effect other than rejecting a null socket.
     * 
     * @param socket A <i>javax.net.ssl.SSLSocket</i>
     */
    public static void configureFipsSocket(Object socket) {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
            logger.warn("configureFipsSocket(Object) is"
                + " deprecated and may be removed in a future version of {}. {} now supports"
                + " TLS directly and so this function is no longer needed."
                + " References to this function may be removed without consequence"
                + " for security or FIPS compliance.", CiscoJCEProvider.name,
                CiscoJCEProvider.name);
        }
        // Apart from the warning, this null check is the only effect; any non-null argument is
        // accepted and left untouched.
        if (socket == null) {
            final NullPointerException e = new NullPointerException(
                    "socket to configure for FIPS cannot be null");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("configureFipsSocket - {}", Throwables.getSummary(e));
            }
            throw e;
        }
    }

    // Aborts unless CISCOJ_PERMIT_INVALID_CONFIGURATION is set.
    protected static void ciscoJCEInvalidConfiguration() {
        // Only the presence of the variable matters: any value turns the abort into a warning.
        String CiscoJConfigEnvVar = System.getenv("CISCOJ_PERMIT_INVALID_CONFIGURATION");
        if (CiscoJConfigEnvVar == null) {
            abort(CiscoJExitCode.INVALID_CONFIGURATION);
        } else {
            //  Ignore.
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                logger.warn("ciscoJCEInvalidConfiguration - {}", INVALID_CONFIG_WARN_MSG);
            }
        }
    }

    /**
     * Called when an unimplemented cryptographic feature is utilized.
     * Aborts the process.
     * 
     * @param unimplementedFeature
     *            the name of the feature used
     */
    public static void ciscoJCEUnimplementedCryptoFeature(String unimplementedFeature) {
        // The feature name is not used; the abort message is the default text of the exit code.
        abort(CiscoJExitCode.UNIMPLEMENTED_FIPS_CRYPTO_FEATURE);
    }

    /**
     * Determines exit behavior if a CiscoJCE constructor fails. In FIPS mode,
     * unless the environment variable CISCOJ_IGNORE_CONSTRUCTOR_FAILURE is
     * set, the process is aborted; otherwise the failure is only logged.
     * 
     * @param failingConstructor
     *            the name of the instance that failed
     */
    public static void handleConstructorFailure(String failingConstructor) {
        // The flag is fixed during class initialization, so the decision does not change if FIPS
        // is turned on later through enableFipsMode.
        if (abortOnConstructorFailures) {
            abort(CiscoJExitCode.CONSTRUCTOR_FAILURE, CONSTRUCTOR_FAILURE_MSG + failingConstructor);
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                logger.warn("handleConstructorFailure - Ignoring constructor failure in class {}", failingConstructor);
            }
        }
    }

    /**
     * Called when a non-FIPS cryptographic feature is utilized. Aborts the
     * process.
     * 
     * @param nonFipsFeature
     *            name of feature that is not FIPS compliant
     */
    public static void ciscoJCENonFipsCryptoFeature(String nonFipsFeature) {
        // For example, a feature named md5 produces a message that ends in MD5.
        abort(CiscoJExitCode.NON_FIPS_CRYPTO_FEATURE, NON_FIPS_CRYPTO_FEATURE_MSG + 
                nonFipsFeature.toUpperCase());
    }	

    /**
     * The three short overloads all call abort(exitCode, message, throwable), supplying the exit
     * code's default message or a null cause.
     */
    private static void abort(CiscoJExitCode exitCode) {
        abort(exitCode, exitCode.exitMsg);
    }

    private static void abort(CiscoJExitCode exitCode, Throwable t) {
        abort(exitCode, exitCode.exitMsg, t);
    }

    private static void abort(CiscoJExitCode exitCode, String errorMsgToLog) {
        abort(exitCode, errorMsgToLog, null);
    }
    
    /**
     * Method used to abort a job with an error message. Note this shuts down
     * the current JVM.
     * @param exitCode
     * @param errorMsgToLog
     * @param exception
     */
    public static void abort(CiscoJExitCode exitCode, String errorMsgToLog, Throwable exception) {
        // Cancel the ConfigVerifyTimer.
        if (configVerifyTimer != null) {
            // Stops any further verification ticks so the timer thread runs no more checks while
            // this process exits.
            configVerifyTimer.cancelTimer();
        }

        // If no message was passed, use the default message of the exit code
        if((errorMsgToLog == null)) {
            errorMsgToLog = exitCode.exitMsg;
        }
        // The exception object is built only for reporting: it is logged, printed with its stack
        // trace and summarized on System.err, but never thrown.
        final CiscoJAbortException e = new CiscoJAbortException(exitCode, errorMsgToLog, exception);
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("abort - ", e);
        }

        e.printStackTrace();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("abort - {}", Throwables.getSummary(e));
        }

        // Print the exception summary to System.err since aborting means that a
        // Java Logger will likely not have sufficient time to write to the
        // console
        System.err.println(Throwables.getSummary(e));

        // CISCOJ_SUPPRESS_EXIT is logged but does not prevent the exit
        final String CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_EXIT");
        // The JVM exit status is the numeric code carried by the CiscoJExitCode value, so each
        // failure kind leaves a distinct status.
        if (CiscoJConfigEnvVar== null) {
            System.exit(exitCode.exitCode);
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                logger.warn("abort - CISCOJ_SUPPRESS_EXIT set, but ignored in non-development code for security reasons.");
            }
            System.exit(exitCode.exitCode);
        }
    }

    //BEGIN Private Fields

    // Intercepts non-FIPS and unimplemented crypto features.
    private transient CiscoJCEFirewall ciscoJCEFirewall = null;

    // END Private fields

    public static class ConfigVerifyTimer extends TimerTask {

        /**
         * The first check runs 2000 ms after scheduling and then every 15000 ms, so tick n comes
         * at about 2 + 15·(n−1) seconds; the third tick, for example, comes at about 32 seconds.
         */
        private static final int TIMER_START_DELAY_MSECS = 2000; // 2 seconds
        private static final int TIMER_PERIOD_MSECS = 15000; // 15 seconds
        /**
         * Static, so once one lookup succeeds no later tick or timer instance repeats it; a failed
         * lookup never sets it, because abort follows.
         */
        private static boolean signatureVerified = false;
        /**
         * Count of run() calls, used only in trace output.
         */
        private int numExpirations = 0;
        /**
         * Start time in whole seconds, rounded up, set by init for the elapsed-time trace.
         */
        private long startTimeSecs = 0;
        private ConfigVerifyTimer configVerifyTimer = null;
        
        /**
         * Private, but the enclosing provider class can still call it, and it creates the shared
         * task that way.
         */
        private ConfigVerifyTimer() {
        }
        
        /**
         * Lazily creates and initializes another instance held in this object's field and returns
         * the same one on later calls; synchronized so two threads cannot both create it.
         */
        public synchronized ConfigVerifyTimer getInstance() {
            if (configVerifyTimer == null) {
                configVerifyTimer = new ConfigVerifyTimer();
                configVerifyTimer.init();
            }
            return configVerifyTimer;
        }

        /**
         * Null until init runs; the guard in init and the check in cancelTimer both rely on that.
         */
        private Timer verifyTimer = null;

        private void init() {
            // Only the first call creates and schedules the timer.
            if (verifyTimer != null) {
                return;
            }
            // Passing true makes the timer thread a daemon, so pending checks do not keep the JVM
            // alive after the other threads finish.
            verifyTimer = new Timer(
                    "CiscoJCE Config Verify Timer", true);
            try {
                // Timer.schedule throws IllegalStateException when this task is already scheduled.
                // Later init() calls return early above, so they do not reach this call. The
                // task keeps running on the timer it was first scheduled with.
                verifyTimer.schedule(this, 
                        TIMER_START_DELAY_MSECS, TIMER_PERIOD_MSECS);
            } catch (IllegalStateException ex) {
                // Ignore. This just means that the Timer was previously
                // broken somehow.
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("init - Fielding transient {}.  "
                        + "Harmless and ignoring...", ex.getClass().getSimpleName());
                }
            }
            // Rounds up to whole seconds: a clock reading of 2500 ms gives (2500 + 999) / 1000 =
            // 3.
            startTimeSecs = ((System.currentTimeMillis() + 999) / 1000);
        }

        @Override
        public void run() {
            numExpirations++;
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("run - Timer Expiration {} at {} seconds from start\n",
                    numExpirations, 
                    ((System.currentTimeMillis() + 999) / 1000) - startTimeSecs);
            }

            // Every tick repeats the precedence check, so moving another provider ahead of
            // CiscoJCE after startup still calls ciscoJCEInvalidConfiguration on the next tick.
            boolean highest = CiscoJCEProvider.checkPrecedence();
            if (highest != true) {
                CiscoJCEProvider.ciscoJCEInvalidConfiguration();
            }

            if (!signatureVerified) {
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("Verifying signature on " +
                        "{0} compatible with the JRE.\n", CiscoJCEProvider.name);
                }
                
                try {
                    // Looking up a Cipher from this provider goes through the JCE framework's
                    // provider checks; any caught exception, including SecurityException, counts
                    // as a failed verification.
                    final Cipher c = Cipher.getInstance("AES", CiscoJCEProvider.name);
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                        logger.trace("Signature verification on {0} successful.\n",
                                c.getProvider().getName());
                    }
                    signatureVerified = true;
                } catch (SecurityException | NoSuchAlgorithmException | NoSuchPaddingException
                        | NoSuchProviderException e) {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                        logger.trace("{0} during {1} signature verification check.",
                                e.getClass().getName(), CiscoJCEProvider.name);
                    }
                }
                
                // Any caught failure leaves the flag false and ends the process with the
                // signature-failure exit code.
                if (!signatureVerified) {
                    CiscoJCEProvider.abort(CiscoJExitCode.CISCOJ_SIGNATURE_VERIFY_FAILURE);
                }
            }
            // Check if we should be sending tech support info
            CiscoJCEProvider.getTechSupportInfoIfEnabled();
        }

        public void cancelTimer() {
            // The timer only exists once init() has run
            if (verifyTimer != null) {
                // Timer.cancel stops the whole timer thread, not just this task, and a cancelled
                // Timer cannot schedule work again.
                verifyTimer.cancel();
            }
        }
    }

    /**
     * Check at runtime whether or not CiscoJCE is the highest-priority
     * security provider, logging the provider list if it is not.
     * @return true if CiscoJCE is the first security provider else false
     */
    protected static boolean checkPrecedence() {
        boolean isHighest = false;
        // Security.getProviders lists providers in preference order, so index 0 is the
        // highest-priority provider and the name comparison below decides the result.
        final Provider[] allProviders = Security.getProviders();
        int provNum = 1; // Providers are numbered from 1

        if (allProviders != null) {
            // This first pass only traces the list; the result depends solely on the first
            // element.
            for (final Provider provider : allProviders) {
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("checkPrecedence - [{}] {}", provNum, provider.getName());
                }
                provNum++;
            }
            if (allProviders[0].getName().equals(CiscoJCEProvider.name)) {
                isHighest = true;
            } else {
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("checkPrecedence - {} must be the highest security provider in the system.", 
                        CiscoJCEProvider.name);
                    logger.error("checkPrecedence - Here is the current security provider priority list:");
                }

                // The second pass logs the list at error level, marks position 1 and records where
                // CiscoJCE sits, if anywhere; with providers SUN, CiscoJCE, SunRsaSign it logs [1]
                // SUN with the marker and sets ciscoJCENum to 2.
                List<Provider> providerList = Arrays.asList(allProviders);
                provNum = 1;
                int ciscoJCENum = -1;

                for (final Provider provider : providerList) {
                    if (provider.getName().equals(CiscoJCEProvider.name)) {
                        ciscoJCENum = provNum;
                    }
                    if (provNum == 1) {
                        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                            logger.error("checkPrecedence - [{}] {}<<<<<<<<<<<<<<<<{} must be [1]", provNum, provider.getName(), 
                                CiscoJCEProvider.name);
                        }
                    }
                    else {
                        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                            logger.error("checkPrecedence - [{}] {}", provNum, provider.getName());
                        }
                    }
                    provNum++;
                }
                // Stays -1 when no provider has this name, for example when the provider was never
                // added to the list.
                if (ciscoJCENum < 0) {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("checkPrecedence - {} not found in security provider list!", 
                                CiscoJCEProvider.class.getSimpleName());
                    }
                }
            }
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("checkPrecedence - Security.getProviders() returned null. System configuration error.");
            }
        }
        return isHighest;
    }

    /**
     * Called last in the constructor, after all registrations, so its entries win over any earlier
     * entry under the same key.
     */
    protected void configureCiscoJCEFirewall() {
        // Intercept non-FIPS crypto features.
        ciscoJCEFirewall = CiscoJCEFirewall.getInstance();

        List<CiscoJCEFirewall.CryptoFeatureEntry > featureList = null;
        // Permitted non-FIPS features keep whatever the constructor registered; for any other
        // feature the key is removed and then mapped to the entry's own value.
        CiscoJCEFirewall.CryptoFeatureEntry[] featureArray = CiscoJCEFirewall.getNonFipsCryptoFeatures();

        if (featureArray != null) {
            featureList = Arrays.asList(CiscoJCEFirewall.getNonFipsCryptoFeatures());

            for (final CiscoJCEFirewall.CryptoFeatureEntry feature : featureList) {
                if (feature.isPermitted()) {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("configureCiscoJCEFirewall -"
                                + " Allowing non-FIPS compliant instance {} of class {} because environment variable {} set",
                                new Object[]{feature.getInstanceSubString(), feature.getClassSubString(),
                                    feature.getEnvVar()});
                    }
                } else {
                    // Remove any handler already installed for this key
                    if (containsKey(feature.getKey())) {
                        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                            logger.debug("configureCiscoJCEFirewall -"
                                    + " Removing non-permitted handler {}/{}",
                                    feature.getKey(), feature.getValue());
                        }
                        remove(feature.getKey());
                    }
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                        logger.debug("configureCiscoJCEFirewall -"
                                + " Installing handler {}/{} to disallow {} ",
                                new Object[]{feature.getKey(), feature.getValue(), feature.getKey()});
                    }
                    // The blocked key now maps to the value carried by the feature entry instead
                    // of an implementation class registered earlier.
                    put(feature.getKey(), feature.getValue());
                }
            }
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                logger.warn("configureCiscoJCEFirewall -"
                        + " No non-FIPS crypto features being intercepted by {}",
                        CiscoJCEProvider.name);
            }
        }

        // Unimplemented FIPS features
        CiscoJCEFirewall.CryptoFeatureEntry[] unimplementedFeatures
                = CiscoJCEFirewall.getUnimplementedFipsCryptoFeatures();
        // Every unimplemented feature ends up registered: permitted ones with their own value, all
        // others with the firewall's default unimplemented value.
        if (unimplementedFeatures != null) {
            featureList = Arrays.asList(unimplementedFeatures);

            if (featureList != null) {
                for (final CiscoJCEFirewall.CryptoFeatureEntry feature : featureList) {
                    if (feature.isPermitted()) {
                        // Entries tied to CISCOJ_PERMIT_ALWAYS_PERMIT are logged only at debug
                        // level and the others with a warning, but both kinds are registered the
                        // same way below.
                        if (feature.getEnvVar().equals("CISCOJ_PERMIT_ALWAYS_PERMIT")) {
                            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                                logger.debug("configureCiscoJCEFirewall -"
                                        + " Installing ALWAYS_PERMIT handler {}/{} to allow {} ",
                                    new Object[]{feature.getKey(), feature.getValue(), feature.getKey()});
                            }
        				} else {
                            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                                logger.warn("configureCiscoJCEFirewall -"
                                    + " Allowing unimplemented or untested FIPS compliant instance {} of class {} because environment variable {} set",
                                    new Object[]{feature.getInstanceSubString(), feature.getClassSubString(),
                                        feature.getEnvVar()});
                            }
                            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                                logger.info("configureCiscoJCEFirewall -"
                                    + " Installing handler {}/{} to allow {} ",
                                    new Object[]{feature.getKey(), feature.getValue(), feature.getKey()});
                            }
                        }
                        put(feature.getKey(), feature.getValue());
                    } else {
                        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                            logger.debug("configureCiscoJCEFirewall -"
                                    + " Installing handler {}/{} to disallow {} ",
                                    new Object[]{feature.getKey(),
                                        CiscoJCEFirewall.getDefaultUnimplementedValue(),
                                        feature.getKey()});
                        }
                        // Non-permitted unimplemented features all share one default value instead
                        // of using the entry's own value.
                        put(feature.getKey(), CiscoJCEFirewall.getDefaultUnimplementedValue());
                    }
                }
            } else {
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                    logger.warn("configureCiscoJCEFirewall - No unimplemented FIPS crypto features present.");
                }
            }
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                logger.warn("configureCiscoJCEFirewall -"
                    + " No unimplemented FIPS crypto features being intercepted by {}",
                    CiscoJCEProvider.name);
            }
        }
    }

    /**
     * Set the level of logging for CiscoJCE Java.
     * 
     * @param level The new Java logging level to use at runtime.
     */
    public static void setJavaLogLevel(CiscoJJavaLogLevel level) {
        // A null argument leaves the current level unchanged; the lock serializes writers, and the
        // volatile field lets readers skip the lock.
        if (level != null) { // null levels ignored
            synchronized(logLevelJavaLock) {
                logLevelJava = level;
            }
        }
    }   
    
    /**
     * Retrieve the current level of logging being performed by CiscoJCE Java.
     * 
     * @return The current java logging level
     */
    public static CiscoJJavaLogLevel getJavaLogLevel() {
        return logLevelJava;
    }   

    /**
     * Set the level of logging for CiscoJCE JNI.
     * 
     * @param level The new level to be used
     */
    public static void setJniLogLevel(CiscoJJNILogLevel level) {
        if (level != null) { // null levels ignored
            synchronized(logLevelJniLock) {
                // Only the level's number reaches native code; getJniLogLevel maps the native
                // number back to an enum constant.
                CiscoJCENativeCrypto.log_level_set(level.getLevelNum());
            }
        }
    }
    
    /**
     * Retrieve the current level of logging for CiscoJCE JNI.
     * 
     * @return The current JNI log level that is being used
     */
    public static CiscoJJNILogLevel getJniLogLevel() {
        return CiscoJJNILogLevel.valueOf(CiscoJCENativeCrypto.log_level_get());
    }

    /**
     * Check if a specified level of Java logging is enabled.
     * 
     * @param level The level that is being checked
     * 
     * @return TRUE if that level is currently enabled
     */
    public static boolean isJavaLogLevelEnabled(CiscoJJavaLogLevel level) {
        // Until a level has been configured nothing is logged, so logging calls made very early in
        // class initialization produce no output.
        if (level == null || logLevelJava == null) {
            return false;
        }
        
        // The level is enabled only if both
        //  1.) the CiscoJ-specific log level lets it through, and
        //  2.) the configuration of the underlying logger also enables it.
        return level.levelNum <= logLevelJava.levelNum &&
                CiscoJJavaLogLevel.valueOf(logger).compareTo(level) >= 0;
    }

    /**
     * Set the certificate verifier for CiscoJ to use.
     */
    public static void setPeerVerifier(CJPeerVerifier verifier) {
        CJPeerVerifier old = null;
        peerVerifierLock.writeLock().lock();
        try {
            // The old verifier is swapped out under the write lock and logged only after the lock
            // is released; null is accepted and clears the verifier.
            old = peerVerifier;
            peerVerifier = verifier;
        } finally {
            peerVerifierLock.writeLock().unlock();
        }

        if (old != null) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                logger.info("setPeerVerifier - Overwrote previous certificate verifier: {} -> {}", old, verifier);
            }
        }
    }

    /**
     * Get the peer verifier for CiscoJ to use.  May return null.
     *
     * @return The peer verifier to use
     */
    public static CJPeerVerifier getPeerVerifier() {
        // The read lock lets many threads read at once while excluding setPeerVerifier; the result
        // is null until a verifier is set, or after null is set.
        CJPeerVerifier ret = null;
        peerVerifierLock.readLock().lock();
        try {
            ret = peerVerifier;
        } finally {
            peerVerifierLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Get the textual representation of this provider (in effect, this is the
     * JCA version)
     * 
     * @return the JCA version of this provider
     */
    @Override
    public String toString() {
        // Uses the JCA form of the version, not the fuller form logged by the constructor.
        return CiscoJCEProvider.name + " version " + getVersionStringJca();
    }

    /**
     * JNI call to collect the run time information
     * @return a string representing the jni tech info or NULL;
     */
    private static native String getJniTechSupportInfo();

    /**
     * Prints tech support info if tech support is enabled and the request
     * file is present.
     */
    public static void getTechSupportInfoIfEnabled() {
        // Returns at once until initTechSupport has set the request file path; the file is only
        // tested for existence, never read, and every call dumps again while it exists.
        if (!isTechSupportEnabled || tech_support_req_file == null) {
            return;
        }
        File f = new File(tech_support_req_file);
        if (f.exists()) {
            logger.info("Env var {} file {} present, so calling getTechSupportInfo()", 
                CiscoJEnv.TECH_SUPPORT_REQ.variableName, tech_support_req_file);
            getTechSupportInfo();
        }
    }

    /**
     * Dump technical support information for this JVM process, if tech
     * support is enabled: output of the tech support commands, JNI
     * information, thread stacks, system properties and memory statistics.
     */
    public static void getTechSupportInfo() {
        Runtime     rt        = null;
        Process     proc      = null;
        BufferedReader stdInput, stdError;
        String jniStr = null;
        
        // No commands means the command file could not be read and the dump is disabled.
        if (!isTechSupportEnabled || techSupportCmds == null) {
            return;
        }

        rt = Runtime.getRuntime();
        techSupportOut.println("\n***BEGIN CiscoJ Technical Support Information Dump***");
        for (String cmd : techSupportCmds) {
            // Null entries mark commands dropped by initTechSupport, for example those that need
            // an unusable JAVA_HOME.
            if (cmd != null) {
                try {
                    // Runtime.exec(String) splits the command on whitespace and starts it without
                    // a shell, so pipes, globbing and $VAR expansion do not happen.
                    proc = rt.exec(cmd);
                    stdInput = new BufferedReader(new InputStreamReader(
                            proc.getInputStream(), "UTF-8"));  
                    stdError = new BufferedReader(new InputStreamReader(
                            proc.getErrorStream(), "UTF-8"));
                    
                    String s = null;  
                    s =  stdInput.readLine();
                    // Standard output is drained fully before standard error, and a section header
                    // is printed only when a stream produced at least one line.
                    if (s != null) {
                        techSupportOut.println("\n----> " + cmd + ":");
                        while (s != null) {  
                            techSupportOut.println(s);
                            s =  stdInput.readLine();
                        }
                    }
                    s =  stdError.readLine(); // tell us if there is output error
                    if (s != null) {
                        techSupportOut.println("\n----> " + cmd +" (stderr-Possible command failure):");
                        while (s != null) {  
                            techSupportOut.println(s);
                            s =  stdError.readLine(); 
                        }
                    }               
                } catch (IOException e) {
                    // Note the failure and continue collecting what data we can
                    techSupportOut.println("\nError " + e.getClass().getSimpleName() + 
                            " processing command " + cmd + ". Continuing...");
                } finally {
                    // Cleanup runs after both success and IOException, and proc is reset so the
                    // next iteration cannot close the same process twice.
                    if (proc != null) {
                        closeProcess(proc);
                        proc = null;
                    }
                }
            }
        }
        // Invoke the JNI in case there is info there
        jniStr= getJniTechSupportInfo();
        // The native side may return null, which is reported with a line rather than skipped.
        if (jniStr != null) {
            techSupportOut.println("\n----> Begin JNI Technical Support Information:");
            techSupportOut.println(jniStr);
            techSupportOut.println("\n----> End JNI Technical Support Information:");
        } else {
            techSupportOut.println("\nNo JNI Technical Support Information available.");
        }
        // Dump all stack traces
        dumpAllStackTraces();

        // Properties.list prints each entry as key=value and shortens long values.
        Properties props = System.getProperties();
        techSupportOut.println("\n----> Begin System Properties Information:");
        props.list(techSupportOut);
        techSupportOut.println("\n----> End System Properties Information:");
        // Dump java memory statistics
        dumpJavaMemoryStats(rt);
        
        techSupportOut.println("\n***END CiscoJ Technical Support Information Dump***");         
    }
    
    /**
     * Close the streams of a finished tech support command and end it.
     */
    private static void closeProcess(Process proc) {
        // Closes the three pipes and then ends the process; an IOException from one close skips
        // the remaining closes, but destroy still runs.
        try {
            proc.getOutputStream().close();
            proc.getInputStream().close();
            proc.getErrorStream().close();
        } catch (IOException e) {
            // Continue and end the process anyway
        }
        // Asks the process to end; a command that has already finished is unaffected.
        proc.destroy();
    }

    /**
     * Dump all available stack traces 
     */
    private static void dumpAllStackTraces() {      
        // Written to System.err rather than techSupportOut, so this section appears on a different
        // stream from most of the dump; each map entry gives a thread and its frames.
        Map stacks = Thread.getAllStackTraces();
        Map.Entry pair; Thread t;
        StackTraceElement[] ste;        
        System.err.println("\n----> Begin stack trace dump for all threads of process "+
                Thread.currentThread().getName());
        
        Iterator it = stacks.entrySet().iterator();
        while (it.hasNext()) {
            pair = (Map.Entry)it.next();
            t = (Thread) pair.getKey();
            ste =  (StackTraceElement[]) pair.getValue();
            System.err.println("\nStack trace for thread " + t.getName()); 
            System.err.println(getStackTraceString(ste));
        }
        System.err.println("\n----> End stack trace dump for all threads of process "+
        Thread.currentThread().getName());
    }

    /**
     * Get the string representation of a stack trace object 
     *  @param trace The stack trace
     * @return the strack traces as a string 
     */
    public static String getStackTraceString(StackTraceElement[] trace) {
        StringBuilder sb =  new StringBuilder();
        // The first frame is written bare and later ones get a tab and "at " in front, so frames A
        // and B give "A\n\tat B\n"; an empty array gives an empty string.
        for (int i=0; i < trace.length; i++) {
            if (i > 0) {
                sb.append("\tat ");
            }
            sb.append(trace[i].toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns each line of the UTF-8 file without its terminator, an empty array for an empty
     * file, or null when opening or reading throws IOException, which includes a missing file.
     */
    private static String[] readLines(String filename) {
        BufferedReader bufferedReader = null;
        List<String> lines = null;
        String line = null;
        String[] retLines = null;
        File fileDir= null;
        InputStreamReader iSReader = null;
        FileInputStream  fiStream = null;

        try {
            fileDir = new File(filename);
            fiStream = new FileInputStream(fileDir);
            iSReader = new InputStreamReader(fiStream, "UTF-8");
            bufferedReader = new BufferedReader(iSReader);

            lines = new ArrayList<String>();
            while ((line = bufferedReader.readLine()) != null)
            {
                lines.add(line);
            }

            retLines = lines.toArray(new String[lines.size()]);

        } catch (IOException e) {
            retLines = null;
        }

        // The three streams are closed separately so that one failing close does not skip the
        // others; closing the BufferedReader also closes the streams it wraps, so the later closes
        // add nothing.
        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (IOException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("Exception " + e.getClass().getSimpleName() + 
                    " closing bufferedReader. Continuing...");
            }
        }

        try {
            if (iSReader != null) {
                iSReader.close();
            }
        } catch (IOException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("Exception " + e.getClass().getSimpleName() + 
                    " closing InputStreamReader. Continuing...");
            }
        }

        try {
            if (fiStream != null) {
                fiStream.close();
            }
        } catch (IOException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("Exception " + e.getClass().getSimpleName() + 
                    " closing FileInputStream. Continuing...");
            }
        }
        return retLines;
    }

    /* Set up the Technical Support routines */
    private static void initTechSupport() {
        if (!isTechSupportEnabled) {
            return;
        }

        String java_home = null;
        // A command file named by the environment replaces the built-in lists entirely; otherwise
        // the command list is picked by checking for /etc/passwd.
        String tech_support_cmd_file = CiscoJEnv.TECH_SUPPORT_CMDS.getValue(); 
        String s;
        // Passes System.out to techSupportOut before any dump can run.
        techSupportOut.set(System.out);

        // Determine commands to capture tech data
        if (tech_support_cmd_file != null) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                logger.warn("Reading {} env var tech support cmd file {}...",
                    CiscoJEnv.TECH_SUPPORT_CMDS.variableName, 
                    tech_support_cmd_file);
            }
            // Each line of the file becomes one command and runs as written, with no $JAVA_HOME
            // substitution.
            techSupportCmds = readLines(tech_support_cmd_file);
            if (techSupportCmds == null && isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("Error while reading tech support cmd file {}. "+
                "getTechSupportInfo() being disabled", tech_support_cmd_file);
                return;
            }               
        } else {
            // Determine the OS by testing for a known system-level file

            File f = new File("/etc/passwd");
            // If /etc/passwd exists the Unix-like list is used; any other system gets the single
            // Windows command.
            if (f.exists()) {
                // *nix systems use defaultLinuxTechSupportCmds
                techSupportCmds = new String[defaultLinuxTechSupportCmds.length];
                java_home = System.getenv("JAVA_HOME");
                // Determine if java_home info is available
                boolean java_home_sane;
                // With JAVA_HOME unset, every command containing $JAVA_HOME is dropped rather than
                // run with the literal text.
                if (java_home == null) {
                    java_home_sane = false;
                    logger.debug("JAVA_HOME is not set");
                } else {
                    // JAVA_HOME is usable only without spaces and backslashes
                    java_home_sane = ((!java_home.contains(" ")) &&
                        (!java_home.contains("\\")));
                    // Spaces would be split apart by Runtime.exec's whitespace tokenizing, and
                    // backslashes would be read as escapes in the replacement string given to
                    // replaceAll.
                    if (!java_home_sane) {
                        logger.debug("JAVA_HOME value {} contains spaces and/or"+
                            " backslashes and cannot be expanded in tech support"+
                            " output.", java_home);   
                    }
                }
                // Do linux cmds but alter java_home in there
                for (int i=0; i < techSupportCmds.length; i++) {

                    // With JAVA_HOME=/opt/jdk, "which java" is copied unchanged and "ls -l
                    // $JAVA_HOME/jre/lib/ext" becomes "ls -l /opt/jdk/jre/lib/ext"; the pattern
                    // escapes $ because it is a regex anchor.
                    if (defaultLinuxTechSupportCmds[i].contains("$JAVA_HOME")) {
                        if (java_home_sane) {
                            logger.trace(defaultLinuxTechSupportCmds[i] + 
                                " contains $JAVA_HOME");
                            s = defaultLinuxTechSupportCmds[i].replaceAll(
                                    "\\$JAVA_HOME", java_home);
                        } else {
                            // Skip this cmd; null entries are not executed
                            logger.warn("Skipping tech support cmd [" + 
                                defaultLinuxTechSupportCmds[i] + 
                                "] due to malformed JAVA_HOME env var{}", 
                                java_home);
                            s = null;
                        }
                    } else {
                        logger.trace(defaultLinuxTechSupportCmds[i] + 
                            " does NOT contain $JAVA_HOME");
                        // Command is ok
                        s = defaultLinuxTechSupportCmds[i];
                    }
                    // Each result keeps the same index as in the default list, with null for
                    // skipped commands.
                    techSupportCmds[i] = s;
                }                   
            } else {
                // windows only
                techSupportCmds = defaultWindowsTechSupportCmds.clone();
            }
        }
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
            logger.debug("These commands will be invoked when CiscoJCEProvider.getTechSupportInfo() is called");
            for (int i=0; i < techSupportCmds.length; i++) {
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                    logger.debug("Tech support command {}: {}", i+1, techSupportCmds[i]);
                }
            }
        }        
        // Set last, so the request-file check run on each timer tick stays inactive until the
        // command list is ready.
        tech_support_req_file = CiscoJEnv.TECH_SUPPORT_REQ.getValue();
    }

    /**
     * Dump java VM memory statistics 
     * @param rt the runtime  
     */
    private static void dumpJavaMemoryStats(Runtime rt) {
        // Dump java memory statistics
        int mb = 1024*1024;
        System.err.println("\n----> Begin dump of Java memory statistics "
            + "of process containing thread " + Thread.currentThread().getName()); 
        // Integer division truncates to whole megabytes: 268435456 bytes print as 256MB and 1.5 MB
        // as 1MB; used memory is total minus free.
        System.err.println("Used Memory:"
            + (rt.totalMemory() - rt.freeMemory()) / mb + "MB");
        System.err.println("Free Memory:" + rt.freeMemory() / mb + "MB");
        System.err.println("Total Memory:" + rt.totalMemory() / mb + "MB");
        System.err.println("Max Memory:" + rt.maxMemory() / mb + "MB");
        System.err.println("\n----> End dump of Java memory statistics "
            + "of process containing thread " 
            + Thread.currentThread().getName());
    }

    /**
     * Overridden to log (debug-level) everything inserted for debugging.
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        // Every service registration in the constructor and the firewall passes through here, so
        // debug logging shows each key, its new value and the value it replaced (null for a new
        // key).
        Object ret = super.put(key, value);
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            logger.debug("put {} -> {} => {}", new Object[]{key, value, ret});
        }
        return ret;
    } 

    // Logger
    private static final Logger logger = LoggerFactory.getLogger(CiscoJCEProvider.class);
	
	static {
	    // Setup the default log levels for CiscoJ Java
        setJavaLogLevel(CiscoJJavaLogLevel.TRACE);
        // TRACE is set first because setJavaLogLevel ignores null, so the level stays TRACE if
        // valueOf(logger) yields null; the logger field sits above this block because static
        // initializers run in textual order and would otherwise see it null.
        setJavaLogLevel(CiscoJJavaLogLevel.valueOf(logger));
        
        // TechSupport
    	isTechSupportEnabled = CiscoJEnv.TECH_SUPPORT.isTrue();
        // Created here, in the first static block, so the blank final is assigned before
        // initTechSupport uses it at the end of the later block.
        techSupportOut = new MultiPrintStream();
    }

	//Configuration constants
	public static final String JSEC_SETTING_CC_LABEL = 
			"com.cisco.ciscossl.provider.ciscojce.enableCommonCriteriaAtStartup";
	/**
	 * These blank finals are filled from java.security in the static block below; null means the
	 * property is absent.
	 */
	private static final String JSEC_SETTING_CC_VAL;
	public static final String JSEC_SETTING_FIPS_LABEL = 
			"com.cisco.ciscossl.provider.ciscojce.enableFipsAtStartup";
	private static final String JSEC_SETTING_FIPS_VAL;
	public static final String JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_LABEL =
			"com.cisco.ciscossl.provider.ciscojce.rsaPublicExponentDefault";
	/**
	 * Parsed with Long.parseLong into the RSA exponent default; a value that is not a decimal long
	 * makes class initialization throw NumberFormatException.
	 */
	private static final String JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_VAL;
	/**
	 * True only for an accepted CISCOJ_NON_FIPS_OPERATION value; internalSetFipsMode reads it.
	 */
	private static final boolean ENV_VARIABLE_ENABLED_FIPS_OFF;
	public static final String JSEC_SETTING_SSL_SUPPORTED_CURVES =
			"com.cisco.ciscossl.provider.ciscojce.curves";
	/**
	 * Comma-separated curve names, validated and copied into ecCurvesArrayObject by the static
	 * block.
	 */
	private static final String JSEC_SETTING_SSL_SUPPORTED_CURVES_VAL;

	static {
        // Integrity self checks of the jar
        if (JarIntegrityUtils.selfIntegrityChecking(false)) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("CiscoJ integrity selfchecks passed...\n");
            }
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("CiscoJ integrity selfchecks failed!  Continuing for now...\n");
            }
        }

        // Make the process id available to log patterns
        RuntimeMXBean rmxbean = ManagementFactory.getRuntimeMXBean();
        // On common JVMs getName() returns pid@host, and deleting from the first non-digit onwards
        // leaves the pid; for example 12345@host becomes 12345.
        MDC.put("PID", rmxbean.getName().replaceAll("\\D.*", ""));

        // Dump the JVM environment, properties and arguments
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            // Each environment variable and system property is written, sorted by key, as its
            // UTF-8 bytes in hex followed by the raw text; the value ab, for example, appears as
            // 0x6162 and then ab.
            StringWriter sw = new StringWriter();
            Object[] keys = null;
            String valStr = null;
            Object valObj = null;
            Properties properties = System.getProperties();
            Map<String, String> env = System.getenv();
            List<String> arguments = rmxbean.getInputArguments();

            sw.write("JVM System Environment:\n");
            keys = env.keySet().toArray();
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                valStr = "";
                valObj = env.get(keys[i]);
                if (valObj != null) {
                    valStr = valObj.toString();
                }
                sw.write("  " + keys[i].toString() + ":\n    0x"
                        + new String(Hex.encode(valStr.getBytes(Charset.forName("UTF-8"))), Charset.forName("UTF-8"))
                        + "\n    " + valStr + "\n");
            }

            sw.write("JVM System Properties:\n");
            keys = properties.keySet().toArray();
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                valStr = "";
                valObj = properties.get(keys[i]);
                if (valObj != null) {
                    valStr = valObj.toString();
                }
                sw.write("  " + keys[i].toString() + ":\n    0x"
                        + new String(Hex.encode(valStr.getBytes(Charset.forName("UTF-8"))), Charset.forName("UTF-8"))
                        + "\n    " + valStr + "\n");
            }

            sw.write("JVM Arguments:\n");
            for (int i = 0; i < arguments.size(); i++) {
                sw.write("  " + arguments.get(i) + "\n");
            }
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("static - JVM Dump:\n{}", sw);
            }
        }

        CJJvmProperties.check();
        // Must be assigned before any provider is constructed, because the constructor passes its
        // doubleVersion to Provider.
        CISCOJCE_VERSION = CiscoJCEVersion.current();

        //
        // Trigger loading of JNI
        //
    try {
        // The order matters: the library is loaded, then nativeInit runs, then the init methods of
        // the crypto classes; any Throwable along the way aborts with INITIALIZER_FAILURE.
        loadJNI();
        nativeInit();

        CiscoJCENativeCrypto.init();
        CiscoSSLAsymmetricCipher.init();
        OpenSSLBlockCipher.init();
        OpenSSLFipsRandom.init();
        OpenSSLSignature.init();
        DiffieHellmanKeyAgreement.init();
        ECDHKeyAgreement.init();
            } catch (Throwable e) {
        abort(CiscoJExitCode.INITIALIZER_FAILURE, 
            "Process terminated as safeguard due to failure of CiscoJCE initialization of " +
            CiscoJCEProvider.class.getName(), e);
        // Rethrown so that class initialization cannot carry on past a failed native setup if
        // control ever comes back from abort.
        throw e;
        }
    
    // BEGIN Install JNI-level log level if a value is set
    if (CiscoJEnv.JNI_LOG_LEVEL.isSet()) {
        // A value that CiscoJJNILogLevel.parse rejects is logged and leaves level null, which
        // setJniLogLevel ignores, so the JNI level is left unchanged.
        String val = CiscoJEnv.JNI_LOG_LEVEL.getValue();
        CiscoJJNILogLevel level = null;
        try {
            level = CiscoJJNILogLevel.parse(val);
} catch (IllegalArgumentException e) {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
        logger.error("static - bad value (\"{}\") provided via JNI log level env var (\"{}\"): ", 
            new Object[]{val, CiscoJEnv.JNI_LOG_LEVEL.variableName, e});
        }
        }
        setJniLogLevel(level);
    }
    
    //END Trigger loading of JNI
	
	    /* If env variable is defined, only allow it to disable FIPS mode
	     * via allowed values. If variable is not defined or undefined value
        * treat as false
	     */
	    final String ENV_VAR_NON_FIPS = "CISCOJ_NON_FIPS_OPERATION";
	    // Accepted values, compared ignoring case, are true, enable, enabled, yes and 1; for
	    // example Yes turns FIPS off, while on or 0 only logs a warning and leaves the flag false.
	    boolean envVariableEnabledFipsOFFLocal = Boolean.FALSE;
	    
	    String CiscoJConfigEnvVar = System.getenv(ENV_VAR_NON_FIPS);
	    if (CiscoJConfigEnvVar!= null) {
	        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
	            logger.info("static - {} value= {}",
	                ENV_VAR_NON_FIPS, CiscoJConfigEnvVar);
	        }
	        if (CiscoJConfigEnvVar.equalsIgnoreCase("true") || 
	            CiscoJConfigEnvVar.equalsIgnoreCase("enable") || 
	            CiscoJConfigEnvVar.equalsIgnoreCase("enabled") ||
	            CiscoJConfigEnvVar.equalsIgnoreCase("yes") ||
	            CiscoJConfigEnvVar.equalsIgnoreCase("1")) {
	            // Allow turning off FIPS mode
	            envVariableEnabledFipsOFFLocal = Boolean.TRUE;
	        } else {
	            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
	                logger.warn("static - Invalid {} value {}. Only valid values are" +
	                    " true, enable{d}, yes, 1. Defaulting to false.", ENV_VAR_NON_FIPS,
	                    CiscoJConfigEnvVar);
	            }
	        }
	    } else {
	        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
	            logger.info("static - env variable {} not set", ENV_VAR_NON_FIPS);
	        }
	    }
	    ENV_VARIABLE_ENABLED_FIPS_OFF = envVariableEnabledFipsOFFLocal;
    
       /*
        * Common Criteria mode
        */
	    JSEC_SETTING_CC_VAL = Security.getProperty(JSEC_SETTING_CC_LABEL);
	    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
	        logger.info("static - java.security setting \"{}\"= {}", 
	            JSEC_SETTING_CC_LABEL, JSEC_SETTING_CC_VAL);
	    }
	    // A missing property leaves CC to the environment variable or an API call, and
	    // internalSetCcMode defaults it to off.
	    if (JSEC_SETTING_CC_VAL == null) {
	        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
	            logger.info("static - java.security setting \"{}\" not set; defaulting to disabled",
	                JSEC_SETTING_CC_LABEL);
	        }
	    }

       /*
        * FIPS Mode
        */
       JSEC_SETTING_FIPS_VAL = Security.getProperty(JSEC_SETTING_FIPS_LABEL);
       if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
           logger.info("static - java.security setting \"{}\"= {}", 
               JSEC_SETTING_FIPS_LABEL, JSEC_SETTING_FIPS_VAL);
       }
       // A missing property means internalSetFipsMode keeps its default of enabling FIPS.
       if (JSEC_SETTING_FIPS_VAL == null) {
           if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
               logger.info("static - java.security setting \"{}\" not set, defaulting to enabled",
                   JSEC_SETTING_FIPS_LABEL);
           }
       }

	    //Setting for the RSA Public Exponent
	    JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_VAL = Security.getProperty(JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_LABEL);
	    if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
	    	logger.info("static - java.security setting " +
	    			"\"{}\"= {}", 
	    			JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_LABEL, JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_VAL);
	    }
    
        /* Setting for default curves */
        JSEC_SETTING_SSL_SUPPORTED_CURVES_VAL = Security.getProperty(JSEC_SETTING_SSL_SUPPORTED_CURVES);
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
            logger.info("static - java.security setting \"{}\"= {}", 
                JSEC_SETTING_SSL_SUPPORTED_CURVES, JSEC_SETTING_SSL_SUPPORTED_CURVES_VAL);
        }
   	
        /*     
        * Turn off FIPS if thru ENV variable 
        */
        if (ENV_VARIABLE_ENABLED_FIPS_OFF) {
            // Turn off FIPS
            CiscoJCENativeCrypto.FIPS_mode_set(0);
        }
        
       // Runs after every setting above has been read, and after the native call that passes 0
       // when CISCOJ_NON_FIPS_OPERATION was accepted; with the defaults FIPS is switched on here.
       internalSetFipsMode();

       // CC is applied after FIPS because enabling CC needs FIPS on; internalSetCcMode turns FIPS
       // on itself when that is needed.
       internalSetCcMode();

       /* If running FIPS mode, check if constructor faliure should abort */
       if (isFipsEnabled()) {
            // The timer task is only created here; the provider constructor schedules it by
            // calling init.
            configVerifyTimer = new ConfigVerifyTimer();
           final String CiscoJConfigConstructorFailure =
                    System.getenv("CISCOJ_IGNORE_CONSTRUCTOR_FAILURE");
            if (CiscoJConfigConstructorFailure != null) {
               if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                   logger.warn("static - CISCOJ_IGNORE_CONSTRUCTOR_FAILURE set."
                           + " so ignoring {} constructor failures.",
                           CiscoJCEProvider.name);
               }
               abortOnConstructorFailures = false;
              } else {
                  abortOnConstructorFailures = true;
              }
       } else {
           // Outside FIPS mode, constructor failures are only logged.
           abortOnConstructorFailures = false;
       }
       // Set the RSA Public exponent default from the CiscoJCE property
       if (JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_VAL != null) {
    	   	// Parse the rsa public exponent value given as a string to a long value and update the default rsa exponent value 
    	   	CiscoJCEProvider.setRsaPublicExponentDefault(Long.parseLong(JSEC_SETTING_SSL_RSA_PUBLIC_EXPONENT_VAL));
       }
       /*
        * Set up the list of NIST curves from java.security
        */
        String curvesToUse = null;
        // Entries are upper-cased and trimmed, so " p-256 ,P-384" yields [P-256, P-384]; an empty
        // middle entry, as in P-256,,P-384, or any other name throws and fails class
        // initialization, while String.split drops trailing empty entries.
        if (JSEC_SETTING_SSL_SUPPORTED_CURVES_VAL != null) {
            curvesToUse = JSEC_SETTING_SSL_SUPPORTED_CURVES_VAL.toUpperCase();
            String[] kaCurves = curvesToUse.split(",");
            ArrayList<String> kaKeyListp= new ArrayList<String>();
            for (int i = 0; i < kaCurves.length; i++) {
                if(!kaCurves[i].trim().equals(NIST_P521) && !kaCurves[i].trim().equals(NIST_P384)
                    && !kaCurves[i].trim().equals(NIST_P256)) {
                    final RuntimeException e = new RuntimeException(
                            "Invalid NIST curves in java.security");
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("Unsupported Curves in java.security " +
                                "-{}", Throwables.getSummary(e));
                    }
                    throw e;
                }
                logger.debug("CiscoJ using curve {}",kaCurves[i]);
                kaKeyListp.add(kaCurves[i].trim());
            }
            // Left null when the property is absent.
            ecCurvesArrayObject = new String[kaKeyListp.size()];
            ecCurvesArrayObject = kaKeyListp.toArray(ecCurvesArrayObject);
        }
        // Load tech support info into internal local vars
        initTechSupport();
    }
    //END Private Static Initializer

    //BEGIN Constructor
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CiscoJCEProvider() {
        // The JCA sees the double form of CISCOJCE_VERSION; all registrations below run inside
        // doPrivileged, so their environment and property reads use this class's permissions.
        super(CiscoJCEProvider.name, CISCOJCE_VERSION.doubleVersion, 
                CiscoJCEProvider.name + " Security Provider");
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("CiscoJCEProvider - {}(post-super())", logPointEntry);
        }

        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            public Void run() {
                String loading = String.format(
                    "CiscoJCEProvider version %s loading...", getVersionString());
                if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                    logger.info("run - {}", loading);
                    logger.info("run - CiscoJCEProvider - {}", 
                        String.format("CiscoJCEProvider version %f loading...",
                            CISCOJCE_VERSION.doubleVersion));
                    logger.info("run - Library: {} loading...",
                            CiscoJCEProvider.ciscosslVersion());
                    logger.info("run - LD_LIBRARY_PATH env var: {} ",
                        System.getenv("LD_LIBRARY_PATH"));
                    logger.info("run - Executing Java version = {}",
                        System.getProperty("java.version"));
                }

                /*
                 * Message digests. MD5 is registered only outside FIPS mode,
                 * or when CISCOJ_FIPS_MD5_GET_INSTANCE is set on OpenJDK.
                 */
                String CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_MD");
                // Each CISCOJ_SUPPRESS_* variable works by presence alone: any value, even false,
                // skips that group of registrations.
                if (CiscoJConfigEnvVar == null) {
                    // MD5 can be registered in FIPS mode only when the environment flag is true
                    // and java.runtime.name contains openjdk in any letter case; the runtime name
                    // is not read when the flag is false.
                    final boolean allow_md5_get_instance =
                    CiscoJEnv.FIPS_MD5_GET_INSTANCE.isTrue() &&
                    System.getProperty("java.runtime.name").toLowerCase().contains("openjdk");
                    // For example, FIPS on with the flag unset skips MD5 entirely, while FIPS off
                    // registers it whatever the flag says.
                    if (!getFipsEnabled() || allow_md5_get_instance) {
                        if (allow_md5_get_instance) {
                            logger.info("{} env var configured. CiscoJ handling MD5 MessageDigest. " +
                            "IMPORTANT: This feature is only available with OpenJDK.", CiscoJEnv.FIPS_MD5_GET_INSTANCE.variableName);
                        }
                        put("MessageDigest.MD5", "com.cisco.ciscossl.provider.ciscojce.digests.OpenSSLMessageDigest$MD5");
                        putOID(true, "MessageDigest", "1.2.840.113549.2.5", "MD5");
                    }
                    // MD2 and the SHA digests are registered whatever the FIPS mode; the firewall
                    // step at the end of this method may replace any of these keys.
                    put("MessageDigest.MD2",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLMessageDigest$MD2");
                    putOID(true, "MessageDigest", "1.2.840.113549.2.2", "MD2");
                    put("MessageDigest.SHA-1",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLMessageDigest$SHA1");
                    // Alias keys map other names to the canonical algorithm name, so
                    // getInstance("SHA1") resolves to the SHA-1 entry.
                    put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
                    put("Alg.Alias.MessageDigest.SHA", "SHA-1");
                    putOID(true, "MessageDigest", "1.3.14.3.2.26", "SHA-1");
                    put("MessageDigest.SHA-224",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLMessageDigest$SHA224");
                    put("Alg.Alias.MessageDigest.SHA224", "SHA-224");
                    putOID(true, "MessageDigest", "2.16.840.1.101.3.4.2.4", "SHA-224");
                    put("MessageDigest.SHA-256",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLMessageDigest$SHA256");
                    put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
                    putOID(true, "MessageDigest", "2.16.840.1.101.3.4.2.1", "SHA-256");
                    put("MessageDigest.SHA-384",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLMessageDigest$SHA384");
                    put("Alg.Alias.MessageDigest.SHA384", "SHA-384");
                    putOID(true, "MessageDigest", "2.16.840.1.101.3.4.2.2", "SHA-384");
                    put("MessageDigest.SHA-512",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLMessageDigest$SHA512");
                    put("Alg.Alias.MessageDigest.SHA512", "SHA-512");
                    putOID(true, "MessageDigest", "2.16.840.1.101.3.4.2.3", "SHA-512");

                    // Apart from MD5, this HMAC-MD5 block is the only part of the digest group
                    // that depends on FIPS being off.
                    if (!getFipsEnabled()) {
                        /** HMAC-MD5 only outside FIPS mode */
                        put("Mac.HMACMD5",
                                "com.cisco.ciscossl.provider.ciscojce.digests.OpenSSLHmac$HmacMD5");
                        put("Alg.Alias.Mac.HMAC-MD5", "HMACMD5");
                        put("Alg.Alias.Mac.HMAC/MD5", "HMACMD5");
                        putOID(true, "Mac", "1.3.6.1.5.5.8.1.1", "HMACMD5");
                        /** KeyGenerator section for Mac */
                        put("KeyGenerator.HMACMD5",
                                "com.cisco.ciscossl.provider.ciscojce.trust.HMACKeyGenerator$HMACMD5");
                    }
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_MD", CiscoJCEProvider.name);
                    }
                }

                /** Cipher Section */
                put("Cipher.DESEDE", OpenSSL3DES.class.getName());
                // DESede is registered with no suppression variable; only AES below has one.
                put("AlgorithmParameters.DESEDE", BlockCipherParameters.class.getName());

                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_AES");
                if (CiscoJConfigEnvVar == null) {
                    put("Cipher.AES", OpenSSLAES.class.getName());
                    put("AlgorithmParameters.AES", (BlockCipherParameters.class.getName()));
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_AES", CiscoJCEProvider.name);
                    }
                }

                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_RSA_CIPHER");
                if (CiscoJConfigEnvVar == null) {
                    /** RSA Section */
                    put("Cipher.RSA", RSACipher.class.getName() + "$RSAPKCS1");
                    put("Cipher.RSA/PKCS1", RSACipher.class.getName() + "$RSAPKCS1");
                    // Both OIDs resolve to the PKCS#1 v1.5 cipher, the same class registered under
                    // RSA and RSA/PKCS1.
                    putOID(true, "Cipher", "1.2.840.113549.1.1.1", "RSA");
                    putOID(true, "Cipher", "2.5.8.1.1", "RSA");
                    // With alias false the OID itself becomes a service name mapped directly to
                    // the OAEP class, and the OID. form still becomes an alias.
                    putOID(false, "Cipher", "1.2.840.113549.1.1.7", 
                            RSACipher.class.getName() + "$RSAOAEP");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_RSA_CIPHER", 
                            CiscoJCEProvider.name);
                    }
                }

                /**
                 * MAC section
                 */

                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_HMACSHA");
                if (CiscoJConfigEnvVar == null) {
                    put("Mac.HMACSHA1",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLHmac$HmacSHA1");
                    put("Alg.Alias.Mac.HMAC-SHA1", "HMACSHA1");
                    put("Alg.Alias.Mac.HMAC/SHA1", "HMACSHA1");
                    // The bare SHA names are aliases of HMACSHA1, so getInstance("HMACSHA") yields
                    // the SHA-1 MAC.
                    put("Alg.Alias.Mac.HMACSHA", "HMACSHA1");
                    put("Alg.Alias.Mac.HMAC-SHA", "HMACSHA1");
                    put("Alg.Alias.Mac.HMAC/SHA", "HMACSHA1");
                    put("Mac.HMACSHA224",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLHmac$HmacSHA224");
                    put("Alg.Alias.Mac.HMAC-SHA224", "HMACSHA224");
                    put("Alg.Alias.Mac.HMAC/SHA224", "HMACSHA224");
                    putOID(true, "Mac", "1.2.840.113549.2.8", "HMACSHA224");
                    put("Mac.HMACSHA256",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLHmac$HmacSHA256");
                    put("Alg.Alias.Mac.HMAC-SHA256", "HMACSHA256");
                    put("Alg.Alias.Mac.HMAC/SHA256", "HMACSHA256");
                    putOID(true, "Mac", "1.2.840.113549.2.9", "HMACSHA256");
                    put("Mac.HMACSHA384",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLHmac$HmacSHA384");
                    put("Alg.Alias.Mac.HMAC-SHA384", "HMACSHA384");
                    put("Alg.Alias.Mac.HMAC/SHA384", "HMACSHA384");
                    putOID(true, "Mac", "1.2.840.113549.2.10", "HMACSHA384");
                    put("Mac.HMACSHA512",
                            "com.cisco.ciscossl.provider.ciscojce.digests." + "OpenSSLHmac$HmacSHA512");
                    put("Alg.Alias.Mac.HMAC-SHA512", "HMACSHA512");
                    put("Alg.Alias.Mac.HMAC/SHA512", "HMACSHA512");
                    putOID(true, "Mac", "1.2.840.113549.2.11", "HMACSHA512");
                    // aliases for SHA1
                    putOID(true, "Mac", "1.3.6.1.5.5.8.1.2", "HMACSHA1");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_HMACSHA", CiscoJCEProvider.name);
                    }
                }


                /**
                 * Secure Random section
                 */
                put("SecureRandom.FIPSPRNG",
                        OpenSSLFipsRandom.class.getName());
                // Map common PRNG names onto the FIPS PRNG
                final String[] prngAliases = new String[] { "CSPRNG", "FIPS186PRNG", "HAVALPRNG", "IBMSecureRandom",
                        "MD2PRNG", "MD4PRNG", "MD5PRNG", "NativePRNG", "NativePRNGBlocking", "PKCS11", "PRNG",
                        "RIPEMD128PRNG", "RIPEMD160PRNG", "SHA1PRNG", "SHAPRNG", "SHA-1PRNG", "SHA-160PRNG",
                        "SHA-256PRNG", "SHA-2-1PRNG", "SHA-2-2PRNG", "SHA-2-3PRNG", "SHA-384PRNG", "SHA-512PRNG",
                        "TIGERPRNG", "WHIRLPOOLPRNG", "CTR_DRBG", "HMAC_DRBG", "HASH_DRBG", "CTRDRBG", "HMACDRBG",
                        "HASHDRBG" };
                // Every alias points at FIPSPRNG, so any of these names requested from this
                // provider, such as SHA1PRNG or NativePRNG, returns the same OpenSSLFipsRandom
                // implementation; these entries have no suppression variable.
                for (int i = 0; i < prngAliases.length; i++) {
                    put("Alg.Alias.SecureRandom." + prngAliases[i], "FIPSPRNG");
                }

                /**
                 * KeyPairGenerator section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_DH_KEYGEN");
                // DH and DiffieHellman are registered as two service names for one class rather
                // than as an alias, so either spelling resolves.
                if (CiscoJConfigEnvVar== null) {
                    put("KeyPairGenerator.DiffieHellman", DiffieHellmanKeyPairGenerator.class.getName());
                    put("KeyPairGenerator.DH", DiffieHellmanKeyPairGenerator.class.getName());
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_DH_KEYGEN", 
                        CiscoJCEProvider.name);
                    }
                }

                /*
                 * KeyFactory section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_DH_KEYFACTORY");
                if (CiscoJConfigEnvVar== null) {
                    put("KeyFactory.DiffieHellman", DiffieHellmanKeyFactory.class.getName());
                    put("KeyFactory.DH", DiffieHellmanKeyFactory.class.getName());
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_DH_KEYFACTORY", CiscoJCEProvider.name);
                    }
                }

                /*
                 * AlgorithmParameterGenerator section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_DH_ALGOPARAMGEN");
                if (CiscoJConfigEnvVar== null) {
                    put("AlgorithmParameterGenerator.DiffieHellman",
                            DiffieHellmanAlgorithmParameterGenerator.class.getName());
                    put("AlgorithmParameterGenerator.DH",
                            DiffieHellmanAlgorithmParameterGenerator.class.getName());
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_DH_ALGOPARAMGEN", 
                        CiscoJCEProvider.name);
                    }
                }

                /*
                 * KeyPairGenerator section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_RSA_KEYGEN");
                // RSA key generation and the RSA key factory share one suppression variable; the
                // DSA block below follows the same pattern.
                if (CiscoJConfigEnvVar== null) {
                    put("KeyPairGenerator.RSA",
                        "com.cisco.ciscossl.provider.ciscojce.trust.RSAKeyPairGenerator$RSA");
                    put("KeyFactory.RSA",
                        "com.cisco.ciscossl.provider.ciscojce.trust.RSAKeyFactory$RSA");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_RSA_KEYGEN", CiscoJCEProvider.name);
                    }
                }

                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_DSA_KEYGEN");
                if (CiscoJConfigEnvVar== null) {
                        put("KeyPairGenerator.DSA",
                            "com.cisco.ciscossl.provider.ciscojce.trust.DSAKeyPairGenerator$DSA");
                        put("KeyFactory.DSA",
                             "com.cisco.ciscossl.provider.ciscojce.trust.DSAKeyFactory$DSA");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_DSA_KEYGEN", CiscoJCEProvider.name);
                    }
                }

                /**
                 * KeyAgreement section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_DH_KEYAGREEMENT");
                if (CiscoJConfigEnvVar== null) {
                    put("KeyAgreement.DiffieHellman", DiffieHellmanKeyAgreement.class.getName());
                    put("KeyAgreement.DH", DiffieHellmanKeyAgreement.class.getName());
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_DH_KEYAGREEMENT", 
                        CiscoJCEProvider.name);
                    }
                }

                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_EC_KEYPAIRGEN");
                if (CiscoJConfigEnvVar== null) {
                    put("KeyPairGenerator.EC",
                            "com.cisco.ciscossl.provider.ciscojce.trust.ECKeyPairGenerator$EC");
                    put("KeyPairGenerator.ECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.trust.ECKeyPairGenerator$ECDSA");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_EC_KEYPAIRGEN", CiscoJCEProvider.name);
                    }
                }

                /*
                 * KeyFactory section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_EC_KEYFACTORY");
                if (CiscoJConfigEnvVar== null) {
                    put("KeyFactory.EC",
                            "com.cisco.ciscossl.provider.ciscojce.trust.ECKeyFactory$EC");
                    put("KeyFactory.ECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.trust.ECKeyFactory$ECDSA");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refrainingdue to env var CISCOJ_SUPPRESS_EC_KEYFACTORY",
                         CiscoJCEProvider.name);
                    }
                }
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_EC_KEYAGREEMENT");
                if (CiscoJConfigEnvVar== null) {
                    // ECDHE uses a nested class of ECDHKeyAgreement, while ECDH uses the outer
                    // class itself.
                    put("KeyAgreement.ECDHE", ECDHKeyAgreement.ECDHE.class.getName());
                    put("KeyAgreement.ECDH", ECDHKeyAgreement.class.getName());
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_EC_KEYAGREEMENT", CiscoJCEProvider.name);
                    }
                }

                /**
                 * Symmetric KeyGenerator section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_SYM_KEYGEN");
                if (CiscoJConfigEnvVar== null) {
                    put("KeyGenerator.DESede",
                            "com.cisco.ciscossl.provider.ciscojce.trust.DESedeKeyGenerator$DESede");
                    put("KeyGenerator.AES",
                            "com.cisco.ciscossl.provider.ciscojce.trust.AESKeyGenerator$AES");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_SYM_KEYGEN", CiscoJCEProvider.name);
                    }
                }
                /**
                 * MAC KeyGenerator section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_HMAC_SHA");
                // CISCOJ_SUPPRESS_HMAC_SHA is a different variable from the
                // CISCOJ_SUPPRESS_HMACSHA used for the Mac services, so the two groups are
                // suppressed separately.
                if (CiscoJConfigEnvVar== null) {
                    put("KeyGenerator.HMACSHA1",
                            "com.cisco.ciscossl.provider.ciscojce.trust.HMACKeyGenerator$HMACSHA1");
                    put("KeyGenerator.HMACSHA224",
                            "com.cisco.ciscossl.provider.ciscojce.trust.HMACKeyGenerator$HMACSHA224");
                    put("KeyGenerator.HMACSHA256",
                            "com.cisco.ciscossl.provider.ciscojce.trust.HMACKeyGenerator$HMACSHA256");
                    put("KeyGenerator.HMACSHA384",
                            "com.cisco.ciscossl.provider.ciscojce.trust.HMACKeyGenerator$HMACSHA384");
                    put("KeyGenerator.HMACSHA512",
                            "com.cisco.ciscossl.provider.ciscojce.trust.HMACKeyGenerator$HMACSHA512");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_HMAC_SHA", CiscoJCEProvider.name);
                    }
                }

                /**
                 * SecretKeyFactory section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_PBKDF2");
                if (CiscoJConfigEnvVar== null) {

                    put("SecretKeyFactory.PBKDF2WithHmacSHA1",
                            "com.cisco.ciscossl.provider.ciscojce.trust.PBKDF2SecretKeyFactory$PBKDF2WithHmacSHA1");
                    put("SecretKeyFactory.PBKDF2WithHmacSHA224",
                        "com.cisco.ciscossl.provider.ciscojce.trust.PBKDF2SecretKeyFactory$PBKDF2WithHmacSHA224");
                    put("SecretKeyFactory.PBKDF2WithHmacSHA256",
                                "com.cisco.ciscossl.provider.ciscojce.trust.PBKDF2SecretKeyFactory$PBKDF2WithHmacSHA256");
                    put("SecretKeyFactory.PBKDF2WithHmacSHA384",
                                    "com.cisco.ciscossl.provider.ciscojce.trust.PBKDF2SecretKeyFactory$PBKDF2WithHmacSHA384");
                    put("SecretKeyFactory.PBKDF2WithHmacSHA512",
                            "com.cisco.ciscossl.provider.ciscojce.trust.PBKDF2SecretKeyFactory$PBKDF2WithHmacSHA512");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_PBKDF2", CiscoJCEProvider.name);
                    }
                }

                /**
                 * Signature section
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_SIGNATURE");
                if (CiscoJConfigEnvVar== null) {
                    // DSA is the SHA-1 DSA signature, and the SHA1withDSA and SHA/DSA style names
                    // are aliases of it.
                    put("Signature.DSA", "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$DSA");
                    put("Alg.Alias.Signature.SHA/DSA", "DSA");
                    put("Alg.Alias.Signature.SHA1/DSA", "DSA");
                    put("Alg.Alias.Signature.SHA-1/DSA", "DSA");
                    put("Alg.Alias.Signature.SHA1withDSA", "DSA");
                    putOID(true, "Signature", "1.2.840.10040.4.3", "DSA");
                    put("Signature.SHA224withDSA", "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA224withDSA");
                    putOID(true, "Signature", "2.16.840.1.101.3.4.3.1", "SHA224withDSA");
                    put("Signature.SHA256withDSA", "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA256withDSA");
                    putOID(true, "Signature", "2.16.840.1.101.3.4.3.2", "SHA256withDSA");

                    /**
                     * PKCS1v1_5Signature
                     */
                    put("Signature.MD5withRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$MD5withRSA");
                    // Unlike the MD5 digest, MD5withRSA is not gated on FIPS mode here.
                    putOID(true, "Signature", "1.3.14.3.2.3", "MD5withRSA");
                    put("Signature.SHA1withRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA1withRSA");
                    put("Signature.SHA224withRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA224withRSA");
                    put("Signature.SHA256withRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA256withRSA");
                    put("Signature.SHA384withRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA384withRSA");
                    put("Signature.SHA512withRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA512withRSA");

                    // aliasing
                    put("Alg.Alias.Signature.SHA1withRSAEncryption", "SHA1withRSA");
                    put("Alg.Alias.Signature.SHA/RSA", "SHA1withRSA");
                    put("Alg.Alias.Signature.SHA1/RSA", "SHA1withRSA");
                    put("Alg.Alias.Signature.SHA-1/RSA", "SHA1withRSA");
                    putOID(true, "Signature", "1.2.840.113549.1.1.5", "SHA1withRSA");
                    put("Alg.Alias.Signature.SHA224withRSAEncryption", "SHA224withRSA");
                    putOID(true, "Signature", "1.2.840.113549.1.1.14", "SHA224withRSA");
                    put("Alg.Alias.Signature.SHA256withRSAEncryption", "SHA256withRSA");
                    putOID(true, "Signature", "1.2.840.113549.1.1.11", "SHA256withRSA");
                    put("Alg.Alias.Signature.SHA384withRSAEncryption", "SHA384withRSA");
                    putOID(true, "Signature", "1.2.840.113549.1.1.12", "SHA384withRSA");
                    put("Alg.Alias.Signature.SHA512withRSAEncryption", "SHA512withRSA");
                    putOID(true, "Signature", "1.2.840.113549.1.1.13", "SHA512withRSA");

                    // ECDSA signatures
                    put("Signature.SHA224withECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA224withECDSA");
                    put("Signature.SHA256withECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA256withECDSA");
                    put("Signature.SHA384withECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA384withECDSA");
                    put("Signature.SHA512withECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA512withECDSA");

                    put("Signature.SHA1withECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$SHA1withECDSA");
                    put("Signature.NONEwithECDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$NONEwithECDSA");

                    /**
                     * ECDSA aliases
                     */
                    put("Alg.Alias.Signature.ECDSAwithSHA1", "SHA1withECDSA");
                    // The bare name ECDSA resolves to SHA1withECDSA through this alias.
                    putOID(true, "Signature", "1.2.840.10045.4.1", "SHA1withECDSA");
                    put("Alg.Alias.Signature.ECDSA", "SHA1withECDSA");
                    putOID(true, "Signature", "1.3.36.3.3.2.1", "SHA1withECDSA");
                    put("Alg.Alias.Signature.ECDSAwithSHA224", "SHA224withECDSA");
                    putOID(true, "Signature", "1.2.840.10045.4.3.1", "SHA224withECDSA");
                    put("Alg.Alias.Signature.ECDSAwithSHA256", "SHA256withECDSA");
                    putOID(true, "Signature", "1.2.840.10045.4.3.2", "SHA256withECDSA");
                    put("Alg.Alias.Signature.ECDSAwithSHA384", "SHA384withECDSA");
                    putOID(true, "Signature", "1.2.840.10045.4.3.3", "SHA384withECDSA");
                    put("Alg.Alias.Signature.ECDSAwithSHA512", "SHA512withECDSA");
                    putOID(true, "Signature", "1.2.840.10045.4.3.4", "SHA512withECDSA");

                    /**
                     * Further signature aliases
                     */
                    put("Alg.Alias.Signature.RSA-MD5", "MD5withRSA");
                    put("Alg.Alias.Signature.RSA-NP-MD5", "MD5withRSA");
                    put("Alg.Alias.Signature.RSA", "SHA1withRSA");
                    put("Alg.Alias.Signature.RSA-SHA", "SHA1withRSA");
                    put("Alg.Alias.Signature.RSA-SHA1", "SHA1withRSA");
                    put("Alg.Alias.Signature.RSA-SHA1-2", "SHA1withRSA");
                    put("Alg.Alias.Signature.RSA-SHA224", "SHA224withRSA");
                    put("Alg.Alias.Signature.RSA-SHA256", "SHA256withRSA");
                    put("Alg.Alias.Signature.RSA-SHA384", "SHA384withRSA");
                    put("Alg.Alias.Signature.RSA-SHA512", "SHA512withRSA");
                    put("Alg.Alias.Signature.DSA-SHA", "DSA");
                    put("Alg.Alias.Signature.DSA-SHA1", "DSA");
                    put("Alg.Alias.Signature.DSA-SHA1-old", "DSA");
                    put("Alg.Alias.Signature.dsa_with_SHA224", "SHA224withDSA");
                    put("Alg.Alias.Signature.dsa_with_SHA256", "SHA256withDSA");
                    put("Alg.Alias.Signature.ecdsa-with-sha1", "SHA1withECDSA");
                    put("Alg.Alias.Signature.ecdsa-with-sha224", "SHA224withECDSA");
                    put("Alg.Alias.Signature.ecdsa-with-sha256", "SHA256withECDSA");
                    put("Alg.Alias.Signature.ecdsa-with-sha384", "SHA384withECDSA");
                    put("Alg.Alias.Signature.ecdsa-with-sha512", "SHA512withECDSA");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_SIGNATURE", 
                        CiscoJCEProvider.name);
                    }
                }

                /**
                 * CiscoJ Signature (NONE)
                 */
                CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_NONE_WITH_XSA");
                // NONEwith signatures work on data the caller has already hashed or prepared, and
                // they have their own suppression variable.
                if (CiscoJConfigEnvVar== null) {
                    put("Signature.NONEwithRSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$NONEwithRSA");
                    // The signature group above also sets this key; put replaces the earlier
                    // value, so when both groups are registered the RSA signature alias resolves
                    // to NONEwithRSA.
                    put("Alg.Alias.Signature.RSA", "NONEwithRSA");
                    put("Alg.Alias.Signature.rawRSA", "NONEwithRSA");
                    put("Signature.NONEwithDSA",
                            "com.cisco.ciscossl.provider.ciscojce.sign.OpenSSLSignature$NONEwithDSA");
                    put("Alg.Alias.Signature.rawDSA", "NONEwithDSA");
                    // rawECDSA targets NONEwithECDSA, which is registered in the signature group
                    // above, so it resolves only when that group is not suppressed.
                    put("Alg.Alias.Signature.rawECDSA", "NONEwithECDSA");
                } else {
                    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
                        logger.warn("CiscoJCEProvider - {} refraining due to env var CISCOJ_SUPPRESS_NONE_WITH_XSA", CiscoJCEProvider.name);
                    }
                }

                /**
                 * TLS SSLContext section
                 */
                put("SSLContext", OpenSSLContextImpl.class.getCanonicalName());
                // Nested-class names go through innerClassName so that the registered string is
                // the binary name Class.forName can load.
                put("SSLContext.SSL", innerClassName(OpenSSLContextImpl.SSL.class.getCanonicalName()));
                put("SSLContext.SSLv2", innerClassName(OpenSSLContextImpl.SSLv2.class.getCanonicalName()));
                put("SSLContext.SSLv3", innerClassName(OpenSSLContextImpl.SSLv3.class.getCanonicalName()));
                // Plain TLS maps to the TLSv1.2 implementation.
                put("SSLContext.TLS", innerClassName(OpenSSLContextImpl.TLSv12.class.getCanonicalName()));
                put("SSLContext.TLSv1", innerClassName(OpenSSLContextImpl.TLSv1.class.getCanonicalName()));
                put("SSLContext.TLSv1.1", innerClassName(OpenSSLContextImpl.TLSv11.class.getCanonicalName()));
                put("SSLContext.TLSv1.2", innerClassName(OpenSSLContextImpl.TLSv12.class.getCanonicalName()));

                /**
                 * Default SSLContext
                 */
                put("SSLContext.Default", DefaultSSLContextImpl.class.getCanonicalName());

                // Put up the firewall - done last as it puts
                // registrations into us.
                configureCiscoJCEFirewall();

                // Start the timer for periodic config checks
                if (getFipsEnabled()) {
                    // Every provider constructed in FIPS mode reaches this call. The timer is
                    // created here when enableFipsMode switched FIPS on after class initialization.
                    if (configVerifyTimer == null) {
                        configVerifyTimer = new ConfigVerifyTimer();
                    }
                    // init schedules the task only on its first call, so constructing more
                    // providers adds no more timer threads or ticks.
                    configVerifyTimer.init();
                }
                return null;
            }

            // Turns a canonical nested class name into its binary name
            String innerClassName(String className) {
                // Only the last dot becomes $, so a.b.Outer.Inner gives a.b.Outer$Inner; for
                // OpenSSLContextImpl.TLSv12 the result ends in OpenSSLContextImpl$TLSv12.
                int idx = className.lastIndexOf(".");
                return className.substring(0, idx) + "$" + className.substring(idx + 1);
            }

            // For example putOID(true, "MessageDigest", "2.16.840.1.101.3.4.2.1", "SHA-256") puts
            // Alg.Alias.MessageDigest.2.16.840.1.101.3.4.2.1 and
            // Alg.Alias.MessageDigest.OID.2.16.840.1.101.3.4.2.1, both mapping to SHA-256.
            void putOID(boolean alias, String type, String oid, String target) {
                put((alias ? "Alg.Alias." : "") + type + "." + oid, target);
                put("Alg.Alias." + type + ".OID." + oid, target);
            }

        });
        // Runs on every construction, but returns at once unless tech support is enabled and a
        // command list exists.
        getTechSupportInfo();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("CiscoJCEProvider - {}(post-super())", logPointExit);
        }
    }
    //END Constructor

    private String getVersionString() {
        return getVersionString(CISCOJCE_VERSION.toString());
    }

    /**
     * Returns its argument unchanged; both version getters pass their text through it.
     */
    private String getVersionString(final String v) {
        return v;
    }

    private String getVersionStringJca() {
        return getVersionString(CISCOJCE_VERSION.toStringJca());
    }

    /**
     * Reads the volatile field without the lock; the value is 0 until a default is set.
     */
    public static long getRsaPublicExponentDefault() {
    	return rsaPublicExponentDefault;
    }
}
