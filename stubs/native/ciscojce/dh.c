/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the Diffie-Hellman natives of CiscoJCENativeCrypto and DiffieHellmanKeyAgreement. Keys and
 * agreement contexts are EVP_PKEY* DH keys; parameters are generated as safe primes with
 * generator 2. Numbers are written right-aligned.
 */
#include <openssl/core_names.h>
#include <openssl/dh.h>
#include "ciscojce.h"
#include "pkey.h"

CJ_CONSTANT(get_1OPENSSL_1DH_1FIPS_1MIN_1MODULUS_1BITS, OPENSSL_DH_FIPS_MIN_MODULUS_BITS)

/* New parameters of bits, or NULL. */
static EVP_PKEY *dh_params(int bits)
{
    EVP_PKEY *params = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "DH", NULL);
    if (ctx == NULL || EVP_PKEY_paramgen_init(ctx) <= 0
        || EVP_PKEY_CTX_set_dh_paramgen_prime_len(ctx, bits) <= 0
        || EVP_PKEY_CTX_set_dh_paramgen_generator(ctx, 2) <= 0 || EVP_PKEY_paramgen(ctx, &params) <= 0)
        cj_log(CJ_LOG_ERROR, "DH parameters of %d bits failed", bits);
    EVP_PKEY_CTX_free(ctx);
    return params;
}

/* Writes p and g of params; with pub and priv, a new key on them too. 1 on success, 0 on failure. */
static int dh_write(JNIEnv *env, EVP_PKEY *params, jbyteArray p, jbyteArray g, jbyteArray pub,
                    jbyteArray priv)
{
    EVP_PKEY *pkey = NULL;
    EVP_PKEY_CTX *ctx = params != NULL && pub != NULL ? EVP_PKEY_CTX_new_from_pkey(NULL, params, NULL) : NULL;
    int ok = params != NULL && (p == NULL || cj_pkey_bn_to(env, params, OSSL_PKEY_PARAM_FFC_P, p))
        && (g == NULL || cj_pkey_bn_to(env, params, OSSL_PKEY_PARAM_FFC_G, g))
        && (pub == NULL || (ctx != NULL && EVP_PKEY_keygen_init(ctx) > 0 && EVP_PKEY_keygen(ctx, &pkey) > 0
                            && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_PUB_KEY, pub)
                            && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_PRIV_KEY, priv)));
    if (!ok)
        cj_log(CJ_LOG_ERROR, "DH parameters or key pair failed");
    EVP_PKEY_free(pkey);
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(params);
    return ok;
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, dhGenerateParams)(JNIEnv *env, jclass cls,
        jint bits, jbyteArray p, jbyteArray g)
{
    return dh_write(env, dh_params(bits), p, g, NULL, NULL);
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, dhGenerateKeyPair__I_3B_3B_3B_3B)(JNIEnv *env,
        jclass cls, jint bits, jbyteArray p, jbyteArray g, jbyteArray pub, jbyteArray priv)
{
    return dh_write(env, dh_params(bits), p, g, pub, priv);
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, dhGenerateKeyPair___3B_3B_3B_3B)(JNIEnv *env,
        jclass cls, jbyteArray p, jbyteArray g, jbyteArray pub, jbyteArray priv)
{
    BIGNUM *bp = cj_bn_from(env, p), *bg = cj_bn_from(env, g);
    EVP_PKEY *params = cj_pkey_dh(bp, bg, NULL, NULL);
    BN_free(bp);
    BN_free(bg);
    return dh_write(env, params, NULL, NULL, pub, priv);
}

/* A private (x) or public (y) key on p, g; 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, dhCreateKey)(JNIEnv *env, jclass cls,
        jboolean isPrivate, jbyteArray key, jbyteArray p, jbyteArray g)
{
    BIGNUM *bk = cj_bn_from(env, key), *bp = cj_bn_from(env, p), *bg = cj_bn_from(env, g);
    EVP_PKEY *pkey = bk == NULL ? NULL : isPrivate ? cj_pkey_dh(bp, bg, NULL, bk) : cj_pkey_dh(bp, bg, bk, NULL);
    if (pkey == NULL)
        cj_log(CJ_LOG_ERROR, "dhCreateKey: not a valid DH key");
    BN_clear_free(bk);
    BN_free(bp);
    BN_free(bg);
    return (jlong) (intptr_t) pkey;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, dhDestroyKey)(JNIEnv *env, jclass cls, jlong key)
{
    EVP_PKEY_free(CJ_PKEY(key));
}

/* The agreement context: the private key x on p, g. 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(trust_DiffieHellmanKeyAgreement, dhInit)(JNIEnv *env, jclass cls,
        jbyteArray p, jbyteArray g, jbyteArray x)
{
    return CJ_FN(CiscoJCENativeCrypto, dhCreateKey)(env, cls, JNI_TRUE, x, p, g);
}

/* The secret of the private key (context or key handle) with the public value y on its p, g. */
JNIEXPORT jbyteArray JNICALL CJ_FN(trust_DiffieHellmanKeyAgreement, getSecretKey__J_3B)(JNIEnv *env,
        jclass cls, jlong priv, jbyteArray y)
{
    BIGNUM *p = priv == 0 ? NULL : cj_pkey_bn(CJ_PKEY(priv), OSSL_PKEY_PARAM_FFC_P);
    BIGNUM *g = priv == 0 ? NULL : cj_pkey_bn(CJ_PKEY(priv), OSSL_PKEY_PARAM_FFC_G);
    BIGNUM *by = cj_bn_from(env, y);
    EVP_PKEY *peer = by == NULL ? NULL : cj_pkey_dh(p, g, by, NULL);
    jbyteArray out = cj_derive(env, CJ_PKEY(priv), peer);
    EVP_PKEY_free(peer);
    BN_free(p);
    BN_free(g);
    BN_free(by);
    return out;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(trust_DiffieHellmanKeyAgreement, getSecretKey__JJ)(JNIEnv *env,
        jclass cls, jlong priv, jlong peer)
{
    return cj_derive(env, CJ_PKEY(priv), CJ_PKEY(peer));
}

JNIEXPORT void JNICALL CJ_FN(trust_DiffieHellmanKeyAgreement, doFinalize)(JNIEnv *env, jclass cls, jlong ctx)
{
    EVP_PKEY_free(CJ_PKEY(ctx));
}
