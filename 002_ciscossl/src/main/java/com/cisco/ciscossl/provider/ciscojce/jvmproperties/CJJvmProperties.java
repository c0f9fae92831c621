/*
 * Resolves a fixed set of configuration keys, one per enum constant, from JVM system properties
 * or, failing that, java.security properties, and caches the result for each constant. Each
 * constant derives its key from its own name and reads its value on first use. It also builds a
 * CJJvmProperty helper only when first needed, which splits the value into items and validates
 * them. Static helpers validate all constants at once, force a re-read, and answer javax.net.debug
 * questions through CJJavaxNetDebugValues, which calls back into JAVAX_NET_DEBUG. Each constant
 * guards its state with its own read/write lock.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties.BooleanProperty;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties.CJJavaxNetDebug;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties.CJJavaxNetDebugValues;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties.CipherListPrefix;
import com.cisco.ciscossl.provider.ciscojce.utils.BooleanUtils;

import java.security.Security;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum CJJvmProperties {
    
    COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII,
    
    COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPOPCFG,
        
    COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPREFIX,
    
    COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG,
    
    JAVA_LIBRARY_PATH,
    
    JAVAX_NET_DEBUG,
    
    OS_NAME;
    
    private final static Logger logger = LoggerFactory.getLogger(CJJvmProperties.class);
    
    /**
     * Keeps going after a failure so that every unsupported value gets logged; returns false if
     * any constant failed, and true when all pass or are unset.
     */
    public static boolean check() {
        boolean pass = true;
        for (CJJvmProperties property : values()) {
            if (!property.getProperty().check()) {
                pass = false;
            }
        }
        return pass;
    }
    
    /**
     * True when javax.net.debug lists all or any ssl item; e.g. -Djavax.net.debug=ssl:record,foo
     * matches SSL_RECORD. Each isSet call splits the comma-separated value again.
     */
    public static boolean isSslLoggingEnabled() {
        return CJJavaxNetDebugValues.ALL.isSet() || CJJavaxNetDebugValues.SSL.isSet() || CJJavaxNetDebugValues.SSL_RECORD.isSet()
                || CJJavaxNetDebugValues.SSL_RECORD_PACKET.isSet() || CJJavaxNetDebugValues.SSL_RECORD_PLAINTEXT.isSet();
    }
    
    /**
     * Plaintext logging also enables packet logging, but plain ssl or ssl:record does not.
     */
    public static boolean isSslPacketLoggingEnabled() {
        return CJJavaxNetDebugValues.ALL.isSet() || CJJavaxNetDebugValues.SSL_RECORD_PACKET.isSet()
                    || CJJavaxNetDebugValues.SSL_RECORD_PLAINTEXT.isSet();
    }
    
    /**
     * Narrowest tier: only all or ssl:record:plaintext enable it.
     */
    public static boolean isSslPlaintextLoggingEnabled() {
        return CJJavaxNetDebugValues.ALL.isSet() || CJJavaxNetDebugValues.SSL_RECORD_PLAINTEXT.isSet();
    }
    
    /**
     * Re-reads every constant so that later System.setProperty or Security.setProperty changes are
     * seen; the helpers read through their constant, so they pick up the new values too.
     */
    public static void refreshAll() {
        for (CJJvmProperties property : values()) {
            property.refreshValue();
        }
    }
    
    private boolean isSet = false;
    private final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();
    /**
     * Created on first need by getProperty and reused after that.
     */
    private CJJvmProperty property = null;
    public final String propertyName;
    public final String propertyNameShort;
    /**
     * Stays true until the first getProvidedValue call performs the initial lookup; calling
     * refreshValue directly does not clear it.
     */
    private boolean querySystem = true;
    private String value = null;
    
    CJJvmProperties() {
        // Constant name maps to the property key, e.g. JAVAX_NET_DEBUG -> javax.net.debug
        this.propertyName = this.toString().toLowerCase(Locale.ROOT).replaceAll("_", ".");
        // Keys under this prefix can also be given without it, e.g. the DECODEASCII key is also
        // read as decodeascii; keys outside it, such as os.name, have no short form.
        final String pkg = "com.cisco.ciscossl.provider.ciscojce.";
        if (this.propertyName.startsWith(pkg)) {
            this.propertyNameShort = this.propertyName.substring(pkg.length(), this.propertyName.length());
        }
        else {
            this.propertyNameShort = null;
        }
    }
    
    /**
     * Double-checked lazy creation: the read lock is released before the write lock is taken,
     * because a ReentrantReadWriteLock cannot upgrade a read lock. The null test is repeated
     * because another thread may have built the helper in between.
     */
    private CJJvmProperty getProperty() {
        CJJvmProperty property;
        LOCK.readLock().lock();
        try {
            property = this.property;
        }
        finally {
            LOCK.readLock().unlock();
        }
        if (property == null) {
            LOCK.writeLock().lock();
            try {
                if (this.property == null) {
                    // DECODEASCII and TLS_BGR_DBG must parse as booleans, the cipher list prefix
                    // splits on colons, and javax.net.debug splits on commas and is validated;
                    // other keys get the permissive base helper.
                    switch (this) {
                        case COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII:
                        case COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG:
                            this.property = new BooleanProperty(this);
                            break;
                        case COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPREFIX:
                            this.property = new CipherListPrefix(this);
                            break;
                        case JAVAX_NET_DEBUG:
                            this.property = new CJJavaxNetDebug(this);
                            break;
                        default:
                            this.property = new CJJvmProperty(this);
                            break;
                    }
                }
                property = this.property;
            }
            finally {
                LOCK.writeLock().unlock();
            }
        }
        return property;
    }
    
    /**
     * The first call does the lookup, and later calls serve the cached value until refreshValue
     * runs. refreshValue takes the same write lock again, which the reentrant lock allows. Returns
     * null when no source defines the key.
     */
    public String getProvidedValue() {
        String ret;
        LOCK.writeLock().lock();
        try {
            if (querySystem) {
                querySystem = false;
                refreshValue();
            }
            ret = value;
        }
        finally {
            LOCK.writeLock().unlock();
        }
        return ret;
    }
    
    public String[] getProvidedValues() {
        return getProperty().getProvidedValues();
    }
    
    private boolean getSet() {
        boolean ret = false;
        LOCK.readLock().lock();
        try {
            ret = isSet;
        }
        finally {
            LOCK.readLock().unlock();
        }
        return ret;
    }
    
    public boolean isSet() {
        getProvidedValue();
        return getSet();
    }
    
    public boolean isTrue() {
        return BooleanUtils.parseBoolean(getProvidedValue());
    }
    
    /**
     * Compares case-insensitively against each item; e.g. SSL:Record,all yields SSL:Record and
     * all, so SSL_RECORD (text ssl:record) matches. An unset property has no items, so the result
     * is false.
     */
    public boolean isValueSet(CJJvmPropertyValue checkVal) {
        final String[] setVals = getProvidedValues();
        if (setVals != null) {
            for (String setVal : setVals) {
                if (setVal.equalsIgnoreCase(checkVal.toValue())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Stops at the first non-null hit in a fixed order: full system property, short system
     * property, full security property, short security property. So -Ddecodeascii=true beats a
     * java.security entry under the full key. Logging waits until the lock is released.
     */
    public void refreshValue() {
        String key = null;
        String type = null;
        String value = null;
        LOCK.writeLock().lock();
        try {
            value = this.value = System.getProperty(propertyName);
            isSet = value != null;
            if (isSet) {
                key = propertyName;
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("refreshValue - property read via full JVM property: {}: {}", key, value);
                }
            }
            if (!isSet && propertyNameShort != null) {
                value = this.value = System.getProperty(propertyNameShort);
                isSet = value != null;
                if (isSet) {
                    key = propertyNameShort;
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                        logger.trace("refreshValue - property read via short JVM property: {}: {}", key, value);
                    }
                }
            }
            if (isSet) {
                type = "JVM";
            }
            if (!isSet) {
                value = this.value = Security.getProperty(propertyName);
                isSet = value != null;
                if (isSet) {
                    key = propertyName;
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                        logger.trace("refreshValue - property read via full java.security property: {}: {}", key, value);
                    }
                }
            }
            if (!isSet && propertyNameShort != null) {
                value = this.value = Security.getProperty(propertyNameShort);
                isSet = value != null;
                if (isSet) {
                    key = propertyNameShort;
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                        logger.trace("refreshValue - property read via short java.security property: {}: {}", key, value);
                    }
                }
            }
            // type is java.security only when no JVM lookup hit.
            if (type == null && isSet) {
                type = "java.security";
            }
        }
        finally {
            LOCK.writeLock().unlock();
        }
        if (!isSet) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("refreshValue - JVM property is not set: {}", propertyName);
            }
        }
        else {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("refreshValue - property read via {} {} property: {}: {}", type, key, propertyName, value);
            }
        }
    }
    
    /**
     * Lower-cases os.name and looks for win, which matches names like Windows 10.
     */
    public static boolean isWindows() {
        return OS_NAME.getProvidedValue().toLowerCase().contains("win");
    }
   
}
