/*
 * Binds Java to a native TLS and crypto library through JNI declarations, and keeps the
 * cipher-suite and protocol bookkeeping that sits in front of those calls. The static initializer
 * runs the provider's init and registerNative. It then fills the standard-to-OpenSSL name maps and
 * enumerates the native ciphers to build the supported, blocked and advertised suite lists. Those
 * lists are shared state: populateSupportedCipherSuites replaces them while holding the write lock
 * of CIPHER_SUITES_LOCK, and the getters hand out clones under the read lock.
 * setEnabledCipherSuites and setEnabledProtocols check a caller's choices against that state,
 * translate them and apply them to an SSL handle, while the read and write wrappers add logging
 * and chunking around native SSL I/O.
 */
package com.cisco.ciscossl.provider.ciscojce;

import org.bouncycastle.util.encoders.Hex;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJBadASN1ObjEncodingException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJCertificateMissingExtensionException;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.ssl.IOSynchronizer;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLBIOInputStream;
import com.cisco.ciscossl.provider.ciscojce.ssl.SSLHandshakeCallbacks;
import com.cisco.ciscossl.provider.ciscojce.utils.LogUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.StringUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.BadPaddingException;
import javax.crypto.ShortBufferException;
import javax.net.ssl.SSLException;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static. Invoking any static method triggers the static initializer below.
 * Reading a compile-time constant such as SUPPORTED_PROTOCOL_TLSV1 does not, because the language
 * inlines constant variables without initializing the class.
 */
public class CiscoJCENativeCrypto {
    private static final Logger logger            = LoggerFactory.getLogger(CiscoJCENativeCrypto.class);
    /**
     * Guards the three suite collections that populateSupportedCipherSuites rebuilds. That method
     * swaps them in while holding the write lock. getBlockedCipherSuites,
     * getOpensslSupportedCipherSuites and getSupportedCipherSuites copy them under the read lock,
     * so a caller works on a snapshot that a later repopulation cannot change.
     */
    private static final ReentrantReadWriteLock CIPHER_SUITES_LOCK = new ReentrantReadWriteLock();
    /**
     * populateSupportedCipherSuites fills this with every raw native cipher name it enumerates and
     * every mapped standard name caught by the blacklist. In FIPS mode it also adds each
     * block-if-unsupported suite left unmapped. Outside FIPS mode the list is reset to empty at
     * the end of that run. Entries are advertised after the supported suites, and
     * checkEnabledCipherSuites drops them from a caller's list without raising an error.
     */
    private static LinkedList<String> blockedCipherSuitesSet = new LinkedList<String>();
    
    // Standard cipher suite names matching any of these patterns are never
    // advertised as supported.
    //
    private static final String[] CIPHER_SUITES_BLACKLIST_REGEX = new String[]{
        ".*GOST.*$",
        ".*PSK.*$",
        ".*RC2.*$",
        ".*RC4.*$",
        ".*SRP.*$",
        ".*WITH_NULL.*$",
        ".*_DES.*$",
        "SSL_CK_IDEA_128_CBC_WITH_MD5",
        "SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA",
        "TLS_ECDH_anon_WITH_NULL_SHA",
        "TLS_RSA_WITH_IDEA_CBC_SHA"
    };
    
    // This is a list of regex patterns that are used when comparing the list of
    // supported cipher suites against the list of standard cipher suites provided
    // by users of our provider. When comparing a user's ciphersuites to ours, we'll
    // consider any replacements that match these to resolve equally.
    //
    private static final String[][] CIPHER_SUITES_REPLACEMENTS = new String[][]{
        new String[]{"SSL_","TLS_"},
        new String[]{"DH_","DHE_"}
    };
    
    // List of ciphersuites for which we would like to advertise support, regardless of whether
    // we actually support them or not. In FIPS mode, those that are neither supported nor
    // mappable to a supported suite are blocked.
    //
    private static final String[] CIPHER_SUITES_BLOCK_IF_UNSUPPORTED = new String[]{
        "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
        "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
        "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
        "TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA",
        "TLS_ECDH_anon_WITH_AES_128_CBC_SHA",
        "TLS_ECDH_anon_WITH_AES_256_CBC_SHA",
        "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
        "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
        "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
        "TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
        "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
        "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
        "TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
        "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
        "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
        "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
        "TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
        "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
        "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
        "TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384"
    };
    
    public static final String CISCOSSL_NAME = "CiscoSSL";

    public static final int EXTENSION_TYPE_NON_CRITICAL = 0;
    public static final int EXTENSION_TYPE_CRITICAL     = 1;
    
    /**
     * getECGenParameterSpec pads every curve parameter, the cofactor included, to this width
     * before the native name lookup. A value needing more bytes makes bigIntegerToByteArray return
     * null, and the lookup is then skipped.
     */
    public static final int FEC_PARAM_STORAGE_NUM_BYTES = 66;   // 66 = ceil( 521 / 8 )
    public static final int GN_STACK_ISSUER_ALT_NAME    = 2;
    public static final int GN_STACK_SUBJECT_ALT_NAME   = 1;

    // Value of an empty/nonexistent native object pointer
    public static final long INVALID_NATIVE_HANDLE = 0L;
    
    /**
     * Holds the standard names that came from a native cipher, had a mapping in
     * OPENSSL_TO_STANDARD_CIPHER_SUITES and escaped the blacklist. checkCipherSuite accepts a real
     * suite only if it is in a snapshot of this set. Block-if-unsupported names added to the
     * advertised list by mapping are not put here.
     */
    protected static HashSet<String> opensslSupportedCipherSuitesSet = new HashSet<String>();
    
    /**
     * Keyed by native name. Several standard names share one native name, so the last addCS call
     * for that name wins. RC4-MD5 is registered for SSL_CK_RC4_128_WITH_MD5, then
     * SSL_RSA_WITH_RC4_128_MD5, then TLS_RSA_WITH_RC4_128_MD5, and only the last is kept. Where
     * both an SSL_ and a TLS_ spelling are registered, the TLS_ one comes later and is the one
     * native names translate to.
     */
    public static final HashMap<String, String> OPENSSL_TO_STANDARD_CIPHER_SUITES = new HashMap<String, String>();
    
    public static final int PKCS7_CERTS = 1;
    public static final int PKCS7_CRLS  = 2;
    
    // RAND
    public static final int RAND_SEED_LENGTH_IN_BYTES = 1024;

    /**
     * Keyed by standard name, with insertion order kept. It also holds
     * TLS_EMPTY_RENEGOTIATION_INFO_SCSV with a null value, so a null from get does not by itself
     * mean the name is unknown. setEnabledCipherSuites skips that signaling name before looking
     * anything up.
     */
    private static final LinkedHashMap<String, String> STANDARD_TO_OPENSSL_CIPHER_SUITES = new LinkedHashMap<String, String>();
    
    /**
     * checkEnabledProtocols accepts exactly these three strings, compared with equals, so spelling
     * and case must match; "tlsv1.2", for example, is rejected.
     */
    public static final String SUPPORTED_PROTOCOL_TLSV1   = "TLSv1";
    public static final String SUPPORTED_PROTOCOL_TLSV1_1 = "TLSv1.1";
    public static final String SUPPORTED_PROTOCOL_TLSV1_2 = "TLSv1.2";
    
    /**
     * Set only after every addCS call has run, and tested inside the map locks, so a second call
     * to populateCipherSuiteNameConversion returns at once instead of re-adding entries.
     */
    private static volatile boolean cipherSuiteConversionPopulated = false;
    /**
     * The advertised list: supported standard names in native enumeration order, with mapped
     * block-if-unsupported names inserted after their equivalents and
     * TLS_EMPTY_RENEGOTIATION_INFO_SCSV appended. The contents of blockedCipherSuitesSet follow.
     * Each population run replaces it with a new array.
     */
    private static String[] supportedCipherSuites;
    
    // Some custom "cipher suite" names that we may receive from the Java client/server layer
    public static final String TLS_DO_NOT_IGNORE = "DO_NOT_IGNORE"; // Not an official TLS cipher suite, but if we receive it, don't advertise that we do not support it
    /**
     * These are signaling values, not real suites. checkCipherSuite accepts both without a support
     * entry, and setEnabledCipherSuites leaves both out of the native cipher list. The first is
     * skipped, and the second becomes a mode bit set on the SSL handle.
     */
    public static final String TLS_EMPTY_RENEGOTIATION_INFO_SCSV = "TLS_EMPTY_RENEGOTIATION_INFO_SCSV";
    public static final String TLS_FALLBACK_SCSV = "TLS_FALLBACK_SCSV";
    
    /**
     * Protocol sets topping out at TLSv1.2, TLSv1.1 and TLSv1 respectively; every element is one
     * of the three names checkEnabledProtocols accepts.
     */
    public static final String[] TLS_PROTOCOLS = {
        SUPPORTED_PROTOCOL_TLSV1,
        SUPPORTED_PROTOCOL_TLSV1_1,
        SUPPORTED_PROTOCOL_TLSV1_2
    };
    
    public static final String[] TLSv1_1_PROTOCOLS = {
        SUPPORTED_PROTOCOL_TLSV1,
        SUPPORTED_PROTOCOL_TLSV1_1
    };
    
    public static final String[] TLSv1_PROTOCOLS = {
        SUPPORTED_PROTOCOL_TLSV1
    };

    static {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("static - {}","CJLP-Enter: ");
        // The provider's own initialization and registerNative run before any other native method
        // of this class is invoked from this block.
        CiscoJCEProvider.init();
        registerNative();
        
        // Order matters here. populateSupportedCipherSuites translates each native name through
        // OPENSSL_TO_STANDARD_CIPHER_SUITES, so if the maps were still empty every native cipher
        // would be skipped as unidentified, and only the renegotiation signaling value would be
        // advertised as supported.
        populateCipherSuiteNameConversion(); 
        populateSupportedCipherSuites();
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("static - {}","CJLP-Exit: ");
    }
    
    /* No-op; calling it forces the static initialization of this class. */
    public static void init() {}
    
    /* Given an ECParameterSpec structure, returns an ECGenParameterSpec structure that represents
     * the named elliptic curve to which the given ECParameterSpec maps. If the ECParameterSpec
     * cannot be mapped to a known elliptic curve, null is returned instead.
     */
    public static ECGenParameterSpec getECGenParameterSpec(ECParameterSpec ecSpec) {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("getECGenParameterSpec - {}","CJLP-Enter: ");
        ECGenParameterSpec ecGenSpec = null;
        
        // Get BigInteger representation of the the (fixed-length) EC parameters
        ECFieldFp ecFieldFp = (ECFieldFp)ecSpec.getCurve().getField();
        // The field was cast to ECFieldFp just above, so a curve over a binary field fails there
        // with ClassCastException; only prime-field curves reach the conversions.
        BigInteger pBI = ecFieldFp.getP();
        // Each parameter becomes a fixed-width 66-byte big-endian array. For a 256-bit prime with
        // its top bit set, toByteArray yields 33 bytes (a zero sign byte plus 32), which fit, so
        // the result is 33 zero bytes followed by those 33. A failed conversion is only reported
        // by the combined null check further down.
        byte[] p = bigIntegerToByteArray(pBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(p != null) {
            // The hex dump is built only inside the DEBUG check, so the encoding cost is paid only
            // when the dump will be logged.
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger p (len {}) = {}",
                    p.length,
                    new String(Hex.encode(p), Charset.defaultCharset()));
        }
        
        BigInteger aBI = ecSpec.getCurve().getA();
        byte[] a = bigIntegerToByteArray(aBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(a != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger a (len {}) = {}",
                    a.length,
                    new String(Hex.encode(a), Charset.defaultCharset()));
        }
        
        BigInteger bBI = ecSpec.getCurve().getB();
        byte[] b = bigIntegerToByteArray(bBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(b != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger b (len {})= {}",
                    b.length,
                    new String(Hex.encode(b), Charset.defaultCharset()));
        }
        
        BigInteger gxBI = ecSpec.getGenerator().getAffineX();
        byte[] gx = bigIntegerToByteArray(gxBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(gx != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger gx (len {})= {}",
                    gx.length,
                    new String(Hex.encode(gx), Charset.defaultCharset()));
        }

        BigInteger gyBI = ecSpec.getGenerator().getAffineY();
        byte[] gy = bigIntegerToByteArray(gyBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(gy != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger gy (len {})= {}",
                    gy.length,
                    new String(Hex.encode(gy), Charset.defaultCharset()));
        }
        
        BigInteger order_nBI = ecSpec.getOrder();
        byte[] order_n = bigIntegerToByteArray(order_nBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(order_n != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger order_n (len {})= {}",
                    order_n.length,
                    new String(Hex.encode(order_n), Charset.defaultCharset()));
        }
        
        // getCofactor returns an int, so it is widened to BigInteger to go through the same
        // padding: a cofactor of 1 becomes 65 zero bytes followed by 0x01.
        BigInteger cofactor_hBI = BigInteger.valueOf(ecSpec.getCofactor());
        byte[] cofactor_h = bigIntegerToByteArray(cofactor_hBI, FEC_PARAM_STORAGE_NUM_BYTES);
        if(cofactor_h != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("getECGenParameterSpec - BigInteger cofactor (len {})= {}",
                    cofactor_h.length,
                    new String(Hex.encode(cofactor_h), Charset.defaultCharset()));
        }

        // Assumes a GF(p) field type.
        if(p != null && a != null && b != null && gx != null && gy != null && order_n != null && cofactor_h != null) {
            // The native lookup receives the arrays in the order p, a, b, gx, gy, n, h. A null
            // name means no known curve matched, and that case is logged. Either failure leaves
            // ecGenSpec null, so callers receive null rather than an exception.
            String ecCurveName = ecGetCurveName(p, a, b, gx, gy, order_n, cofactor_h);
            
            if(ecCurveName != null) {
                ecGenSpec = new ECGenParameterSpec(ecCurveName);
            }
            else {
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("getECGenParameterSpec - Could not map EC curve parameters to a known EC curve name");
            }
        }
        else {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("getECGenParameterSpec - Could not retrieve one or more EC curve parameters");
        }
        
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("getECGenParameterSpec - {}","CJLP-Exit: ");
        
        return ecGenSpec;
    }

    // Writes the contents of the given BigInteger to a byte array representation of exactly the given
    // length in bytes. This means that
    // (1) If the result takes up more bits than reqSize * 8, null is returned; or
    // (2) If the result takes up the same or fewer bits than reqSize * 8, the used bytes are written to
    // the lower-order bytes of the return value, while the higher-order bytes of the return value are zeroed,
    //
    private static byte[] bigIntegerToByteArray(BigInteger inputBI, int reqSize) {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("bigIntegerToByteArray - {}","CJLP-Enter: ");
        
        // toByteArray gives the minimal two's-complement big-endian form. That form adds a leading
        // 0x00 whenever the top bit of the magnitude is set, and the checks below tolerate that
        // extra byte.
        byte[] tmpBA = inputBI.toByteArray();
        byte[] retBA = null;
        int adjInputLen;
        int padBytes;
        int destIdx;
        int srcIdx;
        
        retBA = new byte[reqSize];
        
        // One byte over the limit is accepted only when that byte is the sign byte. With reqSize
        // 66, a positive value whose 528th bit is set produces 67 bytes starting with 0x00 and is
        // accepted as exactly 66. Sixty-seven bytes starting with anything else do not fit.
        if(tmpBA.length == (reqSize + 1)) {
            if(tmpBA[0] == (byte)0x00) {
                // Allow the length to be larger by one if the first byte is zero, to account for the sign byte
                adjInputLen = reqSize;
            }
            else {
                adjInputLen = 0;
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("bigIntegerToByteArray - length indicates sign byte present but first byte is non-zero {}\n", tmpBA[0]);
            }
        }
        else if(tmpBA.length > reqSize) {
            adjInputLen = 0;
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("bigIntegerToByteArray - size {} of input BigInteger larger than maximum size of {}", tmpBA.length, reqSize);
        }
        else {
            // Zero is not a failure here. BigInteger.ZERO.toByteArray() is the single byte 0x00,
            // so adjInputLen is 1 and the result is an all-zero array.
            adjInputLen = tmpBA.length;
        }
        
        // An adjInputLen of 0 is the failure marker set by both oversize branches; in that case
        // the preallocated array is discarded and null is returned.
        if(adjInputLen > 0) {
            // Copy right-aligned; the higher-order bytes of the return array stay zero.
            padBytes = reqSize - adjInputLen;
            destIdx = reqSize - 1;
            srcIdx = tmpBA.length - 1;
            
            while(destIdx >= padBytes) {
                retBA[destIdx--] = tmpBA[srcIdx--];
            }
        }
        else {
            retBA = null;
        }
        
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("bigIntegerToByteArray - {}","CJLP-Exit: ");
        return retBA;
    }
        
    /**
     * The static initializer ignores the int this returns.
     */
    private static native int registerNative();
    
    /**
     * Native handles cross this boundary in two shapes. One is the NativeRef wrapper object;
     * SSL_write_ex reads the raw value of the SSL wrapper through its context field. The other is
     * a bare long value, for which INVALID_NATIVE_HANDLE is the empty value.
     */
    public static native void ASN1_OBJECT_free(NativeRef.ASN1_OBJECT pObject);
    
    public static native void ASN1_TIME_to_Calendar(long asn1TimeRef, Calendar calendar);
    
    public static native void ASN1_STRING_free(NativeRef.ASN1_STRING pString);
    
    public static native int ASN1_STRING_type(NativeRef.ASN1_STRING pString);
    
    public static native int i2a_ASN1_OBJECT(NativeRef.BIO bioRef, NativeRef.ASN1_OBJECT pObject);
    
    public static native int OBJ_obj2nid(NativeRef.ASN1_OBJECT pObject);
    
    public static native String OBJ_nid2ln(int nid);
    
    public static native NativeRef.ASN1_OBJECT OBJ_nid2obj(int nid);
    
    public static native String OBJ_nid2sn(int nid);
    
    public static native String OBJ_obj2txt(NativeRef.ASN1_OBJECT pObject);
    
    public static native int OBJ_txt2nid(String oidText);
    
    public static native NativeRef.BIO create_BIO_InputStream(OpenSSLBIOInputStream inStream, boolean doClose);
    
    public static native NativeRef.BIO create_BIO_OutputStream(OutputStream outputStream);
    
    public static native void BIO_free_all(long bioRef);
    
    public static native NativeRef.BIO BIO_new_s_mem();
    
    public static native int BIO_read(NativeRef.BIO bioRef, byte[] out);
    
    /**
     * Writes the whole array through the offset/length overload below. in.length is read first, so
     * a null array throws NullPointerException before any native call.
     */
    public static int BIO_write(NativeRef.BIO bioRef, byte[] in) throws IOException {
        return BIO_write(bioRef, in, 0, in.length);
    }
    
    public static native int BIO_write(NativeRef.BIO bioRef, byte[] in, int inOff, int inLen) throws IOException;
    
    public static native void desedeGenerateKey(int keySize, byte[] rawKey) throws RuntimeException, NullPointerException;
    
    public static native long dhCreateKey(boolean createPrivateKey, byte[] key, byte[] prime, byte[] generator);
    
    public static native void dhDestroyKey(long dhkeyRef) throws NullPointerException;
    
    /**
     * Both overloads fill caller-supplied output arrays. This one also takes the prime's bit
     * length, and the next works from the prime and generator arrays alone. Both declare
     * ShortBufferException, so the output arrays must be large enough for the result.
     */
    public static native int dhGenerateKeyPair(int primeBitLength, byte[] prime, byte[] generator, byte[] outPublicKey, byte[] outPrivateKey) throws ShortBufferException, NullPointerException;
    public static native int dhGenerateKeyPair(byte[] prime, byte[] generator, byte[] outPublicKey, byte[] outPrivateKey) throws ShortBufferException, NullPointerException;
    
    public static native int dhGenerateParams(int primeBitLength, byte[] outPrime, byte[] outGenerator);
    
    public static native int EVP_DigestBlockSize(long ctxRef);
    
    public static native void EVP_DigestInit(long ctxRef, String algorithm);
    
    public static native int EVP_DigestFinal(long ctxRef, byte[] digest, long offset);
    
    public static native int EVP_DigestSize(long ctxRef);
    
    public static native void EVP_DigestUpdate(long ctxRef, byte[] buffer, long offset, int length);
    
    public static native NativeRef.EVP_MD EVP_get_digestbyname(String name);
    
    /**
     * Returns a bare long rather than the NativeRef.EVP_MD of the method above; PKCS5_PBKDF2_HMAC
     * takes its digest argument as such a long.
     */
    public static native long EVP_get_digestbyname_raw(String name);
    
    public static native long dsaGenerateKeyPair(int keySize, byte[] p, byte[] q, byte[] g, byte[] privKey, byte[] pubKey);
    
    public static native int dsaGenerateParameters(int paramsSize, byte[] oP, byte[] oQ, byte[] oG);
    
    public static native long d2i_PKCS8_PRIV_KEY_INFO(byte[] der);
    
    public static native long d2i_PUBKEY(byte[] pubkey);
    
    public static native int EVP_PKEY_cmp(NativeRef.EVP_PKEY pub_key1, NativeRef.EVP_PKEY pub_key2);
    
    public static native void EVP_PKEY_free(long pkeyRef);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_g(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_kinv(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_p(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_privkey(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_pubkey(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_q(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_DSA_param_r(NativeRef.EVP_PKEY dsa);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_d(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_dmp1(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_dmq1(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_e(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_iqmp(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_n(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_p(NativeRef.EVP_PKEY key);
    
    public static native byte[] EVP_PKEY_get1_RSA_param_q(NativeRef.EVP_PKEY key);
    
    public static native long EVP_PKEY_new_DSA(byte[] p, byte[] q, byte[] g, byte[] pub_key, byte[] priv_key, byte[] kinv, byte[] r);
    
    public static native long EVP_PKEY_new_mac_key(int type, byte[] key);
    
    public static native long EVP_PKEY_new_RSA(byte[] n, byte[] e, byte[] d, byte[] p, byte[] q, byte[] dmq1, byte[] dmp1, byte[] iqmp);
    
    public static native String EVP_PKEY_print_public(NativeRef.EVP_PKEY key);
    
    public static native String EVP_PKEY_print_private(NativeRef.EVP_PKEY key);
    
    public static native void EVP_PKEY_set_DSA_param_g(NativeRef.EVP_PKEY dsa, byte[] g);
    
    public static native void EVP_PKEY_set_DSA_param_kinv(NativeRef.EVP_PKEY dsa, byte[] kinv);
    
    public static native void EVP_PKEY_set_DSA_param_p(NativeRef.EVP_PKEY dsa, byte[] p);
    
    public static native void EVP_PKEY_set_DSA_param_privkey(NativeRef.EVP_PKEY dsa, byte[] privkey);
    
    public static native void EVP_PKEY_set_DSA_param_pubkey(NativeRef.EVP_PKEY dsa, byte[] pubkey);
    
    public static native void EVP_PKEY_set_DSA_param_q(NativeRef.EVP_PKEY dsa, byte[] q);
    
    public static native void EVP_PKEY_set_DSA_param_r(NativeRef.EVP_PKEY dsa, byte[] r);
    
    public static native int EVP_PKEY_type(NativeRef.EVP_PKEY key);
    
    public static native long getECPrivateKeyWrapper(PrivateKey privateKey, NativeRef.EC_GROUP group);
    
    public static native long getRSAPrivateKeyWrapper(PrivateKey privateKey, byte[] modulus);
    
    public static native byte[] i2d_PKCS8_PRIV_KEY_INFO(NativeRef.EVP_PKEY key);
    
    public static native byte[] i2d_PUBKEY(NativeRef.EVP_PKEY key);
    
    public static native boolean EC_GROUP_cmp(NativeRef.EC_GROUP group1, NativeRef.EC_GROUP group2);
    
    public static native void EC_GROUP_free(long group);
    
    public static native byte[] EC_GROUP_get_cofactor(NativeRef.EC_GROUP group);
    
    public static native byte[][] EC_GROUP_get_curve(NativeRef.EC_GROUP group);
    
    public static native String EC_GROUP_get_curve_name_sn(NativeRef.EC_GROUP group);
    
    public static native long EC_GROUP_get_generator(NativeRef.EC_GROUP group);
    
    public static native int EC_GROUP_get_field_type(NativeRef.EC_GROUP group);
    
    public static native byte[] EC_GROUP_get_order(NativeRef.EC_GROUP group);
    
    public static native long EC_GROUP_new_arbitrary(byte[] p, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] order, byte[] cofactor);
    
    public static native long EC_GROUP_new_by_curve_name(String groupName);
    
    public static native long EVP_PKEY_new_EC_KEY(NativeRef.EC_GROUP group, NativeRef.EC_POINT pub_key, byte[] priv_key);
    
    public static native void EC_GROUP_set_asn1_flag(NativeRef.EC_GROUP group, int value);
    
    public static native void EC_GROUP_set_point_conversion_form(NativeRef.EC_GROUP group, int value);
    
    public static native byte[] EC_KEY_get_private_key(NativeRef.EVP_PKEY pkey);
    
    public static native long EC_KEY_get_public_key(NativeRef.EVP_PKEY pkey);
    
    public static native long EC_KEY_get1_group(NativeRef.EVP_PKEY pkey);
    
    public static native boolean EC_POINT_cmp(NativeRef.EC_GROUP group, NativeRef.EC_POINT point1, NativeRef.EC_POINT point2);
    
    public static native void EC_POINT_free(long pointRef);
    
    public static native byte[][] EC_POINT_get_affine_coordinates(NativeRef.EC_GROUP group, NativeRef.EC_POINT point);
    
    public static native long EC_POINT_new(NativeRef.EC_GROUP group);
    
    public static native void EC_POINT_set_affine_coordinates(NativeRef.EC_GROUP group, NativeRef.EC_POINT point, byte[] x, byte[] y);
    
    public static native long ecGenerateKeyPair(String curveName, byte[] pubKeyX, byte[] pubKeyY, byte[] privKey);
    
    public static native long ecAssignPrivateKey(String curveName, byte[] privateKey);
    
    public static native long ecAssignPublicKey(byte[] x, byte[] y, String curveName);
    
    public static native void ecDestroyKey(long pointRef);
    
    public static native String ecGetCurveName(byte[] params_fieldPByteArray, byte[] params_aByteArray, byte[] params_bByteArray, 
            byte[] gPXByteArray, byte[] gPYByteArray, byte[] params_orderByteArray, byte[] params_cofactorByteArray);
    
    public static native int ecGetCurveValueLen(String curveName);
    
    public static native boolean ecGetNamedEllipticCurve(String curveName, byte[] ecCurveFieldByteArray, byte[] aByteArray,
            byte[] bByteArray, byte[] gxByteArray, byte[] gyByteArray, byte[] orderByteArray, byte[] cofactorByteArray);
    
    public static native void EVP_MD_CTX_cleanup(long ctx);
    
    public static native long EVP_MD_CTX_create();
    
    public static native void EVP_MD_CTX_destroy(long ctx);
    
    protected static native int FIPS_mode_set(int on);
    
    public static native void HMAC_CtxFree(long jctx);
    
    public static native long HMAC_CtxNew();
    
    public static native int HMAC_Final(long jctx, byte[] out);
    
    public static native void HMAC_InitEx(long jctx, byte[] key, int keylen, String algo_oid);
    
    public static native void HMAC_Update(long jctx, byte[] input, long offset, int len);
    
    public static native void PKCS5_PBKDF2_HMAC(String password, byte[] salt, int iterationCount, long digest, byte[] derivedKeyMaterial);
    
    public static native long[] d2i_PKCS7_bio(NativeRef.BIO bioRef, int out);
    
    public static native long[] PEM_read_bio_PKCS7(NativeRef.BIO bioRef, int out);
    
    public static native long rsaAssignPublicKey(byte[] rsa_nByteArray, byte[] rsa_eByteArray);
    
    public static native long rsaAssignPrivateKey(byte[] rsa_nByteArray, byte[] rsa_eByteArray, byte[] rsa_dByteArray, byte[] rsa_pByteArray,
            byte[] rsa_qByteArray, byte[] rsa_dmp1ByteArray, byte[] rsa_dmq1ByteArray, byte[] rsa_iqmpByteArray);
    
    public static native long rsaGenerateKeyPair(int modulusSize, byte[] rsa_eByteArray, byte[] rsa_nByteArray,
            byte[] rsa_dByteArray, byte[] rsa_pByteArray, byte[] rsa_qByteArray, byte[] rsa_dmp1ByteArray,
            byte[] rsa_dmq1ByteArray, byte[] rsa_iqmpByteArray);
    
    public static native void rsaDestroyKey(long pointRef);
    
    public static native void dsaDestroyKey(long pointRef);

    /**
     * Registers a pair of standard and OpenSSL-style cipher suite names. The
     * OpenSSL-style name may be null, in which case only the standard-to-OpenSSL
     * map gets an entry.
     */
    private static void addCS(String standard, String openssl) {
        // Skipping the reverse entry for a null name keeps null out of the keys of
        // OPENSSL_TO_STANDARD_CIPHER_SUITES, while the forward entry is written in either case.
        // Repeated keys overwrite, so in each map the last registration of a name wins.
        if (openssl != null) {
            OPENSSL_TO_STANDARD_CIPHER_SUITES.put(openssl, standard);
        }
        STANDARD_TO_OPENSSL_CIPHER_SUITES.put(standard, openssl);
    }
    
    /**
     * Returns true if the given cipher suite is one of the special signaling
     * values or is supported by the native library, and is not blocked.
     *
     * @param i The index of the cipher suite in the caller's list, used in
     * the error message.
     * @param cipherSuite The name of the cipher suite for which we are checking
     * the validity.
     * @return True if the cipher suite is valid; false otherwise.
     */
    private static boolean checkCipherSuite(int i, String cipherSuite,
        LinkedList<String> blockedCipherSuites,
        Set<String> opensslSupportedCipherSuites) {
        // i only labels the error message; callers pass the list index even when they are checking
        // a substituted alias of that entry.
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkCipherSuite - {}i: {}, cipherSuite: {}","CJLP-Enter: ", i, cipherSuite);
        
        if (cipherSuite == null) {
            IllegalArgumentException e = new IllegalArgumentException("cipherSuites[" + i + "] == null");
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("checkCipherSuite - {}",
                     Throwables.getSummary(e), e);
            throw e;
        }
        // First, check if the cipher is in the list of supported ciphers, and
        // not in the list of blocked ciphers
        boolean ret = false;
        // Signaling names pass without appearing in the supported set, but the blocked check still
        // applies to them. TLS_FALLBACK_SCSV returns true unless it was added to the blocked list.
        // A real suite such as TLS_RSA_WITH_AES_128_CBC_SHA returns true only if population put it
        // in the supported set.
        ret
            = (
                cipherSuite.equals(CiscoJCENativeCrypto.TLS_EMPTY_RENEGOTIATION_INFO_SCSV)
                    ||
                cipherSuite.equals(CiscoJCENativeCrypto.TLS_FALLBACK_SCSV)
                    ||
                cipherSuite.equals(CiscoJCENativeCrypto.TLS_DO_NOT_IGNORE)
                    ||
                opensslSupportedCipherSuites.contains(cipherSuite)
            )
            &&
            !blockedCipherSuites.contains(cipherSuite);
        
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkCipherSuite - {}returning {}","CJLP-Exit: ", ret);
        return ret;
    }
    
    /**
     * Returns a new array; the caller's array is copied and left untouched. Each entry is kept,
     * replaced in place by a supported alias produced by CIPHER_SUITES_REPLACEMENTS, or dropped if
     * blocked. An entry that is unsupported and not blocked aborts the whole call with
     * IllegalArgumentException, so no partial result is returned.
     */
    public static String[] checkEnabledCipherSuites(String[] cipherSuites) {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkEnabledCipherSuites - {}","CJLP-Enter: ");
        if (cipherSuites == null) {
            IllegalArgumentException e = new IllegalArgumentException("cipherSuites == null");
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("checkEnabledCipherSuites - ", e);
            throw e;
            
        }
        
        // A linked copy lets entries be replaced and removed by index while the list is walked.
        LinkedList<String> actualSuites = new LinkedList<String>();
        
        for(int i = 0; i < cipherSuites.length; i++) {
            actualSuites.add(cipherSuites[i]);
        }
        
        // Both snapshots are taken once, so every entry is judged against the same state even if
        // population runs again concurrently.
        LinkedList<String> blockedCipherSuites = getBlockedCipherSuites();
        HashSet<String> opensslSupportedCipherSuites = getOpensslSupportedCipherSuites();
        
        // size() is re-read on each pass because blocked entries are removed from the list during
        // the walk.
        for (int i = 0; i < actualSuites.size(); i++) {
            boolean cs_continue = false;
            String cipherSuite = actualSuites.get(i);
            // At the very least, the current cipher suite itself
            String cipherSuiteAlt = null;
            cipherSuiteAlt = cipherSuite;
            
            // For each rule, two candidates are tried: the rule applied alone to the original
            // name, then all rules so far applied cumulatively. For
            // SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA, the first rule yields
            // TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA. The second rule yields
            // SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA alone and TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA
            // cumulatively. The first candidate that differs from the original and passes
            // checkCipherSuite replaces it. The DH_ rule also turns ECDH_ into ECDHE_.
            for(int r = 0; r < CIPHER_SUITES_REPLACEMENTS.length; r++) {
                if(CIPHER_SUITES_REPLACEMENTS[r] != null && CIPHER_SUITES_REPLACEMENTS[r].length == 2) {
                    String cs = cipherSuite.replaceAll(CIPHER_SUITES_REPLACEMENTS[r][0], CIPHER_SUITES_REPLACEMENTS[r][1]);
                    if(cipherSuite.compareTo(cs) != 0 && checkCipherSuite(i, cs, blockedCipherSuites, opensslSupportedCipherSuites)) {
                        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkEnabledCipherSuites - Mapping {} to {}.", cipherSuite, cs);
                        // The alias takes the original's index, so the caller's ordering is kept.
                        // The break stops further rules, and the outer loop moves to the next
                        // index without re-checking the alias, which checkCipherSuite has already
                        // accepted.
                        actualSuites.remove(i);
                        actualSuites.add(i, cs);
                        cs_continue = true;
                        break;
                    }
                    else {
                        // cipherSuiteAlt carries forward every rule applied so far, so a name that
                        // needs both the SSL_ to TLS_ and the DH_ to DHE_ rewrite is found at the
                        // second rule.
                        cipherSuiteAlt = cipherSuiteAlt.replaceAll(CIPHER_SUITES_REPLACEMENTS[r][0], CIPHER_SUITES_REPLACEMENTS[r][1]);
                        if(cipherSuite.compareTo(cipherSuiteAlt) != 0 && checkCipherSuite(i, cipherSuiteAlt, blockedCipherSuites, opensslSupportedCipherSuites)) {
                            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("checkEnabledCipherSuites - Mapping {} to {}.", cipherSuite, cipherSuiteAlt);
                            actualSuites.remove(i);
                            actualSuites.add(i, cipherSuiteAlt);
                            cs_continue = true;
                            break;
                        }
                    }
                }
            }
            
            // No alias was accepted, so the original name is judged as given.
            if(!cs_continue) {
                if(!checkCipherSuite(i, cipherSuite, blockedCipherSuites, opensslSupportedCipherSuites)) {
                    IllegalArgumentException e;
                    // The name is unsupported and not blocked, so the whole call fails here.
                    // Outside FIPS mode the blocked snapshot is empty, so every unsupported name
                    // that has no alias, blacklisted ones included, ends up in this branch.
                    if(!blockedCipherSuites.contains(cipherSuite)) {
                        e = new IllegalArgumentException("cipherSuite \"" + cipherSuite + "\" is not supported.");
                        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("checkEnabledCipherSuites - {}",
                                 Throwables.getSummary(e), e);
                        throw e;
                    }
                    else {
                        // Blocked names are dropped without an error. remove(Object) deletes the
                        // first equal entry, which is the one at i. Any earlier copy of this name
                        // was already either removed or replaced by an alias, because an accepted
                        // alias for it would have been accepted here too.
                        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkEnabledCipherSuites - Removing blocked cipher suite {} from supported suite list.",
                                actualSuites.get(i));
                        actualSuites.remove(actualSuites.get(i));
                        // The next suite has moved into this index
                        i--;
                    }
                }
            }
        }
        
        cipherSuites = actualSuites.toArray(new String[0]);
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkEnabledCipherSuites - {}","CJLP-Exit: ");
        
        return cipherSuites;
    }

    /**
     * Checks the array and hands the same instance back. A null array, a null element or any name
     * other than the three SUPPORTED_PROTOCOL_ strings throws IllegalArgumentException, so SSLv3
     * and TLSv1.3 are refused. An empty array passes.
     */
    public static String[] checkEnabledProtocols(String[] protocols) {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkEnabledProtocols - {}","CJLP-Enter: ");
        if (protocols == null) {
            IllegalArgumentException e = new IllegalArgumentException("protocols == null");
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("checkEnabledProtocols - ", e);
            throw e;
        }

        for (int i = 0; i < protocols.length; i++) {
            String protocol = protocols[i];
            if (protocol == null) {
                IllegalArgumentException e = new IllegalArgumentException("protocols[" + i + "] == null");
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("checkEnabledProtocols - ", e);
                throw e;
            }
            
            if (!(protocol.equals(SUPPORTED_PROTOCOL_TLSV1) || protocol.equals(SUPPORTED_PROTOCOL_TLSV1_1) || protocol.equals(SUPPORTED_PROTOCOL_TLSV1_2))) {
                IllegalArgumentException e = new IllegalArgumentException("protocol \"" + protocol + "\" is not supported");
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("checkEnabledProtocols - ", e);
                throw e;
            }
        }
        
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("checkEnabledProtocols - {}","CJLP-Exit: ");
        return protocols;
    }
    
    public static native NativeRef.SSL_SESSION d2i_SSL_SESSION(byte[] encoded);
    
    public static native String[] get_cipher_names(String cipher_list);

    /**
     * Returns a shallow copy made under the read lock, so callers may change the list without
     * affecting the shared one; the strings inside are immutable.
     */
    public static LinkedList<String> getBlockedCipherSuites() {
        // Get a locked-safe clone of the blocked cipher suites
        LinkedList<String> ret = null;
        
        CIPHER_SUITES_LOCK.readLock().lock();
        
        try {
            ret = (LinkedList<String>)blockedCipherSuitesSet.clone();
        }
        finally {
            CIPHER_SUITES_LOCK.readLock().unlock();
        }
        
        return ret;
    }
    
    /**
     * Returns a copy of the standard names of the cipher suites supported by
     * the native library and not blacklisted.
     */
    public static HashSet<String> getOpensslSupportedCipherSuites() {
        // Get a locked-safe clone of the supported cipher suites
        HashSet<String> ret = null;
        CIPHER_SUITES_LOCK.readLock().lock();
        
        try {
            // The set is cloned under the read lock. A later repopulation assigns a new set to the
            // field rather than altering the one copied here.
            ret = (HashSet<String>)opensslSupportedCipherSuitesSet.clone();
        }
        finally {
            CIPHER_SUITES_LOCK.readLock().unlock();
        }
        
        return ret;
    }

    // Returns a copy of the advertised cipher suites: the supported suites
    // first, followed by the blocked ones.
    public static String[] getSupportedCipherSuites() {
        // Get a locked-safe clone of the advertised cipher suites
        String[] ret = null;
        
        CIPHER_SUITES_LOCK.readLock().lock();
        
        try {
            // A fresh copy of the array is made on every call, so callers cannot alter the
            // advertised list. The copy includes blocked names, which checkEnabledCipherSuites
            // drops if a caller enables them.
            ret = supportedCipherSuites.clone();
        }
        finally {
            CIPHER_SUITES_LOCK.readLock().unlock();
        }

        return ret;
    }
    
    public static String[] getSupportedProtocols() {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("getSupportedProtocols - {}","CJLP-Enter: ");
        
        // A new array is built on every call, so a caller may modify it freely.
        String[] ret = new String[] {
            SUPPORTED_PROTOCOL_TLSV1,
            SUPPORTED_PROTOCOL_TLSV1_1,
            SUPPORTED_PROTOCOL_TLSV1_2
        };
        
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("getSupportedProtocols - {}","CJLP-Exit: ");
        return ret;
    }
    
    public static native byte[] i2d_SSL_SESSION(NativeRef.SSL_SESSION ssl_session);
    
    public static native int log_level_get();
    
    public static native void log_level_set(int newValue);

    /**
     * Populates the maps between standard and OpenSSL-style cipher suite names.
     */
    private static synchronized void populateCipherSuiteNameConversion() {
        // static synchronize the cipherSuite conversion maps
        synchronized (STANDARD_TO_OPENSSL_CIPHER_SUITES) {
            // The method already holds the class lock, and both map monitors are also held for the
            // fill. The flag is tested inside them, so only the first caller adds entries.
            synchronized (OPENSSL_TO_STANDARD_CIPHER_SUITES) {
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("populateCipherSuiteNameConversion - {}","CJLP-Enter: ");

                if (cipherSuiteConversionPopulated) {
                    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("populateCipherSuiteNameConversion - {}","CJLP-Exit: ");
                    // If we already populated it once, bail
                    return;
                }

                // Blacklisted kinds such as the RC4, DES, PSK and GOST suites are still registered
                // here. Population needs their standard names to match the blacklist patterns, and
                // a native cipher without a mapping is skipped before the blacklist is consulted.
                addCS("TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", "EXP1024-DHE-DSS-DES-CBC-SHA");
                addCS("TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", "EXP1024-DHE-DSS-RC4-SHA");
                addCS("TLS_DHE_DSS_WITH_RC4_128_SHA", "DHE-DSS-RC4-SHA");
                addCS("TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA", "EXP1024-DES-CBC-SHA");
                addCS("TLS_RSA_EXPORT1024_WITH_RC4_56_SHA", "EXP1024-RC4-SHA");
             
                addCS("TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA", "AECDH-DES-CBC3-SHA");
                addCS("TLS_ECDH_anon_WITH_AES_128_CBC_SHA", "AECDH-AES128-SHA");
                addCS("TLS_ECDH_anon_WITH_AES_256_CBC_SHA", "AECDH-AES256-SHA");
                addCS("TLS_ECDH_anon_WITH_NULL_SHA", "AECDH-NULL-SHA");
                addCS("TLS_ECDH_anon_WITH_RC4_128_SHA", "AECDH-RC4-SHA");
                addCS("TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA", "ECDH-ECDSA-DES-CBC3-SHA");
                addCS("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", "ECDH-ECDSA-AES128-SHA");
                addCS("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA", "ECDH-ECDSA-AES256-SHA");
                addCS("TLS_ECDH_ECDSA_WITH_NULL_SHA", "ECDH-ECDSA-NULL-SHA");
                addCS("TLS_ECDH_ECDSA_WITH_RC4_128_SHA", "ECDH-ECDSA-RC4-SHA");
                addCS("TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA", "ECDH-RSA-DES-CBC3-SHA");
                addCS("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", "ECDH-RSA-AES128-SHA");
                addCS("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA", "ECDH-RSA-AES256-SHA");
                addCS("TLS_ECDH_RSA_WITH_NULL_SHA", "ECDH-RSA-NULL-SHA");
                addCS("TLS_ECDH_RSA_WITH_RC4_128_SHA", "ECDH-RSA-RC4-SHA");
                addCS("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA", "ECDHE-ECDSA-DES-CBC3-SHA");
                addCS("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "ECDHE-ECDSA-AES128-SHA");
                addCS("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", "ECDHE-ECDSA-AES256-SHA");
                addCS("TLS_ECDHE_ECDSA_WITH_NULL_SHA", "ECDHE-ECDSA-NULL-SHA");
                addCS("TLS_ECDHE_ECDSA_WITH_RC4_128_SHA", "ECDHE-ECDSA-RC4-SHA");
                addCS("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", "ECDHE-RSA-DES-CBC3-SHA");
                addCS("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "ECDHE-RSA-AES128-SHA");
                addCS("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", "ECDHE-RSA-AES256-SHA");
                addCS("TLS_ECDHE_RSA_WITH_NULL_SHA", "ECDHE-RSA-NULL-SHA");
                addCS("TLS_ECDHE_RSA_WITH_RC4_128_SHA", "ECDHE-RSA-RC4-SHA");
                addCS("TLS_PSK_WITH_3DES_EDE_CBC_SHA", "PSK-3DES-EDE-CBC-SHA");
                addCS("TLS_PSK_WITH_AES_128_CBC_SHA", "PSK-AES128-CBC-SHA");
                addCS("TLS_PSK_WITH_AES_256_CBC_SHA", "PSK-AES256-CBC-SHA");
                addCS("TLS_PSK_WITH_RC4_128_SHA", "PSK-RC4-SHA");

                
                // SSL_CK_RC4_128_WITH_MD5 shares RC4-MD5 with two later entries, so its reverse
                // entry is overwritten.
                addCS("SSL_CK_DES_192_EDE3_CBC_WITH_MD5", "DES-CBC3-MD5");
                addCS("SSL_CK_IDEA_128_CBC_WITH_MD5", "IDEA-CBC-MD5");
                addCS("SSL_CK_RC2_128_CBC_WITH_MD5", "RC2-CBC-MD5");
                addCS("SSL_CK_RC4_128_WITH_MD5", "RC4-MD5");

                addCS("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA", "EXP-ADH-DES-CBC-SHA");
                addCS("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5", "EXP-ADH-RC4-MD5");
                addCS("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", "ADH-DES-CBC3-SHA");
                addCS("SSL_DH_anon_WITH_DES_CBC_SHA", "ADH-DES-CBC-SHA");
                addCS("SSL_DH_anon_WITH_RC4_128_MD5", "ADH-RC4-MD5");
                addCS("SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA", "DH-DSS-DES-CBC3-SHA");
                addCS("SSL_DH_DSS_WITH_DES_CBC_SHA", "DH-DSS-DES-CBC-SHA");
                addCS("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA", "DH-RSA-DES-CBC3-SHA");
                addCS("SSL_DH_RSA_WITH_DES_CBC_SHA", "DH-RSA-DES-CBC-SHA");
                addCS("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", "EXP-EDH-DSS-DES-CBC-SHA");
                addCS("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", "EDH-DSS-DES-CBC3-SHA");
                addCS("SSL_DHE_DSS_WITH_DES_CBC_SHA", "EDH-DSS-CBC-SHA");
                addCS("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", "EXP-EDH-RSA-DES-CBC-SHA");
                addCS("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", "EDH-RSA-DES-CBC3-SHA");
                addCS("SSL_DHE_RSA_WITH_DES_CBC_SHA", "EDH-RSA-DES-CBC-SHA");
                addCS("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", "EXP-DES-CBC-SHA");
                addCS("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5", "EXP-RC2-CBC-MD5");
                addCS("SSL_RSA_EXPORT_WITH_RC4_40_MD5", "EXP-RC4-MD5");
                // SSL_RSA_WITH_3DES_EDE_CBC_SHA and, further down, TLS_RSA_WITH_3DES_EDE_CBC_SHA
                // both claim DES-CBC3-SHA, so that native cipher translates to the TLS_ name. The
                // SSL_ name from CIPHER_SUITES_BLOCK_IF_UNSUPPORTED then reaches the advertised
                // list only through the SSL_ to TLS_ mapping in populateSupportedCipherSuites.
                addCS("SSL_RSA_WITH_3DES_EDE_CBC_SHA", "DES-CBC3-SHA");
                addCS("SSL_RSA_WITH_DES_CBC_SHA", "DES-CBC-SHA");
                addCS("SSL_RSA_WITH_IDEA_CBC_SHA", "IDEA-CBC-SHA");
                addCS("SSL_RSA_WITH_NULL_MD5", "NULL-MD5");
                addCS("SSL_RSA_WITH_NULL_SHA", "NULL-SHA");
                addCS("SSL_RSA_WITH_RC4_128_MD5", "RC4-MD5");
                addCS("SSL_RSA_WITH_RC4_128_SHA", "RC4-SHA");
                addCS("TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA", "EXP-ADH-DES-CBC-SHA");
                addCS("TLS_DH_anon_EXPORT_WITH_RC4_40_MD5", "EXP-ADH-RC4-MD5");
                addCS("TLS_DH_anon_WITH_3DES_EDE_CBC_SHA", "ADH-DES-CBC3-SHA");
                addCS("TLS_DH_anon_WITH_DES_CBC_SHA", "ADH-DES-CBC-SHA");
                addCS("TLS_DH_anon_WITH_RC4_128_MD5", "ADH-RC4-MD5");
                addCS("TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", "EXP-EDH-DSS-DES-CBC-SHA");
                addCS("TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA", "EDH-DSS-DES-CBC3-SHA");
                addCS("TLS_DHE_DSS_WITH_DES_CBC_SHA", "EDH-DSS-CBC-SHA");
                addCS("TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", "EXP-EDH-RSA-DES-CBC-SHA");
                addCS("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", "EDH-RSA-DES-CBC3-SHA");
                addCS("TLS_DHE_RSA_WITH_DES_CBC_SHA", "EDH-RSA-DES-CBC-SHA");
                addCS("TLS_RSA_EXPORT_WITH_DES40_CBC_SHA", "EXP-DES-CBC-SHA");
                addCS("TLS_RSA_EXPORT_WITH_RC2_CBC_40_MD5", "EXP-RC2-CBC-MD5");
                addCS("TLS_RSA_EXPORT_WITH_RC4_40_MD5", "EXP-RC4-MD5");
                addCS("TLS_RSA_WITH_3DES_EDE_CBC_SHA", "DES-CBC3-SHA");
                addCS("TLS_RSA_WITH_DES_CBC_SHA", "DES-CBC-SHA");
                addCS("TLS_RSA_WITH_IDEA_CBC_SHA", "IDEA-CBC-SHA");
                addCS("TLS_RSA_WITH_NULL_MD5", "NULL-MD5");
                addCS("TLS_RSA_WITH_NULL_SHA", "NULL-SHA");
                addCS("TLS_RSA_WITH_RC4_128_MD5", "RC4-MD5");
                addCS("TLS_RSA_WITH_RC4_128_SHA", "RC4-SHA");

                addCS("TLS_GOSTR341001_WITH_28147_CNT_IMIT", "GOST2001-GOST89-GOST89");
                addCS("TLS_GOSTR341001_WITH_NULL_GOSTR3411", "GOST2001-NULL-GOST94");
                addCS("TLS_GOSTR341094_WITH_28147_CNT_IMIT", "GOST94-GOST89-GOST89");
                addCS("TLS_GOSTR341094_WITH_NULL_GOSTR3411", "GOST94-NULL-GOST94");

                addCS("TLS_DH_anon_WITH_AES_128_CBC_SHA", "ADH-AES128-SHA");
                addCS("TLS_DH_anon_WITH_AES_256_CBC_SHA", "ADH-AES256-SHA");
                addCS("TLS_DH_DSS_WITH_AES_128_CBC_SHA", "DH-DSS-AES128-SHA");
                addCS("TLS_DH_DSS_WITH_AES_256_CBC_SHA", "DH-DSS-AES256-SHA");
                addCS("TLS_DH_RSA_WITH_AES_128_CBC_SHA", "DH-RSA-AES128-SHA");
                addCS("TLS_DH_RSA_WITH_AES_256_CBC_SHA", "DH-RSA-AES256-SHA");
                addCS("TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "DHE-DSS-AES128-SHA");
                addCS("TLS_DHE_DSS_WITH_AES_256_CBC_SHA", "DHE-DSS-AES256-SHA");
                addCS("TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "DHE-RSA-AES128-SHA");
                addCS("TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "DHE-RSA-AES256-SHA");
                addCS("TLS_RSA_WITH_AES_128_CBC_SHA", "AES128-SHA");
                addCS("TLS_RSA_WITH_AES_256_CBC_SHA", "AES256-SHA");
             
                addCS("TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA", "ADH-CAMELLIA128-SHA");
                addCS("TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA", "ADH-CAMELLIA256-SHA");
                addCS("TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA", "DH-DSS-CAMELLIA128-SHA");
                addCS("TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA", "DH-DSS-CAMELLIA256-SHA");
                addCS("TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA", "DH-RSA-CAMELLIA128-SHA");
                addCS("TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA", "DH-RSA-CAMELLIA256-SHA");
                addCS("TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA", "DHE-DSS-CAMELLIA128-SHA");
                addCS("TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA", "DHE-DSS-CAMELLIA256-SHA");
                addCS("TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA", "DHE-RSA-CAMELLIA128-SHA");
                addCS("TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA", "DHE-RSA-CAMELLIA256-SHA");
                addCS("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA", "CAMELLIA128-SHA");
                addCS("TLS_RSA_WITH_CAMELLIA_256_CBC_SHA", "CAMELLIA256-SHA");
             
                addCS("TLS_DH_anon_WITH_SEED_CBC_SHA", "ADH-SEED-SHA");
                addCS("TLS_DH_DSS_WITH_SEED_CBC_SHA", "DH-DSS-SEED-SHA");
                addCS("TLS_DH_RSA_WITH_SEED_CBC_SHA", "DH-RSA-SEED-SHA");
                addCS("TLS_DHE_DSS_WITH_SEED_CBC_SHA", "DHE-DSS-SEED-SHA");
                addCS("TLS_DHE_RSA_WITH_SEED_CBC_SHA", "DHE-RSA-SEED-SHA");
                addCS("TLS_RSA_WITH_SEED_CBC_SHA", "SEED-SHA");
                
                addCS("TLS_DH_anon_WITH_AES_128_CBC_SHA256", "ADH-AES128-SHA256");
                addCS("TLS_DH_anon_WITH_AES_128_GCM_SHA256", "ADH-AES128-GCM-SHA256");
                addCS("TLS_DH_anon_WITH_AES_256_CBC_SHA256", "ADH-AES256-SHA256");
                addCS("TLS_DH_anon_WITH_AES_256_GCM_SHA384", "ADH-AES256-GCM-SHA384");
                addCS("TLS_DH_DSS_WITH_AES_128_CBC_SHA256", "DH-DSS-AES128-SHA256");
                addCS("TLS_DH_DSS_WITH_AES_128_GCM_SHA256", "DH-DSS-AES128-GCM-SHA256");
                addCS("TLS_DH_DSS_WITH_AES_256_CBC_SHA256", "DH-DSS-AES256-SHA256");
                addCS("TLS_DH_DSS_WITH_AES_256_GCM_SHA384", "DH-DSS-AES256-GCM-SHA384");
                addCS("TLS_DH_RSA_WITH_AES_128_CBC_SHA256", "DH-RSA-AES128-SHA256");
                addCS("TLS_DH_RSA_WITH_AES_128_GCM_SHA256", "DH-RSA-AES128-GCM-SHA256");
                addCS("TLS_DH_RSA_WITH_AES_256_CBC_SHA256", "DH-RSA-AES256-SHA256");
                addCS("TLS_DH_RSA_WITH_AES_256_GCM_SHA384", "DH-RSA-AES256-GCM-SHA384");
                addCS("TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", "DHE-DSS-AES128-SHA256");
                addCS("TLS_DHE_DSS_WITH_AES_128_GCM_SHA256", "DHE-DSS-AES128-GCM-SHA256");
                addCS("TLS_DHE_DSS_WITH_AES_256_CBC_SHA256", "DHE-DSS-AES256-SHA256");
                addCS("TLS_DHE_DSS_WITH_AES_256_GCM_SHA384", "DHE-DSS-AES256-GCM-SHA384");
                addCS("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "DHE-RSA-AES128-SHA256");
                addCS("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "DHE-RSA-AES128-GCM-SHA256");
                addCS("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", "DHE-RSA-AES256-SHA256");
                addCS("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", "DHE-RSA-AES256-GCM-SHA384");
                addCS("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256", "ECDH-ECDSA-AES128-SHA256");
                addCS("TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256", "ECDH-ECDSA-AES128-GCM-SHA256");
                addCS("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384", "ECDH-ECDSA-AES256-SHA384");
                addCS("TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384", "ECDH-ECDSA-AES256-GCM-SHA384");
                addCS("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256", "ECDH-RSA-AES128-SHA256");
                addCS("TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256", "ECDH-RSA-AES128-GCM-SHA256");
                addCS("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384", "ECDH-RSA-AES256-SHA384");
                addCS("TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384", "ECDH-RSA-AES256-GCM-SHA384");
                addCS("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", "ECDHE-ECDSA-AES128-SHA256");
                addCS("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "ECDHE-ECDSA-AES128-GCM-SHA256");
                addCS("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", "ECDHE-ECDSA-AES256-SHA384");
                addCS("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "ECDHE-ECDSA-AES256-GCM-SHA384");
                addCS("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", "ECDHE-RSA-AES128-SHA256");
                addCS("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "ECDHE-RSA-AES128-GCM-SHA256");
                addCS("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384", "ECDHE-RSA-AES256-SHA384");
                addCS("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "ECDHE-RSA-AES256-GCM-SHA384");
                addCS("TLS_RSA_WITH_AES_128_CBC_SHA256", "AES128-SHA256");
                addCS("TLS_RSA_WITH_AES_128_GCM_SHA256", "AES128-GCM-SHA256");
                addCS("TLS_RSA_WITH_AES_256_CBC_SHA256", "AES256-SHA256");
                addCS("TLS_RSA_WITH_AES_256_GCM_SHA384", "AES256-GCM-SHA384");
                addCS("TLS_RSA_WITH_NULL_SHA256", "NULL-SHA256");
                // The renegotiation signaling value is registered with no OpenSSL name, so it gets
                // only a forward entry.
                addCS(TLS_EMPTY_RENEGOTIATION_INFO_SCSV, null);
            
                cipherSuiteConversionPopulated = true;
                
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("populateCipherSuiteNameConversion - {}","CJLP-Exit: ");
            }
        }
    }
    
    /**
     * Called from static initialization. Enumerates the native cipher suites,
     * maps them to standard names, drops blacklisted ones, and builds the
     * advertised list: supported suites first, followed by the suites that
     * are blocked (only in FIPS mode).
     */
    protected static void populateSupportedCipherSuites() {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("populateSupportedCipherSuites - {}","CJLP-Enter: ");
        
        // A local working copy of CIPHER_SUITES_BLOCK_IF_UNSUPPORTED. Names are removed from it as
        // they prove supported or mappable, and whatever remains is blocked in FIPS mode.
        LinkedList<String> CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET = new LinkedList<String>();

        // The write lock is held for the whole rebuild, including the native enumeration. Readers
        // therefore wait until all three collections have been reassigned together.
        CIPHER_SUITES_LOCK.writeLock().lock();
        
        try {
            // Fresh collections are created on each run, so a repeat call does not accumulate
            // entries from the previous one.
            blockedCipherSuitesSet = new LinkedList<String>();
            opensslSupportedCipherSuitesSet = new HashSet<String>();

            // Start with all block-if-unsupported suites; the supported ones are
            // removed below as we enumerate the supported ciphers.
            for (int i = 0; i < CIPHER_SUITES_BLOCK_IF_UNSUPPORTED.length; i++) {
                CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET.add(CIPHER_SUITES_BLOCK_IF_UNSUPPORTED[i]);
            }

            LinkedList<String> supported_suites = new LinkedList<String>();
            
            // The cipher-list string passed to the native enumeration defaults to ALL. A JVM
            // property can substitute another list, which narrows or widens what can be advertised
            // at all.
            String cfg = "ALL";
            if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPOPCFG.isSet()) {
                cfg = CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPOPCFG.getProvidedValue();
            }
            
            String[] allOpenSSLCipherSuites = get_cipher_names(cfg);
            int size = 0;
            
            // A null result is treated as an empty enumeration. No suites become supported, and
            // the advertised list holds only the renegotiation signaling value plus any FIPS-mode
            // blocked names.
            if(allOpenSSLCipherSuites != null) {
                size = allOpenSSLCipherSuites.length;
            }
            
            for (int i = 0; i < size; i++) {
                boolean addSupported = true;
                // Every native name goes into the blocked list, whether or not it translates. In
                // FIPS mode these OpenSSL-style names are therefore advertised after the standard
                // names, and checkEnabledCipherSuites silently drops one if a caller passes it.
                // Outside FIPS mode the list is discarded at the end of the run.
                blockedCipherSuitesSet.add(allOpenSSLCipherSuites[i]);
                String advertised_name = null;
                
                advertised_name = OPENSSL_TO_STANDARD_CIPHER_SUITES.get(allOpenSSLCipherSuites[i]);
                
                // A native cipher with no standard name in the map is neither supported nor
                // advertised under a standard name.
                if(advertised_name == null) {
                    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - Unable to identify standard cipher suite name for cipher suite supported by native code: " + allOpenSSLCipherSuites[i]);
                    addSupported = false;
                }
                
                if(addSupported) {
                    // If any of the blacklisted regex patterns match, remove the cipher suite
                    for(String blacklist_regex : CIPHER_SUITES_BLACKLIST_REGEX) {
                        if(advertised_name.matches(blacklist_regex)) {
                            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - Cipher suite {} blacklisted by regex \"{}\".",
                                    advertised_name, blacklist_regex);
                            blockedCipherSuitesSet.add(advertised_name);
                            addSupported = false;
                            break;
                        }
                    }
                }
                
                if(addSupported) {
                    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - Adding supported cipher suite {}",advertised_name);
                    // supported_suites keeps native enumeration order, which becomes the order of
                    // the advertised list; the set added to just below is what checkCipherSuite
                    // consults.
                    supported_suites.add(advertised_name);
                    
                    // Keep track of the standard names of the suites our native library supports.
                    opensslSupportedCipherSuitesSet.add(advertised_name);
                    
                    // A block-if-unsupported name that the native side really supports leaves the
                    // working list, so it is neither mapped nor blocked later.
                    if(CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET.contains(advertised_name)) {
                        // This cipher is actually supported, so we don't want to block it
                        CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET.remove(advertised_name);
                    }
                }
            }
            
            // Now iterate over the list of to-be-blocked cipher suites and try to map each of them
            // to an equivalent name in the supported cipher suite list. If such a mapping exists,
            // the suite is advertised as supported instead of being blocked.
            for(int c = 0; c < CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET.size(); c++) {
                // -1 means no supported equivalent has been found yet; otherwise the value is the
                // index just after the earliest equivalent found.
                int insert = -1;
                String cs = CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET.get(c);
                String csAltSingleRgx = null;
                
                // At the very least, the current cipher suite itself
                String csAltFullRgx = cs;
                
                for(int i = 0; i < CIPHER_SUITES_REPLACEMENTS.length; i++) {
                    if(CIPHER_SUITES_REPLACEMENTS[i] != null && CIPHER_SUITES_REPLACEMENTS[i].length == 2) {
                        // First, try replacing only a single matching regex from the current/to-be-blocked suite
                        csAltSingleRgx = cs.replaceAll(CIPHER_SUITES_REPLACEMENTS[i][0], CIPHER_SUITES_REPLACEMENTS[i][1]);
                        
                        // Also apply the given regex cumulatively to everything replaced so far
                        csAltFullRgx = csAltFullRgx.replaceAll(CIPHER_SUITES_REPLACEMENTS[i][0], CIPHER_SUITES_REPLACEMENTS[i][1]);
                        
                        // The single-rule and cumulative candidates are often identical, and the
                        // set collapses them so each distinct candidate is looked up once.
                        Set<String> alts = new HashSet<String>();
                        alts.add(csAltSingleRgx);
                        if(!alts.contains(csAltFullRgx)) {
                            alts.add(csAltFullRgx);
                        }
                        
                        for(String csAlt : alts) {
                            if(supported_suites.contains(csAlt)) {
                                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - {} will be mapped to {}",
                                        cs, csAlt);
                                int idx = supported_suites.indexOf(csAlt);
                                // Among all matching candidates the earliest position wins, so the
                                // new name lands after the first equivalent. indexOf is recomputed
                                // each time because earlier insertions shift positions.
                                if(idx > -1 && (idx < insert || insert < 0)) {
                                    // Add the suite right after the earliest supported equivalent.
                                    insert = idx + 1;
                                }
                            }
                        }
                    }
                }
                
                if(insert > -1) {
                    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - Advertising support for to-be-mapped cipher {}", cs);
                    supported_suites.add(insert, cs);
                    // Because c is an int, remove deletes by index here; the mapped name is
                    // neither blocked nor revisited.
                    CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET.remove(c);
                    // The next suite has moved into this index
                    c--;
                }
            }
            
            // Add this one special "cipher suite" to the list of supported ciphers.
            supported_suites.add(TLS_EMPTY_RENEGOTIATION_INFO_SCSV);

            // In FIPS mode the leftover block-if-unsupported names join the native and blacklisted
            // names already blocked.
            if(CiscoJCEProvider.getFipsEnabled()) {
                // Block the block-if-unsupported suites that could neither be supported nor mapped.
                for(String cs : CIPHER_SUITES_BLOCK_IF_UNSUPPORTED_SET) {
                    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - Blocking unsupported cipher suite: {}",cs);
                    blockedCipherSuitesSet.add(cs);
                }
            }
            else {
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - FIPS is not enabled; will not block any cipher suites.");
                // Discards everything blocked so far, native names and blacklisted standard names
                // included. Afterwards checkEnabledCipherSuites treats a blacklisted name as
                // unsupported and throws instead of dropping it.
                blockedCipherSuitesSet = new LinkedList<String>();
            }
            
            // Merge the list of supported ciphers with the list of blocked ciphers.
            supportedCipherSuites = new String[supported_suites.size() + blockedCipherSuitesSet.size()];

            for (int i = 0; i < supported_suites.size(); i++) {
                supportedCipherSuites[i] = supported_suites.get(i);
            }

            // i runs over the tail of the array; subtracting supported_suites.size() gives the
            // matching index in blockedCipherSuitesSet.
            for (int i = supported_suites.size();
                i < supported_suites.size() + blockedCipherSuitesSet.size();
                i++) {
                String cipher = blockedCipherSuitesSet.get(i - supported_suites.size());
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("populateSupportedCipherSuites - Advertising support for to-be-blocked cipher {}",cipher);
                supportedCipherSuites[i] = cipher;
            }
            
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("populateSupportedCipherSuites - {}","CJLP-Exit: ");
        }
        finally {
            CIPHER_SUITES_LOCK.writeLock().unlock();
        }
    }
    
    /**
     * Sets the enabled cipher suites for a given SSL native object.
     *
     * @param sslNativeRef The SSL object on which the enabled cipher suites
     *                  should be set.
     * @param cipherSuites The cipher suites to be enabled for the given SSL
     *                  object.
     */
    public static void setEnabledCipherSuites(NativeRef.SSL sslNativeRef, String[] cipherSuites) {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("setEnabledCipherSuites - {}","CJLP-Enter: ");
        List<String> opensslSuites = new ArrayList<String>();
        
        // Add configured prefix cipher suites, if any
        String[] prefix = CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_SSL_CIPHERLISTPREFIX.getProvidedValues();
        
        if(prefix != null) {
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("setEnabledCipherSuites - Prefixing cipher suite list with configured prefix suites:\n\t{}", StringUtils.join(prefix,"\n\t"));
            for(int i = 0; i < prefix.length; i++) {
                opensslSuites.add(prefix[i]);
            }
        }
        
        // A null cipherSuites is tolerated and treated as empty; with no prefix, the native side
        // then receives an empty list.
        for(int i = 0; cipherSuites != null && i < cipherSuites.length; i++) {
            opensslSuites.add(cipherSuites[i]);
        }
        
        cipherSuites = opensslSuites.toArray(new String[opensslSuites.size()]);
        // Maps suites to supported names and drops blocked ones; throws IllegalArgumentException
        // for a suite that is neither supported, mappable to a supported name, nor blocked,
        // before anything reaches the native side.
        cipherSuites = checkEnabledCipherSuites(cipherSuites);
        
        // Translate the cipher suites to OpenSSL-style names where a mapping exists
        opensslSuites = new ArrayList<String>();
        
        for (int i = 0; i < cipherSuites.length; i++) {
            final String cipherSuite = cipherSuites[i];
            /*
             * The special signaling values are not passed on as cipher suites.
             */
            if (cipherSuite.equals(CiscoJCENativeCrypto.TLS_EMPTY_RENEGOTIATION_INFO_SCSV)) {
                continue;
            } else if (cipherSuite.equals(CiscoJCENativeCrypto.TLS_FALLBACK_SCSV)) {
                /* For FALLBACK_SCSV, make sure we set the mode on the SSL */
                SSL_set_mode(sslNativeRef, get_SSL_MODE_SEND_FALLBACK_SCSV());
                continue;
            }
             
            // A standard name becomes its OpenSSL-style name. A null result covers three cases: a
            // name with no mapping, a name that is already an OpenSSL-style key, and
            // TLS_DO_NOT_IGNORE, which checkEnabledCipherSuites lets through. In all three the
            // name is passed on unchanged, and only the first case is logged.
            String openssl = STANDARD_TO_OPENSSL_CIPHER_SUITES.get(cipherSuite);
            if (openssl == null) {
                if (!OPENSSL_TO_STANDARD_CIPHER_SUITES.containsKey(cipherSuite)) {
                    // it's neither a known standard name nor an OpenSSL-style
                    // name, so just use it as it is -- maybe the native
                    // side will recognize it.
                    if (!cipherSuite.equals(CiscoJCENativeCrypto.TLS_DO_NOT_IGNORE)) {
                        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) logger.debug("setEnabledCipherSuites - Failed to translate (probably unsupported; possibly a special non-suite string) cipher suite name {} to OpenSSL-style name.",cipherSuite);
                    }
                }
            }
            
            opensslSuites.add((openssl == null) ? cipherSuite : openssl);
        }
    
        // check for duplicates, let's log at debug and remove them
        Set<String> cipherSuiteSet = new HashSet<String>();
        ArrayList<String> orderedUniqueSuites = new ArrayList<String>(opensslSuites.size());
        String[] cipherSuiteNames = opensslSuites.toArray(new String[opensslSuites.size()]);
        
        logger.debug("Before removing duplicate entries, {} cipher suites present", cipherSuiteNames.length);
        
        for (int i = 0; i < cipherSuiteNames.length; i++) {
            if (!cipherSuiteSet.contains(cipherSuiteNames[i])) {
                orderedUniqueSuites.add(cipherSuiteNames[i]);
                cipherSuiteSet.add(cipherSuiteNames[i]);
            }
        }
        String[] condensedCipherSuites = new String[orderedUniqueSuites.size()];
        orderedUniqueSuites.toArray(condensedCipherSuites);
        logger.debug("After removing duplicate entries, {} cipher suites present", condensedCipherSuites.length);
        
        // Receives the translated, deduplicated list, which can be empty when every requested
        // suite was dropped as blocked.
        SSL_set_cipher_lists(sslNativeRef, condensedCipherSuites);
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("setEnabledCipherSuites - {}","CJLP-Exit: ");
    }

    public static void setEnabledProtocols(NativeRef.SSL sslNativeRef, String[] protocols) {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("setEnabledProtocols - {}","CJLP-Enter: ");
        // Because of this validation, a list that passes never reaches the unknown-protocol branch
        // in the loop below. A null array fails here with IllegalArgumentException.
        checkEnabledProtocols(protocols);
        // Disable all protocols, then re-enable the ones specified.
        long optionsToSet = get_SSL_OP_NO_SSLv2()
                | get_SSL_OP_NO_SSLv3()
                | get_SSL_OP_NO_TLSv1()
                | get_SSL_OP_NO_TLSv1_1()
                | get_SSL_OP_NO_TLSv1_2();
        long optionsToClear = 0;
        
        for (int i = 0; i < protocols.length; i++) {
            String protocol = protocols[i];
            if (protocol.equals(SUPPORTED_PROTOCOL_TLSV1)) {
                optionsToSet &= ~get_SSL_OP_NO_TLSv1();
                optionsToClear |= get_SSL_OP_NO_TLSv1();
            } 
            else if (protocol.equals(SUPPORTED_PROTOCOL_TLSV1_1)) {
                optionsToSet &= ~get_SSL_OP_NO_TLSv1_1();
                optionsToClear |= get_SSL_OP_NO_TLSv1_1();
            } 
            else if (protocol.equals(SUPPORTED_PROTOCOL_TLSV1_2)) {
                optionsToSet &= ~get_SSL_OP_NO_TLSv1_2();
                optionsToClear |= get_SSL_OP_NO_TLSv1_2();
            } 
            else {
                IllegalStateException e = new IllegalStateException("Unknown protocol " + protocol);
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("setEnabledProtocols - {}",
                         Throwables.getSummary(e), e);
                throw e;
            }
        }
        
        // Setting options alone would not re-enable a version disabled by an earlier call on the
        // same handle, so the clear that follows removes the disable bit of each requested
        // version. The two masks share no bits, so their order does not change the result.
        SSL_set_options(sslNativeRef, optionsToSet);
        SSL_clear_options(sslNativeRef, optionsToClear);
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("setEnabledProtocols - {}","CJLP-Exit: ");
    }
    
    public static native void SSL_add0_chain_cert(NativeRef.SSL sslRef, long xRef);
    
    public static native void SSL_check_private_key(NativeRef.SSL sslRef) throws SSLException;

    public static String SSL_CIPHER_authentication_method(long cipherRef)
    {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("SSL_CIPHER_authentication_method - {}","CJLP-Enter: ");
        String ret = null;
        // Works on the text description rather than the algorithm bitmasks. One trailing newline
        // or carriage return is stripped so that the last field does not carry it.
        String description = SSL_CIPHER_description(cipherRef).replaceAll("[\n\r]$","");
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("SSL_CIPHER_authentication_method - SSL_CIPHER description = \"{}\"", description);
        String prefix = " Kx=";
        
        
        // For a description such as "DHE-RSA-AES128-SHA SSLv3 Kx=DH Au=RSA Enc=AES(128) Mac=SHA1",
        // kx becomes DH and au becomes RSA; each value runs from just after its prefix to the next
        // space.
        String kx = description.substring(description.indexOf(prefix)+prefix.length());
        kx = kx.substring(0, kx.indexOf(" "));
        
        prefix = " Au=";
        String au = description.substring(description.indexOf(prefix)+prefix.length());
        au = au.substring(0, au.indexOf(" "));
        
        // Report ephemeral DH/ECDH key exchange as "DHE"/"ECDHE" when the
        // description indicates it.
        if(kx.equals("DH") && (description.contains("DHE") || description.contains("EDH"))) {
            kx = "DHE";
        }
        // Continuing the example, DH plus the DHE in the cipher name gives DHE, so the method
        // returns DHE_RSA. The EDH test covers names such as EDH-RSA-DES-CBC3-SHA. An ECDHE-ECDSA
        // suite with Kx=ECDH returns ECDHE_ECDSA.
        if(kx.equals("ECDH") && description.contains("ECDHE")) {
            kx = "ECDHE";
        }
        
        // A Kx value such as DH/RSA or DH/RSA_DH carries the certificate type inside it. This loop
        // moves that type into au, so a suite with Kx=DH/RSA yields DH_RSA whatever its Au field
        // says.
        final String[] types = new String[]{"DSA","DSS","RSA"};
        for(String type : types) {
            if( (kx.compareTo("DH/" + type) == 0)
            ||  (kx.compareTo("DH/"+type+"_DH") == 0)) {
                kx = "DH";
                au = type;
                break;
            }
        }
        
        // Plain RSA key exchange with RSA authentication collapses to the single word RSA; every
        // other pair is joined with an underscore, for example ECDH_RSA.
        if((kx.compareTo(au) == 0) && (kx.compareTo("RSA") == 0)) {
            ret = kx;
        }
        else {
            ret = kx + "_" + au;
        }
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("SSL_CIPHER_authentication_method - {}"
                + " returning authentication method \"{}\"", "CJLP-Exit: ", ret);
        return ret;
    }
    
    /**
     * SSL_CIPHER_authentication_method parses the string this returns.
     */
    public static native String SSL_CIPHER_description(long cipherRef);
    
    public static native long SSL_CIPHER_get_algorithm_auth(long cipherRef);
    
    public static native long SSL_CIPHER_get_algorithm_mkey(long cipherRef);
    
    public static native long SSL_clear_options(NativeRef.SSL sslRef, long options);

    public static native void SSL_CTX_enable_npn(NativeRef.SSL_CTX sslCtxRef);
    
    public static native void SSL_CTX_free(NativeRef.SSL_CTX sslCtxRef);
    
    public static native NativeRef.SSL_CTX SSL_CTX_new(String[] supportedProtocols);
    
    public static native void SSL_CTX_set_session_id_context(NativeRef.SSL_CTX sslCtxRef, byte[] sid_ctx);
    
    /**
     * The blocking variant takes a timeout in milliseconds. The non-blocking one below has no
     * timeout parameter but declares the same exceptions, SocketTimeoutException included.
     */
    public static native NativeRef.SSL_SESSION SSL_do_handshake_Blocking(NativeRef.SSL sslRef, SSLHandshakeCallbacks shc, int timeoutMillis, boolean is_clientMode, byte[] session, byte[] ticketContext) throws SSLException, SocketTimeoutException, CertificateException;
    
    public static native NativeRef.SSL_SESSION SSL_do_handshake_NonBlocking(NativeRef.SSL sslRef, SSLHandshakeCallbacks shc, boolean is_clientMode, byte[] session, byte[] ticketContext) throws SSLException, SocketTimeoutException, CertificateException;
    
    public static native void SSL_free(NativeRef.SSL sslRef);
    
    public static native long[] SSL_get_certificate(NativeRef.SSL sslRef);
    
    public static native long[] SSL_get_ciphers(NativeRef.SSL sslRef);
    
    public static native byte[] SSL_get_npn_negotiated_protocol(NativeRef.SSL sslRef);
    
    public static native long[] SSL_get_peer_cert_chain(NativeRef.SSL sslRef);
    
    public static native String SSL_get_servername(NativeRef.SSL sslRef);

    public static native int SSL_get_shutdown(NativeRef.SSL sslRef);
    
    public static native byte[] SSL_get0_alpn_selected(NativeRef.SSL sslRef);
    
    public static native void SSL_interrupt(NativeRef.SSL sslRef);
    
    public static native NativeRef.SSL SSL_new(NativeRef.SSL_CTX lastCommittedSslContext, IOSynchronizer ioSync) throws SSLException;
    
    /**
     * SSL_read_Blocking_ex below calls this and returns its result unchanged, only adding logging.
     */
    public static native int SSL_read_Blocking(NativeRef.SSL sslRef, SSLHandshakeCallbacks shc, byte[] b, int off, int len, int timeoutMillis) throws IOException;
    
    public static int SSL_read_Blocking_ex(String debugString, NativeRef.SSL sslRef, SSLHandshakeCallbacks shc, byte[] b, int off, int len, int timeoutMillis) throws IOException {
        // A non-positive native result is returned at once, without logging.
        int ret = SSL_read_Blocking(sslRef, shc, b, off, len, timeoutMillis);
        if(ret <= 0) return ret;

        if (CJJvmProperties.isSslLoggingEnabled() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
            CiscoJCENativeCrypto.logger.info("{}\nREAD: TLS Application Data, length = {}", debugString, ret);
        }
        
        // LogUtils receives the plaintext-logging property flag, and only the ret bytes actually
        // read, starting at off, are passed for logging.
        LogUtils.logByteArray(CJJvmProperties.isSslPlaintextLoggingEnabled(), logger, 
            CiscoJJavaLogLevel.DEBUG, debugString + "\nPlaintext after DECRYPTION:  len = " + ret, b, off, ret);
        
        return ret;
    }
    
    public static native int SSL_read_NonBlocking(NativeRef.SSL sslRef, byte[] b, int off, int len, SSLHandshakeCallbacks shc) throws IOException;
    
    public static int SSL_read_NonBlocking_ex(String debugString, NativeRef.SSL sslRef, byte[] b, int off, int len, SSLHandshakeCallbacks shc) throws IOException {
        // Follows the same flow as the blocking wrapper above: the native result is returned
        // unchanged, and only a positive count triggers the optional logging.
        int ret = SSL_read_NonBlocking(sslRef, b, off, len, shc);
        
        if(ret <= 0) return ret;
        
        if (CJJvmProperties.isSslLoggingEnabled() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
            CiscoJCENativeCrypto.logger.info("{}\nREAD: TLS Application Data, length = {}", debugString, ret);
        }
        
        LogUtils.logByteArray(CJJvmProperties.isSslPlaintextLoggingEnabled(), logger, 
            CiscoJJavaLogLevel.DEBUG, debugString + "\nPlaintext after DECRYPTION:  len = " + ret, b, off, ret);
        
        return ret;
    }
    
    public static native String SSL_SESSION_cipher(NativeRef.SSL_SESSION sessionRef);
    
    public static native void SSL_SESSION_free(NativeRef.SSL_SESSION sessionRef);
    
    public static native long SSL_SESSION_get_time(NativeRef.SSL_SESSION sessionRef);
    
    public static native String SSL_SESSION_get_version(NativeRef.SSL_SESSION sessionRef);
    
    public static native byte[] SSL_SESSION_session_id(NativeRef.SSL_SESSION sessionRef);
    
    public static native void SSL_set_accept_state(NativeRef.SSL sslRef);

    public static native int SSL_set_alpn_protos(NativeRef.SSL sslRef, byte[] protos);
    
    public static native void SSL_set_bio(NativeRef.SSL sslRef, NativeRef.BIO readRef, NativeRef.BIO writeRef);
    
    /**
     * setEnabledCipherSuites calls this with its translated, deduplicated list.
     */
    public static native void SSL_set_cipher_lists(NativeRef.SSL sslRef, String[] ciphers);
    
    public static native void SSL_set_client_CA_list(NativeRef.SSL sslRef, byte[][] asn1Principals);

    public static native void SSL_set_connect_state(NativeRef.SSL sslRef);

    public static native long SSL_set_mode(NativeRef.SSL sslRef, long modeBits);

    public static native long SSL_set_options(NativeRef.SSL sslRef, long options);
    
    public static native void SSL_set_psk_client_callback_enabled(NativeRef.SSL sslRef, boolean set);
    
    public static native void SSL_set_psk_server_callback_enabled(NativeRef.SSL sslRef, boolean set);
    
    public static native void SSL_set_session(NativeRef.SSL sslRef, NativeRef.SSL_SESSION sessionRef) throws SSLException;
    
    public static native void SSL_set_tlsext_host_name(NativeRef.SSL sslRef, String hostname) throws SSLException;

    public static native void SSL_set_verify(NativeRef.SSL sslRef, int mode);
    
    public static native void SSL_shutdown(NativeRef.SSL sslRef, SSLHandshakeCallbacks shc) throws IOException;

    public static native void SSL_use_certificate(NativeRef.SSL sslRef, long xRef);

    public static native void SSL_use_PrivateKey(NativeRef.SSL sslRef, NativeRef.EVP_PKEY pkey);

    public static native void SSL_use_psk_identity_hint(NativeRef.SSL sslRef, String hint) throws SSLException;
    
    public static native int SSL_write(NativeRef.SSL sslRef, byte[] b, int off, int len, SSLHandshakeCallbacks shc) throws IOException;
    
    /**
     * Overloads the native SSL_write through its leading String argument and loops until all len
     * bytes are written, sending each chunk through SSL_write_ex with a numbered label. If 10
     * bytes are requested and the first call returns 6, a second call writes 4 bytes at off + 6,
     * labelled (2). A non-positive chunk result is returned as is, and the count written before it
     * is not reported.
     */
    public static int SSL_write(String debugString, NativeRef.SSL sslRef, byte[] b, int off, int len, SSLHandshakeCallbacks shc) throws IOException {
        int written = 0;
        int writeNum = 0;
        int logDatagramNum = 1;
        int origLen = len;
        
        while(written < origLen) {
            // logDatagramNum++ is read before it increments, so the first label ends in (1).
            writeNum = SSL_write_ex(debugString+" ("+logDatagramNum+++")", sslRef, b, off + written, len - written, shc);
            
            if(writeNum <= 0) return writeNum;
            
            written += writeNum;
        }

        return written;
    }

    public static int SSL_write_ex(String debugString, NativeRef.SSL sslRef, byte[] b, int off, int len, SSLHandshakeCallbacks shc) throws IOException {
        // Plaintext is offered to the logger before the native call, so it appears even when the
        // write then fails.
        LogUtils.logByteArray(CJJvmProperties.isSslPlaintextLoggingEnabled(), logger, 
            CiscoJJavaLogLevel.DEBUG, debugString + "\nPlaintext before ENCRYPTION:  len = " + len, b, off, len);
        
        if (CJJvmProperties.isSslLoggingEnabled() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
            CiscoJCENativeCrypto.logger.info("{}\nWRITE: TLS Application Data, length = {}", debugString, len);
        }
        
        try {
            return SSL_write(sslRef, b, off, len, shc);
        }
        catch(IOException e) {
            // The failure is rethrown as a new IOException carrying the byte count and the
            // handle's context value in hex, with the original kept as its cause.
            throw new IOException(String.format("Error writing %d bytes to sslNativeRef=0x%s%n\t%s",
                len,
                Long.toHexString(sslRef.context),
                e.getMessage()), e);
        }
    }
    
    public static native void SSL_verify_peer_in_cert(NativeRef.SSL sslRef, boolean is_client, String hostname) throws SSLException;
    
    /**
     * Certificates cross as bare long values: d2i_X509 and PEM_read_bio_X509 return one, and
     * i2d_X509, X509_free and the X509_get_ methods take one.
     */
    public static native long d2i_X509(byte[] encoded);
    
    public static native NativeRef.X509_ATTRIBUTE d2i_X509_ATTRIBUTE(byte[] value);
    
    public static native NativeRef.X509_EXTENSION d2i_X509_EXTENSION(byte[] encoded);
    
    public static native long d2i_X509_bio(NativeRef.BIO bioRef);
    
    public static native NativeRef.X509_NAME d2i_X509_NAME(byte[] encoded);
    
    public static native NativeRef.X509_REQ d2i_X509_REQ_bio(NativeRef.BIO bioRef) throws CiscoJBadASN1ObjEncodingException;

    public static native byte[] i2d_X509(long certRef);
    
    public static native byte[] i2d_X509_ATTRIBUTE(NativeRef.X509_ATTRIBUTE attribute);
    
    public static native byte[] i2d_X509_EXTENSION(NativeRef.X509_EXTENSION extension);
    
    public static native byte[] i2d_X509_NAME(NativeRef.X509_NAME name);

    public static native byte[] i2d_X509_PUBKEY(long pkeyRef);
    
    public static native int i2d_X509_REQ_bio(NativeRef.BIO bioRef, NativeRef.X509_REQ request);
    
    public static native long PEM_read_bio_X509(NativeRef.BIO bioRef);
    
    public static native NativeRef.X509_REQ PEM_read_bio_X509_REQ(NativeRef.BIO bioRef);
    
    public static native void PEM_write_bio_X509_REQ(NativeRef.BIO bioRef, NativeRef.X509_REQ request);

    public static native void sk_X509_EXTENSION_free(NativeRef.SK_X509_EXT extensionRefs);
    
    public static native NativeRef.SK_X509_EXT sk_X509_EXTENSION_new_null();

    public static native int sk_X509_EXTENSION_num(NativeRef.SK_X509_EXT extensionRefs);

    public static native NativeRef.X509_EXTENSION sk_X509_EXTENSION_value(NativeRef.SK_X509_EXT extensionRefs, int index);
    
    public static native void X509_ALGOR_free(NativeRef.X509_ALGOR algRef);
    
    public static native int X509_ALGOR_get_NID(NativeRef.X509_ALGOR algRef);
    
    public static native int X509_ATTRIBUTE_count(NativeRef.X509_ATTRIBUTE ref);
    
    public static native NativeRef.X509_ATTRIBUTE X509_ATTRIBUTE_create_by_NID(int nid, int type, byte[] value);
    
    public static native void X509_ATTRIBUTE_free(NativeRef.X509_ATTRIBUTE ref);
    
    public static native String X509_ATTRIBUTE_get_ASN1_TYPE_string(NativeRef.X509_ATTRIBUTE ref, int index);
    
    public static native NativeRef.ASN1_OBJECT X509_ATTRIBUTE_get_object(NativeRef.X509_ATTRIBUTE ref);
    
    public static native void X509_ATTRIBUTE_print(NativeRef.BIO bioRef, NativeRef.X509_ATTRIBUTE attribute);
    
    public static native int X509_cmp(long certARef, long certBRef);
    
    public static native void X509_EXTENSION_free(NativeRef.X509_EXTENSION extension);
    
    public static native int X509_EXTENSION_get_critical(NativeRef.X509_EXTENSION extension);

    public static native NativeRef.ASN1_STRING X509_EXTENSION_get_data(NativeRef.X509_EXTENSION extension);
    
    public static native NativeRef.ASN1_OBJECT X509_EXTENSION_get_object(NativeRef.X509_EXTENSION extension);
    
    public static native void X509_free(long certRef);

    public static native byte[] X509_get_cert_info_enc(long certRef);
    
    public static native int X509_get_ex_flags(long certRef);
    
    public static native boolean[] X509_get_ex_kusage(long certRef);
    
    public static native int X509_get_ex_pathlen(long certRef);
    
    public static native String[] X509_get_ex_xkusage(long certRef);
 
    public static native byte[] X509_get_ext_oid(long certRef, String oid)  throws CiscoJCertificateMissingExtensionException;
    
    public static native String[] X509_get_ext_oids(long certRef, int critical);
    
    public static native Object[][] X509_get_GENERAL_NAME_stack(long certRef, int type) throws CertificateParsingException;
    
    public static native int X509_get_hashCode(long certRef);

    public static native byte[] X509_get_issuer_name(long certRef);
    
    public static native boolean[] X509_get_issuerUID(long certRef);

    public static native long X509_get_notAfter(long certRef);
    
    public static native long X509_get_notBefore(long certRef);
    
    public static native long X509_get_pubkey(long certRef) throws NoSuchAlgorithmException;
    
    public static native String X509_get_pubkey_oid(long certRef);
    
    public static native byte[] X509_get_serialNumber(long certRef);
    
    public static native String X509_get_sig_alg_oid(long certRef);
    
    public static native byte[] X509_get_sig_alg_parameter(long certRef);
    
    public static native byte[] X509_get_signature(long certRef);
    
    public static native byte[] X509_get_subject_name(long certRef);
    
    public static native boolean[] X509_get_subjectUID(long certRef);

    public static native long X509_get_version(long certRef);
    
    public static native void X509_NAME_free(NativeRef.X509_NAME name);
    
    /**
     * Compute the "hash" of a name using the given MessageDigest algorithm.
     * The hash is a 32 bit integer made of the first four bytes of the message
     * digest of the ASN1 encoding of the X500Principal, in little endian byte
     * order: the first byte of the digest is the LSB of the result.
     */
    private static int X509_NAME_hash(X500Principal principal, String algorithm) {
        // Digests the DER encoding returned by getEncoded. With a digest starting 0x12 0x34 0x56
        // 0x78, the shifts place 0x12 in bits 0-7 and 0x78 in bits 24-31, giving 0x78563412. The
        // algorithm must produce at least four bytes.
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("X509_NAME_hash - {}","CJLP-Enter: ");
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(principal.getEncoded());
            
            int offset = 0;
            int result = (digest[offset++] & 0xff) << (0 * 8) |
                         (digest[offset++] & 0xff) << (1 * 8) |
                         (digest[offset++] & 0xff) << (2 * 8) |
                         (digest[offset  ] & 0xff) << (3 * 8);
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) logger.trace("X509_NAME_hash - {}","CJLP-Exit: ");
            return result;
        }
        catch (NoSuchAlgorithmException ex) {
            // An unknown algorithm name is turned into AssertionError, which is an Error, so
            // callers face no checked exception and catch (Exception) blocks do not intercept it.
            AssertionError e = new AssertionError(ex);
            if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) logger.error("X509_NAME_hash - {}",
                     Throwables.getSummary(e), e);
            throw e;
        }
    }
    
    public static native void X509_print(NativeRef.BIO bioRef, long certRef);
    
    public static native void X509_verify(long cert, NativeRef.EVP_PKEY key) throws BadPaddingException;
    
    public static native void X509_REQ_add_extensions(NativeRef.X509_REQ request, NativeRef.SK_X509_EXT extensionRefs);

    public static native void X509_REQ_add1_attr(NativeRef.X509_REQ request, NativeRef.X509_ATTRIBUTE attributeRef);
    
    public static native void X509_REQ_free(NativeRef.X509_REQ requestRef);
    
    public static native NativeRef.X509_ATTRIBUTE X509_REQ_get_attr(NativeRef.X509_REQ request, int index);
    
    public static native int X509_REQ_get_attr_count(NativeRef.X509_REQ request);
    
    public static native NativeRef.SK_X509_EXT X509_REQ_get_extensions(NativeRef.X509_REQ request);
    
    public static native NativeRef.EVP_PKEY X509_REQ_get_pubkey(NativeRef.X509_REQ request);
    
    public static native NativeRef.X509_ALGOR X509_REQ_get_sig_alg(NativeRef.X509_REQ request);

    public static native NativeRef.X509_NAME X509_REQ_get_subject_name(NativeRef.X509_REQ request);
    
    public static native long X509_REQ_get_version(NativeRef.X509_REQ request);
    
    public static native NativeRef.X509_REQ X509_REQ_new();

    public static native void X509_REQ_print(NativeRef.BIO bioRef, NativeRef.X509_REQ request);
    
    public static native void X509_REQ_set_subject_name(NativeRef.X509_REQ request, NativeRef.X509_NAME subject);

    public static native void X509_REQ_set_pubkey(NativeRef.X509_REQ request, NativeRef.EVP_PKEY pkeyRef);
    
    public static native void X509_REQ_set_version(NativeRef.X509_REQ request, long x509RequestVersion);
    
    public static native int X509_REQ_sign(NativeRef.X509_REQ request, NativeRef.EVP_PKEY pkeyRef, NativeRef.EVP_MD digest);

    public static native NativeRef.SK_X509_EXT X509v3_add_ext(NativeRef.SK_X509_EXT preexistingExtensionRefs, NativeRef.X509_EXTENSION extensionRef, int loc);
    
    public static native NativeRef.X509_EXTENSION X509V3_EXT_nconf_nid(int extensionId, String content);
    
    public static native void X509V3_EXT_print(NativeRef.BIO bioRef, NativeRef.X509_EXTENSION extension);

    /**
     * Each get_ method below is a native call that returns an int on every invocation. Nothing
     * here caches the values, so setEnabledProtocols fetches each SSL_OP_NO_ value more than once
     * per call.
     */
    public static native int get_CONSTANT_INT_UNDEFINED();
    
    public static native int get_EVP_PKEY_CMAC();
    
    public static native int get_EVP_PKEY_DH();
    
    public static native int get_EVP_PKEY_DHX();
    
    public static native int get_EVP_PKEY_DSA();
    
    public static native int get_EVP_PKEY_DSA1();
    
    public static native int get_EVP_PKEY_DSA2();
    
    public static native int get_EVP_PKEY_DSA3();
    
    public static native int get_EVP_PKEY_DSA4();
    
    public static native int get_EVP_PKEY_EC();
    
    public static native int get_EVP_PKEY_HMAC();
    
    public static native int get_EVP_PKEY_NONE();
    
    public static native int get_EVP_PKEY_RSA();
    
    public static native int get_EVP_PKEY_RSA2();
    
    public static native int get_EXFLAG_CA();
    
    public static native int get_EXFLAG_CRITICAL();
    
    public static native int get_INPUT_STREAM_WANT_READ();
    
    public static native int get_LOGLVL_DEBUG();
    
    public static native int get_LOGLVL_ERROR();
    
    public static native int get_LOGLVL_FTRACE();
    
    public static native int get_LOGLVL_INFO();
    
    public static native int get_LOGLVL_NONE();
    
    public static native int get_LOGLVL_TRACE();
    
    public static native int get_LOGLVL_WARN();
    
    public static native int get_NID_basic_constraints();
    
    public static native int get_NID_businessCategory();
    
    public static native int get_NID_client_auth();
    
    public static native int get_NID_code_sign();
    
    public static native int get_NID_commonName();
    
    public static native int get_NID_countryName();
    
    public static native int get_NID_dnQualifier();
    
    public static native int get_NID_domainComponent();
    
    public static native int get_NID_email_protect();
    
    public static native int get_NID_ext_key_usage();
    
    public static native int get_NID_ext_req();
    
    public static native int get_NID_generationQualifier();
    
    public static native int get_NID_givenName();
    
    public static native int get_NID_id_pda_countryOfCitizenship();
    
    public static native int get_NID_id_pda_countryOfResidence();
    
    public static native int get_NID_id_pda_dateOfBirth();
    
    public static native int get_NID_id_pda_gender();
    
    public static native int get_NID_id_pda_placeOfBirth();
    
    public static native int get_NID_initials();
    
    public static native int get_NID_ipsecEndSystem();
    
    public static native int get_NID_ipsecTunnel();
    
    public static native int get_NID_ipsecUser();
    
    public static native int get_NID_jurisdictionCountryName();
    
    public static native int get_NID_key_usage();
    
    public static native int get_NID_localityName();
    
    public static native int get_NID_ms_code_com();
    
    public static native int get_NID_ms_code_ind();
    
    public static native int get_NID_ms_ctl_sign();
    
    public static native int get_NID_ms_efs();
    
    public static native int get_NID_name();
    
    public static native int get_NID_OCSP_sign();
    
    public static native int get_NID_organizationalUnitName();
    
    public static native int get_NID_organizationName();
    
    public static native int get_NID_pkcs9_challengePassword();

    public static native int get_NID_pkcs9_emailAddress();
    
    public static native int get_NID_pkcs9_signingTime();
    
    public static native int get_NID_postalAddress();
    
    public static native int get_NID_postalCode();
    
    public static native int get_NID_pseudonym();
    
    public static native int get_NID_serialNumber();
    
    public static native int get_NID_server_auth();
    
    public static native int get_NID_stateOrProvinceName();
    
    public static native int get_NID_streetAddress();
    
    public static native int get_NID_subject_alt_name();
    
    public static native int get_NID_surname();
    
    public static native int get_NID_telephoneNumber();
    
    public static native int get_NID_time_stamp();
    
    public static native int get_NID_title();
    
    public static native int get_NID_X9_62_characteristic_two_field();
    
    public static native int get_NID_X9_62_prime_field();
    
    public static native int get_OPENSSL_DH_FIPS_MIN_MODULUS_BITS();
    
    public static native int get_OPENSSL_EC_NAMED_CURVE();
    
    public static native int get_POINT_CONVERSION_COMPRESSED();
    
    public static native int get_POINT_CONVERSION_UNCOMPRESSED();
    
    public static native int get_RSA_NO_PADDING();
    
    public static native int get_RSA_PKCS1_OAEP_PADDING();
    
    public static native int get_RSA_PKCS1_PADDING();
    
    public static native int get_SSL_CB_ACCEPT_EXIT();
    
    public static native int get_SSL_CB_ACCEPT_LOOP();
    
    public static native int get_SSL_CB_ALERT();
    
    public static native int get_SSL_CB_CONNECT_EXIT();
    
    public static native int get_SSL_CB_CONNECT_LOOP();
    
    public static native int get_SSL_CB_EXIT();
    
    public static native int get_SSL_CB_HANDSHAKE_DONE();
    
    public static native int get_SSL_CB_HANDSHAKE_START();
    
    public static native int get_SSL_CB_LOOP();
    
    public static native int get_SSL_CB_READ();
    
    public static native int get_SSL_CB_READ_ALERT();
    
    public static native int get_SSL_CB_WRITE();
    
    public static native int get_SSL_CB_WRITE_ALERT();
    
    /**
     * setEnabledCipherSuites reads this when TLS_FALLBACK_SCSV is requested and passes it to
     * SSL_set_mode in place of a cipher name.
     */
    public static native int get_SSL_MODE_SEND_FALLBACK_SCSV();
    
    public static native int get_SSL_OP_NO_SESSION_RESUMPTION_ON_RENEGOTIATION();
    
    /**
     * setEnabledProtocols widens these int values to long and ORs them together before calling
     * SSL_set_options and SSL_clear_options.
     */
    public static native int get_SSL_OP_NO_SSLv2();
    
    public static native int get_SSL_OP_NO_SSLv3();
    
    public static native int get_SSL_OP_NO_TICKET();
    
    public static native int get_SSL_OP_NO_TLSv1();
    
    public static native int get_SSL_OP_NO_TLSv1_1();
    
    public static native int get_SSL_OP_NO_TLSv1_2();
    
    public static native int get_SSL_RECEIVED_SHUTDOWN();
    
    public static native int get_SSL_SENT_SHUTDOWN();
    
    public static native int get_SSL_ST_ACCEPT();
    
    public static native int get_SSL_ST_CONNECT();
    
    public static native int get_SSL_ST_INIT();
    
    public static native int get_SSL_ST_MASK();
    
    public static native int get_SSL_ST_OK();
    
    public static native int get_SSL_ST_RENEGOTIATE();
    
    public static native int get_SSL_VERIFY_FAIL_IF_NO_PEER_CERT();
    
    public static native int get_SSL_VERIFY_NONE();
    
    public static native int get_SSL_VERIFY_PEER();
    
    public static native int get_SSL3_RT_MAX_PACKET_SIZE();
    
    public static native int get_TLS_CT_DSS_FIXED_DH();

    public static native int get_TLS_CT_DSS_SIGN();
    
    public static native int get_TLS_CT_ECDSA_FIXED_ECDH();

    public static native int get_TLS_CT_ECDSA_SIGN();
    
    public static native int get_TLS_CT_GOST01_SIGN();

    public static native int get_TLS_CT_GOST94_SIGN();
    
    public static native int get_TLS_CT_RSA_FIXED_DH();
    
    public static native int get_TLS_CT_RSA_FIXED_ECDH();

    public static native int get_TLS_CT_RSA_SIGN();
    
    public static native int get_V_ASN1_IA5STRING();
    
    public static native int get_V_ASN1_PRINTABLESTRING();
    
}
