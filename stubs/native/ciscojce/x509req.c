/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of CiscoJCENativeCrypto behind the PKCS#10 requests of trust.x509 (CertRequest,
 * X509Attribute, X509Extension and their types): X509_REQ, X509_NAME, X509_ALGOR,
 * X509_ATTRIBUTE, X509_EXTENSION and its stack, OBJ and the NID constants. Each object goes to
 * Java in a NativeRef that owns it; what OpenSSL only lends is copied first. Failures throw
 * CiscoJNativeErrorRuntimeException, a bad DER request CiscoJBadASN1ObjEncodingException.
 */
#include <stdio.h>
#include <openssl/bio.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/objects.h>
#include <openssl/pem.h>
#include <openssl/x509.h>
#include <openssl/x509v3.h>
#include "ciscojce.h"
#include "x509.h"

#define REQ(ref) CJ_PTR(X509_REQ, env, ref)
#define NAME(ref) CJ_PTR(X509_NAME, env, ref)
#define ATTR(ref) CJ_PTR(X509_ATTRIBUTE, env, ref)
#define EXT(ref) CJ_PTR(X509_EXTENSION, env, ref)
#define EXTS(ref) CJ_PTR(STACK_OF(X509_EXTENSION), env, ref)
#define OBJ(ref) CJ_PTR(ASN1_OBJECT, env, ref)
#define BIO_OF(ref) CJ_PTR(BIO, env, ref)

/* A NativeRef.<kind> owning obj; throws (what failed) if obj is NULL. */
static jobject owned(JNIEnv *env, const char *kind, void *obj, const char *what)
{
    if (obj == NULL) {
        cj_throw_once(env, CJ_NATIVE_ERROR, what);
        return NULL;
    }
    return cj_new_ref(env, kind, obj);
}

static void check(JNIEnv *env, int ok, const char *what)
{
    if (!ok)
        cj_throw_once(env, CJ_NATIVE_ERROR, what);
}

static jstring string(JNIEnv *env, const char *s)
{
    return s != NULL ? (*env)->NewStringUTF(env, s) : NULL;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1X509_1REQ_1bio)(JNIEnv *env, jclass cls,
        jobject bio)
{
    X509_REQ *req = d2i_X509_REQ_bio(BIO_OF(bio), NULL);
    if (req == NULL)
        cj_throw_once(env, "com/cisco/ciscossl/provider/ciscojce/exceptions/CiscoJBadASN1ObjEncodingException",
                      "d2i_X509_REQ_bio: not a DER certificate request");
    return req != NULL ? cj_new_ref(env, "X509_REQ", req) : NULL;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, PEM_1read_1bio_1X509_1REQ)(JNIEnv *env,
        jclass cls, jobject bio)
{
    return owned(env, "X509_REQ", PEM_read_bio_X509_REQ(BIO_OF(bio), NULL, NULL, NULL),
                 "PEM_read_bio_X509_REQ: not a PEM certificate request");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, PEM_1write_1bio_1X509_1REQ)(JNIEnv *env,
        jclass cls, jobject bio, jobject req)
{
    check(env, PEM_write_bio_X509_REQ(BIO_OF(bio), REQ(req)), "PEM_write_bio_X509_REQ failed");
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, i2d_1X509_1REQ_1bio)(JNIEnv *env, jclass cls,
        jobject bio, jobject req)
{
    int ok = i2d_X509_REQ_bio(BIO_OF(bio), REQ(req));
    check(env, ok, "i2d_X509_REQ_bio failed");
    return ok;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1new)(JNIEnv *env, jclass cls)
{
    return owned(env, "X509_REQ", X509_REQ_new(), "X509_REQ_new failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1free)(JNIEnv *env, jclass cls,
        jobject req)
{
    X509_REQ_free(REQ(req));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1print)(JNIEnv *env, jclass cls,
        jobject bio, jobject req)
{
    check(env, X509_REQ_print(BIO_OF(bio), REQ(req)), "X509_REQ_print failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1set_1version)(JNIEnv *env,
        jclass cls, jobject req, jlong version)
{
    check(env, X509_REQ_set_version(REQ(req), version), "X509_REQ_set_version failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1set_1pubkey)(JNIEnv *env,
        jclass cls, jobject req, jobject key)
{
    check(env, X509_REQ_set_pubkey(REQ(req), CJ_PTR(EVP_PKEY, env, key)), "X509_REQ_set_pubkey failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1set_1subject_1name)(JNIEnv *env,
        jclass cls, jobject req, jobject name)
{
    check(env, X509_REQ_set_subject_name(REQ(req), NAME(name)), "X509_REQ_set_subject_name failed");
}

/* The length of the signature. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1sign)(JNIEnv *env, jclass cls,
        jobject req, jobject key, jobject md)
{
    int len = X509_REQ_sign(REQ(req), CJ_PTR(EVP_PKEY, env, key), CJ_PTR(const EVP_MD, env, md));
    check(env, len > 0, "X509_REQ_sign failed");
    return len;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1add_1extensions)(JNIEnv *env,
        jclass cls, jobject req, jobject exts)
{
    check(env, X509_REQ_add_extensions(REQ(req), EXTS(exts)), "X509_REQ_add_extensions failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1add1_1attr)(JNIEnv *env, jclass cls,
        jobject req, jobject attr)
{
    check(env, X509_REQ_add1_attr(REQ(req), ATTR(attr)), "X509_REQ_add1_attr failed");
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1get_1attr)(JNIEnv *env,
        jclass cls, jobject req, jint i)
{
    return owned(env, "X509_ATTRIBUTE", X509_ATTRIBUTE_dup(X509_REQ_get_attr(REQ(req), i)),
                 "X509_REQ_get_attr: no such attribute");
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1get_1attr_1count)(JNIEnv *env,
        jclass cls, jobject req)
{
    return X509_REQ_get_attr_count(REQ(req));
}

/* The requested extensions, a new stack of copies (null if the request asks for none). */
JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1get_1extensions)(JNIEnv *env,
        jclass cls, jobject req)
{
    STACK_OF(X509_EXTENSION) *exts = X509_REQ_get_extensions(REQ(req));
    ERR_clear_error();
    return cj_new_ref(env, "SK_X509_EXT", exts);
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1get_1pubkey)(JNIEnv *env,
        jclass cls, jobject req)
{
    return owned(env, "EVP_PKEY", X509_REQ_get_pubkey(REQ(req)), "X509_REQ_get_pubkey failed");
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1get_1sig_1alg)(JNIEnv *env,
        jclass cls, jobject req)
{
    const X509_ALGOR *alg = NULL;
    X509_REQ_get0_signature(REQ(req), NULL, &alg);
    return owned(env, "X509_ALGOR", X509_ALGOR_dup(alg), "X509_REQ_get_sig_alg failed");
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1REQ_1get_1subject_1name)(JNIEnv *env,
        jclass cls, jobject req)
{
    return owned(env, "X509_NAME", X509_NAME_dup(X509_REQ_get_subject_name(REQ(req))),
                 "X509_REQ_get_subject_name failed");
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ALGOR_1get_1NID)(JNIEnv *env, jclass cls,
        jobject alg)
{
    const ASN1_OBJECT *obj = NULL;
    X509_ALGOR_get0(&obj, NULL, NULL, CJ_PTR(X509_ALGOR, env, alg));
    return OBJ_obj2nid(obj);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ALGOR_1free)(JNIEnv *env, jclass cls,
        jobject alg)
{
    X509_ALGOR_free(CJ_PTR(X509_ALGOR, env, alg));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1NAME_1free)(JNIEnv *env, jclass cls,
        jobject name)
{
    X509_NAME_free(NAME(name));
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1X509_1NAME)(JNIEnv *env, jclass cls,
        jbyteArray der)
{
    return owned(env, "X509_NAME", cj_d2i(env, ASN1_ITEM_rptr(X509_NAME), der), "d2i_X509_NAME: not a DER name");
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, i2d_1X509_1NAME)(JNIEnv *env, jclass cls,
        jobject name)
{
    return cj_der(env, ASN1_ITEM_rptr(X509_NAME), NAME(name));
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ATTRIBUTE_1count)(JNIEnv *env, jclass cls,
        jobject attr)
{
    return X509_ATTRIBUTE_count(ATTR(attr));
}

/* An attribute of one string value of ASN.1 type (V_ASN1_*) holding the given bytes. */
JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ATTRIBUTE_1create_1by_1NID)(JNIEnv *env,
        jclass cls, jint nid, jint type, jbyteArray value)
{
    jbyte *b = (*env)->GetByteArrayElements(env, value, NULL);
    X509_ATTRIBUTE *attr = X509_ATTRIBUTE_create_by_NID(NULL, nid, type, b, (*env)->GetArrayLength(env, value));
    (*env)->ReleaseByteArrayElements(env, value, b, JNI_ABORT);
    return owned(env, "X509_ATTRIBUTE", attr, "X509_ATTRIBUTE_create_by_NID failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ATTRIBUTE_1free)(JNIEnv *env, jclass cls,
        jobject attr)
{
    X509_ATTRIBUTE_free(ATTR(attr));
}

static ASN1_STRING *string_value(X509_ATTRIBUTE *attr, int i)
{
    ASN1_TYPE *t = X509_ATTRIBUTE_get0_type(attr, i);
    int type = t != NULL ? ASN1_TYPE_get(t) : V_ASN1_UNDEF;
    return type == V_ASN1_UNDEF || type == V_ASN1_NULL || type == V_ASN1_BOOLEAN || type == V_ASN1_OBJECT
        ? NULL : t->value.asn1_string;
}

/* The value at index as text (UTF-8); null if it is no string. */
JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ATTRIBUTE_1get_1ASN1_1TYPE_1string)(
        JNIEnv *env, jclass cls, jobject attr, jint index)
{
    ASN1_STRING *value = string_value(ATTR(attr), index);
    unsigned char *utf8 = NULL;
    jstring s = value != NULL && ASN1_STRING_to_UTF8(&utf8, value) >= 0 ? string(env, (char *) utf8) : NULL;
    OPENSSL_free(utf8);
    ERR_clear_error();
    return s;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ATTRIBUTE_1get_1object)(JNIEnv *env,
        jclass cls, jobject attr)
{
    return owned(env, "ASN1_OBJECT", OBJ_dup(X509_ATTRIBUTE_get0_object(ATTR(attr))),
                 "X509_ATTRIBUTE_get_object failed");
}

/* The values, ", " between them. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1ATTRIBUTE_1print)(JNIEnv *env,
        jclass cls, jobject bio, jobject attr)
{
    int i, ok = 1;
    for (i = 0; ok && i < X509_ATTRIBUTE_count(ATTR(attr)); i++) {
        ASN1_STRING *value = string_value(ATTR(attr), i);
        ok = (i == 0 || BIO_puts(BIO_OF(bio), ", ") > 0)
            && (value != NULL ? ASN1_STRING_print(BIO_OF(bio), value) : BIO_puts(BIO_OF(bio), "<not a string>") > 0);
    }
    check(env, ok, "X509_ATTRIBUTE_print failed");
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1X509_1ATTRIBUTE)(JNIEnv *env, jclass cls,
        jbyteArray der)
{
    return owned(env, "X509_ATTRIBUTE", cj_d2i(env, ASN1_ITEM_rptr(X509_ATTRIBUTE), der),
                 "d2i_X509_ATTRIBUTE: not a DER attribute");
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, i2d_1X509_1ATTRIBUTE)(JNIEnv *env,
        jclass cls, jobject attr)
{
    return cj_der(env, ASN1_ITEM_rptr(X509_ATTRIBUTE), ATTR(attr));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1EXTENSION_1free)(JNIEnv *env, jclass cls,
        jobject ext)
{
    X509_EXTENSION_free(EXT(ext));
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1EXTENSION_1get_1critical)(JNIEnv *env,
        jclass cls, jobject ext)
{
    return X509_EXTENSION_get_critical(EXT(ext));
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509_1EXTENSION_1get_1object)(JNIEnv *env,
        jclass cls, jobject ext)
{
    return owned(env, "ASN1_OBJECT", OBJ_dup(X509_EXTENSION_get_object(EXT(ext))),
                 "X509_EXTENSION_get_object failed");
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1X509_1EXTENSION)(JNIEnv *env, jclass cls,
        jbyteArray der)
{
    return owned(env, "X509_EXTENSION", cj_d2i(env, ASN1_ITEM_rptr(X509_EXTENSION), der),
                 "d2i_X509_EXTENSION: not a DER extension");
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, i2d_1X509_1EXTENSION)(JNIEnv *env,
        jclass cls, jobject ext)
{
    return cj_der(env, ASN1_ITEM_rptr(X509_EXTENSION), EXT(ext));
}

/* The extension nid from its text form, as in a configuration file ("critical, CA:TRUE"). */
JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509V3_1EXT_1nconf_1nid)(JNIEnv *env,
        jclass cls, jint nid, jstring value)
{
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    X509_EXTENSION *ext = X509V3_EXT_nconf_nid(NULL, NULL, nid, text);
    char msg[300];
    snprintf(msg, sizeof msg, "X509V3_EXT_nconf_nid: not a valid %s extension: %s", OBJ_nid2sn(nid), text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return owned(env, "X509_EXTENSION", ext, msg);
}

/* The value as openssl x509 -text prints it ("CA:TRUE, pathlen:0"). */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, X509V3_1EXT_1print)(JNIEnv *env, jclass cls,
        jobject bio, jobject ext)
{
    if (X509V3_EXT_print(BIO_OF(bio), EXT(ext), 0, 0) != 1)
        check(env, ASN1_STRING_print(BIO_OF(bio), X509_EXTENSION_get_data(EXT(ext))), "X509V3_EXT_print failed");
    ERR_clear_error();
}

/* Adds a copy of ext to the stack at loc (-1: at the end); returns the same stack. */
JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, X509v3_1add_1ext)(JNIEnv *env, jclass cls,
        jobject exts, jobject ext, jint loc)
{
    STACK_OF(X509_EXTENSION) *sk = EXTS(exts);
    if (sk == NULL || X509v3_add_ext(&sk, EXT(ext), loc) == NULL) {
        cj_throw_once(env, CJ_NATIVE_ERROR, "X509v3_add_ext failed");
        return NULL;
    }
    return exts;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, sk_1X509_1EXTENSION_1new_1null)(JNIEnv *env,
        jclass cls)
{
    return owned(env, "SK_X509_EXT", sk_X509_EXTENSION_new_null(), "sk_X509_EXTENSION_new_null failed");
}

/* -1 for a null stack. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, sk_1X509_1EXTENSION_1num)(JNIEnv *env,
        jclass cls, jobject exts)
{
    return sk_X509_EXTENSION_num(EXTS(exts));
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, sk_1X509_1EXTENSION_1value)(JNIEnv *env,
        jclass cls, jobject exts, jint i)
{
    return owned(env, "X509_EXTENSION", X509_EXTENSION_dup(sk_X509_EXTENSION_value(EXTS(exts), i)),
                 "sk_X509_EXTENSION_value: no such extension");
}

/* The stack owns its extensions (copies), so they go with it. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, sk_1X509_1EXTENSION_1free)(JNIEnv *env,
        jclass cls, jobject exts)
{
    sk_X509_EXTENSION_pop_free(EXTS(exts), X509_EXTENSION_free);
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, OBJ_1obj2nid)(JNIEnv *env, jclass cls,
        jobject obj)
{
    return OBJ_obj2nid(OBJ(obj));
}

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, OBJ_1nid2ln)(JNIEnv *env, jclass cls, jint nid)
{
    jstring s = string(env, OBJ_nid2ln(nid));
    ERR_clear_error();
    return s;
}

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, OBJ_1nid2sn)(JNIEnv *env, jclass cls, jint nid)
{
    jstring s = string(env, OBJ_nid2sn(nid));
    ERR_clear_error();
    return s;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, OBJ_1nid2obj)(JNIEnv *env, jclass cls, jint nid)
{
    return owned(env, "ASN1_OBJECT", OBJ_dup(OBJ_nid2obj(nid)), "OBJ_nid2obj: unknown NID");
}

/* The dotted OID. */
JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, OBJ_1obj2txt)(JNIEnv *env, jclass cls,
        jobject obj)
{
    char buf[128];
    return OBJ_obj2txt(buf, sizeof buf, OBJ(obj), 1) > 0 ? string(env, buf) : NULL;
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, i2a_1ASN1_1OBJECT)(JNIEnv *env, jclass cls,
        jobject bio, jobject obj)
{
    int n = i2a_ASN1_OBJECT(BIO_OF(bio), OBJ(obj));
    check(env, n > 0, "i2a_ASN1_OBJECT failed");
    return n;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, ASN1_1OBJECT_1free)(JNIEnv *env, jclass cls,
        jobject obj)
{
    ASN1_OBJECT_free(OBJ(obj));
}

/* A digest OpenSSL knows by this name ("SHA256", "sha1", ...); its EVP_MD is not freed. */
JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1get_1digestbyname)(JNIEnv *env,
        jclass cls, jstring name)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    const EVP_MD *md = EVP_get_digestbyname(s);
    char msg[160];
    snprintf(msg, sizeof msg, "EVP_get_digestbyname: unknown digest %s", s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return owned(env, "EVP_MD", (void *) md, msg);
}

CJ_CONSTANT(get_1V_1ASN1_1IA5STRING, V_ASN1_IA5STRING)
CJ_CONSTANT(get_1V_1ASN1_1PRINTABLESTRING, V_ASN1_PRINTABLESTRING)

/* get_NID_<name>(), for the JNI name jni of name ('_' written "_1"). */
#define NID_GETTER(jni, name) CJ_CONSTANT(get_1NID_1##jni, NID_##name)

NID_GETTER(businessCategory, businessCategory)
NID_GETTER(pkcs9_1challengePassword, pkcs9_challengePassword)
NID_GETTER(commonName, commonName)
NID_GETTER(countryName, countryName)
NID_GETTER(id_1pda_1countryOfCitizenship, id_pda_countryOfCitizenship)
NID_GETTER(id_1pda_1countryOfResidence, id_pda_countryOfResidence)
NID_GETTER(id_1pda_1dateOfBirth, id_pda_dateOfBirth)
NID_GETTER(id_1pda_1gender, id_pda_gender)
NID_GETTER(id_1pda_1placeOfBirth, id_pda_placeOfBirth)
NID_GETTER(dnQualifier, dnQualifier)
NID_GETTER(domainComponent, domainComponent)
NID_GETTER(pkcs9_1emailAddress, pkcs9_emailAddress)
NID_GETTER(generationQualifier, generationQualifier)
NID_GETTER(givenName, givenName)
NID_GETTER(initials, initials)
NID_GETTER(jurisdictionCountryName, jurisdictionCountryName)
NID_GETTER(localityName, localityName)
NID_GETTER(name, name)
NID_GETTER(organizationName, organizationName)
NID_GETTER(organizationalUnitName, organizationalUnitName)
NID_GETTER(postalAddress, postalAddress)
NID_GETTER(postalCode, postalCode)
NID_GETTER(pseudonym, pseudonym)
NID_GETTER(serialNumber, serialNumber)
NID_GETTER(pkcs9_1signingTime, pkcs9_signingTime)
NID_GETTER(stateOrProvinceName, stateOrProvinceName)
NID_GETTER(streetAddress, streetAddress)
NID_GETTER(surname, surname)
NID_GETTER(telephoneNumber, telephoneNumber)
NID_GETTER(title, title)
NID_GETTER(basic_1constraints, basic_constraints)
NID_GETTER(ext_1key_1usage, ext_key_usage)
NID_GETTER(key_1usage, key_usage)
NID_GETTER(subject_1alt_1name, subject_alt_name)
NID_GETTER(ext_1req, ext_req)
NID_GETTER(client_1auth, client_auth)
NID_GETTER(code_1sign, code_sign)
NID_GETTER(email_1protect, email_protect)
NID_GETTER(ipsecEndSystem, ipsecEndSystem)
NID_GETTER(ipsecTunnel, ipsecTunnel)
NID_GETTER(ipsecUser, ipsecUser)
NID_GETTER(ms_1code_1com, ms_code_com)
NID_GETTER(ms_1code_1ind, ms_code_ind)
NID_GETTER(ms_1ctl_1sign, ms_ctl_sign)
NID_GETTER(ms_1efs, ms_efs)
NID_GETTER(OCSP_1sign, OCSP_sign)
NID_GETTER(server_1auth, server_auth)
NID_GETTER(time_1stamp, time_stamp)
