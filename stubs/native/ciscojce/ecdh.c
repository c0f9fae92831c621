/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of ECDHKeyAgreement. Its context is the curve, an EC_GROUP* of a named curve (given
 * by name, or by numbers that match one); keys are EVP_PKEY* EC keys.
 */
#include <stdint.h>
#include <openssl/objects.h>
#include "ciscojce.h"
#include "pkey.h"

#define GROUP(ctx) ((EC_GROUP *) (intptr_t) (ctx))

JNIEXPORT jlong JNICALL CJ_FN(trust_ECDHKeyAgreement, initECDH__Ljava_lang_String_2)(JNIEnv *env,
        jclass cls, jstring curve)
{
    const char *name;
    EC_GROUP *group;
    if (curve == NULL)
        return 0;
    name = (*env)->GetStringUTFChars(env, curve, NULL);
    group = EC_GROUP_new_by_curve_name(cj_ec_nid(name));
    if (group == NULL)
        cj_throw(env, "java/security/spec/InvalidParameterSpecException", "unknown EC curve %s", name);
    (*env)->ReleaseStringUTFChars(env, curve, name);
    return (jlong) (intptr_t) group;
}

/* The named curve with these numbers (the cofactor worked out); 0 for another curve. */
JNIEXPORT jlong JNICALL CJ_FN(trust_ECDHKeyAgreement, initECDH___3B_3B_3B_3B_3B_3B)(JNIEnv *env,
        jclass cls, jbyteArray p, jbyteArray a, jbyteArray b, jbyteArray order, jbyteArray gx,
        jbyteArray gy)
{
    jbyteArray in[6] = { p, a, b, order, gx, gy };
    BIGNUM *v[6];
    BN_CTX *ctx = BN_CTX_new();
    EC_GROUP *group = NULL;
    EC_POINT *g = NULL;
    int i, ok = ctx != NULL, nid = NID_undef;
    for (i = 0; i < 6; i++)
        ok = (v[i] = cj_bn_from(env, in[i])) != NULL && ok;
    if (ok && (group = EC_GROUP_new_curve_GFp(v[0], v[1], v[2], ctx)) != NULL
        && (g = EC_POINT_new(group)) != NULL && EC_POINT_set_affine_coordinates(group, g, v[4], v[5], ctx)
        && EC_GROUP_set_generator(group, g, v[3], NULL))
        nid = EC_GROUP_check_named_curve(group, 0, ctx);
    for (i = 0; i < 6; i++)
        BN_free(v[i]);
    EC_POINT_free(g);
    EC_GROUP_free(group);
    BN_CTX_free(ctx);
    if (nid <= 0) {
        cj_log(CJ_LOG_ERROR, "initECDH: no named curve with these parameters");
        return 0;
    }
    return (jlong) (intptr_t) EC_GROUP_new_by_curve_name(nid);
}

/* The secret of the private value s with the point (x, y), both on the context's curve. */
JNIEXPORT jbyteArray JNICALL CJ_FN(trust_ECDHKeyAgreement, getSecretKey__J_3B_3B_3B)(JNIEnv *env,
        jclass cls, jlong ctx, jbyteArray s, jbyteArray x, jbyteArray y)
{
    int nid = ctx == 0 ? NID_undef : EC_GROUP_get_curve_name(GROUP(ctx));
    BIGNUM *bs = cj_bn_from(env, s), *bx = cj_bn_from(env, x), *by = cj_bn_from(env, y);
    EVP_PKEY *priv = bs == NULL ? NULL : cj_pkey_ec(nid, NULL, NULL, bs);
    EVP_PKEY *peer = bx == NULL || by == NULL ? NULL : cj_pkey_ec(nid, bx, by, NULL);
    jbyteArray out = cj_derive(env, priv, peer);
    EVP_PKEY_free(priv);
    EVP_PKEY_free(peer);
    BN_clear_free(bs);
    BN_free(bx);
    BN_free(by);
    return out;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(trust_ECDHKeyAgreement, getSecretKey__JJJ)(JNIEnv *env, jclass cls,
        jlong ctx, jlong priv, jlong peer)
{
    return cj_derive(env, CJ_PKEY(priv), CJ_PKEY(peer));
}

JNIEXPORT void JNICALL CJ_FN(trust_ECDHKeyAgreement, doFinalize)(JNIEnv *env, jclass cls, jlong ctx)
{
    EC_GROUP_free(GROUP(ctx));
}
