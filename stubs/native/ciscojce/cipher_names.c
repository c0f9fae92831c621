/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * get_cipher_names, the names of the cipher suites that OpenSSL 3 selects for a cipher string.
 */
#include <string.h>
#include <openssl/ssl.h>
#include "ciscojce.h"

/* The cipher suites of the string, or NULL if OpenSSL rejects it. */
static STACK_OF(SSL_CIPHER) *ciphers_of(SSL_CTX **ctx, const char *list)
{
    *ctx = SSL_CTX_new(TLS_method());
    if (*ctx == NULL || !SSL_CTX_set_cipher_list(*ctx, list))
        return NULL;
    return SSL_CTX_get_ciphers(*ctx);
}

static int contains(STACK_OF(SSL_CIPHER) *sk, const SSL_CIPHER *c)
{
    for (int i = 0; sk != NULL && i < sk_SSL_CIPHER_num(sk); i++)
        if (SSL_CIPHER_get_id(sk_SSL_CIPHER_value(sk, i)) == SSL_CIPHER_get_id(c))
            return 1;
    return 0;
}

/*
 * OpenSSL names of the suites that the cipher string selects, in OpenSSL's order; while the FIPS
 * mode flag is on, only those that OpenSSL's "FIPS" string also selects. NULL if the string is
 * null or rejected.
 */
JNIEXPORT jobjectArray JNICALL CJ_FN(CiscoJCENativeCrypto, get_1cipher_1names)(JNIEnv *env, jclass cls,
                                                                           jstring cipherList)
{
    SSL_CTX *ctx = NULL, *fipsCtx = NULL;
    STACK_OF(SSL_CIPHER) *sk, *fips = NULL;
    const SSL_CIPHER *names[512];
    jobjectArray ret = NULL;
    const char *list;
    int n = 0;

    if (cipherList == NULL)
        return NULL;
    list = (*env)->GetStringUTFChars(env, cipherList, NULL);
    sk = ciphers_of(&ctx, list);
    if (sk == NULL)
        cj_log(CJ_LOG_WARN, "get_cipher_names: OpenSSL rejects cipher string \"%s\"", list);
    if (sk != NULL && cj_fips_mode())
        fips = ciphers_of(&fipsCtx, "FIPS");
    for (int i = 0; sk != NULL && i < sk_SSL_CIPHER_num(sk) && n < 512; i++) {
        const SSL_CIPHER *c = sk_SSL_CIPHER_value(sk, i);
        if (!cj_fips_mode() || contains(fips, c))
            names[n++] = c;
    }
    if (sk != NULL) {
        ret = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
        for (int i = 0; ret != NULL && i < n; i++)
            (*env)->SetObjectArrayElement(env, ret, i, (*env)->NewStringUTF(env, SSL_CIPHER_get_name(names[i])));
        cj_log(CJ_LOG_DEBUG, "get_cipher_names: \"%s\" selects %d suites", list, n);
    }
    (*env)->ReleaseStringUTFChars(env, cipherList, list);
    SSL_CTX_free(ctx);
    SSL_CTX_free(fipsCtx);
    return ret;
}
