/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives that the provider's start-up calls. Library versions come from OpenSSL 3; the
 * FIPS mode is a flag (see ciscojce.h); Common Criteria mode is not supported.
 */
#include <stdarg.h>
#include <stdio.h>
#include <openssl/crypto.h>
#include <openssl/opensslv.h>
#include <openssl/ssl.h>
#include "ciscojce.h"

static int fips_mode = 0;
static int log_level = CJ_LOG_WARN;
static const char *const level_names[] = { "NONE", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "FTRACE" };

void cj_log(int level, const char *fmt, ...)
{
    va_list ap;
    if (level <= CJ_LOG_NONE || level > log_level)
        return;
    fprintf(stderr, "CiscoJCEJNI %s: ", level_names[level]);
    va_start(ap, fmt);
    vfprintf(stderr, fmt, ap);
    va_end(ap);
    fputc('\n', stderr);
}

int cj_fips_mode(void)
{
    return fips_mode;
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCEProvider, nativeInit)(JNIEnv *env, jclass cls)
{
    int ok = OPENSSL_init_ssl(OPENSSL_INIT_LOAD_SSL_STRINGS | OPENSSL_INIT_LOAD_CRYPTO_STRINGS, NULL);
    cj_log(CJ_LOG_INFO, "nativeInit: %s, init %s", OpenSSL_version(OPENSSL_VERSION), ok ? "ok" : "failed");
    return ok;
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, FIPS_1mode_1set)(JNIEnv *env, jclass cls, jint on)
{
    fips_mode = (on != 0);
    cj_log(CJ_LOG_INFO, "FIPS_mode_set: FIPS mode flag %s", fips_mode ? "on" : "off");
    return 1;
}

JNIEXPORT jboolean JNICALL CJ_FN(CiscoJCEProvider, isFipsEnabled)(JNIEnv *env, jclass cls)
{
    return fips_mode ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL CJ_FN(CiscoJCEProvider, isCcSupported)(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL CJ_FN(CiscoJCEProvider, isCcEnabled)(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

/* -1: Common Criteria mode is not supported; turning it off succeeds, since it is never on. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCEProvider, enableCc)(JNIEnv *env, jclass cls, jboolean enable)
{
    return enable ? -1 : 0;
}

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCEProvider, ciscosslVersion)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, OpenSSL_version(OPENSSL_VERSION));
}

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCEProvider, ciscoJJniVersion)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "CiscoJCEJNI stand-in, built with " OPENSSL_VERSION_TEXT);
}

JNIEXPORT jstring JNICALL CJ_FN(CiscoJCEProvider, getJniTechSupportInfo)(JNIEnv *env, jclass cls)
{
    char buf[1024];
    snprintf(buf, sizeof buf, "library: %s\n%s\n%s\n%s\n%s\nFIPS mode flag: %s\nJNI log level: %s",
             "CiscoJCEJNI stand-in, built with " OPENSSL_VERSION_TEXT,
             OpenSSL_version(OPENSSL_VERSION), OpenSSL_version(OPENSSL_PLATFORM),
             OpenSSL_version(OPENSSL_DIR), OpenSSL_version(OPENSSL_MODULES_DIR),
             fips_mode ? "on" : "off", level_names[log_level]);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, log_1level_1set)(JNIEnv *env, jclass cls, jint level)
{
    if (level >= CJ_LOG_NONE && level <= CJ_LOG_FTRACE)
        log_level = level;
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, log_1level_1get)(JNIEnv *env, jclass cls)
{
    return log_level;
}

#define LOGLVL(name) CJ_CONSTANT(get_1LOGLVL_1##name, CJ_LOG_##name)
LOGLVL(NONE)
LOGLVL(ERROR)
LOGLVL(WARN)
LOGLVL(INFO)
LOGLVL(DEBUG)
LOGLVL(TRACE)
LOGLVL(FTRACE)

/* What a constant getter gives for a value the library does not define: no NID or size is -1. */
CJ_CONSTANT(get_1CONSTANT_1INT_1UNDEFINED, -1)

/* The natives are bound by their JNI names, so there is nothing to register. */
#define REGISTER(cls) \
    JNIEXPORT jint JNICALL CJ_FN(cls, registerNative)(JNIEnv *env, jclass c) { return 0; }
REGISTER(CiscoJCENativeCrypto)
REGISTER(ciphers_OpenSSLBlockCipher)
REGISTER(keystore_CiscoTamKeyStore)
REGISTER(sign_OpenSSLSignature)
REGISTER(trust_DiffieHellmanKeyAgreement)
REGISTER(trust_ECDHKeyAgreement)
