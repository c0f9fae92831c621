/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of ciphers.CiscoSSLAsymmetricCipher, the RSA cipher, on OpenSSL's EVP_PKEY
 * operations: public encrypt and private decrypt as encrypt/decrypt, private encrypt and public
 * decrypt as sign/verify-recover without a digest. The key is an EVP_PKEY built from the modulus
 * and exponents (pkey.h); the handle holds it in its EVP_PKEY_CTX.
 */
#include <stdint.h>
#include <stdlib.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/rsa.h>
#include "ciscojce.h"
#include "pkey.h"

enum { PUBLIC_ENCRYPT = 1, PUBLIC_DECRYPT, PRIVATE_ENCRYPT, PRIVATE_DECRYPT };

typedef struct {
    EVP_PKEY_CTX *ctx;
    int op;
} cj_rsa;

JNIEXPORT jlong JNICALL CJ_FN(ciphers_CiscoSSLAsymmetricCipher, rsaCipherInit)(JNIEnv *env, jclass cls,
        jint op, jint padding, jbyteArray n, jbyteArray e, jbyteArray d)
{
    BIGNUM *bn_n = cj_bn_from(env, n), *bn_e = cj_bn_from(env, e), *bn_d = cj_bn_from(env, d);
    EVP_PKEY *pkey = cj_pkey_rsa(bn_n, bn_e, bn_d, NULL, NULL, NULL, NULL, NULL);
    cj_rsa *r = calloc(1, sizeof *r);
    int ok = pkey != NULL && (r->ctx = EVP_PKEY_CTX_new_from_pkey(NULL, pkey, NULL)) != NULL;

    r->op = op;
    if (ok && op == PUBLIC_ENCRYPT)
        ok = EVP_PKEY_encrypt_init(r->ctx) > 0;
    else if (ok && op == PUBLIC_DECRYPT)
        ok = EVP_PKEY_verify_recover_init(r->ctx) > 0;
    else if (ok && op == PRIVATE_ENCRYPT)
        ok = EVP_PKEY_sign_init(r->ctx) > 0;
    else if (ok && op == PRIVATE_DECRYPT)
        ok = EVP_PKEY_decrypt_init(r->ctx) > 0;
    else
        ok = 0;
    ok = ok && EVP_PKEY_CTX_set_rsa_padding(r->ctx, padding) > 0;
    if (!ok) {
        char err[256];
        ERR_error_string_n(ERR_get_error(), err, sizeof err);
        cj_log(CJ_LOG_ERROR, "rsaCipherInit op %d padding %d: %s", op, padding, err);
        ERR_clear_error();
        EVP_PKEY_CTX_free(r->ctx);
        free(r);
        r = NULL;
    }
    EVP_PKEY_free(pkey);
    BN_free(bn_n);
    BN_free(bn_e);
    BN_clear_free(bn_d);
    return (jlong) (intptr_t) r;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(ciphers_CiscoSSLAsymmetricCipher, rsaCipherDoFinal)(JNIEnv *env,
        jclass cls, jlong h, jbyteArray input)
{
    cj_rsa *r = (cj_rsa *) (intptr_t) h;
    size_t outlen = EVP_PKEY_get_size(EVP_PKEY_CTX_get0_pkey(r->ctx));
    int inlen = (*env)->GetArrayLength(env, input), ok;
    unsigned char *in = malloc(inlen > 0 ? inlen : 1), *out = malloc(outlen);
    jbyteArray result = NULL;

    (*env)->GetByteArrayRegion(env, input, 0, inlen, (jbyte *) in);
    if (r->op == PUBLIC_ENCRYPT)
        ok = EVP_PKEY_encrypt(r->ctx, out, &outlen, in, inlen);
    else if (r->op == PUBLIC_DECRYPT)
        ok = EVP_PKEY_verify_recover(r->ctx, out, &outlen, in, inlen);
    else if (r->op == PRIVATE_ENCRYPT)
        ok = EVP_PKEY_sign(r->ctx, out, &outlen, in, inlen);
    else
        ok = EVP_PKEY_decrypt(r->ctx, out, &outlen, in, inlen);
    if (ok > 0)
        result = cj_bytes(env, out, (int) outlen);
    else if (r->op == PUBLIC_ENCRYPT || r->op == PRIVATE_ENCRYPT)
        cj_throw(env, "javax/crypto/IllegalBlockSizeException", "RSA encryption failed");
    else
        cj_throw(env, "javax/crypto/BadPaddingException", "RSA decryption failed");
    OPENSSL_clear_free(out, EVP_PKEY_get_size(EVP_PKEY_CTX_get0_pkey(r->ctx)));
    free(in);
    return result;
}

JNIEXPORT void JNICALL CJ_FN(ciphers_CiscoSSLAsymmetricCipher, rsaCipherFree)(JNIEnv *env, jclass cls,
        jlong h)
{
    cj_rsa *r = (cj_rsa *) (intptr_t) h;
    EVP_PKEY_CTX_free(r->ctx);
    free(r);
}
