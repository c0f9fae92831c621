/*
 * Stand-in for the key-storage hardware module (TAM) behind keystore.CiscoTamKeyStore, in the
 * stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins").
 * The module keeps entries (alias, type "CERT" or "SYM", bytes) for the life of the process.
 * When the system property tam.store names a file, each login reads the entries from it and each
 * change writes them back, one line per entry: type, alias and bytes, the last two in hex.
 * Every call but logout needs a session opened by login; misuse throws CiscoJTAMRuntimeException.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ciscojce.h"

#define TAM_EXCEPTION "com/cisco/ciscossl/provider/ciscojce/exceptions/CiscoJTAMRuntimeException"

struct tam_entry {
    char *alias;
    char type[8];
    unsigned char *data;
    int len;
};

static struct tam_entry *entries = NULL;
static int count = 0;
static int logged_in = 0;

/* The path that the system property tam.store names, or NULL; free it with free(). */
static char *store_path(JNIEnv *env)
{
    char *ret = NULL;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "tam.store"));
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        ret = strdup(p);
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return ret;
}

static void free_entry(struct tam_entry *e)
{
    free(e->alias);
    free(e->data);
}

static int find(const char *alias)
{
    for (int i = 0; i < count; i++)
        if (strcmp(entries[i].alias, alias) == 0)
            return i;
    return -1;
}

/* Keeps data under alias, replacing an entry of that alias. */
static void put(const char *alias, const char *type, const unsigned char *data, int len)
{
    int i = find(alias);
    if (i < 0) {
        entries = realloc(entries, (count + 1) * sizeof *entries);
        i = count++;
    } else {
        free_entry(&entries[i]);
    }
    entries[i].alias = strdup(alias);
    snprintf(entries[i].type, sizeof entries[i].type, "%s", type);
    entries[i].data = malloc(len > 0 ? len : 1);
    memcpy(entries[i].data, data, len);
    entries[i].len = len;
}

static void write_hex(FILE *f, const unsigned char *data, int len)
{
    for (int i = 0; i < len; i++)
        fprintf(f, "%02x", data[i]);
}

/* Decodes the hex digits of s into a new buffer; *len gets its length. */
static unsigned char *read_hex(const char *s, int *len)
{
    unsigned char *out;
    unsigned int byte;
    *len = (int) strlen(s) / 2;
    out = malloc(*len > 0 ? *len : 1);
    for (int i = 0; i < *len && sscanf(s + 2 * i, "%2x", &byte) == 1; i++)
        out[i] = (unsigned char) byte;
    return out;
}

static void save(JNIEnv *env)
{
    char *path = store_path(env);
    FILE *f = path ? fopen(path, "w") : NULL;
    if (path != NULL && f == NULL)
        cj_throw(env, TAM_EXCEPTION, "TAM: cannot write %s", path);
    for (int i = 0; f != NULL && i < count; i++) {
        fprintf(f, "%s ", entries[i].type);
        write_hex(f, (const unsigned char *) entries[i].alias, (int) strlen(entries[i].alias));
        fputc(' ', f);
        write_hex(f, entries[i].data, entries[i].len);
        fputc('\n', f);
    }
    if (f != NULL)
        fclose(f);
    free(path);
}

/* Replaces the entries with those of the store file, if one is named and exists. */
static void load(JNIEnv *env)
{
    char *path = store_path(env);
    FILE *f = path ? fopen(path, "r") : NULL;
    char type[8], *alias_hex, *data_hex;
    if (f != NULL) {
        for (int i = 0; i < count; i++)
            free_entry(&entries[i]);
        count = 0;
        while (fscanf(f, "%7s %ms %ms", type, &alias_hex, &data_hex) == 3) {
            int alias_len, data_len;
            unsigned char *alias = read_hex(alias_hex, &alias_len);
            unsigned char *data = read_hex(data_hex, &data_len);
            char *name = strndup((const char *) alias, alias_len);
            put(name, type, data, data_len);
            free(name);
            free(alias);
            free(data);
            free(alias_hex);
            free(data_hex);
        }
        fclose(f);
    }
    free(path);
}

/* Throws and returns 0 unless a session is open. */
static int session(JNIEnv *env, const char *call)
{
    if (!logged_in)
        cj_throw(env, TAM_EXCEPTION, "%s: not logged in to the TAM", call);
    return logged_in;
}

/* Keeps the bytes of a Java array under the alias, then saves. */
static void set_entry(JNIEnv *env, const char *call, jstring alias, jbyteArray bytes, const char *type)
{
    const char *name;
    jbyte *data;
    if (!session(env, call))
        return;
    if (alias == NULL || bytes == NULL) {
        cj_throw(env, TAM_EXCEPTION, "%s: null alias or data", call);
        return;
    }
    name = (*env)->GetStringUTFChars(env, alias, NULL);
    data = (*env)->GetByteArrayElements(env, bytes, NULL);
    put(name, type, (const unsigned char *) data, (*env)->GetArrayLength(env, bytes));
    cj_log(CJ_LOG_DEBUG, "%s: %s entry %s", call, type, name);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, alias, name);
    save(env);
}

JNIEXPORT void JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMLogin)(JNIEnv *env, jclass cls)
{
    load(env);
    logged_in = 1;
}

JNIEXPORT void JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMLogout)(JNIEnv *env, jclass cls)
{
    logged_in = 0;
}

JNIEXPORT void JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMSetCertificateEntry)(JNIEnv *env, jclass cls,
                                                                                 jstring alias, jbyteArray der)
{
    set_entry(env, "ciscoTAMSetCertificateEntry", alias, der, "CERT");
}

JNIEXPORT void JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMSetSymKeyEntry)(JNIEnv *env, jclass cls,
                                                                            jstring alias, jbyteArray key)
{
    set_entry(env, "ciscoTAMSetSymKeyEntry", alias, key, "SYM");
}

/* The bytes kept under the alias, or null if it holds none. */
JNIEXPORT jbyteArray JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMGetKey)(JNIEnv *env, jclass cls, jstring alias)
{
    const char *name;
    int i;
    if (!session(env, "ciscoTAMGetKey") || alias == NULL)
        return NULL;
    name = (*env)->GetStringUTFChars(env, alias, NULL);
    i = find(name);
    (*env)->ReleaseStringUTFChars(env, alias, name);
    return i < 0 ? NULL : cj_bytes(env, entries[i].data, entries[i].len);
}

JNIEXPORT void JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMDelete)(JNIEnv *env, jclass cls, jstring alias)
{
    const char *name;
    int i;
    if (!session(env, "ciscoTAMDelete"))
        return;
    if (alias == NULL) {
        cj_throw(env, TAM_EXCEPTION, "ciscoTAMDelete: null alias");
        return;
    }
    name = (*env)->GetStringUTFChars(env, alias, NULL);
    i = find(name);
    if (i < 0) {
        cj_throw(env, TAM_EXCEPTION, "ciscoTAMDelete: no entry %s", name);
    } else {
        free_entry(&entries[i]);
        entries[i] = entries[--count];
    }
    (*env)->ReleaseStringUTFChars(env, alias, name);
    if (i >= 0)
        save(env);
}

/* Hands every entry to the key store's populateFromJniDB(alias, type, format, keyCert, data). */
JNIEXPORT void JNICALL CJ_FN(keystore_CiscoTamKeyStore, ciscoTAMPopulateDB)(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->FindClass(env, "com/cisco/ciscossl/provider/ciscojce/keystore/CiscoTamKeyStore");
    jmethodID populate = (*env)->GetMethodID(env, cls, "populateFromJniDB",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)V");
    if (!session(env, "ciscoTAMPopulateDB"))
        return;
    for (int i = 0; i < count && !(*env)->ExceptionCheck(env); i++) {
        jstring alias = (*env)->NewStringUTF(env, entries[i].alias);
        jstring type = (*env)->NewStringUTF(env, entries[i].type);
        jbyteArray data = cj_bytes(env, entries[i].data, entries[i].len);
        (*env)->CallNonvirtualVoidMethod(env, self, cls, populate, alias, type, NULL, NULL, data);
        (*env)->DeleteLocalRef(env, alias);
        (*env)->DeleteLocalRef(env, type);
        (*env)->DeleteLocalRef(env, data);
    }
}
