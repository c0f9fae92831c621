/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the DSA key natives of CiscoJCENativeCrypto, and EVP_PKEY_free.
 */
#include <openssl/core_names.h>
#include <openssl/dsa.h>
#include "ciscojce.h"
#include "pkey.h"

/*
 * Sizes below 2048 bits follow FIPS 186-2 (q of 160 bits), as OpenSSL's FIPS 186-4 rules know
 * 1024, 2048 and 3072 bits only.
 */
static int dsa_gen_type(EVP_PKEY_CTX *ctx, int bits)
{
    return bits >= 2048 || (EVP_PKEY_CTX_set_dsa_paramgen_type(ctx, "fips186_2") > 0
                            && EVP_PKEY_CTX_set_dsa_paramgen_q_bits(ctx, 160) > 0);
}

/* Writes new p, q, g of bits right-aligned; 1 on success, 0 on failure. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, dsaGenerateParameters)(JNIEnv *env, jclass cls,
        jint bits, jbyteArray p, jbyteArray q, jbyteArray g)
{
    EVP_PKEY *params = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "DSA", NULL);
    int ok = ctx != NULL && EVP_PKEY_paramgen_init(ctx) > 0
        && EVP_PKEY_CTX_set_dsa_paramgen_bits(ctx, bits) > 0 && dsa_gen_type(ctx, bits)
        && EVP_PKEY_paramgen(ctx, &params) > 0
        && cj_pkey_bn_to(env, params, OSSL_PKEY_PARAM_FFC_P, p)
        && cj_pkey_bn_to(env, params, OSSL_PKEY_PARAM_FFC_Q, q)
        && cj_pkey_bn_to(env, params, OSSL_PKEY_PARAM_FFC_G, g);
    if (!ok)
        cj_log(CJ_LOG_ERROR, "dsaGenerateParameters: %d bits failed", bits);
    EVP_PKEY_free(params);
    EVP_PKEY_CTX_free(ctx);
    return ok;
}

/* A new key on p, q, g; writes x and y right-aligned. 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, dsaGenerateKeyPair)(JNIEnv *env, jclass cls,
        jint bits, jbyteArray p, jbyteArray q, jbyteArray g, jbyteArray priv, jbyteArray pub)
{
    BIGNUM *bp = cj_bn_from(env, p), *bq = cj_bn_from(env, q), *bg = cj_bn_from(env, g);
    EVP_PKEY *params = cj_pkey_dsa(bp, bq, bg, NULL, NULL), *pkey = NULL;
    EVP_PKEY_CTX *ctx = params != NULL ? EVP_PKEY_CTX_new_from_pkey(NULL, params, NULL) : NULL;
    int ok = ctx != NULL && EVP_PKEY_keygen_init(ctx) > 0 && dsa_gen_type(ctx, BN_num_bits(bp))
        && EVP_PKEY_keygen(ctx, &pkey) > 0
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_PRIV_KEY, priv)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_PUB_KEY, pub);
    BN_free(bp);
    BN_free(bq);
    BN_free(bg);
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(params);
    if (!ok) {
        cj_log(CJ_LOG_ERROR, "dsaGenerateKeyPair: failed");
        EVP_PKEY_free(pkey);
        return 0;
    }
    return (jlong) (intptr_t) pkey;
}

/* A key with the public value y or the private value x (kinv and r are not used). 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1PKEY_1new_1DSA)(JNIEnv *env, jclass cls,
        jbyteArray p, jbyteArray q, jbyteArray g, jbyteArray pub, jbyteArray priv, jbyteArray kinv,
        jbyteArray r)
{
    BIGNUM *b[5] = { cj_bn_from(env, p), cj_bn_from(env, q), cj_bn_from(env, g),
                     cj_bn_from(env, pub), cj_bn_from(env, priv) };
    EVP_PKEY *pkey = b[3] == NULL && b[4] == NULL ? NULL : cj_pkey_dsa(b[0], b[1], b[2], b[3], b[4]);
    int i;
    for (i = 0; i < 5; i++)
        BN_clear_free(b[i]);
    if (pkey == NULL)
        cj_log(CJ_LOG_ERROR, "EVP_PKEY_new_DSA: not a valid DSA key");
    return (jlong) (intptr_t) pkey;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, dsaDestroyKey)(JNIEnv *env, jclass cls, jlong key)
{
    EVP_PKEY_free(CJ_PKEY(key));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1PKEY_1free)(JNIEnv *env, jclass cls, jlong key)
{
    EVP_PKEY_free(CJ_PKEY(key));
}
