/*
 * Stand-in for the platform's native alarm service (see README.md, "Stand-ins"):
 * the log that every alarm the stand-in libraries send is written to.
 */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "alarm_log.h"

static FILE *open_log(JNIEnv *env)
{
    FILE *f = NULL;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
                                                            (*env)->NewStringUTF(env, "alarm.log"));
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        f = fopen(p, "a");
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return f;
}

void alarm_log(JNIEnv *env, const char *fmt, ...)
{
    FILE *f = open_log(env);
    va_list ap;
    va_start(ap, fmt);
    vfprintf(f ? f : stderr, fmt, ap);
    va_end(ap);
    fputc('\n', f ? f : stderr);
    if (f)
        fclose(f);
}

const char *alarm_str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = '\0';
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

const char *alarm_params(JNIEnv *env, jobjectArray params, char *buf, size_t size)
{
    char name[256];
    size_t used = 0;
    jsize i, n = params ? (*env)->GetArrayLength(env, params) : 0;
    buf[0] = '\0';
    for (i = 0; i < n && used < size; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, params, i);
        jclass c;
        jstring value;
        const char *v;
        if (p == NULL)
            continue;
        c = (*env)->GetObjectClass(env, p);
        alarm_str(env, (jstring) (*env)->CallObjectMethod(env, p,
                  (*env)->GetMethodID(env, c, "getName", "()Ljava/lang/String;")), name, sizeof name);
        value = (jstring) (*env)->CallObjectMethod(env, p,
                  (*env)->GetMethodID(env, c, "getValue", "()Ljava/lang/String;"));
        v = value ? (*env)->GetStringUTFChars(env, value, NULL) : "";
        used += snprintf(buf + used, size - used, "%s%s=%s", used ? ";" : "", name, v);
        if (value)
            (*env)->ReleaseStringUTFChars(env, value, v);
    }
    return buf;
}
