/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the X.509 certificate natives of CiscoJCENativeCrypto behind ssl.OpenSSLX509Certificate, which
 * holds an X509* as a long and frees it with X509_free. Names and extension values go out DER
 * encoded, OIDs in dotted form; natives that return arrays return empty ones, not null, where
 * the Java side uses them without a check.
 */
#include <stdio.h>
#include <openssl/bio.h>
#include <openssl/err.h>
#include <openssl/objects.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>
#include <openssl/x509v3.h>
#include "ciscojce.h"
#include "x509.h"

#define CERT(handle) ((X509 *) (intptr_t) (handle))

jbyteArray cj_der(JNIEnv *env, const ASN1_ITEM *it, const void *obj)
{
    unsigned char *der = NULL;
    int len = obj != NULL ? ASN1_item_i2d((const ASN1_VALUE *) obj, &der, it) : -1;
    jbyteArray a = len >= 0 ? cj_bytes(env, der, len) : NULL;
    OPENSSL_free(der);
    return a;
}

void *cj_d2i(JNIEnv *env, const ASN1_ITEM *it, jbyteArray der)
{
    jbyte *b;
    const unsigned char *p;
    void *obj;
    if (der == NULL)
        return NULL;
    b = (*env)->GetByteArrayElements(env, der, NULL);
    p = (const unsigned char *) b;
    obj = ASN1_item_d2i(NULL, &p, (*env)->GetArrayLength(env, der), it);
    (*env)->ReleaseByteArrayElements(env, der, b, JNI_ABORT);
    return obj;
}

jlongArray cj_x509_refs(JNIEnv *env, X509 *leaf, STACK_OF(X509) *chain)
{
    int n = 0, max = 1 + (sk_X509_num(chain) > 0 ? sk_X509_num(chain) : 0);
    jlong *refs = OPENSSL_malloc(max * sizeof *refs);
    jlongArray a = NULL;
    if (refs == NULL)
        return NULL;
    if (leaf != NULL && X509_up_ref(leaf))
        refs[n++] = (jlong) (intptr_t) leaf;
    for (int i = 0; i < sk_X509_num(chain); i++) {
        X509 *x = sk_X509_value(chain, i);
        if (x != leaf && X509_up_ref(x))
            refs[n++] = (jlong) (intptr_t) x;
    }
    if (n > 0 && (a = (*env)->NewLongArray(env, n)) != NULL)
        (*env)->SetLongArrayRegion(env, a, 0, n, refs);
    while (a == NULL && n > 0)
        X509_free((X509 *) (intptr_t) refs[--n]);
    OPENSSL_free(refs);
    return a;
}

void cj_throw_once(JNIEnv *env, const char *cls, const char *msg)
{
    if ((*env)->ExceptionCheck(env))
        ERR_clear_error();
    else
        cj_throw(env, cls, "%s", msg);
}

/* The content octets of the DER element at p (len bytes); sets *clen. NULL if malformed. */
static const unsigned char *tlv_content(const unsigned char *p, long len, long *clen)
{
    int tag, cls;
    return len > 0 && !(ASN1_get_object(&p, clen, &tag, &cls, len) & 0x80) ? p : NULL;
}

static jstring oid_string(JNIEnv *env, const ASN1_OBJECT *obj)
{
    char buf[128];
    return OBJ_obj2txt(buf, sizeof buf, obj, 1) > 0 ? (*env)->NewStringUTF(env, buf) : NULL;
}

/* A certificate parsed from DER; 0 if the bytes are none. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1X509)(JNIEnv *env, jclass cls,
        jbyteArray der)
{
    X509 *x = cj_d2i(env, ASN1_ITEM_rptr(X509), der);
    if (x == NULL) {
        cj_log(CJ_LOG_ERROR, "d2i_X509: not a DER certificate");
        ERR_clear_error();
    }
    return (jlong) (intptr_t) x;
}

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1X509_1bio)(JNIEnv *env, jclass cls,
        jobject bio)
{
    X509 *x = d2i_X509_bio(CJ_PTR(BIO, env, bio), NULL);
    if (x == NULL)
        cj_throw_once(env, CJ_NATIVE_ERROR, "d2i_X509_bio: no DER certificate in the stream");
    return (jlong) (intptr_t) x;
}

/* The next PEM certificate of the stream; 0 if it holds none. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, PEM_1read_1bio_1X509)(JNIEnv *env, jclass cls,
        jobject bio)
{
    X509 *x = PEM_read_bio_X509(CJ_PTR(BIO, env, bio), NULL, NULL, NULL);
    if (x == NULL && ERR_GET_REASON(ERR_peek_last_error()) == PEM_R_NO_START_LINE
        && !(*env)->ExceptionCheck(env))
        ERR_clear_error();
    else if (x == NULL)
        cj_throw_once(env, CJ_NATIVE_ERROR, "PEM_read_bio_X509: no PEM certificate in the stream");
    return (jlong) (intptr_t) x;
}

/* The certificates (which = 1, PKCS7_CERTS) of a signed PKCS#7, each a new reference. */
static jlongArray pkcs7_certs(JNIEnv *env, PKCS7 *p7, jint which)
{
    STACK_OF(X509) *certs = NULL;
    jlongArray a;
    if (p7 == NULL) {
        cj_throw_once(env, CJ_NATIVE_ERROR, "no PKCS#7 structure in the stream");
        return NULL;
    }
    if (which == 1 && PKCS7_type_is_signed(p7) && p7->d.sign != NULL)
        certs = p7->d.sign->cert;
    else if (which == 1 && PKCS7_type_is_signedAndEnveloped(p7) && p7->d.signed_and_enveloped != NULL)
        certs = p7->d.signed_and_enveloped->cert;
    a = cj_x509_refs(env, NULL, certs);
    if (a == NULL && !(*env)->ExceptionCheck(env))
        a = (*env)->NewLongArray(env, 0);
    PKCS7_free(p7);
    return a;
}

JNIEXPORT jlongArray JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1PKCS7_1bio)(JNIEnv *env, jclass cls,
        jobject bio, jint which)
{
    return pkcs7_certs(env, d2i_PKCS7_bio(CJ_PTR(BIO, env, bio), NULL), which);
}

JNIEXPORT jlongArray JNICALL CJ_FN(CiscoJCENativeCrypto, PEM_1read_1bio_1PKCS7)(JNIEnv *env,
        jclass cls, jobject bio, jint which)
{
    return pkcs7_certs(env, PEM_read_bio_PKCS7(CJ_PTR(BIO, env, bio), NULL, NULL, NULL), which);
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, i2d_1X509)(JNIEnv *env, jclass cls,
        jlong x)
{
    return cj_der(env, ASN1_ITEM_rptr(X509), CERT(x));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1free)(JNIEnv *env, jclass cls, jlong x)
{
    X509_free(CERT(x));
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1cmp)(JNIEnv *env, jclass cls, jlong a,
        jlong b)
{
    return X509_cmp(CERT(a), CERT(b));
}

/* Arrays.hashCode of the DER encoding, as java.security.cert.Certificate.hashCode. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1hashCode)(JNIEnv *env, jclass cls,
        jlong x)
{
    unsigned char *der = NULL;
    int len = i2d_X509(CERT(x), &der), i;
    jint h = 1;
    for (i = 0; i < len; i++)
        h = 31 * h + (signed char) der[i];
    OPENSSL_free(der);
    return h;
}

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1version)(JNIEnv *env, jclass cls,
        jlong x)
{
    return X509_get_version(CERT(x));
}

/* Two's complement, big-endian: the content octets of the INTEGER. */
JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1serialNumber)(JNIEnv *env,
        jclass cls, jlong x)
{
    unsigned char *der = NULL;
    int len = i2d_ASN1_INTEGER(X509_get0_serialNumber(CERT(x)), &der);
    long clen = 0;
    const unsigned char *c = tlv_content(der, len, &clen);
    jbyteArray a = c != NULL ? cj_bytes(env, c, clen) : NULL;
    OPENSSL_free(der);
    return a;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1issuer_1name)(JNIEnv *env,
        jclass cls, jlong x)
{
    return cj_der(env, ASN1_ITEM_rptr(X509_NAME), X509_get_issuer_name(CERT(x)));
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1subject_1name)(JNIEnv *env,
        jclass cls, jlong x)
{
    return cj_der(env, ASN1_ITEM_rptr(X509_NAME), X509_get_subject_name(CERT(x)));
}

/* The certificate's own ASN1_TIME, valid while the certificate lives. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1notBefore)(JNIEnv *env, jclass cls,
        jlong x)
{
    return (jlong) (intptr_t) X509_get0_notBefore(CERT(x));
}

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1notAfter)(JNIEnv *env, jclass cls,
        jlong x)
{
    return (jlong) (intptr_t) X509_get0_notAfter(CERT(x));
}

/* Sets year, month (0 = January), day, hour, minute and second of calendar (UTC). */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, ASN1_1TIME_1to_1Calendar)(JNIEnv *env,
        jclass cls, jlong time, jobject calendar)
{
    struct tm tm;
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, calendar), "set", "(IIIIII)V");
    if (!ASN1_TIME_to_tm((const ASN1_TIME *) (intptr_t) time, &tm)) {
        cj_throw(env, CJ_NATIVE_ERROR, "ASN1_TIME_to_tm: not a valid time");
        return;
    }
    (*env)->CallVoidMethod(env, calendar, set, tm.tm_year + 1900, tm.tm_mon, tm.tm_mday, tm.tm_hour,
                           tm.tm_min, tm.tm_sec);
}

/* The TBSCertificate as encoded in the certificate: its first element. */
JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1cert_1info_1enc)(JNIEnv *env,
        jclass cls, jlong x)
{
    unsigned char *der = NULL;
    int len = i2d_X509(CERT(x), &der);
    long clen = 0, tlen = 0;
    const unsigned char *c = tlv_content(der, len, &clen), *t = c != NULL ? tlv_content(c, clen, &tlen) : NULL;
    jbyteArray a = t != NULL ? cj_bytes(env, c, (t - c) + tlen) : NULL;
    OPENSSL_free(der);
    if (a == NULL && !(*env)->ExceptionCheck(env))
        cj_throw(env, CJ_NATIVE_ERROR, "X509_get_cert_info_enc: malformed certificate");
    return a;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1signature)(JNIEnv *env,
        jclass cls, jlong x)
{
    const ASN1_BIT_STRING *sig;
    X509_get0_signature(&sig, NULL, CERT(x));
    return cj_bytes(env, ASN1_STRING_get0_data(sig), ASN1_STRING_length(sig));
}

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1sig_1alg_1oid)(JNIEnv *env,
        jclass cls, jlong x)
{
    const X509_ALGOR *alg;
    const ASN1_OBJECT *obj;
    X509_get0_signature(NULL, &alg, CERT(x));
    X509_ALGOR_get0(&obj, NULL, NULL, alg);
    return oid_string(env, obj);
}

/* The DER parameters of the signature algorithm; null if they are absent or NULL. */
JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1sig_1alg_1parameter)(JNIEnv *env,
        jclass cls, jlong x)
{
    const X509_ALGOR *alg;
    X509_get0_signature(NULL, &alg, CERT(x));
    return alg->parameter == NULL || ASN1_TYPE_get(alg->parameter) == V_ASN1_NULL ? NULL
        : cj_der(env, ASN1_ITEM_rptr(ASN1_ANY), alg->parameter);
}

/* The bits of a unique identifier; null if there is none. */
static jbooleanArray uid_bits(JNIEnv *env, const ASN1_BIT_STRING *uid)
{
    int i, n = uid != NULL ? uid->length * 8 - (uid->flags & ASN1_STRING_FLAG_BITS_LEFT ? uid->flags & 7 : 0) : 0;
    jbooleanArray a = uid != NULL ? (*env)->NewBooleanArray(env, n) : NULL;
    jboolean bit;
    for (i = 0; a != NULL && i < n; i++) {
        bit = ASN1_BIT_STRING_get_bit(uid, i) != 0;
        (*env)->SetBooleanArrayRegion(env, a, i, 1, &bit);
    }
    return a;
}

JNIEXPORT jbooleanArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1issuerUID)(JNIEnv *env,
        jclass cls, jlong x)
{
    const ASN1_BIT_STRING *uid;
    X509_get0_uids(CERT(x), &uid, NULL);
    return uid_bits(env, uid);
}

JNIEXPORT jbooleanArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1subjectUID)(JNIEnv *env,
        jclass cls, jlong x)
{
    const ASN1_BIT_STRING *uid;
    X509_get0_uids(CERT(x), NULL, &uid);
    return uid_bits(env, uid);
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1ex_1flags)(JNIEnv *env, jclass cls,
        jlong x)
{
    return X509_get_extension_flags(CERT(x));
}

CJ_CONSTANT(get_1EXFLAG_1CA, EXFLAG_CA)
CJ_CONSTANT(get_1EXFLAG_1CRITICAL, EXFLAG_CRITICAL)

/* -1 without a path length constraint. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1ex_1pathlen)(JNIEnv *env, jclass cls,
        jlong x)
{
    return X509_get_pathlen(CERT(x));
}

/* The nine KeyUsage bits, digitalSignature first; null without the extension. */
JNIEXPORT jbooleanArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1ex_1kusage)(JNIEnv *env,
        jclass cls, jlong x)
{
    static const uint32_t bits[9] = { KU_DIGITAL_SIGNATURE, KU_NON_REPUDIATION, KU_KEY_ENCIPHERMENT,
        KU_DATA_ENCIPHERMENT, KU_KEY_AGREEMENT, KU_KEY_CERT_SIGN, KU_CRL_SIGN, KU_ENCIPHER_ONLY,
        KU_DECIPHER_ONLY };
    jboolean usage[9];
    jbooleanArray a;
    uint32_t ku;
    int i;
    if (!(X509_get_extension_flags(CERT(x)) & EXFLAG_KUSAGE))
        return NULL;
    ku = X509_get_key_usage(CERT(x));
    for (i = 0; i < 9; i++)
        usage[i] = (ku & bits[i]) != 0;
    if ((a = (*env)->NewBooleanArray(env, 9)) != NULL)
        (*env)->SetBooleanArrayRegion(env, a, 0, 9, usage);
    return a;
}

static jobjectArray strings(JNIEnv *env, int n)
{
    return (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* The OIDs of the ExtendedKeyUsage extension; null without it. */
JNIEXPORT jobjectArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1ex_1xkusage)(JNIEnv *env,
        jclass cls, jlong x)
{
    EXTENDED_KEY_USAGE *eku = X509_get_ext_d2i(CERT(x), NID_ext_key_usage, NULL, NULL);
    int i, n = sk_ASN1_OBJECT_num(eku);
    jobjectArray a = eku != NULL ? strings(env, n) : NULL;
    for (i = 0; a != NULL && i < n; i++)
        (*env)->SetObjectArrayElement(env, a, i, oid_string(env, sk_ASN1_OBJECT_value(eku, i)));
    EXTENDED_KEY_USAGE_free(eku);
    return a;
}

/* The OIDs of the critical (critical = 1) or non-critical (0) extensions; empty if none. */
JNIEXPORT jobjectArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1ext_1oids)(JNIEnv *env,
        jclass cls, jlong x, jint critical)
{
    int i, n = 0, count = X509_get_ext_count(CERT(x));
    jobjectArray a;
    for (i = 0; i < count; i++)
        n += X509_EXTENSION_get_critical(X509_get_ext(CERT(x), i)) == (critical != 0);
    a = strings(env, n);
    for (i = 0, n = 0; a != NULL && i < count; i++) {
        X509_EXTENSION *ext = X509_get_ext(CERT(x), i);
        if (X509_EXTENSION_get_critical(ext) == (critical != 0))
            (*env)->SetObjectArrayElement(env, a, n++, oid_string(env, X509_EXTENSION_get_object(ext)));
    }
    return a;
}

/* The DER OCTET STRING holding the value of the extension oid. */
JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1ext_1oid)(JNIEnv *env,
        jclass cls, jlong x, jstring oid)
{
    const char *text = (*env)->GetStringUTFChars(env, oid, NULL);
    ASN1_OBJECT *obj = OBJ_txt2obj(text, 1);
    int i = obj != NULL ? X509_get_ext_by_OBJ(CERT(x), obj, -1) : -1;
    char msg[160];
    snprintf(msg, sizeof msg, "no extension %s", text);
    (*env)->ReleaseStringUTFChars(env, oid, text);
    ASN1_OBJECT_free(obj);
    ERR_clear_error();
    if (i < 0) {
        cj_throw(env, "com/cisco/ciscossl/provider/ciscojce/exceptions/CiscoJCertificateMissingExtensionException", "%s", msg);
        return NULL;
    }
    return cj_der(env, ASN1_ITEM_rptr(ASN1_OCTET_STRING), X509_EXTENSION_get_data(X509_get_ext(CERT(x), i)));
}

static jstring name_string(JNIEnv *env, const X509_NAME *name)
{
    BIO *mem = BIO_new(BIO_s_mem());
    char *text;
    long len;
    jstring s = NULL;
    if (mem != NULL && X509_NAME_print_ex(mem, name, 0, XN_FLAG_RFC2253) >= 0
        && BIO_write(mem, "", 1) == 1 && (len = BIO_get_mem_data(mem, &text)) > 0)
        s = (*env)->NewStringUTF(env, text);
    BIO_free(mem);
    return s;
}

/* The value of a GeneralName as X509Certificate.getSubjectAlternativeNames gives it. */
static jobject general_name(JNIEnv *env, GENERAL_NAME *gen)
{
    char buf[64];
    const unsigned char *ip;
    int type, i, n = 0;
    void *value = GENERAL_NAME_get0_value(gen, &type);
    switch (type) {
    case GEN_EMAIL:
    case GEN_DNS:
    case GEN_URI:
        return (*env)->NewStringUTF(env, (const char *) ASN1_STRING_get0_data(value));
    case GEN_IPADD:
        ip = ASN1_STRING_get0_data(value);
        if (ASN1_STRING_length(value) == 4)
            snprintf(buf, sizeof buf, "%d.%d.%d.%d", ip[0], ip[1], ip[2], ip[3]);
        else
            for (i = 0; i + 1 < ASN1_STRING_length(value) && n < (int) sizeof buf - 6; i += 2)
                n += snprintf(buf + n, sizeof buf - n, i > 0 ? ":%x" : "%x", ip[i] << 8 | ip[i + 1]);
        return (*env)->NewStringUTF(env, buf);
    case GEN_RID:
        return oid_string(env, value);
    case GEN_DIRNAME:
        return name_string(env, value);
    default:
        return cj_der(env, ASN1_ITEM_rptr(GENERAL_NAME), gen);
    }
}

/*
 * The subject (type 1) or issuer (2) alternative names, each {Integer type, value}; null
 * without the extension.
 */
JNIEXPORT jobjectArray JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1GENERAL_1NAME_1stack)(
        JNIEnv *env, jclass cls, jlong x, jint which)
{
    int crit = 0, i, type;
    GENERAL_NAMES *names = X509_get_ext_d2i(CERT(x), which == 1 ? NID_subject_alt_name : NID_issuer_alt_name,
                                            &crit, NULL);
    jclass object = (*env)->FindClass(env, "java/lang/Object"), integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jobjectArray all = NULL, row;
    if (names == NULL) {
        if (crit != -1)
            cj_throw(env, "java/security/cert/CertificateParsingException", "malformed alternative names");
        ERR_clear_error();
        return NULL;
    }
    all = (*env)->NewObjectArray(env, sk_GENERAL_NAME_num(names), (*env)->FindClass(env, "[Ljava/lang/Object;"), NULL);
    for (i = 0; all != NULL && i < sk_GENERAL_NAME_num(names); i++) {
        GENERAL_NAME_get0_value(sk_GENERAL_NAME_value(names, i), &type);
        if ((row = (*env)->NewObjectArray(env, 2, object, NULL)) == NULL)
            break;
        (*env)->SetObjectArrayElement(env, row, 0, (*env)->CallStaticObjectMethod(env, integer, valueOf, type));
        (*env)->SetObjectArrayElement(env, row, 1, general_name(env, sk_GENERAL_NAME_value(names, i)));
        (*env)->SetObjectArrayElement(env, all, i, row);
        (*env)->DeleteLocalRef(env, row);
    }
    GENERAL_NAMES_free(names);
    return all;
}

/* A new reference to the certificate's public key. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1get_1pubkey)(JNIEnv *env, jclass cls,
        jlong x)
{
    EVP_PKEY *pkey = X509_get_pubkey(CERT(x));
    if (pkey == NULL)
        cj_throw(env, "java/security/NoSuchAlgorithmException", "X509_get_pubkey: unknown public key");
    return (jlong) (intptr_t) pkey;
}

/* Throws BadPaddingException if the signature does not verify with key, else on any error. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1verify)(JNIEnv *env, jclass cls,
        jlong x, jobject key)
{
    int r = X509_verify(CERT(x), CJ_PTR(EVP_PKEY, env, key));
    if (r == 0)
        cj_throw(env, "javax/crypto/BadPaddingException", "certificate signature does not verify");
    else if (r != 1)
        cj_throw(env, CJ_NATIVE_ERROR, "X509_verify failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1print)(JNIEnv *env, jclass cls,
        jobject bio, jlong x)
{
    if (X509_print(CJ_PTR(BIO, env, bio), CERT(x)) != 1)
        cj_throw_once(env, CJ_NATIVE_ERROR, "X509_print failed");
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, OBJ_1txt2nid)(JNIEnv *env, jclass cls,
        jstring text)
{
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    int nid = OBJ_txt2nid(s);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return nid;
}
