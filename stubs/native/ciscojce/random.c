/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of random.OpenSSLFipsRandom, on OpenSSL's RAND.
 */
#include <openssl/rand.h>
#include "ciscojce.h"

JNIEXPORT void JNICALL CJ_FN(random_OpenSSLFipsRandom, nativeSetSeed)(JNIEnv *env, jclass cls,
                                                                       jbyteArray seed)
{
    jsize n = (*env)->GetArrayLength(env, seed);
    jbyte *b = (*env)->GetByteArrayElements(env, seed, NULL);
    RAND_seed(b, n);
    (*env)->ReleaseByteArrayElements(env, seed, b, JNI_ABORT);
}

JNIEXPORT void JNICALL CJ_FN(random_OpenSSLFipsRandom, nativeNextBytes)(JNIEnv *env, jclass cls,
                                                                         jbyteArray bytes)
{
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    int ok = RAND_bytes((unsigned char *) b, n);
    (*env)->ReleaseByteArrayElements(env, bytes, b, ok == 1 ? 0 : JNI_ABORT);
    if (ok != 1)
        cj_throw(env, "java/security/ProviderException", "RAND_bytes failed");
}
