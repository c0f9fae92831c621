/*
 * Names the values that can appear inside X.509 Basic Constraints, Extended Key Usage and Key
 * Usage extensions, plus the critical flag, and resolves strings back to those constants. The
 * Extended Key Usage constants read their label, print form and oid from the native object tables
 * by NID as the enum is created. The other constants take fixed strings and a null oid. parse
 * looks a constant up by label or print form, and parseOID by oid or print form; both scan in
 * declaration order. The two value helpers convert booleans to and from the upper-case word form.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.BooleanUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum X509ExtensionValueKey
{
    /* Basic Constraint values */
    BC_CA("CA")
    , BC_PATHLEN("pathlen")

    /* Only value without an OpenSSL object identifier. */
    , CRITICAL("critical")
    
    /* Extended Key Usage values */
    , EKU_CLIENT_AUTH(CiscoJCENativeCrypto.get_NID_client_auth())
    , EKU_CODE_SIGNING(CiscoJCENativeCrypto.get_NID_code_sign())
    , EKU_EMAIL_PROTECTION(CiscoJCENativeCrypto.get_NID_email_protect())
    , EKU_IPSEC_END_SYSTEM(CiscoJCENativeCrypto.get_NID_ipsecEndSystem())
    , EKU_IPSEC_TUNNEL(CiscoJCENativeCrypto.get_NID_ipsecTunnel())
    , EKU_IPSEC_USER(CiscoJCENativeCrypto.get_NID_ipsecUser())
    , EKU_MS_CODE_COM(CiscoJCENativeCrypto.get_NID_ms_code_com())
    , EKU_MS_CODE_IND(CiscoJCENativeCrypto.get_NID_ms_code_ind())
    , EKU_MS_CTL_SIGN(CiscoJCENativeCrypto.get_NID_ms_ctl_sign())
    , EKU_MS_EFS(CiscoJCENativeCrypto.get_NID_ms_efs())
    , EKU_OCSP_SIGNING(CiscoJCENativeCrypto.get_NID_OCSP_sign())
    , EKU_SERVER_AUTH(CiscoJCENativeCrypto.get_NID_server_auth())
    , EKU_TIME_STAMPING(CiscoJCENativeCrypto.get_NID_time_stamp())
    
    /* Key Usage values */
    , KU_CRL_SIGN("cRLSign", "CRL Sign") 
    , KU_DATA_ENCIPHERMENT("dataEncipherment", "Data Encipherment")
    , KU_DECIPHER_ONLY("decipherOnly", "Decipher Only")
    , KU_DIGITAL_SIG("digitalSignature", "Digital Signature")
    , KU_ENCIPHER_ONLY("encipherOnly", "Encipher Only")
    , KU_KEY_AGREEMENT("keyAgreement", "Key Agreement")
    , KU_KEY_CERT_SIGN("keyCertSign", "Certificate Sign")
    , KU_KEY_ENCIPHERMENT("keyEncipherment", "Key Encipherment")
    , KU_NON_REPUDIATION("nonRepudiation", "Non Repudiation")
    ;

    /**
     * Upper-case word forms of the booleans, so valueBooleanToString(true) yields "TRUE";
     * valueParseBoolean reads it back because BooleanUtils matches ignoring case.
     */
    public final static String VALUE_BOOL_FALSE = BooleanUtils.BOOL_STR_TF_WORD_UC_FALSE;
    public final static String VALUE_BOOL_TRUE = BooleanUtils.BOOL_STR_TF_WORD_UC_TRUE;    
    private static final Logger logger = LoggerFactory.getLogger(X509ExtensionValueKey.class);

    /**
     * Short name for native-backed constants, otherwise the camel-case or literal key; parse
     * compares against it before print.
     */
    public final String label;
    /**
     * Text from OBJ_obj2txt for the Extended Key Usage constants and null for the rest, so
     * parseOID can reach the others only through print.
     */
    public final String oid;
    /**
     * Long name for native-backed constants; the spaced display form for Key Usage, e.g. "CRL
     * Sign"; the same as label for the Basic Constraints and critical constants.
     */
    public final String print;

    /**
     * Returns the first constant, in declaration order, whose label or print equals name exactly.
     * Case matters: "cRLSign" and "CRL Sign" both give KU_CRL_SIGN, while "crlsign" is unknown. A
     * miss raises an unchecked exception, unlike parseOID.
     */
    protected static X509ExtensionValueKey parse (String name)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("parse - {}", "CJLP-Enter: ");
        } // if

        X509ExtensionValueKey ret = null;
        X509ExtensionValueKey[] values = X509ExtensionValueKey.values();

        for (int i=0; i<values.length; i++) 
        {
            if ((values[i].label.equals(name)) || (values[i].print.equals(name)))
            {
                ret = values[i];
                break;
            } // if
        } // for
        
        if (ret != null)
        {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            {
                logger.trace("parse - {}", "CJLP-Exit: ");
            } // if
            return ret;
        } // if

        // On no match the exception is logged at ERROR before it is thrown, so the failure appears
        // in the log as well as reaching the caller.
        CiscoJUnsupportedOperationRuntimeException cjore 
                = new CiscoJUnsupportedOperationRuntimeException(
                        String.format("Unknown %s: %s", X509ExtensionValueKey.class.getCanonicalName(), 
                                name));

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
        {
            logger.error("parse - {}", Throwables.getSummary(cjore));
        } // if

        throw cjore;
    } // parse()

    /**
     * Same scan as parse, but it compares against the oid field and then the print form. A Key
     * Usage constant can still match through print, e.g. "Key Agreement" gives KU_KEY_AGREEMENT.
     * Unknown input raises the checked CiscoJUnsupportedOperationException.
     */
    protected static X509ExtensionValueKey parseOID (String oid)
            throws CiscoJUnsupportedOperationException
    {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("parseOID - {}", "CJLP-Enter: ");
        } // if

        X509ExtensionValueKey ret = null;
        X509ExtensionValueKey[] values = X509ExtensionValueKey.values();

        for (int i=0; i<values.length; i++) 
        {
            // oid is the receiver of equals, so a null argument throws NullPointerException rather
            // than the unknown-value exception. Constants whose oid field is null simply fail the
            // first test.
            if ((oid.equals(values[i].oid)) || (values[i].print.equals(oid)))
            {
                ret = values[i];
                break;
            } // if
        } // for

        if (ret != null)
        {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            {
                logger.trace("parseOID - {}", "CJLP-Exit: ");
            } // if
            return ret;
        } // if

        CiscoJUnsupportedOperationException cjoe = new CiscoJUnsupportedOperationException(
                String.format("Unknown %s: %s", X509ExtensionValueKey.class.getCanonicalName(), oid));

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
        {
            logger.error("parseOID - {}", Throwables.getSummary(cjoe));
        } // if

        throw cjoe;
    } // parseOID()

    /**
     * Pairs with valueParseBoolean: each string it returns parses back to the same boolean.
     */
    public static String valueBooleanToString(boolean b)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("valueBooleanToString - {}", "CJLP-Enter: ");
        } // if
        String ret = (b) ? VALUE_BOOL_TRUE : VALUE_BOOL_FALSE;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("valueBooleanToString - {}", "CJLP-Exit: ");
        } // if

        return ret;
    } // valueBooleanToString()

    /**
     * Accepts the BooleanUtils word lists in any case. It throws IllegalArgumentException for
     * other text and NullPointerException for null.
     */
    public static boolean valueParseBoolean (String s)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("valueParseBoolean - {}", "CJLP-Enter: ");
        } // if

        boolean ret = BooleanUtils.parseBooleanStrict(s);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("valueParseBoolean - {}", "CJLP-Exit: ");
        } // if
        return ret;
    } // valueParseBoolean()

    /**
     * Label is the short name, print the long name and oid the text form of the object for that
     * NID; these native calls run while the enum constants are being created.
     */
    private X509ExtensionValueKey(int nid)
    {
        String longName = CiscoJCENativeCrypto.OBJ_nid2ln(nid);

        NativeRef.ASN1_OBJECT nidObj = CiscoJCENativeCrypto.OBJ_nid2obj(nid);
        String oid = CiscoJCENativeCrypto.OBJ_obj2txt(nidObj);
        String sn = CiscoJCENativeCrypto.OBJ_nid2sn(nid);

        this.label = sn;
        this.oid = oid;
        this.print = longName;
    } // X509ExtensionValueKey(int)

    /**
     * Uses one string as both label and print, so parse finds the constant only by that exact
     * string.
     */
    private X509ExtensionValueKey(String label)
    {
        this(label, label);
    } // X509ExtensionValueKey(String)

    /**
     * Fixed-string constants carry no oid, which keeps them out of oid matching in parseOID.
     */
    private X509ExtensionValueKey(String label, String print)
    {
        this.label = label;
        this.oid = null;
        this.print = print;
    } // X509ExtensionValueKey(String,String)

    /**
     * Static blocks run in textual order after the enum constants, so this provider initialization
     * executes once every constant has already been constructed.
     */
    static
    {
        CiscoJCEProvider.init();
    } // static
} // class X509ExtensionValueKey
