/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * EVP_PKEY keys from their RSA, DSA, DH and EC numbers, the numbers between Java and OpenSSL,
 * and the secret two keys agree (pkey.h).
 */
/* an RSA key known by n and d only is an RSA object with its own method (see cj_pkey_rsa) */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <stdlib.h>
#include <string.h>
#include <openssl/core_names.h>
#include <openssl/crypto.h>
#include <openssl/dh.h>
#include <openssl/err.h>
#include <openssl/obj_mac.h>
#include <openssl/objects.h>
#include <openssl/param_build.h>
#include <openssl/rsa.h>
#include "ciscojce.h"
#include "pkey.h"

BIGNUM *cj_bn_from(JNIEnv *env, jbyteArray a)
{
    BIGNUM *bn;
    jbyte *b;
    if (a == NULL)
        return NULL;
    b = (*env)->GetByteArrayElements(env, a, NULL);
    bn = BN_bin2bn((const unsigned char *) b, (*env)->GetArrayLength(env, a), NULL);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    return bn;
}

int cj_bn_to(JNIEnv *env, const BIGNUM *bn, jbyteArray out)
{
    jsize len;
    unsigned char *buf;
    if (bn == NULL || out == NULL || BN_num_bytes(bn) > (len = (*env)->GetArrayLength(env, out)))
        return 0;
    buf = malloc(len > 0 ? len : 1);
    BN_bn2binpad(bn, buf, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) buf);
    OPENSSL_cleanse(buf, len);
    free(buf);
    return 1;
}

BIGNUM *cj_pkey_bn(const EVP_PKEY *pkey, const char *name)
{
    BIGNUM *bn = NULL;
    return EVP_PKEY_get_bn_param(pkey, name, &bn) == 1 ? bn : NULL;
}

int cj_pkey_bn_to(JNIEnv *env, const EVP_PKEY *pkey, const char *name, jbyteArray out)
{
    BIGNUM *bn = cj_pkey_bn(pkey, name);
    int ok = cj_bn_to(env, bn, out);
    BN_clear_free(bn);
    return ok;
}

static void push(OSSL_PARAM_BLD *bld, const char *name, const BIGNUM *bn)
{
    if (bn != NULL)
        OSSL_PARAM_BLD_push_BN(bld, name, bn);
}

/* The key of type made from the parameters in bld (freed here). */
static EVP_PKEY *fromdata(const char *type, OSSL_PARAM_BLD *bld, int selection)
{
    EVP_PKEY *pkey = NULL;
    OSSL_PARAM *params = OSSL_PARAM_BLD_to_param(bld);
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, type, NULL);
    if (params == NULL || ctx == NULL || EVP_PKEY_fromdata_init(ctx) <= 0
        || EVP_PKEY_fromdata(ctx, &pkey, selection, params) <= 0)
        pkey = NULL;
    EVP_PKEY_CTX_free(ctx);
    OSSL_PARAM_free(params);
    OSSL_PARAM_BLD_free(bld);
    return pkey;
}

/* e = d^-1 mod lcm(p-1, q-1). */
static BIGNUM *rsa_public_exponent(const BIGNUM *d, const BIGNUM *p, const BIGNUM *q)
{
    BN_CTX *ctx = BN_CTX_new();
    BIGNUM *p1 = BN_dup(p), *q1 = BN_dup(q), *gcd = BN_new(), *lcm = BN_new(), *e = NULL;
    if (ctx != NULL && p1 != NULL && q1 != NULL && gcd != NULL && lcm != NULL
        && BN_sub_word(p1, 1) && BN_sub_word(q1, 1) && BN_gcd(gcd, p1, q1, ctx)
        && BN_mul(lcm, p1, q1, ctx) && BN_div(lcm, NULL, lcm, gcd, ctx))
        e = BN_mod_inverse(NULL, d, lcm, ctx);
    BN_free(p1);
    BN_free(q1);
    BN_free(gcd);
    BN_free(lcm);
    BN_CTX_free(ctx);
    return e;
}

static RSA_METHOD *rsa_d_only_method;

static void rsa_d_only_init(void)
{
    rsa_d_only_method = RSA_meth_dup(RSA_PKCS1_OpenSSL());
}

/*
 * Without e the key cannot be blinded, which OpenSSL's own RSA keys always are. An RSA object
 * with a method of its own stays outside the providers, so its flag for no blinding holds, and
 * with no CRT values it computes x^d mod n. Its e is 0: unknown.
 */
static EVP_PKEY *rsa_d_only(const BIGNUM *n, const BIGNUM *d)
{
    static CRYPTO_ONCE once = CRYPTO_ONCE_STATIC_INIT;
    EVP_PKEY *pkey = EVP_PKEY_new();
    RSA *rsa = RSA_new();
    BIGNUM *n1 = BN_dup(n), *e = BN_new(), *d1 = BN_dup(d);
    if (CRYPTO_THREAD_run_once(&once, rsa_d_only_init) && rsa_d_only_method != NULL
        && pkey != NULL && rsa != NULL && RSA_set0_key(rsa, n1, e, d1)) {
        n1 = e = d1 = NULL;
        RSA_set_method(rsa, rsa_d_only_method);
        RSA_set_flags(rsa, RSA_FLAG_NO_BLINDING);
        if (EVP_PKEY_assign_RSA(pkey, rsa))
            return pkey;
    }
    BN_free(n1);
    BN_free(e);
    BN_clear_free(d1);
    RSA_free(rsa);
    EVP_PKEY_free(pkey);
    return NULL;
}

EVP_PKEY *cj_pkey_rsa(const BIGNUM *n, const BIGNUM *e, const BIGNUM *d, const BIGNUM *p,
                      const BIGNUM *q, const BIGNUM *dp, const BIGNUM *dq, const BIGNUM *qinv)
{
    OSSL_PARAM_BLD *bld;
    BIGNUM *e1 = NULL;
    EVP_PKEY *pkey;
    if (n == NULL || (e == NULL && d == NULL))
        return NULL;
    if (e == NULL && (p == NULL || q == NULL))
        return rsa_d_only(n, d);
    if (e == NULL && (e = e1 = rsa_public_exponent(d, p, q)) == NULL)
        return NULL;
    bld = OSSL_PARAM_BLD_new();
    push(bld, OSSL_PKEY_PARAM_RSA_N, n);
    push(bld, OSSL_PKEY_PARAM_RSA_E, e);
    push(bld, OSSL_PKEY_PARAM_RSA_D, d);
    if (d != NULL && p != NULL && q != NULL && dp != NULL && dq != NULL && qinv != NULL) {
        push(bld, OSSL_PKEY_PARAM_RSA_FACTOR1, p);
        push(bld, OSSL_PKEY_PARAM_RSA_FACTOR2, q);
        push(bld, OSSL_PKEY_PARAM_RSA_EXPONENT1, dp);
        push(bld, OSSL_PKEY_PARAM_RSA_EXPONENT2, dq);
        push(bld, OSSL_PKEY_PARAM_RSA_COEFFICIENT1, qinv);
    }
    pkey = fromdata("RSA", bld, d != NULL ? EVP_PKEY_KEYPAIR : EVP_PKEY_PUBLIC_KEY);
    BN_free(e1);
    return pkey;
}

/* A DSA or DH key (type) on p, q (none for DH), g, as cj_pkey_dsa describes. */
static EVP_PKEY *ffc_key(const char *type, const BIGNUM *p, const BIGNUM *q, const BIGNUM *g,
                         const BIGNUM *pub, const BIGNUM *priv)
{
    OSSL_PARAM_BLD *bld;
    BIGNUM *pub1 = NULL;
    BN_CTX *ctx;
    EVP_PKEY *pkey;
    if (p == NULL || g == NULL)
        return NULL;
    if (pub == NULL && priv != NULL) {
        ctx = BN_CTX_new();
        pub = pub1 = BN_new();
        if (ctx == NULL || pub1 == NULL || !BN_mod_exp_mont_consttime(pub1, g, priv, p, ctx, NULL))
            pub = NULL;
        BN_CTX_free(ctx);
        if (pub == NULL) {
            BN_free(pub1);
            return NULL;
        }
    }
    bld = OSSL_PARAM_BLD_new();
    push(bld, OSSL_PKEY_PARAM_FFC_P, p);
    push(bld, OSSL_PKEY_PARAM_FFC_Q, q);
    push(bld, OSSL_PKEY_PARAM_FFC_G, g);
    push(bld, OSSL_PKEY_PARAM_PUB_KEY, pub);
    push(bld, OSSL_PKEY_PARAM_PRIV_KEY, priv);
    pkey = fromdata(type, bld, priv != NULL ? EVP_PKEY_KEYPAIR
                               : pub != NULL ? EVP_PKEY_PUBLIC_KEY : EVP_PKEY_KEY_PARAMETERS);
    BN_free(pub1);
    return pkey;
}

EVP_PKEY *cj_pkey_dsa(const BIGNUM *p, const BIGNUM *q, const BIGNUM *g, const BIGNUM *pub,
                      const BIGNUM *priv)
{
    return q == NULL ? NULL : ffc_key("DSA", p, q, g, pub, priv);
}

EVP_PKEY *cj_pkey_dh(const BIGNUM *p, const BIGNUM *g, const BIGNUM *pub, const BIGNUM *priv)
{
    return ffc_key("DH", p, NULL, g, pub, priv);
}

int cj_ec_nid(const char *curve)
{
    int nid = OBJ_sn2nid(curve);
    if (nid == NID_undef)
        nid = OBJ_ln2nid(curve);
    if (nid == NID_undef)
        nid = EC_curve_nist2nid(curve);
    return nid;
}

EVP_PKEY *cj_pkey_ec(int nid, const BIGNUM *x, const BIGNUM *y, const BIGNUM *priv)
{
    EC_GROUP *group = EC_GROUP_new_by_curve_name(nid);
    EC_POINT *point = group != NULL ? EC_POINT_new(group) : NULL;
    BN_CTX *ctx = BN_CTX_new();
    unsigned char buf[1 + 2 * 66];
    size_t len = 0;
    OSSL_PARAM_BLD *bld;
    if (point != NULL && ctx != NULL
        && (x != NULL && y != NULL ? EC_POINT_set_affine_coordinates(group, point, x, y, ctx)
            : priv != NULL && EC_POINT_mul(group, point, priv, NULL, NULL, ctx)))
        len = EC_POINT_point2oct(group, point, POINT_CONVERSION_UNCOMPRESSED, buf, sizeof buf, ctx);
    EC_POINT_free(point);
    EC_GROUP_free(group);
    BN_CTX_free(ctx);
    if (len == 0)
        return NULL;
    bld = OSSL_PARAM_BLD_new();
    OSSL_PARAM_BLD_push_utf8_string(bld, OSSL_PKEY_PARAM_GROUP_NAME, OBJ_nid2sn(nid), 0);
    OSSL_PARAM_BLD_push_octet_string(bld, OSSL_PKEY_PARAM_PUB_KEY, buf, len);
    push(bld, OSSL_PKEY_PARAM_PRIV_KEY, priv);
    return fromdata("EC", bld, priv != NULL ? EVP_PKEY_KEYPAIR : EVP_PKEY_PUBLIC_KEY);
}

jbyteArray cj_derive(JNIEnv *env, EVP_PKEY *priv, EVP_PKEY *peer)
{
    EVP_PKEY_CTX *ctx = priv != NULL && peer != NULL ? EVP_PKEY_CTX_new_from_pkey(NULL, priv, NULL) : NULL;
    unsigned char *buf = NULL;
    size_t len = 0;
    jbyteArray out = NULL;
    if (ctx != NULL && EVP_PKEY_derive_init(ctx) > 0
        && (!EVP_PKEY_is_a(priv, "DH") || EVP_PKEY_CTX_set_dh_pad(ctx, 1) > 0)
        && EVP_PKEY_derive_set_peer(ctx, peer) > 0 && EVP_PKEY_derive(ctx, NULL, &len) > 0
        && (buf = OPENSSL_malloc(len)) != NULL && EVP_PKEY_derive(ctx, buf, &len) > 0)
        out = cj_bytes(env, buf, (int) len);
    else
        cj_log(CJ_LOG_ERROR, "key agreement failed: %s", ERR_reason_error_string(ERR_peek_last_error()));
    ERR_clear_error();
    OPENSSL_clear_free(buf, len);
    EVP_PKEY_CTX_free(ctx);
    return out;
}
