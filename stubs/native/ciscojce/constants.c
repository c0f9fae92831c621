/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the constants that class initialisers read. trust.DiffieHellmanKeyPairGenerator takes OpenSSL's
 * FIPS minimum DH modulus unless it equals the "undefined" value.
 */
#include <openssl/dh.h>
#include "ciscojce.h"

/* No NID or OpenSSL constant that a getter returns is negative. */
#define CJ_CONSTANT_INT_UNDEFINED (-1)

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, get_1OPENSSL_1DH_1FIPS_1MIN_1MODULUS_1BITS)(JNIEnv *env, jclass cls)
{
    return OPENSSL_DH_FIPS_MIN_MODULUS_BITS;
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, get_1CONSTANT_1INT_1UNDEFINED)(JNIEnv *env, jclass cls)
{
    return CJ_CONSTANT_INT_UNDEFINED;
}
