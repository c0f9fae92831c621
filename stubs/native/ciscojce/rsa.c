/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the RSA key natives of CiscoJCENativeCrypto.
 */
#include <openssl/core_names.h>
#include <openssl/rsa.h>
#include "ciscojce.h"
#include "pkey.h"

/* Generates a key of bits with the public exponent e_in; writes n ... qInv right-aligned. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, rsaGenerateKeyPair)(JNIEnv *env, jclass cls,
        jint bits, jbyteArray e_in, jbyteArray n, jbyteArray d, jbyteArray p, jbyteArray q,
        jbyteArray dp, jbyteArray dq, jbyteArray qinv)
{
    EVP_PKEY *pkey = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "RSA", NULL);
    BIGNUM *e = cj_bn_from(env, e_in);
    int ok = ctx != NULL && e != NULL && EVP_PKEY_keygen_init(ctx) > 0
        && EVP_PKEY_CTX_set_rsa_keygen_bits(ctx, bits) > 0
        && EVP_PKEY_CTX_set1_rsa_keygen_pubexp(ctx, e) > 0 && EVP_PKEY_keygen(ctx, &pkey) > 0
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_N, n)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_D, d)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_FACTOR1, p)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_FACTOR2, q)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_EXPONENT1, dp)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_EXPONENT2, dq)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_RSA_COEFFICIENT1, qinv);
    EVP_PKEY_CTX_free(ctx);
    BN_free(e);
    if (!ok) {
        EVP_PKEY_free(pkey);
        cj_throw(env, "java/lang/RuntimeException", "RSA key generation of %d bits failed", bits);
        return 0;
    }
    return (jlong) (intptr_t) pkey;
}

/* e may be null; p ... qInv are null for a key without CRT values. 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, rsaAssignPrivateKey)(JNIEnv *env, jclass cls,
        jbyteArray n, jbyteArray e, jbyteArray d, jbyteArray p, jbyteArray q, jbyteArray dp,
        jbyteArray dq, jbyteArray qinv)
{
    BIGNUM *b[8] = { cj_bn_from(env, n), cj_bn_from(env, e), cj_bn_from(env, d), cj_bn_from(env, p),
                     cj_bn_from(env, q), cj_bn_from(env, dp), cj_bn_from(env, dq), cj_bn_from(env, qinv) };
    EVP_PKEY *pkey = b[2] == NULL ? NULL : cj_pkey_rsa(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7]);
    int i;
    for (i = 0; i < 8; i++)
        BN_clear_free(b[i]);
    if (pkey == NULL)
        cj_log(CJ_LOG_ERROR, "rsaAssignPrivateKey: not a valid RSA private key");
    return (jlong) (intptr_t) pkey;
}

/* 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, rsaAssignPublicKey)(JNIEnv *env, jclass cls,
        jbyteArray n, jbyteArray e)
{
    BIGNUM *bn = cj_bn_from(env, n), *be = cj_bn_from(env, e);
    EVP_PKEY *pkey = be == NULL ? NULL : cj_pkey_rsa(bn, be, NULL, NULL, NULL, NULL, NULL, NULL);
    BN_free(bn);
    BN_free(be);
    if (pkey == NULL)
        cj_log(CJ_LOG_ERROR, "rsaAssignPublicKey: not a valid RSA public key");
    return (jlong) (intptr_t) pkey;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, rsaDestroyKey)(JNIEnv *env, jclass cls, jlong key)
{
    EVP_PKEY_free(CJ_PKEY(key));
}
