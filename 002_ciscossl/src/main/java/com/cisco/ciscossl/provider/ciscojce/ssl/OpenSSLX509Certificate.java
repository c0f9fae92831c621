/*
 * Wraps an OpenSSL X509 structure, held as a native pointer, in the standard X509Certificate API,
 * so JCA code can read and verify certificates that OpenSSL has decoded. Static factories parse
 * DER, PEM or PKCS#7 input through the native crypto bridge; each result owns the pointer it was
 * built from. Every accessor reads that one shared pointer, mContext, on demand and converts
 * native results into JDK types. Verification runs either natively, for keys that carry an OpenSSL
 * key, or through a JCA Signature over the TBS bytes. The pointer is released once, by freeContext
 * or by finalize, and no accessor may run after that.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJCertificateMissingExtensionException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJParsingException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Decodes and verifies X.509 certificates with OpenSSL.
 *
 */
public class OpenSSLX509Certificate extends X509Certificate {

    /**
     * Fixed serial version for the Serializable contract inherited from Certificate; the native
     * pointer itself is never part of the serialized state.
     */
    private static final long serialVersionUID = 9077903923735388523L;
    
    // Logging setup
    private final static Logger logger = LoggerFactory.getLogger(OpenSSLX509Certificate.class);
    
    /**
     * Native X509 pointer owned by this object. It is 0 only after freeContext, and every accessor
     * passes it straight to native code. It is transient because a raw address means nothing in
     * another process.
     */
    private transient long mContext;

    /**
     * Takes ownership of an already parsed native X509 pointer without copying it, so the caller
     * must not free it separately. Package-private, so outside code gets instances only through
     * the static factories.
     */
    OpenSSLX509Certificate(long ctx) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("OpenSSLX509Certificate - {}ctx={}", "CJLP-Enter: ", ctx);
        }
        // The pointer is stored as given; the constructor does no check for 0. The factories
        // filter out 0 before calling it.
        mContext = ctx;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("OpenSSLX509Certificate - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Creates a new X509Certificate from a DER input stream.
     * 
     * @param is
     *            - The X.509 certificate in DER format.
     * @return Returns an OpenSSLX509Certificate representing the X.509
     *         certificate.
     * @throws CiscoJParsingException 
     */
    public static OpenSSLX509Certificate fromX509DerInputStream(InputStream is) throws CiscoJParsingException {
        // Parses one DER certificate by wrapping the Java stream in a native BIO. The second
        // constructor argument is passed as true. Native failures become the parsing exception,
        // and a 0 result becomes null.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromX509DerInputStream - {}", "CJLP-Enter: ");
        }
        // The BIO wrapper holds native memory. The finally block below frees it on every exit
        // path: a normal return, a null return or a thrown parse error.
        OpenSSLBIOInputStream bis = new OpenSSLBIOInputStream(is, true);
        try {
            long certCtx;
            try {
                // Any exception from the native decoder, checked or unchecked, is caught and
                // rewrapped, so callers see a single parsing exception type with the cause
                // attached.
                certCtx = CiscoJCENativeCrypto.d2i_X509_bio(bis.getBioContext());
            } catch (Exception ex) {
                CiscoJParsingException e = new CiscoJParsingException(ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("fromX509DerInputStream - {}", Throwables.getSummary(e), e);
                }
                throw e;
            }
            // A 0 pointer from the decoder means no certificate was produced; this is reported as
            // null rather than as an exception, so callers must check for null.
            if (certCtx == 0) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("fromX509DerInputStream - {}", "CJLP-Exit: ");
                }
                return null;
            }
            // The new object now owns certCtx; freeing the BIO afterwards does not affect it.
            OpenSSLX509Certificate ret = new OpenSSLX509Certificate(certCtx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromX509DerInputStream - {}", "CJLP-Exit: ");
            }
            return ret;
        } finally {
            bis.opensslFree();
        }
    }
    
    /**
     * Creates a new X509Certificate from DER bytes.
     * 
     * @param encoded
     *            - The X.509 certificate in DER format.
     * @return Returns an OpenSSLX509Certificate representing the X.509
     *         certificate.
     */
    public static OpenSSLX509Certificate fromX509Der(byte[] encoded) {
        // Decodes an in-memory DER array directly, with no BIO. Unlike the stream variants, native
        // exceptions are not caught here and reach the caller unchanged.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromX509Der - {}", "CJLP-Enter: ");
        }
        long certCtx = CiscoJCENativeCrypto.d2i_X509(encoded);
        // A 0 pointer again maps to null, and callers such as fromCertificate pass that null on.
        if (certCtx == 0) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromX509Der - {}", "CJLP-Exit: ");
            }
            return null;
        }
        OpenSSLX509Certificate ret = new OpenSSLX509Certificate(certCtx);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromX509Der - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Creates new X509Certificates from PKCS#7 DER bytes.
     * 
     * @param is
     *            - Collection of X.509 certificates in PKCS#7 container in DER
     *            format.
     * @return A list of OpenSSLX509Certificates.
     * @throws CiscoJParsingException 
     */
    public static List<OpenSSLX509Certificate> fromPkcs7DerInputStream(InputStream is) throws CiscoJParsingException {
        // Reads a PKCS#7 structure from the stream and returns one certificate object per native
        // X509 pointer found in its certificate set, selected by PKCS7_CERTS.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromPkcs7DerInputStream - {}", "CJLP-Enter: ");
        }
        OpenSSLBIOInputStream bis = new OpenSSLBIOInputStream(is, true);
        // Declared outside the try so the array outlives the BIO; the pointers it holds are
        // separate from the BIO and remain valid after the BIO is freed.
        long certRefs[];
        try {
            try {
                certRefs = CiscoJCENativeCrypto.d2i_PKCS7_bio(bis.getBioContext(), CiscoJCENativeCrypto.PKCS7_CERTS);
            } catch (Exception ex) {
                CiscoJParsingException e = new CiscoJParsingException(ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("fromPkcs7DerInputStream - {}", Throwables.getSummary(e), e);
                }
                throw e;
            }
        } finally {
            // Here the BIO is freed as soon as parsing ends, before the array is turned into
            // objects, because the remaining steps only use the returned pointers.
            bis.opensslFree();
        }
        // A null array means the container held no certificates. It becomes an immutable empty
        // list, so callers never get null from this method.
        if (certRefs == null) {
            List<OpenSSLX509Certificate> ret = Collections.emptyList();
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromPkcs7DerInputStream - {}", "CJLP-Exit: ");
            }
            return ret;
        }
        // Capacity matches the array, but 0 entries are skipped. For example, pointers {p1, 0, p3}
        // yield a list of two certificates, in order, owning p1 and p3.
        List<OpenSSLX509Certificate> certs = new ArrayList<OpenSSLX509Certificate>(certRefs.length);
        for (int i = 0; i < certRefs.length; ++i) {
            if (certRefs[i] != 0) {
                certs.add(new OpenSSLX509Certificate(certRefs[i]));
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromPkcs7DerInputStream - {}", "CJLP-Exit: ");
        }
        return certs;
    }
    
    /**
     * Creates a new X509Certificate from PEM bytes.
     * 
     * @param is
     *            - The X.509 certificate in PEM format.
     * @return Returns an OpenSSLX509Certificate representing the X.509
     *         certificate.
     * @throws CiscoJParsingException 
     */
    public static OpenSSLX509Certificate fromX509PemInputStream(InputStream is) throws CiscoJParsingException {
        // Same flow as the DER stream factory, but the native reader expects PEM text. A 0 result
        // becomes null and native exceptions become the parsing exception.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromX509PemInputStream - {}", "CJLP-Enter: ");
        }
        // Freed in the finally below after either outcome, as in the DER stream path.
        OpenSSLBIOInputStream bis = new OpenSSLBIOInputStream(is, true);
        try {
            long certCtx;
            try {
                certCtx = CiscoJCENativeCrypto.PEM_read_bio_X509(bis.getBioContext());
            } catch (Exception ex) {
                CiscoJParsingException e = new CiscoJParsingException(ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("fromX509PemInputStream - {}", Throwables.getSummary(e), e);
                }
                throw e;
            }
            // No certificate was read from the PEM input; null is returned, not an exception.
            if (certCtx == 0) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("fromX509PemInputStream - {}", "CJLP-Exit: ");
                }
                return null;
            }
            OpenSSLX509Certificate ret = new OpenSSLX509Certificate(certCtx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromX509PemInputStream - {}", "CJLP-Exit: ");
            }
            return ret;
        } finally {
            bis.opensslFree();
        }
    }

    /**
     * Creates new X509Certificates from PKCS#7 PEM bytes.
     * 
     * @param is
     *            - Collection of X.509 certificates in PKCS#7 container in PEM
     *            format.
     * @return A list of OpenSSLX509Certificates.
     * @throws CiscoJParsingException 
     */
    public static List<OpenSSLX509Certificate> fromPkcs7PemInputStream(InputStream is) throws CiscoJParsingException {
        // PEM counterpart of the PKCS#7 DER factory: the same certificate selector, the same early
        // BIO release, and the same handling of null arrays and 0 pointers.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromPkcs7PemInputStream - {}", "CJLP-Enter: ");
        }
        OpenSSLBIOInputStream bis = new OpenSSLBIOInputStream(is, true);
        long certRefs[];
        try {
            try {
                certRefs = CiscoJCENativeCrypto.PEM_read_bio_PKCS7(bis.getBioContext(), CiscoJCENativeCrypto.PKCS7_CERTS);
            } catch (Exception ex) {
                CiscoJParsingException e = new CiscoJParsingException(ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("fromPkcs7PemInputStream - {}", Throwables.getSummary(e), e);
                }
                throw e;
            }
        } finally {
            // The BIO is released before any wrapper is built; only the returned X509 pointers are
            // used past this point.
            bis.opensslFree();
        }
        // A missing certificate set gives an immutable empty list, never null.
        if (certRefs == null) {
            List<OpenSSLX509Certificate> ret = Collections.emptyList();
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromPkcs7PemInputStream - {}", "CJLP-Exit: ");
            }
            return ret;
        }
        // Each nonzero pointer is handed to a new wrapper that takes ownership of it; 0 entries
        // are dropped, so the list can be shorter than the array.
        List<OpenSSLX509Certificate> certs = new ArrayList<OpenSSLX509Certificate>(certRefs.length);
        for (int i = 0; i < certRefs.length; ++i) {
            if (certRefs[i] != 0) {
                certs.add(new OpenSSLX509Certificate(certRefs[i]));
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromPkcs7PemInputStream - {}", "CJLP-Exit: ");
        }
        return certs;
    }
    
    /**
     * Build an {@link OpenSSLX509Certificate} from a java/jdk certificate.
     * 
     * @param cert
     *            An X.509 {@link Certificate}
     * @return An equivalent OpenSSLX509Certificate.
     * @throws CertificateEncodingException
     */
    public static OpenSSLX509Certificate fromCertificate(Certificate cert) throws CertificateEncodingException {
        // Converts any certificate to this class, choosing the cheapest route that applies.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("fromCertificate - {}", "CJLP-Enter: ");
        }
        // An instance of this class is returned as is, with no copy, so the result and the
        // argument share one native pointer and freeing either one frees both.
        if (cert instanceof OpenSSLX509Certificate) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromCertificate - {}", "CJLP-Exit: ");
            }
            return (OpenSSLX509Certificate) cert;
        }
        // Other X509Certificate implementations are re-encoded to DER and parsed natively. If the
        // native decoder rejects the bytes, fromX509Der returns null and that null is passed
        // through.
        if (cert instanceof X509Certificate) {
            OpenSSLX509Certificate ret = fromX509Der(cert.getEncoded());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("fromCertificate - {}", "CJLP-Exit: ");
            }
            return ret;
        }
        // Any non-X.509 certificate type ends here, since only the X.509 path has a native
        // decoder.
        CertificateEncodingException e = new CertificateEncodingException("Only X.509 certificates are supported");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("fromCertificate - {}", Throwables.getSummary(e), e);
        }
        throw e;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Extension#getCriticalExtensionOIDs()
     */
    public Set<String> getCriticalExtensionOIDs() {
        // Reads both the critical and the non-critical OID lists so that a certificate with no
        // extensions can be told apart from one that merely has no critical ones.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCriticalExtensionOIDs - {}", "CJLP-Enter: ");
        }
        String[] critOids = CiscoJCENativeCrypto.X509_get_ext_oids(mContext, 1);
        String[] nonCritOids = CiscoJCENativeCrypto.X509_get_ext_oids(mContext, 0);
        // Null is returned only when both lists are null or empty, that is, when the certificate
        // has no extensions at all.
        if ((critOids == null || critOids.length == 0) && (nonCritOids == null || nonCritOids.length == 0)) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getCriticalExtensionOIDs - {}", "CJLP-Exit: ");
            }
            return null;
        }
        // If only non-critical extensions exist, the result is an empty set rather than null. For
        // example, a certificate whose only extension is a non-critical subject alternative name
        // gets an empty set.
        Set<String> ret = null;
        if (critOids == null) {
           ret = new HashSet<String>();
        } else {
           // A mutable copy of the native array, so callers may change it without touching native
           // state; duplicate OIDs would collapse into one entry.
           ret = new HashSet<String>(Arrays.asList(critOids));
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getCriticalExtensionOIDs - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Extension#getExtensionValue(java.lang.String)
     */
    public byte[] getExtensionValue(String oid) {
        // Returns the native bytes for the extension with the given dotted OID, or null if the
        // certificate lacks it.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getExtensionValue - {} oid={}", "CJLP-Enter: ", oid);
        }
        byte[] ret = null;
        try {
            // The value comes back from native code as a byte array; its exact encoding is
            // whatever the native call produces.
            ret = CiscoJCENativeCrypto.X509_get_ext_oid(mContext, oid);
        } catch (CiscoJCertificateMissingExtensionException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("getExtensionValue - missing extension with OID {}: {}", oid, Throwables.getSummary(e));
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getExtensionValue - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Extension#getNonCriticalExtensionOIDs()
     */
    public Set<String> getNonCriticalExtensionOIDs() {
        // Mirrors getCriticalExtensionOIDs: null only when the certificate has no extensions of
        // either kind.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getNonCriticalExtensionOIDs - {}", "CJLP-Enter: ");
        }
        String[] nonCritOids = CiscoJCENativeCrypto.X509_get_ext_oids(mContext, 0);
        if (nonCritOids.length == 0) {
            // Also check if there are any critical extensions
            if (CiscoJCENativeCrypto.X509_get_ext_oids(mContext, 1).length == 0) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("getNonCriticalExtensionOIDs - {}", "CJLP-Exit: ");
                }
                return null;
            }
        }
        // Reached when non-critical OIDs exist, or when none exist but critical ones do; in the
        // second case the result is an empty set, not null.
        Set<String> ret = new HashSet<String>(Arrays.asList(nonCritOids));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getNonCriticalExtensionOIDs - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Extension#hasUnsupportedCriticalExtension()
     */
    public boolean hasUnsupportedCriticalExtension() {
        // Relies on OpenSSL's extension flags, where the EXFLAG_CRITICAL bit marks a critical
        // extension that OpenSSL does not recognize.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("hasUnsupportedCriticalExtension - {}", "CJLP-Enter: ");
        }
        // The mask value comes from native code through get_EXFLAG_CRITICAL rather than a Java
        // constant, so it always matches the linked library.
        boolean ret = (CiscoJCENativeCrypto.X509_get_ex_flags(mContext) & CiscoJCENativeCrypto.get_EXFLAG_CRITICAL()) != 0;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("hasUnsupportedCriticalExtension - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#checkValidity()
     */
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        // Checks validity against the current instant by delegating to the Date overload.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("checkValidity - {}", "CJLP-Enter: ");
        }
        checkValidity(new Date());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("checkValidity - {}", "CJLP-Exit: ");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#checkValidity(java.util.Date)
     */
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        // Both bounds are inclusive: a date exactly equal to notBefore or to notAfter passes. The
        // not-yet-valid test runs first, so a date before the window never reports expiry.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("checkValidity - {}", "CJLP-Enter: ");
        }
        // getNotBefore rebuilds the Date from native data on each call, so the message below
        // converts it a second time.
        if (getNotBefore().compareTo(date) > 0) {
            CertificateNotYetValidException e = new CertificateNotYetValidException("Certificate not valid until "
                    + getNotBefore().toString() + " (compared to " + date.toString() + ")");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("checkValidity - {}", Throwables.getSummary(e), e);
            }
            throw e;
        }
        // With notAfter 2020-01-01T00:00:00Z, a check at 00:00:01 on that day fails here, while
        // one at exactly 00:00:00 passes.
        if (getNotAfter().compareTo(date) < 0) {
            CertificateExpiredException e = new CertificateExpiredException("Certificate expired at "
                    + getNotAfter().toString() + " (compared to " + date.toString() + ")");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("checkValidity - {}", Throwables.getSummary(e), e);
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("checkValidity - {}", "CJLP-Exit: ");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getVersion()
     */
    public int getVersion() {
        // Converts OpenSSL's zero-based version number to the one-based value the JDK expects.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getVersion - {}", "CJLP-Enter: ");
        }
        // OpenSSL returns the numeric value, while X509Certificate reports
        // v1=1, v2=2, v3=3;
        int ret = (int) CiscoJCENativeCrypto.X509_get_version(mContext) + 1;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getVersion - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSerialNumber()
     */
    public BigInteger getSerialNumber() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSerialNumber - {}", "CJLP-Enter: ");
        }
        // BigInteger(byte[]) reads the native bytes as big-endian two's complement. For example,
        // {0x01, 0x00} gives 256, and a leading byte of 0x80 or above gives a negative number.
        BigInteger ret = new BigInteger(CiscoJCENativeCrypto.X509_get_serialNumber(mContext));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSerialNumber - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getIssuerDN()
     */
    public Principal getIssuerDN() {
        // Delegates to getIssuerX500Principal, so the Principal returned is an X500Principal built
        // from the native DER name.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerDN - {}", "CJLP-Enter: ");
        }
        Principal ret = getIssuerX500Principal();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerDN - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSubjectDN()
     */
    public Principal getSubjectDN() {
        // Same delegation for the subject: the result is an X500Principal.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectDN - {}", "CJLP-Enter: ");
        }
        Principal ret = getSubjectX500Principal();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectDN - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getNotBefore()
     */
    public Date getNotBefore() {
        // Rebuilds the notBefore time as a Date in UTC from the native ASN.1 time.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getNotBefore - {}", "CJLP-Enter: ");
        }
        // UTC is pinned here because certificate times are absolute. A default-zone calendar would
        // shift the fields by the local offset.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar.getInstance starts at the current instant. Clearing the milliseconds keeps a
        // leftover fraction of the present second out of the result, unless the native conversion
        // sets that field itself.
        calendar.set(Calendar.MILLISECOND, 0);
        // The native call fills the calendar fields in place from the ASN.1 time, and getTime then
        // reads them back.
        CiscoJCENativeCrypto.ASN1_TIME_to_Calendar(CiscoJCENativeCrypto.X509_get_notBefore(mContext), calendar);
        Date ret = calendar.getTime();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getNotBefore - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getNotAfter()
     */
    public Date getNotAfter() {
        // Same conversion as getNotBefore, applied to the end of the validity window.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getNotAfter - {}", "CJLP-Enter: ");
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Milliseconds are cleared for the same reason as in getNotBefore, so two reads of one
        // certificate return equal Dates.
        calendar.set(Calendar.MILLISECOND, 0);
        CiscoJCENativeCrypto.ASN1_TIME_to_Calendar(CiscoJCENativeCrypto.X509_get_notAfter(mContext), calendar);
        Date ret = calendar.getTime();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getNotAfter - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getTBSCertificate()
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        // Returns the DER encoding of the TBSCertificate, which verifyInternal feeds to the
        // Signature as the signed data.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getTBSCertificate - {}", "CJLP-Enter: ");
        }
        byte[] ret = CiscoJCENativeCrypto.X509_get_cert_info_enc(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getTBSCertificate - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSignature()
     */
    public byte[] getSignature() {
        // Raw signature value bytes, passed to Signature.verify in verifyInternal.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSignature - {}", "CJLP-Enter: ");
        }
        byte[] ret = CiscoJCENativeCrypto.X509_get_signature(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSignature - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSigAlgName()
     */
    public String getSigAlgName() {
        // Returns the OpenSSL long name, which depends on getSigAlgOID. An OID that OpenSSL does
        // not know gives a NID it cannot resolve, and the name then depends on how OBJ_nid2ln
        // treats that.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSigAlgName - {}", "CJLP-Enter: ");
        }
        // The name is derived from the OID through its NID and then the OpenSSL long name. It is
        // not a JCA standard name, so verifyInternal looks the signature up by the OID.
        int nid = CiscoJCENativeCrypto.OBJ_txt2nid(getSigAlgOID());
        String ret = CiscoJCENativeCrypto.OBJ_nid2ln(nid);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSigAlgName - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSigAlgOID()
     */
    public String getSigAlgOID() {
        // Dotted OID of the signature algorithm, as reported by native code. verifyInternal uses
        // it as the JCA algorithm name.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSigAlgOID - {}", "CJLP-Enter: ");
        }
        String ret = CiscoJCENativeCrypto.X509_get_sig_alg_oid(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSigAlgOID - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSigAlgParams()
     */
    public byte[] getSigAlgParams() {
        // DER-encoded parameters of the signature algorithm, if any, as returned natively.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSigAlgParams - {}", "CJLP-Enter: ");
        }
        byte[] ret = CiscoJCENativeCrypto.X509_get_sig_alg_parameter(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSigAlgParams - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getIssuerUniqueID()
     */
    public boolean[] getIssuerUniqueID() {
        // The optional issuerUniqueID bit string converted to booleans, one per bit.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerUniqueID - {}", "CJLP-Enter: ");
        }
        boolean[] ret = CiscoJCENativeCrypto.X509_get_issuerUID(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerUniqueID - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSubjectUniqueID()
     */
    public boolean[] getSubjectUniqueID() {
        // The optional subjectUniqueID bit string, converted the same way.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectUniqueID - {}", "CJLP-Enter: ");
        }
        boolean[] ret = CiscoJCENativeCrypto.X509_get_subjectUID(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectUniqueID - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getKeyUsage()
     */
    public boolean[] getKeyUsage() {
        // Returns the key usage bits, always padded to at least the nine positions that
        // X509Certificate defines, from digitalSignature to decipherOnly.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getKeyUsage - {}", "CJLP-Enter: ");
        }
        boolean[] kusage = CiscoJCENativeCrypto.X509_get_ex_kusage(mContext);
        // Null means the certificate has no key usage extension, which callers read as "no
        // restriction".
        if (kusage == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getKeyUsage - {}", "CJLP-Exit: ");
            }
            return null;
        }
        // Arrays that are already nine or more long are returned unchanged and uncopied.
        if (kusage.length >= 9) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getKeyUsage - {}", "CJLP-Exit: ");
            }
            return kusage;
        }
        // Shorter arrays are padded with false. For example, a native array of length 7 becomes
        // nine entries, with positions 7 and 8 (encipherOnly, decipherOnly) false.
        boolean resized[] = new boolean[9];
        System.arraycopy(kusage, 0, resized, 0, kusage.length);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getKeyUsage - {}", "CJLP-Exit: ");
        }
        return resized;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getBasicConstraints()
     */
    public int getBasicConstraints() {
        // Follows the JDK convention: -1 for a certificate that is not a CA, otherwise the maximum
        // path length.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getBasicConstraints - {}", "CJLP-Enter: ");
        }
        // OpenSSL sets EXFLAG_CA from the basic constraints extension. Without it the certificate
        // counts as an end entity, whatever the path length field says.
        if ((CiscoJCENativeCrypto.X509_get_ex_flags(mContext) & CiscoJCENativeCrypto.get_EXFLAG_CA()) == 0) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getBasicConstraints - {}", "CJLP-Exit: ");
            }
            return -1;
        }
        // A value of 0 means this CA may only issue end-entity certificates; 2 allows two
        // intermediate CAs below it.
        int pathLen = CiscoJCENativeCrypto.X509_get_ex_pathlen(mContext);
        if (pathLen == -1) {
            // No path length constraint: report it as unlimited
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getBasicConstraints - {}", "CJLP-Exit: ");
            }
            return Integer.MAX_VALUE;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getBasicConstraints - {}", "CJLP-Exit: ");
        }
        return pathLen;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.Certificate#getEncoded()
     */
    public byte[] getEncoded() throws CertificateEncodingException {
        // Re-encodes the native structure to DER on each call, so every call returns a fresh
        // array.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getEncoded - {}", "CJLP-Enter: ");
        }
        byte[] ret = CiscoJCENativeCrypto.i2d_X509(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getEncoded - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * Verifies the signature entirely in native code, using the native key of an OpenSSL-backed
     * key. No JCA Signature lookup takes place.
     */
    private void verifyOpenSSL(OpenSSLKey pkey) throws CertificateException,
            NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verifyOpenSSL - {}", "CJLP-Enter: ");
        }
        try {
            // Returns normally on success; any failure shows up as one of the two exceptions
            // mapped below.
            CiscoJCENativeCrypto.X509_verify(mContext, pkey.getNativeRef());
        } catch (RuntimeException ex) {
            CertificateException e = new CertificateException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("verifyOpenSSL - {}", Throwables.getSummary(e), e);
            }
            throw e;
        } catch (BadPaddingException ex) {
            SignatureException e = new SignatureException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("verifyOpenSSL - {}", Throwables.getSummary(e), e);
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verifyOpenSSL - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Verifies through a JCA Signature: it looks up the algorithm, feeds it the TBS bytes and
     * checks them against the signature bits.
     */
    private void verifyInternal(PublicKey key, String sigProvider)
            throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verifyInternal - {}", "CJLP-Enter: ");
        }
        // The dotted OID, under which the JDK's providers and this one register their signatures;
        // the OpenSSL long name of getSigAlgName (e.g. "ecdsa-with-SHA256", "dsaWithSHA1")
        // resolves on this provider alone, and not for every algorithm.
        String sigAlg = getSigAlgOID();
        Signature sig;
        // A null provider lets JCA pick the first installed provider that supports the OID. A
        // named provider that is not installed fails with NoSuchProviderException.
        if (sigProvider == null) {
            sig = Signature.getInstance(sigAlg);
        } else {
            sig = Signature.getInstance(sigAlg, sigProvider);
        }
        // The order is fixed by the Signature API: initVerify, then update with the TBS bytes,
        // then verify; calling update before initVerify would throw.
        sig.initVerify(key);
        sig.update(getTBSCertificate());
        // A false result, meaning well-formed input with a wrong signature, is turned into an
        // exception because verify has no return value.
        if (!sig.verify(getSignature())) {
            SignatureException e = new SignatureException("signature did not verify");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("verifyInternal - {}", Throwables.getSummary(e), e);
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verifyInternal - {}", "CJLP-Exit: ");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.Certificate#verify(java.security.PublicKey)
     */
    public void verify(PublicKey key) throws CertificateException,
            NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        // Routes the check according to the kind of key passed in.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verify - {}", "CJLP-Enter: ");
        }
        // Keys that carry a native OpenSSL key are checked natively, which avoids a provider
        // lookup and works whatever the OID maps to in JCA.
        if (key instanceof OpenSSLKeyHolder) {
            OpenSSLKey pkey = ((OpenSSLKeyHolder) key).getOpenSSLKey();
            verifyOpenSSL(pkey);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("verify - {}", "CJLP-Exit: ");
            }
            return;
        }
        // Every other key type goes through JCA, with any installed provider eligible.
        verifyInternal(key, null);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verify - {}", "CJLP-Exit: ");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.Certificate#verify(java.security.PublicKey,
     * java.lang.String)
     */
    public void verify(PublicKey key, String sigProvider)
            throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        // With an explicit provider the JCA path is always used, even for OpenSSL-backed keys, so
        // the named provider really performs the check.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verify - {}", "CJLP-Enter: ");
        }
        verifyInternal(key, sigProvider);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("verify - {}", "CJLP-Exit: ");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.Certificate#toString()
     */
    public String toString() {
        // Prints OpenSSL's text dump of the certificate into an in-memory buffer through a native
        // BIO that writes to the stream.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        NativeRef.BIO bioCtx = CiscoJCENativeCrypto.create_BIO_OutputStream(os);
        try {
            CiscoJCENativeCrypto.X509_print(bioCtx, mContext);
            // The return value is computed before the finally block runs, so the BIO is freed only
            // after the text has been taken from the buffer.
            return os.toString("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Purely informational
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("toString - {}", Throwables.getSummary(e));
            }
            return os.toString();
        } finally {
            // Freed on every path; the byte stream itself needs no closing.
            bioCtx.free();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.Certificate#getPublicKey()
     */
    public PublicKey getPublicKey() {
        // Wraps the native public key and converts it to a JCA PublicKey.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getPublicKey - {}", "CJLP-Enter: ");
        }
        try {
            // The native pointer returned for the key is passed straight to OpenSSLKey, which then
            // manages it.
            OpenSSLKey pkey = new OpenSSLKey(CiscoJCENativeCrypto
                    .X509_get_pubkey(mContext));
            PublicKey ret = pkey.getPublicKey();
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getPublicKey - {}", "CJLP-Exit: ");
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            RuntimeException ex = new RuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("verifyInternal - {}", Throwables.getSummary(ex), ex);
            }
            throw ex;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getIssuerX500Principal()
     */
    public X500Principal getIssuerX500Principal() {
        // Builds the issuer principal from the DER name bytes; X500Principal throws
        // IllegalArgumentException if the encoding is malformed.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerX500Principal - {}", "CJLP-Enter: ");
        }
        // The raw DER bytes are used rather than a string form, so equality checks between
        // principals compare the exact encoded name.
        byte[] issuer = CiscoJCENativeCrypto.X509_get_issuer_name(mContext);
        X500Principal ret = new X500Principal(issuer);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerX500Principal - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.cert.X509Certificate#getSubjectX500Principal()
     */
    public X500Principal getSubjectX500Principal() {
        // Subject counterpart of getIssuerX500Principal, parsed from DER in the same way.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectX500Principal - {}", "CJLP-Enter: ");
        }
        byte[] subject = CiscoJCENativeCrypto.X509_get_subject_name(mContext);
        X500Principal ret = new X500Principal(subject);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectX500Principal - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /* (non-Javadoc)
     * @see java.security.cert.X509Certificate#getExtendedKeyUsage()
     */
    @Override
    public List<String> getExtendedKeyUsage() throws CertificateParsingException {
        // Returns the extended key usage OIDs, or null when the extension is absent.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getExtendedKeyUsage - {}", "CJLP-Enter: ");
        }
        String[] extUsage = CiscoJCENativeCrypto.X509_get_ex_xkusage(mContext);
        if (extUsage == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("getExtendedKeyUsage - {}", "CJLP-Exit: ");
            }
            return null;
        }
        // Arrays.asList gives a fixed-size list backed by the native result array; set works, but
        // add and remove throw.
        List<String> ret = Arrays.asList(extUsage);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getExtendedKeyUsage - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * Turns the native array-of-rows form of a GeneralNames stack into the nested collection shape
     * that X509Certificate returns.
     */
    private static Collection<List<?>> alternativeNameArrayToList(Object[][] altNameArray){
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("alternativeNameArrayToList - {}", "CJLP-Enter: ");
        }
        // A null array, meaning no such extension, stays null, as the X509Certificate contract
        // expects for absent alternative names.
        if (altNameArray == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("alternativeNameArrayToList - {}", "CJLP-Exit: ");
            }
            return null;
        }
        // Each row becomes one unmodifiable list, in the same order. For example, a 2-row array
        // gives two lists, and an empty array gives an empty collection rather than null.
        Collection<List<?>> coll = new ArrayList<List<?>>(altNameArray.length);
        for (int i=0; i<altNameArray.length; i++) {
            coll.add(Collections.unmodifiableList(Arrays.asList(altNameArray[i])));
        }
        // The outer collection is wrapped as well, so neither level can be changed by callers.
        Collection<List<?>> ret = Collections.unmodifiableCollection(coll);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("alternativeNameArrayToList - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /* (non-Javadoc)
     * @see java.security.cert.X509Certificate#getSubjectAlternativeNames()
     */
    @Override
    public Collection<List<?>> getSubjectAlternativeNames()
            throws CertificateParsingException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectAlternativeNames - {}", "CJLP-Enter: ");
        }
        // The selector GN_STACK_SUBJECT_ALT_NAME (1) asks for the subject alternative names, and
        // the issuer method passes GN_STACK_ISSUER_ALT_NAME (2).
        Collection<List<?>> ret = alternativeNameArrayToList(CiscoJCENativeCrypto.X509_get_GENERAL_NAME_stack(mContext, CiscoJCENativeCrypto.GN_STACK_SUBJECT_ALT_NAME));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getSubjectAlternativeNames - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see java.security.cert.X509Certificate#getIssuerAlternativeNames()
     */
    @Override
    public Collection<List<?>> getIssuerAlternativeNames()
            throws CertificateParsingException {
        // Same conversion as the subject method, but selects the issuer alternative names stack.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerAlternativeNames - {}", "CJLP-Enter: ");
        }
        Collection<List<?>> ret = alternativeNameArrayToList(CiscoJCENativeCrypto.X509_get_GENERAL_NAME_stack(mContext, CiscoJCENativeCrypto.GN_STACK_ISSUER_ALT_NAME));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getIssuerAlternativeNames - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * Two instances of this class are compared natively with X509_cmp, where 0 means equal. Any
     * other object falls back to Certificate.equals, which compares DER encodings.
     */
    public boolean equals(Object other) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("equals - {}", "CJLP-Enter: ");
        }
        if (other instanceof OpenSSLX509Certificate) {
            OpenSSLX509Certificate o = (OpenSSLX509Certificate) other;
            // Both pointers must still be live; comparing against a freed instance would pass 0 to
            // native code.
            boolean ret = CiscoJCENativeCrypto.X509_cmp(mContext, o.mContext) == 0;
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("equals - {}", "CJLP-Exit: ");
            }
            return ret;
        }
        boolean ret = super.equals(other);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("equals - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * The hash is computed natively from the certificate, which keeps it consistent with the
     * native comparison used by equals.
     */
    public int hashCode() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("hashCode - {}", "CJLP-Enter: ");
        }
        int ret = CiscoJCENativeCrypto.X509_get_hashCode(mContext);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("hashCode - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * Get the underlying OpenSSL context. This context is only valid within
     * the life time of this object; once this object has been garbage
     * collected or its context freed, the context becomes invalid.
     * @return The X509 pointer.
     */
    public long getContext() {
        // Returns the raw pointer with no copy and no ownership transfer; after freeContext it
        // reads 0.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getContext - {}", "CJLP-Enter: ");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("getContext - {}", "CJLP-Exit: ");
        }
        return mContext;
    }
    
    /**
     * This releases the underlying OpenSSL resources. After this method returns,
     * the context (pointer) is no longer valid. 
     */
    public synchronized void freeContext() {
        // Synchronized, and idempotent through the zero check, so an explicit call followed by
        // finalize, or two threads calling it, frees the X509 only once.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("freeContext - {}", "CJLP-Enter: ");
        }
        if (mContext != 0) {
            CiscoJCENativeCrypto.X509_free(mContext);
            // Zeroing right after the free marks the object as released. Later accessor calls then
            // hand 0 to native code rather than a dangling address.
            mContext = 0;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("freeContext - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Safety net for objects never freed explicitly: it releases the native certificate when the
     * object is garbage collected.
     */
    protected synchronized void finalize() throws Throwable {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("finalize - {}", "CJLP-Enter: ");
        }
        try {
            freeContext();
        } finally {
            // Runs in the finally block so superclass finalization happens even if freeing the
            // native context throws.
            super.finalize();
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("finalize - {}", "CJLP-Exit: ");
        }
    }
}
