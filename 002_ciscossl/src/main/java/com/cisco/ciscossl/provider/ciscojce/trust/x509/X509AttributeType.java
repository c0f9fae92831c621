/*
 * Maps a fixed set of X.509 name and PKCS#9 attribute types to integer identifiers taken from the
 * native crypto layer, and resolves each constant's long and short names through native lookups as
 * the enum is initialized. Three static lookups find a constant by identifier, long name or short
 * name. Each lookup does a linear scan over values() and throws IllegalArgumentException when
 * nothing matches, logging the failure at error level when that level is enabled. The getters only
 * return values fixed at construction, so constants can be shared freely once the class is
 * initialized.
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
 * Each constant's identifier is fetched from native code while the constant is constructed, so the
 * native library must already be loadable when this class is first touched.
 */
public enum X509AttributeType implements CiscoJNIDInterface {
    BUSINESS_CATEGORY(CiscoJCENativeCrypto.get_NID_businessCategory()),
    CHALLENGE_PASSWORD(CiscoJCENativeCrypto.get_NID_pkcs9_challengePassword()),
    COMMON_NAME(CiscoJCENativeCrypto.get_NID_commonName()),
    COUNTRY_NAME(CiscoJCENativeCrypto.get_NID_countryName()),
    COUNTRY_OF_CITIZENSHIP(CiscoJCENativeCrypto.get_NID_id_pda_countryOfCitizenship()),
    COUNTRY_OF_RESIDENCE(CiscoJCENativeCrypto.get_NID_id_pda_countryOfResidence()),
    DATE_OF_BIRTH(CiscoJCENativeCrypto.get_NID_id_pda_dateOfBirth()),
    DN_QUALIFIER(CiscoJCENativeCrypto.get_NID_dnQualifier()),
    DOMAIN_COMPONENT(CiscoJCENativeCrypto.get_NID_domainComponent()),
    EMAIL_ADDRESS(CiscoJCENativeCrypto.get_NID_pkcs9_emailAddress()),
    GENDER(CiscoJCENativeCrypto.get_NID_id_pda_gender()),
    GENERATION_QUALIFIER(CiscoJCENativeCrypto.get_NID_generationQualifier()),
    GIVEN_NAME(CiscoJCENativeCrypto.get_NID_givenName()),
    INITIALS(CiscoJCENativeCrypto.get_NID_initials()),
    JUR_COUNTRY_NAME(CiscoJCENativeCrypto.get_NID_jurisdictionCountryName()),
    LOCALITY_NAME(CiscoJCENativeCrypto.get_NID_localityName()),
    NAME(CiscoJCENativeCrypto.get_NID_name()),
    ORG_NAME(CiscoJCENativeCrypto.get_NID_organizationName()),
    ORG_UNIT_NAME(CiscoJCENativeCrypto.get_NID_organizationalUnitName()),
    PLACE_OF_BIRTH(CiscoJCENativeCrypto.get_NID_id_pda_placeOfBirth()),
    POSTAL_ADDRESS(CiscoJCENativeCrypto.get_NID_postalAddress()),
    POSTAL_CODE(CiscoJCENativeCrypto.get_NID_postalCode()),
    PSEUDONYM(CiscoJCENativeCrypto.get_NID_pseudonym()),
    SERIAL_NUMBER(CiscoJCENativeCrypto.get_NID_serialNumber()),
    SIGNING_TIME(CiscoJCENativeCrypto.get_NID_pkcs9_signingTime()),
    STATE_PROVINCE_NAME(CiscoJCENativeCrypto.get_NID_stateOrProvinceName()),
    STREET_ADDRESS(CiscoJCENativeCrypto.get_NID_streetAddress()),
    SURNAME(CiscoJCENativeCrypto.get_NID_surname()),
    TELEPHONE_NUMBER(CiscoJCENativeCrypto.get_NID_telephoneNumber()),
    TITLE(CiscoJCENativeCrypto.get_NID_title());

    /**
     * Declared after the constants, so it is still null while their constructors run; the
     * constructor therefore does no logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(X509AttributeType.class);

    static {
        // Java initializes the enum constants and the logger first, so this provider
        // initialization runs only after every native identifier and name lookup has been made.
        CiscoJCEProvider.init();
    }

    /**
     * Overloads the compiler-generated valueOf(String) by taking an int identifier instead of a
     * constant name. If two constants carried the same identifier, the one declared first would be
     * returned.
     */
    public static X509AttributeType valueOf(int nid) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("valueOf - {}", "CJLP-Enter: ");

        // The undefined sentinel is rejected up front so that it gets its own message rather than
        // the generic "no attribute type" error.
        if (nid == CiscoJCENativeCrypto.get_CONSTANT_INT_UNDEFINED()) {
            IllegalArgumentException e = new IllegalArgumentException("Undefined NID: " + nid);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("valueOf - {}", Throwables.getSummary(e));
            throw e;
        }

        // values() returns a fresh array copy on every call, so each lookup allocates; callers in
        // hot loops may want to cache results.
        X509AttributeType[] values = X509AttributeType.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].nid == nid) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                    logger.trace("valueOf - {}", "CJLP-Exit: ");
                return values[i];
            }
        }

        IllegalArgumentException e = new IllegalArgumentException("No attribute type exists for NID " + nid);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("valueOf - {}", Throwables.getSummary(e));
        throw e;
    }

    /**
     * Matching is exact and case-sensitive against the name resolved natively at construction.
     */
    public static X509AttributeType valueOfLongName(String longName) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("valueOfLongName - {}", "CJLP-Enter: ");

        // Without this check a null argument would simply match nothing and surface as the less
        // specific "no attribute type" error.
        if (longName == null) {
            IllegalArgumentException e = new IllegalArgumentException("Null long name");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("valueOfLongName - {}", Throwables.getSummary(e));
            throw e;
        }

        for (X509AttributeType value : X509AttributeType.values()) {
            if (value.longName.equals(longName)) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                    logger.trace("valueOfLongName - {}", "CJLP-Exit: ");
                return value;
            }
        }

        IllegalArgumentException e = new IllegalArgumentException("No attribute type exists for long name " + longName);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("valueOfLongName - {}", Throwables.getSummary(e));
        throw e;
    }

    /**
     * Works like the long-name lookup but compares against the native short name.
     */
    public static X509AttributeType valueOfShortName(String shortName) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("valueOfShortName - {}", "CJLP-Enter: ");

        if (shortName == null) {
            IllegalArgumentException e = new IllegalArgumentException("Null short name");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("valueOfShortName - {}", Throwables.getSummary(e));
            throw e;
        }

        for (X509AttributeType value : X509AttributeType.values()) {
            if (value.shortName.equals(shortName)) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                    logger.trace("valueOfShortName - {}", "CJLP-Exit: ");
                return value;
            }
        }

        IllegalArgumentException e = new IllegalArgumentException("No attribute type exists for short name " + shortName);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("valueOfShortName - {}", Throwables.getSummary(e));
        throw e;
    }

    /**
     * Identifier supplied by the constant declaration; valueOf(int) compares against it.
     */
    private final int nid;
    private final String longName;
    private final String shortName;
    /**
     * Precomputed once in the constructor so that getNIDDescription never calls into native code.
     */
    private final String description;

    /**
     * Both names come from native identifier-to-name lookups. The description joins them, so a
     * constant with identifier 7, long name L and short name S gets "NID=7, Long Name: L, Short
     * Name: S".
     */
    X509AttributeType(int nid) {
        this.nid = nid;
        this.longName = CiscoJCENativeCrypto.OBJ_nid2ln(nid);
        this.shortName = CiscoJCENativeCrypto.OBJ_nid2sn(nid);
        this.description = "NID=" + this.nid + ", Long Name: " + this.longName + ", Short Name: " + this.shortName;
    }

    /**
     * The accessors satisfy CiscoJNIDInterface and return the values stored at construction
     * without further native calls.
     */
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
