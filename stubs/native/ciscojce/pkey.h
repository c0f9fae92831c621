/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * keys. Every key handle the Java side holds as a long is an EVP_PKEY* (CJ_PKEY); these helpers
 * build one from its RSA, DSA, DH or EC numbers and read the numbers back (pkey.c).
 */
#ifndef CISCOJCE_PKEY_H
#define CISCOJCE_PKEY_H

#include <stdint.h>
#include <jni.h>
#include <openssl/ec.h>
#include <openssl/evp.h>

/* The EVP_PKEY* of a key handle. */
#define CJ_PKEY(handle) ((EVP_PKEY *) (intptr_t) (handle))

/* The number in a big-endian Java byte[] (BigInteger.toByteArray()); NULL for a null array. */
BIGNUM *cj_bn_from(JNIEnv *env, jbyteArray a);

/* Writes bn into out, right-aligned and zero-padded on the left; 0 if out is null or too short. */
int cj_bn_to(JNIEnv *env, const BIGNUM *bn, jbyteArray out);

/* The number parameter name (OSSL_PKEY_PARAM_*, e.g. "n", "priv", "qx") of pkey, or NULL. */
BIGNUM *cj_pkey_bn(const EVP_PKEY *pkey, const char *name);

/* cj_bn_to of cj_pkey_bn(pkey, name). */
int cj_pkey_bn_to(JNIEnv *env, const EVP_PKEY *pkey, const char *name, jbyteArray out);

/*
 * An RSA key: public with n, e only; private with d, and the CRT values p, q, dp (d mod p-1),
 * dq (d mod q-1), qinv when known. A private key may lack e: it is worked out from d, p and q;
 * without p and q too, the key signs with d alone. NULL on failure.
 */
EVP_PKEY *cj_pkey_rsa(const BIGNUM *n, const BIGNUM *e, const BIGNUM *d, const BIGNUM *p,
                      const BIGNUM *q, const BIGNUM *dp, const BIGNUM *dq, const BIGNUM *qinv);

/*
 * A DSA key on p, q, g: parameters only, public (pub), or private (priv; pub is worked out when
 * NULL). NULL on failure.
 */
EVP_PKEY *cj_pkey_dsa(const BIGNUM *p, const BIGNUM *q, const BIGNUM *g, const BIGNUM *pub,
                      const BIGNUM *priv);

/* A DH key on p, g, as cj_pkey_dsa without q. NULL on failure. */
EVP_PKEY *cj_pkey_dh(const BIGNUM *p, const BIGNUM *g, const BIGNUM *pub, const BIGNUM *priv);

/*
 * The secret that priv agrees with peer (DH padded to the size of p, as the JDK gives it), or
 * NULL when either is NULL, their parameters differ or peer is no valid public key.
 */
jbyteArray cj_derive(JNIEnv *env, EVP_PKEY *priv, EVP_PKEY *peer);

/* The NID of a named curve ("prime256v1", "secp384r1", "P-521", ...), NID_undef if unknown. */
int cj_ec_nid(const char *curve);

/*
 * An EC key on a named curve: public (point x, y) or private (priv; the point is worked out when
 * x or y is NULL). NULL on failure.
 */
EVP_PKEY *cj_pkey_ec(int nid, const BIGNUM *x, const BIGNUM *y, const BIGNUM *priv);

#endif
