package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import static com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider.isJavaLogLevelEnabled;

import org.bouncycastle.util.Arrays;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJBadASN1ObjEncodingException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJCertRequestException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJNativeErrorRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnexpectedRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLBIOOutputStream;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLKey;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * USAGE INSTRUCTIONS.
 *
 * Instances of this class are immutable.  A caveat to keep in mind is that the contents of the byte arrays
 * returned by the getEncoded() or getEncodedPEM() methods should never be modified!
 */
public final class CertRequest implements Cloneable {
  private static final Logger logger = LoggerFactory.getLogger(CertRequest.class);
  static { CiscoJCEProvider.init(); }
  /**
   * Creates a CertRequest from a Certification Request.
   * @param type The type of the request.
   * @param encodedIn Byte array encoding of the Certification Request.  Can be either DER or PEM formatted.
   *                  If detected as PEM formatted then a copy of this byte array will be stored
   *                  for later retrieval via getEncodedPEM().  A DER-formatted copy will be stored internally.
   * @return CertRequest instance.
   * @throws CiscoJCertRequestException
   */
  static CertRequest generateCertRequest(final CertRequestType type, final byte[] encodedIn) throws CiscoJCertRequestException {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateCertRequest - {}", "CJLP-Enter: "); }
    ByteArrayOutputStream baos = null;
    NativeRef.BIO bio = null;
    byte[] encoded = null;
    boolean encodedIsDER = true;
    byte[] encodedDER = null;
    byte[] encodedPEM = null;
    int hashCode = 0;
    NativeRef.X509_ALGOR natAlg = null;
    NativeRef.EVP_PKEY natPKey = null;
    NativeRef.X509_REQ natReq = null;
    NativeRef.X509_NAME natSubject = null;
    OpenSSLBIOOutputStream os = null;
    OpenSSLKey osslKey = null;
    PublicKey publicKey = null;
    CertRequest ret = null;
    String sigAlg = null;
    int sigAlgNID = 0;
    X500Principal subject = null;
    try {
      // Copy byte array.
      encoded = encodedIn.clone();
      // Check encoding type.
      if (encoded.length > PEM_NUM_LEADING_HYPHENS) {
        for (int i = 0; i < PEM_NUM_LEADING_HYPHENS; i++) {
          if (encoded[i] == '-') {
            if (i == PEM_NUM_LEADING_HYPHENS - 1) {
              encodedIsDER = false;
            }
          } else {
            break;
          }
        }
      }
      // Create native structures.
      bio = CiscoJCENativeCrypto.BIO_new_s_mem();
      // The whole input is loaded into the memory BIO before parsing, and both read paths below
      // consume from it.
      CiscoJCENativeCrypto.BIO_write(bio, encoded);
      // Native structures.
      try {
        // Obtain X509_REQ natively (DER or PEM), and convert (natively) to the other as well.
        baos = new ByteArrayOutputStream();
        // Native output written to os ends up in baos, which is read right after the write.
        os = new OpenSSLBIOOutputStream(baos);
        // The encoding that was passed in is kept byte for byte, and the other encoding is
        // produced natively from the parsed X509_REQ. That way both forms are always present for
        // getEncoded() and getEncodedPEM().
        if (encodedIsDER) {
          encodedDER = encoded;
          natReq = CiscoJCENativeCrypto.d2i_X509_REQ_bio(bio);
          CiscoJCENativeCrypto.PEM_write_bio_X509_REQ(os.getBioContext(), natReq);
          encodedPEM = baos.toByteArray();
        } else {
          encodedPEM = encoded;
          natReq = CiscoJCENativeCrypto.PEM_read_bio_X509_REQ(bio);
          CiscoJCENativeCrypto.i2d_X509_REQ_bio(os.getBioContext(), natReq);
          encodedDER = baos.toByteArray();
        }
      } catch (CiscoJBadASN1ObjEncodingException e) {
        // This exception is thrown if the ASN1 is malformed, for example by an unsigned CSR, but there
        // may be other causes.
        CiscoJCertRequestException ex = new CiscoJCertRequestException("ASN1 decoding error occurred. Possibly caused by attempting to decode an unsigned CSR.", e);
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("generateCertRequest - {}", Throwables.getSummary(ex)); }
        throw ex;
      } finally {
        // The bridging stream is closed even when parsing fails. A close failure is only logged so
        // it cannot replace the exception being thrown.
        if (os !=null) {
          try {
            os.close();
          } catch (final IOException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) { logger.warn("generateCertRequest - {}", Throwables.getSummary(e)); }
          }
        }
      }
      // Subject.
      natSubject = CiscoJCENativeCrypto.X509_REQ_get_subject_name(natReq);
      // The subject principal is built from the DER encoding of the native name.
      subject = new X500Principal(CiscoJCENativeCrypto.i2d_X509_NAME(natSubject));
      // Signature algorithm.
      natAlg = CiscoJCENativeCrypto.X509_REQ_get_sig_alg(natReq);
      sigAlgNID = CiscoJCENativeCrypto.X509_ALGOR_get_NID(natAlg);
      // This stores the native long name of the signature algorithm, which getParameters later
      // reduces to a digest name.
      sigAlg = CiscoJCENativeCrypto.OBJ_nid2ln(sigAlgNID);
      // Public-key from native result.
      natPKey = CiscoJCENativeCrypto.X509_REQ_get_pubkey(natReq);
      osslKey = new OpenSSLKey(natPKey);
      publicKey = osslKey.getPublicKey();
      // Determine hashcode.
      hashCode = type.hashCode() ^ Arrays.hashCode(encodedDER);
      // Create return object.
      ret = new CertRequest(hashCode, encodedDER, encodedPEM, publicKey, natReq, subject, type, sigAlg);
    } catch (CiscoJRuntimeException | NoSuchAlgorithmException | IOException e) {
      CiscoJCertRequestException ex = new CiscoJCertRequestException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("generateCertRequest - {}", Throwables.getSummary(ex)); }
      throw ex;
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateCertRequest - {}", "CJLP-Exit: "); }
    return ret;
  }
  /**
   * Creates a CertRequest from parameters.
   * @param type The type of the request.
   * @param params a spec that supplies the parameters
   * @param sparms a spec that supplies the signature information
   * @return CertRequest instance.
   * @throws CiscoJCertRequestException
   */
  static CertRequest generateCertRequest(final CertRequestType type, final PKCS10ParameterSpec params, final PKCS10SigningParameters sparms) throws CiscoJCertRequestException {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateCertRequest - {}", "CJLP-Enter: "); }
    List<X509Attribute> attrs = null;
    ByteArrayOutputStream baos = null;
    String digestAlg = null;
    X509ExtensionRequestSpec extReqSpec = null;
    List<byte[]> exts = null;
    NativeRef.EVP_MD md = null;
    NativeRef.X509_REQ natReq = null;
    NativeRef.X509_NAME natSubj = null;
    OpenSSLKey osslKey = null;
    OpenSSLBIOOutputStream outStream = null;
    OpenSSLKey privateKey = null;
    CertRequest ret = null;
    byte[] subj = null;
    try {
      // We always create a V1 request
      natReq = CiscoJCENativeCrypto.X509_REQ_new();
      // Version value 0 encodes a PKCS#10 v1 request.
      CiscoJCENativeCrypto.X509_REQ_set_version(natReq, 0);
      // We need to get the public key first so we generate the object from our public key spec
      osslKey = OpenSSLKey.fromPublicKey(params.getPublicKey());
      // The public key is set from the parameters, while the signature below uses the private key
      // from sparms. The two keys must belong to the same pair for the request to verify.
      CiscoJCENativeCrypto.X509_REQ_set_pubkey(natReq, osslKey.getNativeRef());
      // We next set the subject Name
      subj = params.getSubject().getEncoded().clone();
      // The subject encoding is cloned before it is handed to native decoding, so the principal's
      // own bytes are not passed along.
      natSubj = CiscoJCENativeCrypto.d2i_X509_NAME(subj);
      CiscoJCENativeCrypto.X509_REQ_set_subject_name(natReq, natSubj);
      // Now we can apply the attributes
      attrs = params.getAttributes();
      if (attrs != null) {
        // Attributes are added in list order. Any failure on a single attribute aborts the whole
        // request.
        for (int i = 0; i < attrs.size(); i++) {
          try {
            attrs.get(i).addTo(natReq);
          } catch (final Exception e) {
            CiscoJCertRequestException ex = new CiscoJCertRequestException(e);
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("generateCertRequest - {}", Throwables.getSummary(ex)); }
            throw ex;
          }
        }
      }
      // Lastly apply the extensions
      extReqSpec = params.getExtensions();
      if (extReqSpec != null) {
        exts = extReqSpec.getExtensions();
        // All extensions are gathered into one stack and then added to the request as a single
        // extension request attribute. Index -1 appends each one at the end, which keeps the order
        // of the spec.
        NativeRef.SK_X509_EXT sk = CiscoJCENativeCrypto.sk_X509_EXTENSION_new_null();
        for (int i = 0; i < exts.size(); i++) {
          NativeRef.X509_EXTENSION ext = CiscoJCENativeCrypto.d2i_X509_EXTENSION(exts.get(i));
          CiscoJCENativeCrypto.X509v3_add_ext(sk, ext, -1);
        }
        CiscoJCENativeCrypto.X509_REQ_add_extensions(natReq, sk);
      }
      // Now we sign the request with the private key
      privateKey = OpenSSLKey.fromPrivateKey(sparms.getPrivateKey());
      // Determine the MD
      md = null;
      digestAlg = params.getDigestAlg();
      try {
        // The digest is looked up by name natively, where names may be case sensitive. An unknown
        // name is reported as an unsupported operation.
        md = CiscoJCENativeCrypto.EVP_get_digestbyname(digestAlg);
      } catch (CiscoJNativeErrorRuntimeException e) {
        CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException("Unsupported signing algorithm: \"" + digestAlg + "\" (possibly a case sensitivity issue)", e);
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("generateCertRequest - {}", Throwables.getSummary(ex)); }
        throw ex;
      }
      // Sign the request
      CiscoJCENativeCrypto.X509_REQ_sign(natReq, privateKey.getNativeRef(), md);
      // Finally we output our X509_REQ to DER format so we can load it into our CertRequest object for reloading
      baos = new ByteArrayOutputStream();
      outStream = new OpenSSLBIOOutputStream(baos);
      CiscoJCENativeCrypto.i2d_X509_REQ_bio(outStream.getBioContext(), natReq);
      // The signed request is re-parsed from its DER bytes. The returned object is then built
      // exactly like one created from an encoding, with its PEM form, hash code, subject and key
      // derived the same way.
      ret = generateCertRequest(type, baos.toByteArray());
    } catch (CiscoJRuntimeException | InvalidKeyException | CiscoJUnsupportedOperationException e) {
      CiscoJCertRequestException ex = new CiscoJCertRequestException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("generateCertRequest - {}", Throwables.getSummary(ex)); }
      throw ex;
    } finally {
      if (outStream != null) {
        try {
          outStream.close();
        } catch (final IOException e) {
          if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) { logger.warn("generateCertRequest - {}", Throwables.getSummary(e)); }
        }
      }
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateCertRequest - {}", "CJLP-Exit: "); }
    return ret;
  }
  /**
   * Constructor.
   * @param hashCode Hash code to be returned by hashCode() method.
   * @param encoded  Byte array containing DER encoding of the Certification Request.
   * @param encodedPEM  Byte array containing PEM encoding of the Certification Request.
   * @param publicKey The public key.
   * @param req The X509_REQ native structure.
   * @param subject The subject.
   * @param type The request type.
   * @param sigAlg The signature algorithm.
   */
  private CertRequest(final int hashCode, final byte[] encoded, final byte[] encodedPEM, final PublicKey publicKey, final NativeRef.X509_REQ req, final X500Principal subject, final CertRequestType type, final String sigAlg) {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("CertRequest - {}", "CJLP-Enter: "); }
    // The arrays are stored without copying. Immutability relies on both generateCertRequest paths
    // passing arrays no caller holds, and on the getters returning copies.
    this.encodedDER = encoded;
    this.encodedPEM = encodedPEM;
    this.hashCode = hashCode;
    this.publicKey = publicKey;
    this.req = req;
    this.sigAlg = sigAlg;
    this.subject = subject;
    this.type = type;
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("CertRequest - {}", "CJLP-Exit: "); }
  }
  /**
   * Returns a cloned instance.
   * @return A clone of this object.
   */
  @Override
  public final Object clone() {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("clone - {}", "CJLP-Enter: "); }
    CertRequest ret = null; 
    try {
      // Cloning re-parses the DER bytes, so the clone gets its own native X509_REQ and its own
      // arrays instead of sharing this instance's.
      ret = generateCertRequest(type, encodedDER);
    } catch (final CiscoJCertRequestException e) {
      // Shouldn't be possible.
      CiscoJUnexpectedRuntimeException ex = new CiscoJUnexpectedRuntimeException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("clone - {}", Throwables.getSummary(ex)); }
      throw ex;
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("clone - {}", "CJLP-Exit: "); }
    return ret;
  }
  /**
   * Check for equality.
   * @param obj The other object to compare for equality.
   * @return True if the other object is a CertRequest instance with the same type and encoding.
   */
  @Override
  public final boolean equals(final Object obj) {
    boolean ret = false;
    if (obj instanceof CertRequest) {
      final CertRequest other = (CertRequest) obj;
      // Comparing the cached hash codes first rejects most unequal requests cheaply. Equality then
      // requires the same type and identical DER bytes; the PEM form is not compared.
      ret = this.hashCode() == other.hashCode() && this.type == other.type && Arrays.areEqual(this.encodedDER, other.encodedDER);
    }
    return ret;
  }
  /**
   * Returns DER encoded form of this request.
   * @return A copy of the DER encoding of this request.
   */
  public final byte[] getEncoded() {
    // A copy is returned so callers cannot change the stored encoding.
    return this.encodedDER.clone();
  }
  /**
   * Returns PEM encoded form of this request.
   * @return A copy of the PEM encoding of this request.
   */
  public final byte[] getEncodedPEM() {
    // A copy is returned so callers cannot change the stored encoding.
    return this.encodedPEM.clone();
  }
  /**
   * Returns the parameter information for this request.
   * @return The parameter information for this request.
   * @throws CiscoJCertRequestException
   */
  public AlgorithmParameterSpec getParameters() throws CiscoJCertRequestException {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getParameters - {}", "CJLP-Enter: "); }
    List<X509Attribute> attrs = null;
    X509Attribute attr = null;
    String dgstAlg = null;
    X509ExtensionRequestSpec exts = null;
    NativeRef.ASN1_OBJECT natAsn1Obj = null;
    NativeRef.X509_ATTRIBUTE natAttr = null;
    NativeRef.SK_X509_EXT natExts = null;
    PKCS10ParameterSpec ret = null;
    int typeNID = 0;
    try {
      // The attrs list is created only when the request has at least one attribute, so it stays
      // null when there are none. If every attribute is the extension request, attrs is an empty
      // list instead.
      for (int i = 0; i < CiscoJCENativeCrypto.X509_REQ_get_attr_count(req); i++) {
        if (i == 0) {
          attrs = new LinkedList<>();
        }
        natAttr = CiscoJCENativeCrypto.X509_REQ_get_attr(req, i);
        natAsn1Obj = CiscoJCENativeCrypto.X509_ATTRIBUTE_get_object(natAttr);
        typeNID = CiscoJCENativeCrypto.OBJ_obj2nid(natAsn1Obj);
        // The extension request attribute is skipped here because its contents are returned
        // separately through exts below.
        if (typeNID != CiscoJCENativeCrypto.get_NID_ext_req()) {
          attr = X509Attribute.generateX509Attribute(natAttr);
          attrs.add(attr);
        }
      }
      natExts = CiscoJCENativeCrypto.X509_REQ_get_extensions(req);
      // exts stays null when the request carries no extensions.
      for (int i = 0; i < CiscoJCENativeCrypto.sk_X509_EXTENSION_num(natExts); i++) {
        if (i == 0) {
          exts = new X509ExtensionRequestSpec();
        }
        NativeRef.X509_EXTENSION cext = CiscoJCENativeCrypto.sk_X509_EXTENSION_value(natExts, i);
        byte[] ba = CiscoJCENativeCrypto.i2d_X509_EXTENSION(cext);
        exts.addExtension(ba);
      }
      // Reduce SHA-based signature algorithm names to the digest name (e.g. "SHA256")
      dgstAlg = this.sigAlg;
      // Reduces the native long name to a digest name for PKCS10ParameterSpec. For example,
      // "sha256WithRSAEncryption" becomes "SHA256" and "ecdsa-with-SHA384" becomes "SHA384". The
      // greedy prefix picks the last "sha" that is followed by digits. If no digits follow "sha",
      // the regex does not match and the name is kept as is.
      if (dgstAlg.toLowerCase().contains("sha")) {
        dgstAlg = dgstAlg.replaceFirst("^.*[Ss][Hh][Aa]([0-9]+).*$", "SHA$1");
      }
      // getPublicKey() throws CiscoJCertRequestException, which passes straight through because
      // the catch below does not cover it.
      ret = new PKCS10ParameterSpec(this.getSubject(), this.getPublicKey(), dgstAlg, exts, attrs);
    } catch (CiscoJUnsupportedOperationException | ParseException e) {
      CiscoJCertRequestException ex = new CiscoJCertRequestException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("getParameters - {}", Throwables.getSummary(ex)); }
      throw ex;
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getParameters - {}", "CJLP-Exit: "); }
    return ret;
  }
  /**
   * Returns the public key in this CertRequest.
   * @return The public key in this request.
   * @throws CiscoJCertRequestException
   */
  public final PublicKey getPublicKey() throws CiscoJCertRequestException {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getPublicKey - {}", "CJLP-Enter: "); }
    PublicKey publicKey = null;
    try {
      // Each call decodes the stored key's encoding into a new key object, so the stored PublicKey
      // is never handed out.
      publicKey = new OpenSSLKey(CiscoJCENativeCrypto.d2i_PUBKEY(this.publicKey.getEncoded())).getPublicKey();
    } catch (final NoSuchAlgorithmException e) {
      CiscoJCertRequestException ex = new CiscoJCertRequestException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("getPublicKey - {}", Throwables.getSummary(ex)); }
      throw ex;
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getPublicKey - {}", "CJLP-Exit: "); }
    return publicKey;
  }
  /**
   * Returns the subject for this CertRequest.
   * @return the subject
   */
  public final X500Principal getSubject() {
    return subject;
  }
  /**
   * Returns the type for this CertRequest.
   * @return the type
   */
  public final CertRequestType getType() {
    return type;
  }
  /**
   * Calculate a hash code.
   * @return A hash code.  Based on type and encoding.
   */
  @Override
  public final int hashCode() {
    return hashCode;
  }
  /**
   * Prints this CertRequest to an output stream.
   * @param os The stream to print to.
   * @throws CiscoJCertRequestException
   */
  public final void print(final OutputStream os) throws CiscoJCertRequestException {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("print - {}", "CJLP-Enter: "); }
    OpenSSLBIOOutputStream bos = null;
    try {
      // A stream that is already an OpenSSLBIOOutputStream is written to directly. Any other
      // stream is wrapped. In both cases the stream is closed in the finally block, including one
      // supplied by the caller.
      if (os instanceof OpenSSLBIOOutputStream) {
        bos = (OpenSSLBIOOutputStream) os;
      } else {
        bos = new OpenSSLBIOOutputStream(os);
      }
      CiscoJCENativeCrypto.X509_REQ_print(bos.getBioContext(), this.req);
    } catch (final CiscoJRuntimeException e) {
      CiscoJCertRequestException ex = new CiscoJCertRequestException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("print - {}", Throwables.getSummary(ex)); }
      throw ex;
    } finally {
      if (bos != null) {
        try {
          bos.close();
        } catch (final IOException e) {
          if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) { logger.warn("print - {}", Throwables.getSummary(e)); }
        }
      }
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("print - {}", "CJLP-Exit: "); }
  }
  /**
   * Returns a human-readable string representation, including all fields and extensions.
   * @return String representation.
   */
  @Override
  public final String toString() {
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("toString - {}", "CJLP-Enter: "); }
    ByteArrayOutputStream os = null;
    try {
      // The printed text is computed on the first call and cached in string, the only non-final
      // field.
      if (this.string == null) {
        os = new ByteArrayOutputStream();
        this.print(os);
        // The printed form is decoded as UTF-8, a charset every Java platform must provide.
        this.string = os.toString("UTF-8");
      }
    } catch (final UnsupportedEncodingException | CiscoJCertRequestException e) {
      // UTF-8 should be available and valid at all times.
      CiscoJUnexpectedRuntimeException ex = new CiscoJUnexpectedRuntimeException(e);
      if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("toString - {}", Throwables.getSummary(ex)); }
      throw ex;
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (final IOException e) {
          if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) { logger.warn("toString - {}", Throwables.getSummary(e)); }
        }
      }
    }
    if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("toString - {}", "CJLP-Exit: "); }
    return this.string;
  }

  /**
   * A PEM header begins with five hyphens, as in "-----BEGIN CERTIFICATE REQUEST-----".
   */
  private static final int PEM_NUM_LEADING_HYPHENS = 5;

  private final byte[] encodedDER;
  private final byte[] encodedPEM;
  private final int hashCode;
  private final PublicKey publicKey;
  private final NativeRef.X509_REQ req;
  private final X500Principal subject;
  private final String sigAlg;
  /**
   * Holds the cached toString() result; it stays null until the first call.
   */
  private String string = null;
  private final CertRequestType type;
}
