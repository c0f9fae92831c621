/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"),
 * built on OpenSSL 3: what the .c files of this folder share. Each .c file holds the natives
 * of one job; build.mk compiles them all into one library.
 */
#ifndef CISCOJCE_H
#define CISCOJCE_H

#include <jni.h>

/*
 * JNI symbol of a native of class com.cisco.ciscossl.provider.ciscojce.<cls>. As JNI wants, cls
 * has '_' for '.', and a '_' of the method name is written "_1":
 * CJ_FN(ciphers_OpenSSLBlockCipher, registerNative), CJ_FN(CiscoJCENativeCrypto, FIPS_1mode_1set).
 */
#define CJ_FN(cls, name) Java_com_cisco_ciscossl_provider_ciscojce_##cls##_##name

/* A native of CiscoJCENativeCrypto named as CJ_FN names it that returns a constant int. */
#define CJ_CONSTANT(name, value) \
    JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, name)(JNIEnv *env, jclass cls) { return (jint) (value); }

/* The JNI log levels (get_LOGLVL_*), in rising verbosity. */
enum { CJ_LOG_NONE, CJ_LOG_ERROR, CJ_LOG_WARN, CJ_LOG_INFO, CJ_LOG_DEBUG, CJ_LOG_TRACE, CJ_LOG_FTRACE };

/* Writes one line to standard error if level is within the level set by log_level_set. */
void cj_log(int level, const char *fmt, ...);

/*
 * Non-zero while the FIPS mode flag is on. No validated FIPS module exists here: the flag is
 * what FIPS_mode_set sets and isFipsEnabled reads, so the provider's own FIPS policy runs.
 */
int cj_fips_mode(void);

/* The address a NativeRef (or subclass) holds in its field "context"; 0 for null. */
jlong cj_ref(JNIEnv *env, jobject ref);

/* A new NativeRef.<kind> (e.g. "EVP_PKEY") holding ptr, or NULL when ptr is NULL. */
jobject cj_new_ref(JNIEnv *env, const char *kind, const void *ptr);

/*
 * Throws a new exception of class cls (e.g. "java/lang/RuntimeException") with the message
 * and the first error on OpenSSL's error queue, which it then clears.
 */
void cj_throw(JNIEnv *env, const char *cls, const char *fmt, ...);

/* A new Java byte[] holding len bytes of data. */
jbyteArray cj_bytes(JNIEnv *env, const unsigned char *data, int len);

#endif
