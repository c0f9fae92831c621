/*
 * Lists the four X509 extension types this provider handles, each bound at class initialization to
 * a NID fetched from native code. Each constant's long name, short name and description are
 * resolved from that NID. Lookups go from a NID, long name or short name back to a constant by a
 * linear scan over values(), and throw IllegalArgumentException when nothing matches. Declaration
 * order matters: X509ExtensionRequestSpec walks values() to emit and print extensions, so the
 * order here sets their output order.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.CiscoJNIDInterface;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an enum of the supported X509 extension types.
 */
public enum X509ExtensionType implements CiscoJNIDInterface {
/**
 * The NID numbers are whatever the native getters report when the enum is first initialized, not
 * compile-time constants.
 */
BASIC_CONSTRAINTS(CiscoJCENativeCrypto.get_NID_basic_constraints()),
EXTENDED_KEY_USAGE(CiscoJCENativeCrypto.get_NID_ext_key_usage()),
KEY_USAGE(CiscoJCENativeCrypto.get_NID_key_usage()),
SUBJECT_ALT_NAME(CiscoJCENativeCrypto.get_NID_subject_alt_name());

static {
	CiscoJCEProvider.init();
}

/**
 * Enum constants are built before this field is set, so the constructor cannot use this logger; it
 * is still null at that point.
 */
static final private Logger logger = LoggerFactory.getLogger(X509ExtensionType.class);

static public X509ExtensionType valueOf(int nid) {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("valueOf - {}", "CJLP-Enter: ");
	}
	// The native undefined sentinel is rejected before the scan and gets its own message.
	if (nid == CiscoJCENativeCrypto.get_CONSTANT_INT_UNDEFINED()) {
		IllegalArgumentException ex = new IllegalArgumentException("Undefined NID: " + nid);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("valueOf - {}", Throwables.getSummary(ex));
		}
		throw ex;
	}
	// Example: for the NID of KEY_USAGE the scan checks BASIC_CONSTRAINTS, then
	// EXTENDED_KEY_USAGE, and returns at KEY_USAGE.
	for (X509ExtensionType type : values()) {
		if (type.nid == nid) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("valueOf - {}", "CJLP-Exit: ");
			}
			return type;
		}
	}
	IllegalArgumentException ex = new IllegalArgumentException("No attribute type exists for NID " + nid);
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
		logger.error("valueOf - {}", Throwables.getSummary(ex));
	}
	throw ex;
}

static public X509ExtensionType valueOfLongName(String longName) {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("valueOfLongName - {}", "CJLP-Enter: ");
	}
	// Without this check, equals(null) would return false for every constant and the caller would
	// get IllegalArgumentException instead of NullPointerException.
	if (longName == null) {
		NullPointerException ex = new NullPointerException("Null long name");
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("valueOfLongName - {}", Throwables.getSummary(ex));
		}
		throw ex;
	}
	for (X509ExtensionType type : values()) {
		// Matching is exact and case-sensitive String.equals.
		if (type.longName.equals(longName)) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("valueOfLongName - {}", "CJLP-Exit: ");
			}
			return type;
		}
	}
	IllegalArgumentException ex = new IllegalArgumentException("No attribute type exists for long name " + longName);
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
		logger.error("valueOfLongName - {}", Throwables.getSummary(ex));
	}
	throw ex;
}

static public X509ExtensionType valueOfShortName(String shortName) {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("valueOfShortName - {}", "CJLP-Enter: ");
	}
	if (shortName == null) {
		NullPointerException ex = new NullPointerException("Null short name");
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("valueOfShortName - {}", Throwables.getSummary(ex));
		}
		throw ex;
	}

	for (X509ExtensionType type : values()) {
		// As with long names, matching is exact and case-sensitive; the first match in declaration
		// order is returned.
		if (type.shortName.equals(shortName)) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("valueOfShortName - {}", "CJLP-Exit: ");
			}
			return type;
		}
	}
	IllegalArgumentException ex = new IllegalArgumentException("No attribute type exists for short name " + shortName);
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
		logger.error("valueOfShortName - {}", Throwables.getSummary(ex));
	}
	throw ex;
}
private final String description;
private final String longName;
private final int nid;
private final String shortName;

X509ExtensionType(int nid) {
	this.nid = nid;
	// Names are resolved once per constant through the native object table and kept in final
	// fields.
	longName = CiscoJCENativeCrypto.OBJ_nid2ln(nid);
	shortName = CiscoJCENativeCrypto.OBJ_nid2sn(nid);
	// For a NID n with long name L and short name S, this gives "NID=n, Long Name: L, Short Name:
	// S".
	description = "NID=" + this.nid + ", Long Name: " + longName + ", Short Name: " + shortName;
}

@Override
public String getNIDLongName() {
	return longName;
}

@Override
public int getNID() {
	return nid;
}

@Override
public String getNIDShortName() {
	return shortName;
}

@Override
public String getNIDDescription() {
	return description;
}
}
