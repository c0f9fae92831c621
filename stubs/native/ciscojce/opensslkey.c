/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of CiscoJCENativeCrypto behind ssl.OpenSSLKey (an EVP_PKEY from and to its
 * encodings, its type) and the EC groups and points of OpenSSLECPublicKey. Groups and points
 * go out as new objects, numbers as unsigned big-endian bytes.
 */
/* the group and point of an EC key, whatever its curve, are those of its EC_KEY */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <openssl/bio.h>
#include <openssl/ec.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/x509.h>
#include "ciscojce.h"
#include "x509.h"

#define KEY(ref) CJ_PTR(EVP_PKEY, env, ref)
#define GROUP(ref) CJ_PTR(EC_GROUP, env, ref)

/* A key from its SubjectPublicKeyInfo; 0 if the bytes are none. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1PUBKEY)(JNIEnv *env, jclass cls,
        jbyteArray der)
{
    jbyte *b = (*env)->GetByteArrayElements(env, der, NULL);
    const unsigned char *p = (const unsigned char *) b;
    EVP_PKEY *pkey = d2i_PUBKEY(NULL, &p, (*env)->GetArrayLength(env, der));
    (*env)->ReleaseByteArrayElements(env, der, b, JNI_ABORT);
    ERR_clear_error();
    return (jlong) (intptr_t) pkey;
}

/* A key from its PKCS#8 PrivateKeyInfo; 0 if the bytes are none. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, d2i_1PKCS8_1PRIV_1KEY_1INFO)(JNIEnv *env,
        jclass cls, jbyteArray der)
{
    PKCS8_PRIV_KEY_INFO *p8 = cj_d2i(env, ASN1_ITEM_rptr(PKCS8_PRIV_KEY_INFO), der);
    EVP_PKEY *pkey = p8 != NULL ? EVP_PKCS82PKEY(p8) : NULL;
    PKCS8_PRIV_KEY_INFO_free(p8);
    ERR_clear_error();
    return (jlong) (intptr_t) pkey;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, i2d_1PUBKEY)(JNIEnv *env, jclass cls,
        jobject key)
{
    unsigned char *der = NULL;
    int len = i2d_PUBKEY(KEY(key), &der);
    jbyteArray a = len > 0 ? cj_bytes(env, der, len) : NULL;
    OPENSSL_free(der);
    if (a == NULL)
        cj_throw_once(env, CJ_NATIVE_ERROR, "i2d_PUBKEY failed");
    return a;
}

/* EVP_PKEY_RSA, EVP_PKEY_DSA, EVP_PKEY_EC, ...; EVP_PKEY_NONE without a key. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1PKEY_1type)(JNIEnv *env, jclass cls,
        jobject key)
{
    return KEY(key) != NULL ? EVP_PKEY_get_base_id(KEY(key)) : EVP_PKEY_NONE;
}

CJ_CONSTANT(get_1EVP_1PKEY_1RSA, EVP_PKEY_RSA)
CJ_CONSTANT(get_1EVP_1PKEY_1DSA, EVP_PKEY_DSA)
CJ_CONSTANT(get_1EVP_1PKEY_1EC, EVP_PKEY_EC)

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1PKEY_1print_1public)(JNIEnv *env,
        jclass cls, jobject key)
{
    BIO *mem = BIO_new(BIO_s_mem());
    char *text;
    jstring s = NULL;
    if (mem != NULL && EVP_PKEY_print_public(mem, KEY(key), 0, NULL) > 0 && BIO_write(mem, "", 1) == 1
        && BIO_get_mem_data(mem, &text) > 0)
        s = (*env)->NewStringUTF(env, text);
    BIO_free(mem);
    if (s == NULL)
        cj_throw_once(env, CJ_NATIVE_ERROR, "EVP_PKEY_print_public failed");
    return s;
}

static const EC_KEY *ec_key(JNIEnv *env, jobject key)
{
    const EC_KEY *ec = EVP_PKEY_get0_EC_KEY(KEY(key));
    if (ec == NULL)
        cj_throw(env, CJ_NATIVE_ERROR, "not an EC key");
    return ec;
}

/* A copy of the key's group. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1KEY_1get1_1group)(JNIEnv *env, jclass cls,
        jobject key)
{
    const EC_KEY *ec = ec_key(env, key);
    return ec != NULL ? (jlong) (intptr_t) EC_GROUP_dup(EC_KEY_get0_group(ec)) : 0;
}

/* A copy of the key's public point. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1KEY_1get_1public_1key)(JNIEnv *env,
        jclass cls, jobject key)
{
    const EC_KEY *ec = ec_key(env, key);
    return ec != NULL ? (jlong) (intptr_t) EC_POINT_dup(EC_KEY_get0_public_key(ec), EC_KEY_get0_group(ec)) : 0;
}

/* NID_X9_62_prime_field or NID_X9_62_characteristic_two_field. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1GROUP_1get_1field_1type)(JNIEnv *env,
        jclass cls, jobject group)
{
    return EC_GROUP_get_field_type(GROUP(group));
}

CJ_CONSTANT(get_1NID_1X9_162_1characteristic_1two_1field, NID_X9_62_characteristic_two_field)

static jobjectArray numbers(JNIEnv *env, BIGNUM **v, int n)
{
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[B"), NULL);
    unsigned char buf[80];
    int i;
    for (i = 0; a != NULL && i < n; i++)
        if (BN_num_bytes(v[i]) <= (int) sizeof buf)
            (*env)->SetObjectArrayElement(env, a, i, cj_bytes(env, buf, BN_bn2bin(v[i], buf)));
    return a;
}

/* {p (or the reduction polynomial), a, b}. */
JNIEXPORT jobjectArray JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1GROUP_1get_1curve)(JNIEnv *env,
        jclass cls, jobject group)
{
    BIGNUM *v[3] = { BN_new(), BN_new(), BN_new() };
    jobjectArray a = v[0] != NULL && v[1] != NULL && v[2] != NULL
        && EC_GROUP_get_curve(GROUP(group), v[0], v[1], v[2], NULL) ? numbers(env, v, 3) : NULL;
    BN_free(v[0]);
    BN_free(v[1]);
    BN_free(v[2]);
    return a;
}

/* A copy of the generator. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1GROUP_1get_1generator)(JNIEnv *env,
        jclass cls, jobject group)
{
    return (jlong) (intptr_t) EC_POINT_dup(EC_GROUP_get0_generator(GROUP(group)), GROUP(group));
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1GROUP_1get_1order)(JNIEnv *env,
        jclass cls, jobject group)
{
    BIGNUM *order = (BIGNUM *) EC_GROUP_get0_order(GROUP(group));
    jobjectArray a = numbers(env, &order, 1);
    return a != NULL ? (*env)->GetObjectArrayElement(env, a, 0) : NULL;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1GROUP_1get_1cofactor)(JNIEnv *env,
        jclass cls, jobject group)
{
    BIGNUM *cofactor = (BIGNUM *) EC_GROUP_get0_cofactor(GROUP(group));
    jobjectArray a = numbers(env, &cofactor, 1);
    return a != NULL ? (*env)->GetObjectArrayElement(env, a, 0) : NULL;
}

/* {x, y} of a point of group. */
JNIEXPORT jobjectArray JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1POINT_1get_1affine_1coordinates)(
        JNIEnv *env, jclass cls, jobject group, jobject point)
{
    BIGNUM *v[2] = { BN_new(), BN_new() };
    jobjectArray a = v[0] != NULL && v[1] != NULL
        && EC_POINT_get_affine_coordinates(GROUP(group), CJ_PTR(EC_POINT, env, point), v[0], v[1], NULL)
        ? numbers(env, v, 2) : NULL;
    BN_free(v[0]);
    BN_free(v[1]);
    if (a == NULL)
        cj_throw_once(env, CJ_NATIVE_ERROR, "EC_POINT_get_affine_coordinates failed");
    return a;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1GROUP_1free)(JNIEnv *env, jclass cls,
        jlong group)
{
    EC_GROUP_free((EC_GROUP *) (intptr_t) group);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EC_1POINT_1free)(JNIEnv *env, jclass cls,
        jlong point)
{
    EC_POINT_free((EC_POINT *) (intptr_t) point);
}
