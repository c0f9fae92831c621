package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.util.Arrays;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJNativeErrorRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnexpectedRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLBIOOutputStream;
import com.cisco.ciscossl.provider.ciscojce.utils.LogUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Objects;
import com.cisco.ciscossl.provider.ciscojce.utils.StringFormatter;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to present an X509 attribute.
 */
public final class X509Attribute implements Cloneable
{

    private static final Logger logger = LoggerFactory.getLogger(X509Attribute.class);

    static
    {
        CiscoJCEProvider.init();
    }

    /**
     * Builds the Java view of a native attribute: it caches the DER bytes, maps the NID to an
     * X509AttributeType and converts the single value. Zero or one value is accepted. With zero
     * values, both the value string and the value stay null, and the object is still created.
     */
    private static X509Attribute createX509Attribute(NativeRef.X509_ATTRIBUTE attr) throws CiscoJUnsupportedOperationException, ParseException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("createX509Attribute - {}", "CJLP-Enter: ");
        }

        // Local vars
        Calendar cal = null;
        Object data = null;
        byte[] encoded = null;
        ASN1GeneralizedTime gt = null;
        NativeRef.ASN1_OBJECT nAsn1Obj = null;
        X509Attribute ret = null;
        String string = null;
        X509AttributeType type = null;
        ASN1UTCTime utct = null;

        // Encode X509 attribute
        encoded = CiscoJCENativeCrypto.i2d_X509_ATTRIBUTE(attr);

        // Get X509 attribute type
        nAsn1Obj = CiscoJCENativeCrypto.X509_ATTRIBUTE_get_object(attr);
        int typeNID = CiscoJCENativeCrypto.OBJ_obj2nid(nAsn1Obj);
        try
        {
            // valueOf rejects NIDs that have no matching constant. That IllegalArgumentException
            // is turned into the checked unsupported-operation exception, so callers see one
            // failure type for unknown attributes.
            type = X509AttributeType.valueOf(typeNID);
        }
        catch (IllegalArgumentException e)
        {
            CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException(
                    String.format("X509 attribute has NID type %d, which is not yet supported by %s",
                            typeNID, "CiscoJCE"),
                    e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("createX509Attribute - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
        {
            logger.debug("createX509Attribute - Attribute type: {}", type);
        }

        // Get X509 Attribute value (currently only 1 supported)
        int asn1TypeCount = CiscoJCENativeCrypto.X509_ATTRIBUTE_count(attr);
        // Only index 0 is read below, so a second value would otherwise be dropped silently; more
        // than one value is refused instead.
        if (asn1TypeCount > 1)
        {
            CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException(
                    String.format("More than 1 attribute values! X509 attribute has %d values, which is not yet supported by %s",
                            asn1TypeCount, "CiscoJCE"));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("createX509Attribute - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }

        // Get X509 attribute value string representation
        if (asn1TypeCount > 0)
        {
            // The text of value 0 is kept as the value string for every type, including the date
            // types, so getString always returns the text form.
            string = CiscoJCENativeCrypto.X509_ATTRIBUTE_get_ASN1_TYPE_string(attr, 0);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
            {
                // Passwords are masked in the log
                logger.debug("createX509Attribute - value string: {}",
                        type == X509AttributeType.CHALLENGE_PASSWORD ? "********" : string);
            }

            // Get X509 attribute value data
            switch (type)
            {
                // This list, the one in generateX509Attribute(type, value) and the one in
                // valueToString must name the same types. A type added to only some of them can be
                // read but not written, or the reverse.
                case BUSINESS_CATEGORY:
                case CHALLENGE_PASSWORD:
                case COMMON_NAME:
                case COUNTRY_NAME:
                case COUNTRY_OF_CITIZENSHIP:
                case COUNTRY_OF_RESIDENCE:
                case DN_QUALIFIER:
                case DOMAIN_COMPONENT:
                case EMAIL_ADDRESS:
                case GENDER:
                case GENERATION_QUALIFIER:
                case GIVEN_NAME:
                case INITIALS:
                case JUR_COUNTRY_NAME:
                case LOCALITY_NAME:
                case NAME:
                case ORG_NAME:
                case ORG_UNIT_NAME:
                case PLACE_OF_BIRTH:
                case POSTAL_ADDRESS:
                case POSTAL_CODE:
                case PSEUDONYM:
                case SERIAL_NUMBER:
                case STATE_PROVINCE_NAME:
                case STREET_ADDRESS:
                case SURNAME:
                case TELEPHONE_NUMBER:
                case TITLE:
                    data = string;
                    break;
                // Date of birth is parsed as GeneralizedTime and signing time as UTCTime, matching
                // the two formats valueToString writes. The result is a Calendar in the default
                // time zone, set to the parsed instant.
                case DATE_OF_BIRTH:
                    gt = new ASN1GeneralizedTime(string);
                    cal = Calendar.getInstance();
                    cal.setTime(gt.getDate());
                    data = cal;
                    break;
                case SIGNING_TIME:
                    utct = new ASN1UTCTime(string);
                    cal = Calendar.getInstance();
                    cal.setTime(utct.getDate());
                    data = cal;
                    break;
                // Reached by types that have a constant but no conversion here; they fail after
                // the value string has already been read.
                default:
                    CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException(
                            String.format("%s %s: %s",
                                    type.getClass().getSimpleName(), type, type.getNIDDescription()));
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    {
                        logger.error("createX509Attribute - {}", Throwables.getSummary(ex));
                    }
                    throw ex;
            }
        }

        // Create X509 attribute object
        ret = new X509Attribute(attr, encoded, string, type, data);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("createX509Attribute - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Generate a {@link X509Attribute} object from DER-encoded data.
     * 
     * @param encoded
     *            A byte array representing the X509 attribute. Must not be
     *            <code>null</code>.
     * @return An {@link X509Attribute} object.
     * @throws ParseException
     *             If the data in <code>encoded</code> contains parsing errors.
     * @throws CiscoJUnsupportedOperationException
     *             If the attribute type or the number of values is not
     *             supported by this implementation.
     */
    public static X509Attribute generateX509Attribute(byte[] encoded) throws CiscoJUnsupportedOperationException, ParseException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("generateX509Attribute - {}", "CJLP-Enter: ");
        }
        NativeRef.X509_ATTRIBUTE attr = null;
        X509Attribute ret = null;

        try
        {
            attr = CiscoJCENativeCrypto.d2i_X509_ATTRIBUTE(encoded);
        }
        catch (CiscoJNativeErrorRuntimeException e)
        {
            // A decode failure is rethrown unchecked, not as a ParseException, and its message
            // carries a debug dump of the input bytes.
            CiscoJUnexpectedRuntimeException ex = new CiscoJUnexpectedRuntimeException(
                    "Error decoding X509 attribute:\n" + Throwables.prettyMessage(LogUtils
                            .baToDebugOutput(encoded, 0, encoded.length, null, -1)),
                    e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("generateX509Attribute - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }

        // The native object decoded just above is the one the new X509Attribute keeps and later
        // adds to requests.
        ret = createX509Attribute(attr);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("generateX509Attribute - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Generate a {@link X509Attribute} object from an {@link NativeRef.X509_ATTRIBUTE} object
     * @param attr
     *            The native attribute to read.
     * @return An {@link X509Attribute} object.
     * @throws ParseException
     *             If the encoded attribute contains parsing errors.
     * @throws CiscoJUnsupportedOperationException
     *             If the attribute type or the number of values is not
     *             supported by this implementation.
     */
    static X509Attribute generateX509Attribute(NativeRef.X509_ATTRIBUTE attr) throws CiscoJUnsupportedOperationException, ParseException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("generateX509Attribute - {}", "CJLP-Enter: ");
        }

        byte[] encoded = null;
        X509Attribute ret = null;

        // The attribute is encoded and then decoded again. The returned object is therefore built
        // from a native attribute decoded from these bytes, not from attr itself.
        encoded = CiscoJCENativeCrypto.i2d_X509_ATTRIBUTE(attr);
        ret = generateX509Attribute(encoded);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("generateX509Attribute - {}", "CJLP-Exit: ");
        }

        return ret;
    }

    /**
     * Generate a {@link X509Attribute} object.
     * 
     * @param type
     *            The attribute type to use. Must not be <code>null</code>.
     * @param value
     *            The value matching the <code>type</code>. Must not be
     *            <code>null</code>.
     * @return The {@link X509Attribute} object.
     * @throws NullPointerException
     *             If <code>type</code> or <code>value</code> are <code>null</code>.
     * @throws IllegalArgumentException
     *             If the data type of <code>value</code> does not match the
     *             requirements for the attribute type in <code>type</code>.
     * @throws CiscoJUnsupportedOperationException
     *             If the <code>type</code> is not supported by this
     *             implementation.
     */
    public static X509Attribute generateX509Attribute(X509AttributeType type, Object value) throws CiscoJUnsupportedOperationException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("generateX509Attribute - {}", "CJLP-Enter: ");
        }

        int asn1TypeV = 0;
        NativeRef.X509_ATTRIBUTE attr = null;
        CiscoJUnsupportedOperationException ex = null;
        X509Attribute ret = null;
        String stringValue = null;

        // Explicit null checks come first, so each null argument fails with its own message before
        // any conversion or native call.
        if (type == null)
        {
            NullPointerException ex2 = new NullPointerException("type is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("generateX509Attribute - {}", Throwables.getSummary(ex2));
            }
            throw ex2;
        }

        if (value == null)
        {
            NullPointerException ex2 = new NullPointerException("value is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("generateX509Attribute - {}", Throwables.getSummary(ex2));
            }
            throw ex2;
        }

        // Converting first means a value of the wrong Java type is rejected with
        // IllegalArgumentException before any native object is created.
        stringValue = valueToString(type, value);

        switch (type)
        {
            case BUSINESS_CATEGORY:
            case CHALLENGE_PASSWORD:
            case COMMON_NAME:
            case COUNTRY_NAME:
            case COUNTRY_OF_CITIZENSHIP:
            case COUNTRY_OF_RESIDENCE:
            case DN_QUALIFIER:
            case GENDER:
            case GENERATION_QUALIFIER:
            case GIVEN_NAME:
            case INITIALS:
            case JUR_COUNTRY_NAME:
            case LOCALITY_NAME:
            case NAME:
            case ORG_NAME:
            case ORG_UNIT_NAME:
            case PLACE_OF_BIRTH:
            case POSTAL_ADDRESS:
            case POSTAL_CODE:
            case PSEUDONYM:
            case SERIAL_NUMBER:
            case STATE_PROVINCE_NAME:
            case STREET_ADDRESS:
            case SURNAME:
            case TELEPHONE_NUMBER:
            case TITLE:
            case DATE_OF_BIRTH:
            case SIGNING_TIME:
            {
                // The formatted dates contain only digits, '.', '+' and '-', all of which fall
                // within the PrintableString character set, so they share this type with the plain
                // text attributes.
                asn1TypeV = CiscoJCENativeCrypto.get_V_ASN1_PRINTABLESTRING();
                break;
            }
            case DOMAIN_COMPONENT:
            case EMAIL_ADDRESS:
            {
                // Email addresses need '@', which PrintableString does not allow, so these two
                // types are stored as IA5String.
                asn1TypeV = CiscoJCENativeCrypto.get_V_ASN1_IA5STRING();
                break;
            }
            default:
                ex = new CiscoJUnsupportedOperationException(String.format("%s %s: %s",
                        type.getClass().getSimpleName(), type, type.getNIDDescription()));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                {
                    logger.error("generateX509Attribute - {}", Throwables.getSummary(ex));
                }
                throw ex;
        }

        try
        {
            // The value string is passed as UTF-8 bytes, together with the NID and the ASN.1
            // string type chosen above.
            attr =
                    CiscoJCENativeCrypto.X509_ATTRIBUTE_create_by_NID(
                            type.getNID(), asn1TypeV, stringValue.getBytes("UTF-8"));
            // The result is built by reading the native attribute back. getString and getValue
            // therefore reflect what the native side stored, and the date strings are parsed again
            // at this point.
            ret = generateX509Attribute(attr);
        }
        catch (ParseException e)
        {
            // A ParseException here means a date string written by valueToString did not parse
            // back. It is reported unchecked because the argument already passed the type checks.
            CiscoJUnexpectedRuntimeException ex2 = new CiscoJUnexpectedRuntimeException(
                    "Parsing error during X509 attribute generation. This should never happen!",
                    e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("generateX509Attribute - {}", Throwables.getSummary(ex2));
            }
            throw ex2;
        }
        catch (UnsupportedEncodingException e)
        {
            CiscoJUnsupportedOperationException ex2 =
                    new CiscoJUnsupportedOperationException(e.getMessage(), e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("generateX509Attribute - {}", Throwables.getSummary(ex2));
            }
            throw ex2;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("generateX509Attribute - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Turns a typed value into the text stored in the attribute. Strings pass through unchanged. A
     * Calendar is formatted in its own time zone as GeneralizedTime or UTCTime text. Other Java
     * types throw IllegalArgumentException, and types without a conversion throw the
     * unsupported-operation exception.
     */
    private static String valueToString(X509AttributeType type, Object value) throws CiscoJUnsupportedOperationException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("valueToString - {}", "CJLP-Enter: ");
        }

        // Local vars
        String ret = null;

        if (value == null)
        {
            throw new NullPointerException("Value is null.");
        }

        switch (type)
        {
            case BUSINESS_CATEGORY:
            case CHALLENGE_PASSWORD:
            case COMMON_NAME:
            case COUNTRY_NAME:
            case COUNTRY_OF_CITIZENSHIP:
            case COUNTRY_OF_RESIDENCE:
            case DN_QUALIFIER:
            case DOMAIN_COMPONENT:
            case EMAIL_ADDRESS:
            case GENDER:
            case GENERATION_QUALIFIER:
            case GIVEN_NAME:
            case INITIALS:
            case JUR_COUNTRY_NAME:
            case LOCALITY_NAME:
            case NAME:
            case ORG_NAME:
            case ORG_UNIT_NAME:
            case PLACE_OF_BIRTH:
            case POSTAL_ADDRESS:
            case POSTAL_CODE:
            case PSEUDONYM:
            case SERIAL_NUMBER:
            case STATE_PROVINCE_NAME:
            case STREET_ADDRESS:
            case SURNAME:
            case TELEPHONE_NUMBER:
            case TITLE:
                if (value instanceof String)
                {
                    ret = (String)value;
                }
                else
                {
                    IllegalArgumentException ex = new IllegalArgumentException(String.format(
                            "%s: Provided value is %s (should be %s).", type.toString(),
                            value.getClass().getCanonicalName(), String.class.getCanonicalName()));
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    {
                        logger.error("valueToString - {}", Throwables.getSummary(ex));
                    }
                    throw ex;
                }
                break;
            case DATE_OF_BIRTH:
            {
                if (value instanceof Calendar)
                {
                    // The pattern gives 14 date and time digits, a dot, 3 millisecond digits and a
                    // signed 4-digit offset. With an offset of +0100 that is 14 + 1 + 3 + 5 = 23
                    // characters.
                    SimpleDateFormat sdfGT = new SimpleDateFormat("yyyyMMddHHmmss.SSSZ");
                    // The formatter uses the calendar's own zone, so the written fields are the
                    // calendar's wall-clock fields, and its offset is written after them. The
                    // instant itself is unchanged.
                    sdfGT.setTimeZone(((Calendar)value).getTimeZone());
                    ret = sdfGT.format(((Calendar)value).getTime());
                }
                else
                {
                    IllegalArgumentException ex = new IllegalArgumentException(String.format(
                            "%s: Provided value is %s (should be %s).", type.toString(),
                            value.getClass().getCanonicalName(), Calendar.class.getCanonicalName()));
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    {
                        logger.error("valueToString - {}", Throwables.getSummary(ex));
                    }
                    throw ex;
                }
                break;
            }
            case SIGNING_TIME:
            {
                if (value instanceof Calendar)
                {
                    // Signing time uses a two-digit year and no fractional seconds: 12 digits plus
                    // a 5-character offset such as +0100, 17 characters in all.
                    SimpleDateFormat sdfUTC = new SimpleDateFormat("yyMMddHHmmssZ");
                    sdfUTC.setTimeZone(((Calendar)value).getTimeZone());
                    ret = sdfUTC.format(((Calendar)value).getTime());
                }
                else
                {
                    IllegalArgumentException ex = new IllegalArgumentException(String.format(
                            "%s: Provided value is %s (should be %s).", type.toString(),
                            value.getClass().getCanonicalName(), Calendar.class.getCanonicalName()));
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    {
                        logger.error("valueToString - {}", Throwables.getSummary(ex));
                    }
                    throw ex;
                }
                break;
            }
            default:
                CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException(
                        String.format("%s %s: %s", type.getClass().getSimpleName(), type,
                                type.getNIDDescription()));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                {
                    logger.error("valueToString - {}", Throwables.getSummary(ex));
                }
                throw ex;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("valueToString - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Renders "<object>: <printed attribute>" by having the native calls write into a BIO stream
     * that is backed by baos.
     */
    private static String X509_ATTRIBUTE_to_String(NativeRef.X509_ATTRIBUTE attr)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("X509_ATTRIBUTE_to_String - {}", "CJLP-Enter: ");
        }

        NativeRef.ASN1_OBJECT asn1Obj = null;
        ByteArrayOutputStream baos = null;
        OpenSSLBIOOutputStream os = null;
        String ret = null;

        try
        {
            baos = new ByteArrayOutputStream();
            os = new OpenSSLBIOOutputStream(baos);
            asn1Obj = CiscoJCENativeCrypto.X509_ATTRIBUTE_get_object(attr);
            CiscoJCENativeCrypto.i2a_ASN1_OBJECT(os.getBioContext(), asn1Obj);
            os.write(": ".getBytes("UTF-8"));
            CiscoJCENativeCrypto.X509_ATTRIBUTE_print(os.getBioContext(), attr);

            // The bytes are read only after both native writes and the separator have gone into
            // the stream.
            ret = baos.toString("UTF-8");
        }
        catch (IOException e)
        {
            CiscoJUnexpectedRuntimeException ex = new CiscoJUnexpectedRuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("X509_ATTRIBUTE_to_String - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }
        finally
        {
            // A failure to close is only logged as a warning, because the text has already been
            // captured in ret by then.
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
                    {
                        logger.warn("X509_ATTRIBUTE_to_String - {}", Throwables.getSummary(e));
                    }
                }
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("X509_ATTRIBUTE_to_String - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Print a {@link X509Attribute} to a {@link String}.
     * 
     * @param attr
     *            The {@link X509Attribute} to print.
     * @return The string representation of attr.
     */
    protected static String X509AttributeToString(X509Attribute attr)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("X509AttributeToString - {}", "CJLP-Enter: ");
        }
        // Printing goes through the native attribute, so the output shows the native data rather
        // than the cached Java fields.
        String ret = X509_ATTRIBUTE_to_String(attr.natAttribute);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("X509AttributeToString - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    private final byte[] encoded;
    private final Integer hashCode;
    private final NativeRef.X509_ATTRIBUTE natAttribute;
    private String string;
    private final X509AttributeType type;
    private final Object value;
    private final String valueString;

    /**
     * The encoded array is stored as given, without a copy, and the hash code is computed from it
     * once. Callers must not change the array after passing it in.
     */
    X509Attribute(NativeRef.X509_ATTRIBUTE attr, byte[] encoded, String valueString, X509AttributeType type, Object value)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("X509Attribute - {}", "CJLP-Enter: ");
        }
        this.natAttribute = attr;
        this.encoded = encoded;
        this.type = type;
        this.valueString = valueString;
        this.value = value;
        // Hashing the DER bytes means attributes with equal encodings always have equal hash
        // codes, which keeps hashCode consistent with equals.
        hashCode = Arrays.hashCode(encoded);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("X509Attribute - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Add this {@link X509Attribute} object to an {@link NativeRef.X509_REQ}
     * native object.
     * 
     * @param req
     *            The native {@link NativeRef.X509_REQ} object to which this
     *            attribute should be added.
     */
    protected void addTo(NativeRef.X509_REQ req)
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("addTo - {}", "CJLP-Enter: ");
        }
        CiscoJCENativeCrypto.X509_REQ_add1_attr(req, natAttribute);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("addTo - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Create a new instance of this {@link X509Attribute} object.
     * 
     * <p>
     * This object supports cloning and the returned object will have the same
     * state as this object.
     */
    @Override
    public Object clone()
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("clone - {}", "CJLP-Enter: ");
        }

        X509Attribute ret = null;

        try
        {
            // Cloning decodes the cached DER bytes again instead of copying fields, so the clone
            // gets its own native attribute. The checked exceptions become unchecked because clone
            // cannot declare them.
            ret = X509Attribute.generateX509Attribute(encoded);
        }
        catch (CiscoJUnsupportedOperationException e)
        {
            CiscoJUnsupportedOperationRuntimeException ex = new CiscoJUnsupportedOperationRuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("clone - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }
        catch (ParseException e)
        {
            CiscoJUnexpectedRuntimeException ex = new CiscoJUnexpectedRuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            {
                logger.error("clone - {}", Throwables.getSummary(ex));
            }
            throw ex;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("clone - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Test two {@link X509Attribute} objects for equality.
     * 
     * <p>
     * Two {@link X509Attribute} objects are considered equal when they have the
     * same {@link X509AttributeType} and the binary representation of their
     * values are equal.
     * 
     * @param obj
     *            The object to compare to, can be <code>null</code>. Does not
     *            have to be an {@link X509Attribute} object (In this case,
     *            <code>false</code> will be returned.).
     * @return <code>true</code> if the objects are equal, <code>false</code>
     *         otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean ret = false;
        if (obj instanceof X509Attribute)
        {
            X509Attribute other = (X509Attribute)obj;
            // The cached hash codes are compared first as a cheap filter. The bytes are compared
            // only when the hashes and types match, and getEncoded hands back a fresh copy of the
            // other object's bytes for that comparison.
            ret =
                    hashCode() == other.hashCode() && type == other.type
                            && Arrays.areEqual(encoded, other.getEncoded());
        }
        return ret;
    }

    /**
     * Get the attribute type of this {@link X509Attribute} object.
     * 
     * <p>
     * This method does not make any CJProvider function calls.
     * 
     * @return The attribute type for this {@link X509Attribute} object.
     */
    public X509AttributeType getAttributeType()
    {
        return type;
    }

    /**
     * Get the DER-encoded form of this {@link X509Attribute} object.
     * 
     * <p>
     * The value returned by this method represents a cached value and does not
     * result in any CJProvider function calls.
     * 
     * @return A byte array representing the DER-encoded form of this
     *         {@link X509Attribute} object. The returned array is a
     *         cloned/copy.
     */
    public byte[] getEncoded()
    {
        // Returning a copy keeps callers from changing the cached bytes that hashCode and equals
        // depend on.
        return encoded.clone(); // no need to encode every time
    }

    /**
     * Get the string representation of the value in this {@link X509Attribute}
     * object.
     * 
     * <p>
     * This method does not make any CJProvider function calls.
     * 
     * @return The string representation of the attribute value in this
     *         {@link X509Attribute} object.
     */
    public String getString()
    {
        return valueString;
    }

    /**
     * Get the value of this {@link X509Attribute} object.
     * 
     * <p>
     * The value is represented by one of the supported object types to capture
     * the data in the most meaningful but least restrictive way.
     * 
     * <p>
     * Multi-valued attributes are not supported and an exception will be thrown
     * when trying to create such an object.
     * 
     * <p>
     * This method does not make any CJProvider function calls.
     * 
     * @return A {@link Object} representation of the single value in this
     *         {@link X509Attribute} object.
     * @throws CiscoJUnsupportedOperationException
     *             If the value cannot be copied.
     */
    public Object getValue() throws CiscoJUnsupportedOperationException
    {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("getValues - {}", "CJLP-Enter: ");
        }
        // The stored value is null when the native attribute had no values. Otherwise it is a
        // String or, for the two date types, a Calendar.
        Object ret = Objects.dup(value);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
        {
            logger.trace("getValues - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Get the hash code of this {@link X509Attribute} object.
     * 
     * <p>
     * The hash code is based on the hashed DER-encoded form of this
     * {@link X509Attribute} object in memory (JVM) and does not result in any
     * CJProvider function calls.
     * 
     * @return The hash code for this {@link X509Attribute} object.
     */
    @Override
    public int hashCode()
    {
        return hashCode;
    }

    /**
     * Get the string representation of this {@link X509Attribute} object.
     * 
     * <p>
     * This representation contains the same information as
     * 
     * <pre>
     * <code>X509_ATTRIBUTE_print()</code>
     * </pre>
     * 
     * that is printed in a nice format.
     * 
     * <p>
     * The value returned by this method represents a cached value.
     * 
     * @return The string representation of this {@link X509Attribute} object.
     */
    @Override
    public String toString()
    {
        // The text is built on first use and cached in the non-final field. It is the identity
        // string from Object.toString, followed by the native printout, indented by two spaces.
        if (string == null)
        {
            string = StringFormatter.INDENT_BODY_2_SPACES.format(super.toString() + "\n" + X509AttributeToString(this));
        }
        return string;
    }

}
