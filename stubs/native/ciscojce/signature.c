/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of sign.OpenSSLSignature. Its ctx is an EVP_MD_CTX hashing the data of a
 * "<digest>with<key>" algorithm ("dsa" hashes with SHA-1); for other names (NONEwith...) the
 * init natives return false and Java hands the data whole to the *DigestFinal natives, which sign
 * or verify it as it is (RSA with PKCS#1 v1.5 padding). Keys are EVP_PKEY handles (pkey.h).
 */
#include <string.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include "ciscojce.h"
#include "pkey.h"

#define MD_CTX(handle) ((EVP_MD_CTX *) (intptr_t) (handle))

JNIEXPORT jlong JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1new)(JNIEnv *env, jclass cls)
{
    return (jlong) (intptr_t) EVP_MD_CTX_new();
}

JNIEXPORT void JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1free)(JNIEnv *env, jclass cls, jlong ctx)
{
    EVP_MD_CTX_free(MD_CTX(ctx));
}

/* The largest signature the key makes. */
JNIEXPORT jint JNICALL CJ_FN(sign_OpenSSLSignature, getSignatureLength)(JNIEnv *env, jclass cls,
        jlong key)
{
    return key != 0 ? EVP_PKEY_get_size(CJ_PKEY(key)) : 0;
}

/* Starts hashing for alg (e.g. "sha256withrsa"); false when alg names no digest OpenSSL has. */
static jboolean init(JNIEnv *env, jlong ctx, jstring alg)
{
    const char *name = (*env)->GetStringUTFChars(env, alg, NULL);
    const char *with = strstr(name, "with");
    size_t len = with != NULL ? (size_t) (with - name) : 0;
    char digest[32];
    const EVP_MD *md = NULL;
    if (len > 0 && len < sizeof digest) {
        memcpy(digest, name, len);
        digest[len] = '\0';
        md = EVP_get_digestbyname(digest);
    } else if (strcmp(name, "dsa") == 0) {
        md = EVP_sha1();
    }
    (*env)->ReleaseStringUTFChars(env, alg, name);
    if (md == NULL)
        return JNI_FALSE;
    if (EVP_DigestInit_ex(MD_CTX(ctx), md, NULL) != 1) {
        cj_throw(env, "java/security/ProviderException", "EVP_DigestInit_ex failed");
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

static void update(JNIEnv *env, jlong ctx, jbyteArray data, jlong offset, jint len)
{
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = EVP_DigestUpdate(MD_CTX(ctx), b + offset, len);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    if (ok != 1)
        cj_throw(env, "java/security/ProviderException", "EVP_DigestUpdate failed");
}

/* Starts the digest again, so the object signs or verifies anew after a final call. */
static void restart(EVP_MD_CTX *ctx)
{
    EVP_DigestInit_ex(ctx, EVP_MD_CTX_get0_md(ctx), NULL);
}

/* Writes the signature at sig[off] within arrayLen bytes; returns its length. */
static jint put_signature(JNIEnv *env, jbyteArray sig, jlong off, jint arrayLen,
                          const unsigned char *s, size_t len)
{
    if (off < 0 || (jlong) len > arrayLen - off) {
        cj_throw(env, "java/security/ProviderException", "signature buffer too short");
        return 0;
    }
    (*env)->SetByteArrayRegion(env, sig, off, len, (const jbyte *) s);
    return len;
}

JNIEXPORT jboolean JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1SignInit)(JNIEnv *env, jclass cls,
        jlong ctx, jstring alg)
{
    return init(env, ctx, alg);
}

JNIEXPORT void JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1SignUpdate)(JNIEnv *env, jclass cls,
        jlong ctx, jbyteArray data, jlong offset, jint len)
{
    update(env, ctx, data, offset, len);
}

JNIEXPORT jint JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1SignFinal)(JNIEnv *env, jclass cls,
        jlong ctx, jbyteArray sig, jlong off, jint arrayLen, jlong key)
{
    unsigned char *s = OPENSSL_malloc(EVP_PKEY_get_size(CJ_PKEY(key)));
    unsigned int len = 0;
    jint ret = 0;
    if (s != NULL && EVP_SignFinal(MD_CTX(ctx), s, &len, CJ_PKEY(key)) == 1)
        ret = put_signature(env, sig, off, arrayLen, s, len);
    else
        cj_throw(env, "java/security/ProviderException", "EVP_SignFinal failed");
    OPENSSL_free(s);
    restart(MD_CTX(ctx));
    return ret;
}

JNIEXPORT jint JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1SignDigestFinal)(JNIEnv *env, jclass cls,
        jlong key, jbyteArray sig, jlong off, jint arrayLen, jbyteArray data, jint dataLen)
{
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(CJ_PKEY(key), NULL);
    size_t len = EVP_PKEY_get_size(CJ_PKEY(key));
    unsigned char *s = OPENSSL_malloc(len);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jint ret = 0;
    if (s != NULL && ctx != NULL && EVP_PKEY_sign_init(ctx) > 0
        && EVP_PKEY_sign(ctx, s, &len, (const unsigned char *) d, dataLen) > 0)
        ret = put_signature(env, sig, off, arrayLen, s, len);
    else
        cj_throw(env, "java/security/ProviderException", "EVP_PKEY_sign failed");
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    OPENSSL_free(s);
    EVP_PKEY_CTX_free(ctx);
    return ret;
}

JNIEXPORT jboolean JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1VerifyInit)(JNIEnv *env, jclass cls,
        jlong ctx, jstring alg)
{
    return init(env, ctx, alg);
}

JNIEXPORT void JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1VerifyUpdate)(JNIEnv *env, jclass cls,
        jlong ctx, jbyteArray data, jlong offset, jint len)
{
    update(env, ctx, data, offset, len);
}

/* 1 for a valid signature, 0 or less otherwise. */
JNIEXPORT jint JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1VerifyFinal)(JNIEnv *env, jclass cls,
        jlong ctx, jbyteArray sig, jint sigLen, jlong key)
{
    jbyte *s = (*env)->GetByteArrayElements(env, sig, NULL);
    int ret = EVP_VerifyFinal(MD_CTX(ctx), (const unsigned char *) s, sigLen, CJ_PKEY(key));
    (*env)->ReleaseByteArrayElements(env, sig, s, JNI_ABORT);
    ERR_clear_error();
    restart(MD_CTX(ctx));
    return ret;
}

/* 1 for a valid signature, 0 or less otherwise. */
JNIEXPORT jint JNICALL CJ_FN(sign_OpenSSLSignature, EVP_1VerifyDigestFinal)(JNIEnv *env,
        jclass cls, jlong key, jbyteArray sig, jint sigLen, jbyteArray data, jint dataLen)
{
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(CJ_PKEY(key), NULL);
    jbyte *s = (*env)->GetByteArrayElements(env, sig, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    int ret = ctx != NULL && EVP_PKEY_verify_init(ctx) > 0
        ? EVP_PKEY_verify(ctx, (const unsigned char *) s, sigLen, (const unsigned char *) d, dataLen)
        : -1;
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, sig, s, JNI_ABORT);
    EVP_PKEY_CTX_free(ctx);
    ERR_clear_error();
    return ret;
}
