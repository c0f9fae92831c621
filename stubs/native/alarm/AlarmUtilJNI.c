/*
 * Stand-in for the platform's native alarm library libAlarmUtilJNI (see README.md, "Stand-ins").
 * Keeps the state that com.cisco.alarmutil.ServicabilityAlarm sets up and writes each alarm sent
 * as one line to the alarm log (alarm_log.c). Returns 0 on success and a non-zero code on misuse.
 */
#include <stdio.h>
#include <string.h>
#include <jni.h>
#include "alarm_log.h"

#define ERR_NOT_INITIALIZED 1
#define ERR_NULL_ARGUMENT   2

static int initialized;
static char facility[256], catalog[256], monitors[1024];

#define FN(name) Java_com_cisco_alarmutil_ServicabilityAlarm_##name

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject self, jstring fac, jstring cat,
                                jstring catPath, jboolean validate)
{
    char path[512];
    if (fac == NULL || cat == NULL)
        return ERR_NULL_ARGUMENT;
    alarm_str(env, fac, facility, sizeof facility);
    alarm_str(env, cat, catalog, sizeof catalog);
    monitors[0] = '\0';
    initialized = 1;
    alarm_log(env, "init facility=%s catalog=%s path=%s validate=%d", facility, catalog,
              alarm_str(env, catPath, path, sizeof path), validate);
    return 0;
}

JNIEXPORT jint JNICALL FN(addMonitors)(JNIEnv *env, jobject self, jstring monitor)
{
    char m[256];
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    if (monitor == NULL)
        return ERR_NULL_ARGUMENT;
    alarm_str(env, monitor, m, sizeof m);
    if (strlen(monitors) + strlen(m) + 2 < sizeof monitors)
        sprintf(monitors + strlen(monitors), "%s%s", monitors[0] ? "," : "", m);
    return 0;
}

static jint send(JNIEnv *env, jstring name, jobjectArray params)
{
    char n[256], p[4096];
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    if (name == NULL)
        return ERR_NULL_ARGUMENT;
    alarm_log(env, "alarm %s catalog=%s params=%s monitors=%s", alarm_str(env, name, n, sizeof n),
              catalog, alarm_params(env, params, p, sizeof p), monitors);
    return 0;
}

JNIEXPORT jint JNICALL FN(sendAlarm__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring name)
{
    return send(env, name, NULL);
}

JNIEXPORT jint JNICALL FN(sendAlarm__Ljava_lang_String_2_3Ljava_lang_Object_2)(JNIEnv *env,
        jobject self, jstring name, jobjectArray params)
{
    return send(env, name, params);
}

JNIEXPORT jint JNICALL FN(uninitialize)(JNIEnv *env, jobject self)
{
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    initialized = 0;
    alarm_log(env, "uninit facility=%s catalog=%s", facility, catalog);
    return 0;
}

JNIEXPORT jint JNICALL FN(reRead)(JNIEnv *env, jobject self)
{
    return initialized ? 0 : ERR_NOT_INITIALIZED;
}
