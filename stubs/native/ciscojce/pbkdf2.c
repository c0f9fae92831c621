/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives of trust.PBKDF2SecretKeyFactory, on OpenSSL 3. Its caller passes
 * PKCS5_PBKDF2_HMAC(password, salt, iterations, digest handle, key buffer); the password is
 * hashed as UTF-8, as the JDK does.
 */
#include <stdint.h>
#include <openssl/evp.h>
#include "ciscojce.h"

/* The digest named "SHA1".."SHA512"; 0 when unknown. OpenSSL owns it: nothing frees it. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, EVP_1get_1digestbyname_1raw)(JNIEnv *env, jclass cls,
                                                                                jstring name)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const EVP_MD *md = EVP_get_digestbyname(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return (jlong) (intptr_t) md;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, PKCS5_1PBKDF2_1HMAC)(JNIEnv *env, jclass cls,
        jstring password, jbyteArray salt, jint iterations, jlong digest, jbyteArray out)
{
    jbyteArray utf8 = NULL;
    jbyte *pass = NULL, *s, *key;
    jsize passLen = 0, saltLen = (*env)->GetArrayLength(env, salt), keyLen = (*env)->GetArrayLength(env, out);
    int ok;
    if (password != NULL) {
        jmethodID getBytes = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, password), "getBytes",
                                                 "(Ljava/lang/String;)[B");
        utf8 = (*env)->CallObjectMethod(env, password, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
        if (utf8 == NULL)
            return;
        passLen = (*env)->GetArrayLength(env, utf8);
        pass = (*env)->GetByteArrayElements(env, utf8, NULL);
    }
    s = (*env)->GetByteArrayElements(env, salt, NULL);
    key = (*env)->GetByteArrayElements(env, out, NULL);
    ok = PKCS5_PBKDF2_HMAC((const char *) pass, passLen, (const unsigned char *) s, saltLen, iterations,
                           (const EVP_MD *) (intptr_t) digest, keyLen, (unsigned char *) key);
    (*env)->ReleaseByteArrayElements(env, out, key, ok ? 0 : JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, salt, s, JNI_ABORT);
    if (pass != NULL) {
        OPENSSL_cleanse(pass, passLen);
        (*env)->ReleaseByteArrayElements(env, utf8, pass, JNI_ABORT);
    }
    if (!ok)
        cj_throw(env, "java/lang/RuntimeException", "PKCS5_PBKDF2_HMAC failed");
}
