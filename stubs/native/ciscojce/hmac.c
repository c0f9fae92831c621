/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of digests.OpenSSLHmac, on OpenSSL 3's EVP_MAC "HMAC". The context handle is an
 * EVP_MAC_CTX*; the digest is named as OpenSSLHmac passes it ("SHA256", "MD5").
 */
#include <stdint.h>
#include <openssl/core_names.h>
#include <openssl/evp.h>
#include "ciscojce.h"

#define MAC_CTX(ref) ((EVP_MAC_CTX *) (intptr_t) (ref))

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, HMAC_1CtxNew)(JNIEnv *env, jclass cls)
{
    EVP_MAC *mac = EVP_MAC_fetch(NULL, "HMAC", NULL);
    EVP_MAC_CTX *ctx = mac == NULL ? NULL : EVP_MAC_CTX_new(mac);
    EVP_MAC_free(mac);
    return (jlong) (intptr_t) ctx;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, HMAC_1InitEx)(JNIEnv *env, jclass cls, jlong ctx,
                                                                jbyteArray key, jint keyLen, jstring md)
{
    const char *n = (*env)->GetStringUTFChars(env, md, NULL);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    OSSL_PARAM params[] = {
        OSSL_PARAM_construct_utf8_string(OSSL_MAC_PARAM_DIGEST, (char *) n, 0),
        OSSL_PARAM_construct_end()
    };
    if (!EVP_MAC_init(MAC_CTX(ctx), (unsigned char *) k, keyLen, params))
        cj_throw(env, "java/lang/RuntimeException", "HMAC_InitEx: HMAC with %s failed", n);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, md, n);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, HMAC_1Update)(JNIEnv *env, jclass cls, jlong ctx,
                                                                jbyteArray in, jlong off, jint len)
{
    jbyte *b = (*env)->GetPrimitiveArrayCritical(env, in, NULL);
    int ok = EVP_MAC_update(MAC_CTX(ctx), (unsigned char *) b + off, len);
    (*env)->ReleasePrimitiveArrayCritical(env, in, b, JNI_ABORT);
    if (!ok)
        cj_throw(env, "java/lang/RuntimeException", "HMAC_Update failed");
}

/* Writes the MAC into out and returns its length, which OpenSSLHmac checks. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, HMAC_1Final)(JNIEnv *env, jclass cls, jlong ctx,
                                                               jbyteArray out)
{
    unsigned char mac[EVP_MAX_MD_SIZE];
    size_t n = 0;
    jsize room = (*env)->GetArrayLength(env, out);
    if (!EVP_MAC_final(MAC_CTX(ctx), mac, &n, sizeof mac)) {
        cj_throw(env, "java/lang/RuntimeException", "HMAC_Final failed");
        return 0;
    }
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) n < room ? (jsize) n : room, (const jbyte *) mac);
    return (jint) n;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, HMAC_1CtxFree)(JNIEnv *env, jclass cls, jlong ctx)
{
    EVP_MAC_CTX_free(MAC_CTX(ctx));
}
