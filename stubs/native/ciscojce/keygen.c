/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the native of trust.DESedeKeyGenerator, on OpenSSL 3's EVP ciphers. The key fills the 24-byte
 * buffer K1|K2|K3 with odd parity; a 112-bit (two-key) key repeats K1 as K3.
 */
#include <string.h>
#include <openssl/evp.h>
#include "ciscojce.h"

#define DES_KEY_BYTES 8

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, desedeGenerateKey)(JNIEnv *env, jclass cls,
                                                                     jint bits, jbyteArray out)
{
    unsigned char key[3 * DES_KEY_BYTES];
    EVP_CIPHER *cipher = NULL;
    EVP_CIPHER_CTX *ctx = NULL;
    int ok;
    if (bits != 112 && bits != 168) {
        cj_throw(env, "java/lang/RuntimeException", "desedeGenerateKey: key size %d is not 112 or 168", bits);
        return;
    }
    if ((*env)->GetArrayLength(env, out) < (jsize) sizeof key) {
        cj_throw(env, "java/lang/RuntimeException", "desedeGenerateKey: key buffer under %d bytes", (int) sizeof key);
        return;
    }
    cipher = EVP_CIPHER_fetch(NULL, bits == 112 ? "DES-EDE-ECB" : "DES-EDE3-ECB", NULL);
    ctx = EVP_CIPHER_CTX_new();
    ok = cipher != NULL && ctx != NULL && EVP_EncryptInit_ex2(ctx, cipher, NULL, NULL, NULL)
         && EVP_CIPHER_CTX_rand_key(ctx, key);
    EVP_CIPHER_CTX_free(ctx);
    EVP_CIPHER_free(cipher);
    if (!ok) {
        cj_throw(env, "java/lang/RuntimeException", "desedeGenerateKey: %d-bit key failed", bits);
        return;
    }
    if (bits == 112)
        memcpy(key + 2 * DES_KEY_BYTES, key, DES_KEY_BYTES);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof key, (const jbyte *) key);
    OPENSSL_cleanse(key, sizeof key);
}
