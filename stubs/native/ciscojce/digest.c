/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of digests.OpenSSLMessageDigest, on OpenSSL 3's EVP digests. The context handle
 * is an EVP_MD_CTX*; the digest name is the Java name without '-', lower-cased ("sha256").
 */
#include <stdint.h>
#include <openssl/evp.h>
#include "ciscojce.h"

#define MD_CTX(ref) ((EVP_MD_CTX *) (intptr_t) (ref))

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1MD_1CTX_1create)(JNIEnv *env, jclass cls)
{
    return (jlong) (intptr_t) EVP_MD_CTX_new();
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1DigestInit)(JNIEnv *env, jclass cls,
                                                                   jlong ctx, jstring name)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    EVP_MD *md = EVP_MD_fetch(NULL, n, NULL);
    if (md == NULL || !EVP_DigestInit_ex(MD_CTX(ctx), md, NULL))
        cj_throw(env, "java/lang/RuntimeException", "EVP_DigestInit: digest %s not available", n);
    EVP_MD_free(md);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1DigestUpdate)(JNIEnv *env, jclass cls, jlong ctx,
                                                                     jbyteArray in, jlong off, jint len)
{
    jbyte *b = (*env)->GetPrimitiveArrayCritical(env, in, NULL);
    int ok = EVP_DigestUpdate(MD_CTX(ctx), b + off, len);
    (*env)->ReleasePrimitiveArrayCritical(env, in, b, JNI_ABORT);
    if (!ok)
        cj_throw(env, "java/lang/RuntimeException", "EVP_DigestUpdate failed");
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1DigestSize)(JNIEnv *env, jclass cls, jlong ctx)
{
    return EVP_MD_CTX_get_size(MD_CTX(ctx));
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1DigestFinal)(JNIEnv *env, jclass cls, jlong ctx,
                                                                    jbyteArray out, jlong off)
{
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int n = 0;
    if (!EVP_DigestFinal_ex(MD_CTX(ctx), md, &n)) {
        cj_throw(env, "java/lang/RuntimeException", "EVP_DigestFinal failed");
        return 0;
    }
    (*env)->SetByteArrayRegion(env, out, off, n, (const jbyte *) md);
    return n;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1MD_1CTX_1cleanup)(JNIEnv *env, jclass cls, jlong ctx)
{
    EVP_MD_CTX_reset(MD_CTX(ctx));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1MD_1CTX_1destroy)(JNIEnv *env, jclass cls, jlong ctx)
{
    EVP_MD_CTX_free(MD_CTX(ctx));
}
