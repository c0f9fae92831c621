/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of ciphers.OpenSSLBlockCipher (AES, DESede) on OpenSSL's EVP ciphers, named by
 * their OpenSSL names ("aes-128-cbc", "des-ede3-ecb", ...).
 * Paddings: 0 none, 1 zero bytes (the last block is filled up with zeros; on decrypt the trailing
 * zeros of the last block are dropped), 2 PKCS#5. GCM has a 16-byte tag: appended to the output
 * on encrypt, the last 16 bytes of the input on decrypt. The final step returns -1 on an error
 * (bad padding, a tag that does not verify) and leaves the context as it was after init.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include "ciscojce.h"

#define TAG_LEN 16
enum { PAD_NONE, PAD_ZERO, PAD_PKCS5 };

typedef struct {
    EVP_CIPHER_CTX *ctx;
    unsigned char *iv;      /* the IV of init, to start over after the final step */
    int enc, padding, bs, gcm;
    int pending;            /* input OpenSSL holds and has not yet output */
    int hold;               /* input kept back until the final step: the GCM tag or the zero-padded block */
    int nheld;
    unsigned char held[TAG_LEN];
} cj_block;

static cj_block *handle(jlong h)
{
    return (cj_block *) (intptr_t) h;
}

static void block_free(cj_block *b)
{
    EVP_CIPHER_CTX_free(b->ctx);
    free(b->iv);
    free(b);
}

JNIEXPORT jlong JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, cppInit)(JNIEnv *env, jobject self, jint index,
        jbyteArray key, jbyteArray iv, jbyteArray aad, jstring name, jint padding, jint enc)
{
    const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
    EVP_CIPHER *cipher = EVP_CIPHER_fetch(NULL, cname, NULL);
    cj_block *b = calloc(1, sizeof *b);
    int keylen = (*env)->GetArrayLength(env, key), ivlen = iv ? (*env)->GetArrayLength(env, iv) : 0, n;
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    int ok = cipher != NULL && (b->ctx = EVP_CIPHER_CTX_new()) != NULL
            && EVP_CipherInit_ex2(b->ctx, cipher, NULL, NULL, enc, NULL)
            && keylen == EVP_CIPHER_CTX_get_key_length(b->ctx);

    b->enc = enc;
    b->padding = padding;
    b->gcm = cipher != NULL && EVP_CIPHER_get_mode(cipher) == EVP_CIPH_GCM_MODE;
    if (ok && ivlen > 0) {
        b->iv = malloc(ivlen);
        (*env)->GetByteArrayRegion(env, iv, 0, ivlen, (jbyte *) b->iv);
        if (b->gcm)
            ok = EVP_CIPHER_CTX_ctrl(b->ctx, EVP_CTRL_AEAD_SET_IVLEN, ivlen, NULL);
        else
            ok = EVP_CIPHER_CTX_get_iv_length(b->ctx) == 0 || EVP_CIPHER_CTX_get_iv_length(b->ctx) == ivlen;
    }
    ok = ok && EVP_CipherInit_ex2(b->ctx, NULL, (unsigned char *) k, b->iv, enc, NULL)
            && EVP_CIPHER_CTX_set_padding(b->ctx, padding == PAD_PKCS5);
    b->bs = ok ? EVP_CIPHER_CTX_get_block_size(b->ctx) : 1;
    if (!enc && b->gcm)
        b->hold = TAG_LEN;
    else if (!enc && padding == PAD_ZERO && b->bs > 1)
        b->hold = b->bs;
    if (ok && aad != NULL) {
        jbyte *a = (*env)->GetByteArrayElements(env, aad, NULL);
        ok = EVP_CipherUpdate(b->ctx, NULL, &n, (unsigned char *) a, (*env)->GetArrayLength(env, aad));
        (*env)->ReleaseByteArrayElements(env, aad, a, JNI_ABORT);
    }
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    if (!ok) {
        char err[256];
        ERR_error_string_n(ERR_get_error(), err, sizeof err);
        cj_log(CJ_LOG_ERROR, "cppInit %s (cipher %d): %s", cname, index, err);
        ERR_clear_error();
        block_free(b);
        b = NULL;
    }
    EVP_CIPHER_free(cipher);
    (*env)->ReleaseStringUTFChars(env, name, cname);
    return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, doFinalize)(JNIEnv *env, jobject self, jlong h)
{
    block_free(handle(h));
}

JNIEXPORT jint JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, opensslGetOutputSize)(JNIEnv *env, jobject self,
        jlong h, jint inlen, jboolean final)
{
    cj_block *b = handle(h);
    int n = b->pending + b->nheld + inlen;

    if (!final) {
        n = b->pending + (b->nheld + inlen > b->hold ? b->nheld + inlen - b->hold : 0);
        return n - n % b->bs;
    }
    if (b->gcm)
        return b->enc ? n + TAG_LEN : (n > TAG_LEN ? n - TAG_LEN : 0);
    if (!b->enc || b->bs == 1 || b->padding == PAD_NONE)
        return n;
    return b->padding == PAD_PKCS5 ? n - n % b->bs + b->bs : (n + b->bs - 1) / b->bs * b->bs;
}

/* Gives len bytes of in to OpenSSL, all but the last b->hold bytes of the input so far. */
static int feed(cj_block *b, const unsigned char *in, int len, unsigned char *out)
{
    int go = b->nheld + len - b->hold, fromheld, outl = 0, n;

    if (go <= 0) {
        memcpy(b->held + b->nheld, in, len);
        b->nheld += len;
        return 0;
    }
    fromheld = b->nheld < go ? b->nheld : go;
    if (fromheld > 0) {
        if (!EVP_CipherUpdate(b->ctx, out, &n, b->held, fromheld))
            return -1;
        outl = n;
        memmove(b->held, b->held + fromheld, b->nheld - fromheld);
        b->nheld -= fromheld;
    }
    if (go > fromheld) {
        if (!EVP_CipherUpdate(b->ctx, out + outl, &n, in, go - fromheld))
            return -1;
        outl += n;
    }
    memcpy(b->held + b->nheld, in + go - fromheld, len - (go - fromheld));
    b->nheld += len - (go - fromheld);
    b->pending += go - outl;
    return outl;
}

static int finish(cj_block *b, unsigned char *out, int outl)
{
    static const unsigned char zeros[32];
    int n;

    if (b->gcm && !b->enc) {
        if (b->nheld != TAG_LEN || !EVP_CIPHER_CTX_ctrl(b->ctx, EVP_CTRL_AEAD_SET_TAG, TAG_LEN, b->held))
            return -1;
    } else if (b->nheld > 0) {
        if (!EVP_CipherUpdate(b->ctx, out + outl, &n, b->held, b->nheld))
            return -1;
        outl += n;
    }
    if (b->enc && b->padding == PAD_ZERO && b->bs > 1 && b->pending % b->bs != 0) {
        if (!EVP_CipherUpdate(b->ctx, out + outl, &n, zeros, b->bs - b->pending % b->bs))
            return -1;
        outl += n;
    }
    if (!EVP_CipherFinal_ex(b->ctx, out + outl, &n))
        return -1;
    outl += n;
    if (b->gcm && b->enc) {
        if (!EVP_CIPHER_CTX_ctrl(b->ctx, EVP_CTRL_AEAD_GET_TAG, TAG_LEN, out + outl))
            return -1;
        outl += TAG_LEN;
    }
    if (!b->enc && b->hold > 0 && !b->gcm && outl >= b->bs) {
        n = outl - b->bs;
        while (outl > n && out[outl - 1] == 0)
            outl--;
    }
    return outl;
}

static jint run(JNIEnv *env, jlong h, jbyteArray input, jint off, jint len, jbyteArray output, jint outoff,
                int final)
{
    cj_block *b = handle(h);
    unsigned char *in = malloc(len > 0 ? len : 1), *out = malloc(len + 128);
    int outl;

    if (len > 0)
        (*env)->GetByteArrayRegion(env, input, off, len, (jbyte *) in);
    outl = feed(b, in, len, out);
    if (final) {
        if (outl >= 0)
            outl = finish(b, out, outl);
        ERR_clear_error();
        EVP_CipherInit_ex(b->ctx, NULL, NULL, NULL, b->iv, -1);
        b->pending = b->nheld = 0;
    }
    if (outl > 0) {
        if (output == NULL || outoff + outl > (*env)->GetArrayLength(env, output))
            outl = -1;
        else
            (*env)->SetByteArrayRegion(env, output, outoff, outl, (jbyte *) out);
    }
    OPENSSL_cleanse(out, len + 128);
    free(in);
    free(out);
    return outl;
}

JNIEXPORT jint JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, opensslDoUpdate)(JNIEnv *env, jobject self, jlong h,
        jbyteArray input, jint off, jint len, jbyteArray output, jint outoff)
{
    return run(env, h, input, off, len, output, outoff, 0);
}

JNIEXPORT jint JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, opensslDoFinal)(JNIEnv *env, jobject self, jlong h,
        jbyteArray input, jint off, jint len, jbyteArray output, jint outoff)
{
    return run(env, h, input, off, len, output, outoff, 1);
}

JNIEXPORT jint JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, opensslDoUpdateAAD)(JNIEnv *env, jobject self,
        jlong h, jbyteArray aad, jint off, jint len)
{
    unsigned char *a = malloc(len > 0 ? len : 1);
    int n, ok;

    (*env)->GetByteArrayRegion(env, aad, off, len, (jbyte *) a);
    ok = EVP_CipherUpdate(handle(h)->ctx, NULL, &n, a, len);
    free(a);
    return ok ? len : -1;
}

/* Whether the cipher is one OpenSSL has, in a mode the natives above handle. */
JNIEXPORT jboolean JNICALL CJ_FN(ciphers_OpenSSLBlockCipher, isCipherModeSupported)(JNIEnv *env, jclass cls,
        jstring name)
{
    const char *cname;
    EVP_CIPHER *cipher;
    int mode;

    if (name == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "cipherName");
        return JNI_FALSE;
    }
    cname = (*env)->GetStringUTFChars(env, name, NULL);
    cipher = EVP_CIPHER_fetch(NULL, cname, NULL);
    mode = cipher != NULL ? EVP_CIPHER_get_mode(cipher) : -1;
    EVP_CIPHER_free(cipher);
    ERR_clear_error();
    (*env)->ReleaseStringUTFChars(env, name, cname);
    return mode == EVP_CIPH_ECB_MODE || mode == EVP_CIPH_CBC_MODE || mode == EVP_CIPH_CFB_MODE
            || mode == EVP_CIPH_OFB_MODE || mode == EVP_CIPH_CTR_MODE || mode == EVP_CIPH_GCM_MODE;
}
