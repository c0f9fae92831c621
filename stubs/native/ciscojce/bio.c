/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the BIO natives of CiscoJCENativeCrypto. create_BIO_InputStream and create_BIO_OutputStream
 * make BIOs over Java streams: reading calls the OpenSSLBIOInputStream's read(byte[], int, int),
 * gets(byte[]) and poll(int), writing calls the OutputStream's write(byte[], int, int) and
 * flush(). The BIO holds the stream weakly, since the stream's owner holds the BIO.
 */
#include <string.h>
#include <openssl/bio.h>
#include <openssl/crypto.h>
#include "ciscojce.h"
#include "x509.h"

/* What OpenSSLBIOInputStreamRawTLS reads return when no data is there yet. */
#define WANT_READ (-2)

struct stream {
    jweak stream;
    int finite; /* the end of the stream ends the data; else no data means: try again later */
    int eof;
};

static JavaVM *jvm;
static BIO_METHOD *in_method, *out_method;

static JNIEnv *env_now(void)
{
    JNIEnv *env = NULL;
    if (jvm == NULL || (*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return NULL;
    return (*env)->ExceptionCheck(env) ? NULL : env;
}

/*
 * Calls method (signature sig) of the stream: read and write with (a, 0, arg), gets with (a),
 * poll with (arg), flush with (). Returns what read or gets return, arg for write, 0 for the
 * others, and -1 if the call threw.
 */
static jint call(JNIEnv *env, BIO *bio, const char *method, const char *sig, jbyteArray a, jint arg)
{
    jobject self = (*env)->NewLocalRef(env, ((struct stream *) BIO_get_data(bio))->stream);
    jclass cls = self != NULL ? (*env)->GetObjectClass(env, self) : NULL;
    jmethodID m = cls != NULL ? (*env)->GetMethodID(env, cls, method, sig) : NULL;
    jint n = -1;
    if (m != NULL && (*method == 'r' || *method == 'g'))
        n = *method == 'r' ? (*env)->CallIntMethod(env, self, m, a, 0, arg)
            : (*env)->CallIntMethod(env, self, m, a);
    else if (m != NULL) {
        if (*method == 'w')
            (*env)->CallVoidMethod(env, self, m, a, 0, arg);
        else
            (*env)->CallVoidMethod(env, self, m, arg);
        n = *method == 'w' ? arg : 0;
    }
    if (self != NULL) {
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, self);
    }
    return (*env)->ExceptionCheck(env) ? -1 : n;
}

/* Reads through read or gets into buf; 0 at the end of a finite stream, -1 (retry) if no data. */
static int in_read(BIO *bio, char *buf, int size, const char *method, const char *sig)
{
    JNIEnv *env = env_now();
    struct stream *s = BIO_get_data(bio);
    jbyteArray a;
    jint n;
    BIO_clear_retry_flags(bio);
    if (env == NULL || size <= 0)
        return env == NULL ? -1 : 0;
    if ((a = (*env)->NewByteArray(env, size)) == NULL)
        return -1;
    n = call(env, bio, method, sig, a, size);
    if ((*env)->ExceptionCheck(env)) {
        n = -1;
    } else if (n > 0) {
        (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) buf);
    } else if (n == WANT_READ || !s->finite) {
        BIO_set_retry_read(bio);
        n = -1;
    } else {
        s->eof = 1;
        n = 0;
    }
    (*env)->DeleteLocalRef(env, a);
    return n;
}

static int in_bread(BIO *bio, char *buf, int size)
{
    return in_read(bio, buf, size, "read", "([BII)I");
}

/* A line, '\n' included, of at most size - 1 bytes, then '\0'. */
static int in_gets(BIO *bio, char *buf, int size)
{
    int n = size > 0 ? in_read(bio, buf, size - 1, "gets", "([B)I") : 0;
    if (size > 0)
        buf[n > 0 ? n : 0] = '\0';
    return n;
}

static long in_ctrl(BIO *bio, int cmd, long num, void *ptr)
{
    JNIEnv *env;
    switch (cmd) {
    case BIO_CTRL_EOF:
        return ((struct stream *) BIO_get_data(bio))->eof;
    case BIO_CTRL_FLUSH:
        return 1;
    case CJ_BIO_CTRL_POLL:
        return (env = env_now()) != NULL && call(env, bio, "poll", "(I)V", NULL, (jint) num) != -1;
    default:
        return 0;
    }
}

static int out_write(BIO *bio, const char *buf, int len)
{
    JNIEnv *env = env_now();
    jbyteArray a;
    jint n = -1;
    if (env == NULL || len < 0)
        return -1;
    if ((a = (*env)->NewByteArray(env, len)) != NULL) {
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) buf);
        n = call(env, bio, "write", "([BII)V", a, len);
        (*env)->DeleteLocalRef(env, a);
    }
    return n;
}

static int out_puts(BIO *bio, const char *str)
{
    return out_write(bio, str, strlen(str));
}

static long out_ctrl(BIO *bio, int cmd, long num, void *ptr)
{
    JNIEnv *env;
    if (cmd != BIO_CTRL_FLUSH)
        return 0;
    return (env = env_now()) != NULL && call(env, bio, "flush", "()V", NULL, 0) != -1;
}

static int stream_free(BIO *bio)
{
    struct stream *s = BIO_get_data(bio);
    JNIEnv *env = NULL;
    if (s == NULL)
        return 1;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) == JNI_OK)
        (*env)->DeleteWeakGlobalRef(env, s->stream);
    OPENSSL_free(s);
    BIO_set_data(bio, NULL);
    return 1;
}

static void methods_init(void)
{
    in_method = BIO_meth_new(BIO_get_new_index() | BIO_TYPE_SOURCE_SINK, "Java InputStream");
    out_method = BIO_meth_new(BIO_get_new_index() | BIO_TYPE_SOURCE_SINK, "Java OutputStream");
    if (in_method != NULL) {
        BIO_meth_set_read(in_method, in_bread);
        BIO_meth_set_gets(in_method, in_gets);
        BIO_meth_set_ctrl(in_method, in_ctrl);
        BIO_meth_set_destroy(in_method, stream_free);
    }
    if (out_method != NULL) {
        BIO_meth_set_write(out_method, out_write);
        BIO_meth_set_puts(out_method, out_puts);
        BIO_meth_set_ctrl(out_method, out_ctrl);
        BIO_meth_set_destroy(out_method, stream_free);
    }
}

static jobject stream_bio(JNIEnv *env, int input, jobject stream, int finite)
{
    static CRYPTO_ONCE once = CRYPTO_ONCE_STATIC_INIT;
    struct stream *s;
    BIO *bio;
    if (jvm == NULL)
        (*env)->GetJavaVM(env, &jvm);
    if (!CRYPTO_THREAD_run_once(&once, methods_init)
        || (bio = BIO_new(input ? in_method : out_method)) == NULL) {
        cj_throw(env, CJ_NATIVE_ERROR, "BIO_new failed");
        return NULL;
    }
    s = OPENSSL_zalloc(sizeof *s);
    if (s != NULL && (s->stream = (*env)->NewWeakGlobalRef(env, stream)) != NULL) {
        s->finite = finite;
        BIO_set_data(bio, s);
        BIO_set_init(bio, 1);
        return cj_new_ref(env, "BIO", bio);
    }
    OPENSSL_free(s);
    BIO_free(bio);
    cj_throw(env, CJ_NATIVE_ERROR, "no memory for a stream BIO");
    return NULL;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, create_1BIO_1InputStream)(JNIEnv *env,
        jclass cls, jobject stream, jboolean finite)
{
    return stream_bio(env, 1, stream, finite);
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, create_1BIO_1OutputStream)(JNIEnv *env,
        jclass cls, jobject stream)
{
    return stream_bio(env, 0, stream, 1);
}

CJ_CONSTANT(get_1INPUT_1STREAM_1WANT_1READ, WANT_READ)

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, BIO_1new_1s_1mem)(JNIEnv *env, jclass cls)
{
    return cj_new_ref(env, "BIO", BIO_new(BIO_s_mem()));
}

JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, BIO_1write)(JNIEnv *env, jclass cls,
        jobject bioRef, jbyteArray in, jint off, jint len)
{
    jbyte *b;
    int n;
    if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, in) - len) {
        cj_throw(env, "java/lang/IndexOutOfBoundsException", "BIO_write: offset %d, length %d", off, len);
        return -1;
    }
    b = (*env)->GetByteArrayElements(env, in, NULL);
    n = BIO_write(CJ_PTR(BIO, env, bioRef), b + off, len);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    if (n != len && len > 0)
        cj_throw(env, "java/io/IOException", "BIO_write wrote %d of %d bytes", n, len);
    return n;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, BIO_1free_1all)(JNIEnv *env, jclass cls,
        jlong bio)
{
    BIO_free_all((BIO *) (intptr_t) bio);
}
