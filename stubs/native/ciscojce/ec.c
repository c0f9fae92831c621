/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the EC key and named-curve natives of CiscoJCENativeCrypto. Curves go by OpenSSL's short names
 * (prime256v1, secp384r1, ...); numbers are written right-aligned.
 */
#include <openssl/core_names.h>
#include <openssl/objects.h>
#include "ciscojce.h"
#include "pkey.h"

static int nid_of(JNIEnv *env, jstring curve)
{
    const char *name;
    int nid;
    if (curve == NULL)
        return NID_undef;
    name = (*env)->GetStringUTFChars(env, curve, NULL);
    nid = cj_ec_nid(name);
    if (nid == NID_undef)
        cj_log(CJ_LOG_ERROR, "unknown EC curve %s", name);
    (*env)->ReleaseStringUTFChars(env, curve, name);
    return nid;
}

static EC_GROUP *group_of(JNIEnv *env, jstring curve)
{
    int nid = nid_of(env, curve);
    return nid == NID_undef ? NULL : EC_GROUP_new_by_curve_name(nid);
}

/* p, a, b, the generator's x and y, the order n and the cofactor h of group (7 numbers). */
static int group_numbers(const EC_GROUP *group, BIGNUM *v[7], BN_CTX *ctx)
{
    return EC_GROUP_get_curve(group, v[0], v[1], v[2], ctx)
        && EC_POINT_get_affine_coordinates(group, EC_GROUP_get0_generator(group), v[3], v[4], ctx)
        && BN_copy(v[5], EC_GROUP_get0_order(group)) && BN_copy(v[6], EC_GROUP_get0_cofactor(group));
}

/* Bytes of one number of the curve (a coordinate, the private value): 32 for prime256v1. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, ecGetCurveValueLen)(JNIEnv *env, jclass cls,
        jstring curve)
{
    EC_GROUP *group = group_of(env, curve);
    jint len = group != NULL ? (EC_GROUP_get_degree(group) + 7) / 8 : 0;
    EC_GROUP_free(group);
    return len;
}

JNIEXPORT jboolean JNICALL CJ_FN(CiscoJCENativeCrypto, ecGetNamedEllipticCurve)(JNIEnv *env,
        jclass cls, jstring curve, jbyteArray p, jbyteArray a, jbyteArray b, jbyteArray gx,
        jbyteArray gy, jbyteArray n, jbyteArray h)
{
    EC_GROUP *group = group_of(env, curve);
    BN_CTX *ctx = BN_CTX_new();
    BIGNUM *v[7];
    jbyteArray out[7] = { p, a, b, gx, gy, n, h };
    int i, ok;
    for (i = 0; i < 7; i++)
        v[i] = BN_new();
    ok = group != NULL && ctx != NULL && group_numbers(group, v, ctx);
    for (i = 0; i < 7; i++) {
        ok = ok && cj_bn_to(env, v[i], out[i]);
        BN_free(v[i]);
    }
    BN_CTX_free(ctx);
    EC_GROUP_free(group);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* The short name of the built-in prime curve with these numbers, or null. */
JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, ecGetCurveName)(JNIEnv *env, jclass cls,
        jbyteArray p, jbyteArray a, jbyteArray b, jbyteArray gx, jbyteArray gy, jbyteArray n,
        jbyteArray h)
{
    jbyteArray in[7] = { p, a, b, gx, gy, n, h };
    BIGNUM *want[7], *have[7];
    BN_CTX *ctx = BN_CTX_new();
    size_t count = EC_get_builtin_curves(NULL, 0), c;
    EC_builtin_curve *curves = OPENSSL_malloc(count * sizeof *curves);
    const char *found = NULL;
    int i, same;
    for (i = 0; i < 7; i++) {
        want[i] = cj_bn_from(env, in[i]);
        have[i] = BN_new();
    }
    if (ctx != NULL && curves != NULL && EC_get_builtin_curves(curves, count) == count)
        for (c = 0; c < count && found == NULL; c++) {
            EC_GROUP *group = EC_GROUP_new_by_curve_name(curves[c].nid);
            same = group != NULL && EC_GROUP_get_field_type(group) == NID_X9_62_prime_field
                && group_numbers(group, have, ctx);
            for (i = 0; same && i < 7; i++)
                same = want[i] != NULL && BN_cmp(want[i], have[i]) == 0;
            if (same)
                found = OBJ_nid2sn(curves[c].nid);
            EC_GROUP_free(group);
        }
    for (i = 0; i < 7; i++) {
        BN_free(want[i]);
        BN_free(have[i]);
    }
    OPENSSL_free(curves);
    BN_CTX_free(ctx);
    return found != NULL ? (*env)->NewStringUTF(env, found) : NULL;
}

/* A new key on the curve; writes the point's x, y and the private value. 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, ecGenerateKeyPair)(JNIEnv *env, jclass cls,
        jstring curve, jbyteArray x, jbyteArray y, jbyteArray priv)
{
    int nid = nid_of(env, curve);
    EVP_PKEY *pkey = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "EC", NULL);
    int ok = nid != NID_undef && ctx != NULL && EVP_PKEY_keygen_init(ctx) > 0
        && EVP_PKEY_CTX_set_group_name(ctx, OBJ_nid2sn(nid)) > 0
        && EVP_PKEY_keygen(ctx, &pkey) > 0
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_EC_PUB_X, x)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_EC_PUB_Y, y)
        && cj_pkey_bn_to(env, pkey, OSSL_PKEY_PARAM_PRIV_KEY, priv);
    EVP_PKEY_CTX_free(ctx);
    if (!ok) {
        cj_log(CJ_LOG_ERROR, "ecGenerateKeyPair: failed");
        EVP_PKEY_free(pkey);
        return 0;
    }
    return (jlong) (intptr_t) pkey;
}

static jlong ec_key(JNIEnv *env, jstring curve, jbyteArray x, jbyteArray y, jbyteArray priv)
{
    int nid = nid_of(env, curve);
    BIGNUM *bx = cj_bn_from(env, x), *by = cj_bn_from(env, y), *bp = cj_bn_from(env, priv);
    EVP_PKEY *pkey = nid == NID_undef ? NULL : cj_pkey_ec(nid, bx, by, bp);
    BN_free(bx);
    BN_free(by);
    BN_clear_free(bp);
    if (pkey == NULL)
        cj_log(CJ_LOG_ERROR, "not a valid EC key");
    return (jlong) (intptr_t) pkey;
}

/* 0 on failure. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, ecAssignPrivateKey)(JNIEnv *env, jclass cls,
        jstring curve, jbyteArray priv)
{
    return priv == NULL ? 0 : ec_key(env, curve, NULL, NULL, priv);
}

/* 0 on failure, e.g. for a point that is not on the curve. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, ecAssignPublicKey)(JNIEnv *env, jclass cls,
        jbyteArray x, jbyteArray y, jstring curve)
{
    return x == NULL || y == NULL ? 0 : ec_key(env, curve, x, y, NULL);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, ecDestroyKey)(JNIEnv *env, jclass cls, jlong key)
{
    EVP_PKEY_free(CJ_PKEY(key));
}
