/*
 * Stand-in for the platform's native alarm library libGenericAlarmJNI (see README.md, "Stand-ins").
 * Keeps the state that com.cisco.alarmutil.GenericAlarms sets up (initialised or not, facility,
 * catalogs, monitors with their host, severity and status) and writes each alarm sent as one line
 * to the alarm log (alarm_log.c), with the monitors that are on. It takes the arguments in the
 * order GenericAlarms passes them: init(facility, catalog), addMonitors(monitor, host, name,
 * facility), and the String after the parameters of a send names the catalog to send from.
 * A monitor added starts on, at severity 7 (every level): the stand-in has no catalog files that
 * give an alarm its severity. Returns 0 on success and a non-zero code on misuse.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include "alarm_log.h"

#define ERR_NOT_INITIALIZED 1
#define ERR_NULL_ARGUMENT   2
#define ERR_TOO_LONG        3   /* the parameters do not fit the buffer of the send */
#define ERR_NO_ROOM         4   /* no room for another catalog or monitor */

#define PARAMS_SIZE     1024    /* buffer of a plain send */
#define BIG_PARAMS_SIZE 65536   /* buffer of a big-buffer send that gives no size */
#define MAX_ENTRIES     16

struct monitor {
    char name[64], host[256];
    int severity, status;
};

static int initialized, ncatalogs, nmonitors;
static char facility[256], catalogs[MAX_ENTRIES][256];
static struct monitor monitors[MAX_ENTRIES];

#define FN(name) Java_com_cisco_alarmutil_GenericAlarmJNI_##name

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject self, jstring fac, jstring cat)
{
    if (fac == NULL || cat == NULL)
        return ERR_NULL_ARGUMENT;
    alarm_str(env, fac, facility, sizeof facility);
    alarm_str(env, cat, catalogs[0], sizeof catalogs[0]);
    ncatalogs = 1;
    nmonitors = 0;
    initialized = 1;
    alarm_log(env, "init facility=%s catalog=%s", facility, catalogs[0]);
    return 0;
}

JNIEXPORT jint JNICALL FN(addCatalog)(JNIEnv *env, jobject self, jstring cat)
{
    char c[256];
    int i;
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    if (cat == NULL)
        return ERR_NULL_ARGUMENT;
    alarm_str(env, cat, c, sizeof c);
    for (i = 0; i < ncatalogs; i++)
        if (strcmp(catalogs[i], c) == 0)
            return 0;
    if (ncatalogs == MAX_ENTRIES)
        return ERR_NO_ROOM;
    strcpy(catalogs[ncatalogs++], c);
    alarm_log(env, "catalog %s added", c);
    return 0;
}

/* The monitor of that name, added (on, severity 7) if there is none yet; NULL when full. */
static struct monitor *monitor(JNIEnv *env, jstring name)
{
    char n[64];
    int i;
    alarm_str(env, name, n, sizeof n);
    for (i = 0; i < nmonitors; i++)
        if (strcmp(monitors[i].name, n) == 0)
            return &monitors[i];
    if (nmonitors == MAX_ENTRIES)
        return NULL;
    strcpy(monitors[nmonitors].name, n);
    monitors[nmonitors].host[0] = '\0';
    monitors[nmonitors].severity = 7;
    monitors[nmonitors].status = 1;
    return &monitors[nmonitors++];
}

static jint set_monitor(JNIEnv *env, jstring name, jstring host, int severity, int status)
{
    struct monitor *m;
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    if (name == NULL)
        return ERR_NULL_ARGUMENT;
    if ((m = monitor(env, name)) == NULL)
        return ERR_NO_ROOM;
    alarm_str(env, host, m->host, sizeof m->host);
    if (severity >= 0) {
        m->severity = severity;
        m->status = status;
    }
    alarm_log(env, "monitor %s severity=%d status=%d host=%s", m->name, m->severity, m->status,
              m->host);
    return 0;
}

JNIEXPORT jint JNICALL FN(addMonitors)(JNIEnv *env, jobject self, jstring name, jstring host,
                                       jstring appName, jstring fac)
{
    return set_monitor(env, name, host, -1, 0);
}

JNIEXPORT jint JNICALL FN(updateMonitor)(JNIEnv *env, jobject self, jstring name, jstring host,
                                         jint severity, jint status)
{
    return set_monitor(env, name, host, severity, status);
}

/* Logs the alarm with its parameters (their text must be shorter than size) and the monitors on. */
static jint send(JNIEnv *env, jstring name, jobjectArray params, jstring cat, jint size)
{
    char n[256], c[256], on[MAX_ENTRIES * 352] = "";
    char *p;
    int i;
    jint rc = 0;
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    if (name == NULL)
        return ERR_NULL_ARGUMENT;
    if (size < 1 || (p = malloc((size_t) size + 1)) == NULL)
        return ERR_TOO_LONG;
    if (strlen(alarm_params(env, params, p, (size_t) size + 1)) >= (size_t) size) {
        rc = ERR_TOO_LONG;
    } else {
        for (i = 0; i < nmonitors; i++)
            if (monitors[i].status)
                sprintf(on + strlen(on), "[%s severity=%d host=%s]", monitors[i].name,
                        monitors[i].severity, monitors[i].host);
        alarm_log(env, "alarm %s catalog=%s params=%s monitors=%s", alarm_str(env, name, n, sizeof n),
                  cat ? alarm_str(env, cat, c, sizeof c) : catalogs[0], p, on);
    }
    free(p);
    return rc;
}

JNIEXPORT jint JNICALL FN(sendAlarm__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring name)
{
    return send(env, name, NULL, NULL, PARAMS_SIZE);
}

JNIEXPORT jint JNICALL FN(sendAlarm__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env,
        jobject self, jstring name, jstring cat)
{
    return send(env, name, NULL, cat, PARAMS_SIZE);
}

JNIEXPORT jint JNICALL FN(sendAlarm__Ljava_lang_String_2_3Ljava_lang_Object_2)(JNIEnv *env,
        jobject self, jstring name, jobjectArray params)
{
    return send(env, name, params, NULL, PARAMS_SIZE);
}

JNIEXPORT jint JNICALL FN(sendAlarm__Ljava_lang_String_2_3Ljava_lang_Object_2Ljava_lang_String_2)(
        JNIEnv *env, jobject self, jstring name, jobjectArray params, jstring cat)
{
    return send(env, name, params, cat, PARAMS_SIZE);
}

JNIEXPORT jint JNICALL FN(sendAlarmwithBigBuffer__Ljava_lang_String_2_3Ljava_lang_Object_2)(
        JNIEnv *env, jobject self, jstring name, jobjectArray params)
{
    return send(env, name, params, NULL, BIG_PARAMS_SIZE);
}

JNIEXPORT jint JNICALL
FN(sendAlarmwithBigBuffer__Ljava_lang_String_2_3Ljava_lang_Object_2Ljava_lang_String_2)(
        JNIEnv *env, jobject self, jstring name, jobjectArray params, jstring cat)
{
    return send(env, name, params, cat, BIG_PARAMS_SIZE);
}

JNIEXPORT jint JNICALL FN(sendAlarmwithBigBuffer__Ljava_lang_String_2I_3Ljava_lang_Object_2)(
        JNIEnv *env, jobject self, jstring name, jint size, jobjectArray params)
{
    return send(env, name, params, NULL, size);
}

JNIEXPORT jint JNICALL
FN(sendAlarmwithBigBuffer__Ljava_lang_String_2I_3Ljava_lang_Object_2Ljava_lang_String_2)(
        JNIEnv *env, jobject self, jstring name, jint size, jobjectArray params, jstring cat)
{
    return send(env, name, params, cat, size);
}

JNIEXPORT jint JNICALL FN(uninitialize)(JNIEnv *env, jobject self)
{
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    initialized = 0;
    alarm_log(env, "uninit facility=%s catalog=%s", facility, catalogs[0]);
    return 0;
}

JNIEXPORT jint JNICALL FN(reRead)(JNIEnv *env, jobject self)
{
    if (!initialized)
        return ERR_NOT_INITIALIZED;
    alarm_log(env, "reread facility=%s", facility);
    return 0;
}
