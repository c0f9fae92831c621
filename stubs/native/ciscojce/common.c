/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the JNI helpers the natives of this folder share (ciscojce.h).
 */
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <openssl/err.h>
#include "ciscojce.h"

jlong cj_ref(JNIEnv *env, jobject ref)
{
    jclass cls;
    if (ref == NULL)
        return 0;
    cls = (*env)->FindClass(env, "com/cisco/ciscossl/provider/ciscojce/NativeRef");
    return (*env)->GetLongField(env, ref, (*env)->GetFieldID(env, cls, "context", "J"));
}

jobject cj_new_ref(JNIEnv *env, const char *kind, const void *ptr)
{
    char name[96];
    jclass cls;
    if (ptr == NULL)
        return NULL;
    snprintf(name, sizeof name, "com/cisco/ciscossl/provider/ciscojce/NativeRef$%s", kind);
    cls = (*env)->FindClass(env, name);
    if (cls == NULL)
        return NULL;
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"),
                             (jlong) (intptr_t) ptr);
}

void cj_throw(JNIEnv *env, const char *cls, const char *fmt, ...)
{
    char msg[512];
    int n;
    unsigned long err = ERR_get_error();
    va_list ap;
    va_start(ap, fmt);
    n = vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    if (err != 0 && n >= 0 && (size_t) n < sizeof msg - 3) {
        snprintf(msg + n, sizeof msg - n, ": ");
        ERR_error_string_n(err, msg + n + 2, sizeof msg - n - 2);
    }
    ERR_clear_error();
    cj_log(CJ_LOG_ERROR, "%s: %s", cls, msg);
    (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

jbyteArray cj_bytes(JNIEnv *env, const unsigned char *data, int len)
{
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a != NULL && len > 0)
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
    return a;
}
