/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the TLS context and connection natives of CiscoJCENativeCrypto behind ssl.OpenSSLSocketImpl
 * (the settings, certificate and session natives are in sslparams.c).
 * A context negotiates at most the highest version its protocol list names, so at most TLS 1.2,
 * the highest the provider's tables know. It does not check a peer's chain itself: it hands the
 * chain to the connection's SSLHandshakeCallbacks.verifyCertificateChain (the trust manager
 * decides), and a client asked for a certificate calls clientCertificateRequested (the PSK
 * callbacks of sslparams.c call back the same way).
 * A connection reads and writes through the BIOs of bio.c over the RawTLS streams. Its read BIO
 * answers "no data yet" (the stream is non-blocking), and the blocking calls then wait in the
 * stream's poll(timeout) without holding the connection's lock, so one thread may read while
 * another writes; SSL_interrupt wakes and ends such a wait.
 */
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/ssl.h>
#include "ciscojce.h"
#include "x509.h"
#include "ssl.h"

/* What a connection keeps beside OpenSSL's state (its app data). */
struct conn {
    CRYPTO_RWLOCK *lock;    /* held around each OpenSSL call on the connection */
    jobject sync;           /* the IOSynchronizer its streams signal (global reference) */
    volatile int interrupted;
    JNIEnv *env;            /* while an OpenSSL call runs: the caller's, for the callbacks */
    jobject shc;
    jthrowable thrown;      /* what a callback threw (global reference), rethrown afterwards */
};

enum op { HANDSHAKE, READ, WRITE, SHUTDOWN };

JNIEnv *cj_ssl_env(SSL *ssl)
{
    struct conn *c = SSL_get_app_data(ssl);
    return c != NULL ? c->env : NULL;
}

/*
 * The exception that a callback threw is kept for run to rethrow, and cleared, so that OpenSSL
 * can still send its alert through the Java stream.
 */
int cj_ssl_callback(SSL *ssl, jint *result, const char *method, const char *sig, ...)
{
    struct conn *c = SSL_get_app_data(ssl);
    JNIEnv *env = c->env;
    jclass cls = (*env)->GetObjectClass(env, c->shc);
    jmethodID m = (*env)->GetMethodID(env, cls, method, sig);
    jthrowable t;
    va_list ap;
    if (m != NULL) {
        va_start(ap, sig);
        if (result != NULL)
            *result = (*env)->CallIntMethodV(env, c->shc, m, ap);
        else
            (*env)->CallVoidMethodV(env, c->shc, m, ap);
        va_end(ap);
    }
    if ((t = (*env)->ExceptionOccurred(env)) == NULL) {
        (*env)->DeleteLocalRef(env, cls);
        return 1;
    }
    (*env)->ExceptionClear(env);
    if (c->thrown == NULL)
        c->thrown = (*env)->NewGlobalRef(env, t);
    (*env)->DeleteLocalRef(env, t);
    (*env)->DeleteLocalRef(env, cls);
    return 0;
}

/* The peer's chain (leaf first) goes to verifyCertificateChain(long[] certs, long SSL_CIPHER*). */
static int verify_cb(X509_STORE_CTX *store, void *arg)
{
    SSL *ssl = X509_STORE_CTX_get_ex_data(store, SSL_get_ex_data_X509_STORE_CTX_idx());
    JNIEnv *env = cj_ssl_env(ssl);
    jlongArray certs;
    int ok = 0;
    if (env != NULL && (certs = cj_x509_refs(env, NULL, X509_STORE_CTX_get0_untrusted(store))) != NULL) {
        ok = cj_ssl_callback(ssl, NULL, "verifyCertificateChain", "([JJ)V", certs,
                             (jlong) (intptr_t) SSL_get_pending_cipher(ssl));
        (*env)->DeleteLocalRef(env, certs);
    }
    X509_STORE_CTX_set_error(store, ok ? X509_V_OK : X509_V_ERR_CERT_REJECTED);
    return ok;
}

/*
 * On a client that the server asked for a certificate: clientCertificateRequested(byte[] types,
 * byte[][] DER names of the accepted issuers, or null), which installs the chosen certificate.
 */
static int cert_cb(SSL *ssl, void *arg)
{
    JNIEnv *env = cj_ssl_env(ssl);
    const unsigned char *types = NULL;
    const STACK_OF(X509_NAME) *names = SSL_get0_peer_CA_list(ssl);
    jobjectArray issuers = NULL;
    jbyteArray jtypes;
    int ntypes, ok;
    if (SSL_is_server(ssl) || env == NULL)
        return 1;
    ntypes = (int) SSL_get0_certificate_types(ssl, &types);
    jtypes = cj_bytes(env, types, ntypes);
    if (names != NULL)
        issuers = (*env)->NewObjectArray(env, sk_X509_NAME_num(names), (*env)->FindClass(env, "[B"), NULL);
    for (int i = 0; issuers != NULL && i < sk_X509_NAME_num(names); i++) {
        jbyteArray der = cj_der(env, ASN1_ITEM_rptr(X509_NAME), sk_X509_NAME_value(names, i));
        (*env)->SetObjectArrayElement(env, issuers, i, der);
        (*env)->DeleteLocalRef(env, der);
    }
    ok = cj_ssl_callback(ssl, NULL, "clientCertificateRequested", "([B[[B)V", jtypes, issuers);
    (*env)->DeleteLocalRef(env, jtypes);
    (*env)->DeleteLocalRef(env, issuers);
    return ok;
}

static int version_of(JNIEnv *env, jstring name)
{
    const char *s = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    int v = s == NULL ? 0 : !strcmp(s, "TLSv1.2") ? TLS1_2_VERSION : !strcmp(s, "TLSv1.1") ? TLS1_1_VERSION
            : !strcmp(s, "TLSv1") ? TLS1_VERSION : 0;
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, name, s);
    return v;
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1CTX_1new)(JNIEnv *env, jclass cls,
        jobjectArray protocols)
{
    SSL_CTX *ctx = SSL_CTX_new(TLS_method());
    int max = 0;
    for (int i = 0; protocols != NULL && i < (*env)->GetArrayLength(env, protocols); i++) {
        jstring p = (*env)->GetObjectArrayElement(env, protocols, i);
        int v = version_of(env, p);
        max = v > max ? v : max;
        (*env)->DeleteLocalRef(env, p);
    }
    if (ctx == NULL || !SSL_CTX_set_max_proto_version(ctx, max != 0 ? max : TLS1_2_VERSION)) {
        SSL_CTX_free(ctx);
        cj_throw(env, CJ_NATIVE_ERROR, "SSL_CTX_new failed");
        return NULL;
    }
    SSL_CTX_set_cert_verify_callback(ctx, verify_cb, NULL);
    SSL_CTX_set_cert_cb(ctx, cert_cb, NULL);
    return cj_new_ref(env, "SSL_CTX", ctx);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1CTX_1set_1session_1id_1context)(JNIEnv *env,
        jclass cls, jobject ctxRef, jbyteArray sid)
{
    jbyte *b = (*env)->GetByteArrayElements(env, sid, NULL);
    int ok = SSL_CTX_set_session_id_context(CJ_PTR(SSL_CTX, env, ctxRef), (unsigned char *) b,
                                            (*env)->GetArrayLength(env, sid));
    (*env)->ReleaseByteArrayElements(env, sid, b, JNI_ABORT);
    if (!ok)
        cj_throw(env, "java/lang/IllegalArgumentException", "session ID context longer than 32 bytes");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1CTX_1free)(JNIEnv *env, jclass cls, jobject ctxRef)
{
    SSL_CTX_free(CJ_PTR(SSL_CTX, env, ctxRef));
}

JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1new)(JNIEnv *env, jclass cls, jobject ctxRef,
        jobject sync)
{
    SSL *ssl = SSL_new(CJ_PTR(SSL_CTX, env, ctxRef));
    struct conn *c = ssl != NULL ? OPENSSL_zalloc(sizeof *c) : NULL;
    if (c == NULL || (c->lock = CRYPTO_THREAD_lock_new()) == NULL) {
        OPENSSL_free(c);
        SSL_free(ssl);
        cj_throw(env, SSL_EXCEPTION, "SSL_new failed");
        return NULL;
    }
    c->sync = (*env)->NewGlobalRef(env, sync);
    SSL_set_app_data(ssl, c);
    return cj_new_ref(env, "SSL", ssl);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1free)(JNIEnv *env, jclass cls, jobject sslRef)
{
    SSL *ssl = CJ_PTR(SSL, env, sslRef);
    struct conn *c = ssl != NULL ? SSL_get_app_data(ssl) : NULL;
    if (c != NULL) {
        (*env)->DeleteGlobalRef(env, c->sync);
        if (c->thrown != NULL)
            (*env)->DeleteGlobalRef(env, c->thrown);
        CRYPTO_THREAD_lock_free(c->lock);
        OPENSSL_free(c);
    }
    SSL_free(ssl);
}

/* The connection takes references of its own: the Java streams keep theirs. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1bio)(JNIEnv *env, jclass cls, jobject sslRef,
        jobject readRef, jobject writeRef)
{
    BIO *r = CJ_PTR(BIO, env, readRef), *w = CJ_PTR(BIO, env, writeRef);
    BIO_up_ref(r);
    BIO_up_ref(w);
    SSL_set_bio(CJ_PTR(SSL, env, sslRef), r, w);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1connect_1state)(JNIEnv *env, jclass cls,
        jobject sslRef)
{
    SSL_set_connect_state(CJ_PTR(SSL, env, sslRef));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1accept_1state)(JNIEnv *env, jclass cls,
        jobject sslRef)
{
    SSL_set_accept_state(CJ_PTR(SSL, env, sslRef));
}

/*
 * Runs op on the connection until it is done, waiting in the read BIO's poll(timeoutMillis; 0
 * waits without limit) while it wants data. Returns the op's result (> 0; 0 at the end of the
 * peer's data, or a shutdown sent), or -1 with a Java exception pending: what a stream or a
 * callback threw, poll's SocketTimeoutException, SocketException once interrupted, else errcls
 * with OpenSSL's reason.
 */
static int run(JNIEnv *env, jobject sslRef, jobject shc, int timeoutMillis, enum op op, void *buf,
               int len, const char *errcls)
{
    static const char *names[] = { "handshake", "read", "write", "shutdown" };
    SSL *ssl = CJ_PTR(SSL, env, sslRef);
    struct conn *c = SSL_get_app_data(ssl);
    for (;;) {
        jthrowable thrown;
        int r, e;
        if (c->interrupted && op != SHUTDOWN) {
            cj_throw(env, "java/net/SocketException", "Socket closed");
            return -1;
        }
        CRYPTO_THREAD_write_lock(c->lock);
        c->env = env;
        c->shc = shc;
        ERR_clear_error();
        r = op == HANDSHAKE ? SSL_do_handshake(ssl) : op == READ ? SSL_read(ssl, buf, len)
            : op == WRITE ? SSL_write(ssl, buf, len) : SSL_shutdown(ssl);
        e = SSL_get_error(ssl, r);
        thrown = c->thrown;
        c->thrown = NULL;
        c->env = NULL;
        c->shc = NULL;
        CRYPTO_THREAD_unlock(c->lock);
        if (thrown != NULL) {
            ERR_clear_error();
            if (!(*env)->ExceptionCheck(env))
                (*env)->Throw(env, thrown);
            (*env)->DeleteGlobalRef(env, thrown);
            return -1;
        }
        if (r > 0 || (op == SHUTDOWN && r == 0))
            return r;
        if ((*env)->ExceptionCheck(env)) {
            ERR_clear_error();
            return -1;
        }
        if (e == SSL_ERROR_ZERO_RETURN)
            return 0;
        if (e != SSL_ERROR_WANT_READ) {
            cj_throw(env, errcls, "TLS %s failed (SSL error %d)", names[op], e);
            return -1;
        }
        if (BIO_ctrl(SSL_get_rbio(ssl), CJ_BIO_CTRL_POLL, timeoutMillis, NULL) != 1) {
            cj_throw_once(env, "java/io/IOException", "waiting for TLS data failed");
            return -1;
        }
    }
}

/*
 * A client verifies the server (verify_cb decides); session and ticketContext are not used:
 * the context's session ID context is set once, and tickets are off unless SSLParametersImpl
 * turns them on. Returns the negotiated session.
 */
JNIEXPORT jobject JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1do_1handshake_1Blocking)(JNIEnv *env,
        jclass cls, jobject sslRef, jobject shc, jint timeoutMillis, jboolean client, jbyteArray session,
        jbyteArray ticketContext)
{
    SSL *ssl = CJ_PTR(SSL, env, sslRef);
    if (client)
        SSL_set_verify(ssl, SSL_VERIFY_PEER, NULL);
    if (run(env, sslRef, shc, timeoutMillis, HANDSHAKE, NULL, 0, "javax/net/ssl/SSLHandshakeException") <= 0) {
        cj_throw_once(env, "javax/net/ssl/SSLHandshakeException", "the peer closed the connection in the handshake");
        return NULL;
    }
    return cj_new_ref(env, "SSL_SESSION", SSL_get1_session(ssl));
}

/* Up to len bytes of application data into b at off; -1 once the peer has closed. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1read_1Blocking)(JNIEnv *env, jclass cls,
        jobject sslRef, jobject shc, jbyteArray b, jint off, jint len, jint timeoutMillis)
{
    unsigned char buf[16384];
    int n;
    if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, b) - len) {
        cj_throw(env, "java/lang/IndexOutOfBoundsException", "SSL_read: offset %d, length %d", off, len);
        return -1;
    }
    if (len == 0)
        return 0;
    n = run(env, sslRef, shc, timeoutMillis, READ, buf, len < (int) sizeof buf ? len : (int) sizeof buf, SSL_EXCEPTION);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, b, off, n, (const jbyte *) buf);
    return n > 0 ? n : -1;
}

/* Writes up to 64 KiB of b from off; returns the number written. */
JNIEXPORT jint JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1write)(JNIEnv *env, jclass cls, jobject sslRef,
        jbyteArray b, jint off, jint len, jobject shc)
{
    jbyte *buf;
    int n;
    if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, b) - len) {
        cj_throw(env, "java/lang/IndexOutOfBoundsException", "SSL_write: offset %d, length %d", off, len);
        return -1;
    }
    len = len < 65536 ? len : 65536;
    if (len == 0 || (buf = malloc(len)) == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, b, off, len, buf);
    n = run(env, sslRef, shc, 0, WRITE, buf, len, SSL_EXCEPTION);
    free(buf);
    return n;
}

/* Sends close_notify; does not wait for the peer's. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1shutdown)(JNIEnv *env, jclass cls, jobject sslRef,
        jobject shc)
{
    run(env, sslRef, shc, 0, SHUTDOWN, NULL, 0, "java/io/IOException");
}

/* Ends the waits of the connection's blocking calls (now and later) with SocketException. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1interrupt)(JNIEnv *env, jclass cls, jobject sslRef)
{
    struct conn *c = SSL_get_app_data(CJ_PTR(SSL, env, sslRef));
    jclass sync = (*env)->GetObjectClass(env, c->sync);
    c->interrupted = 1;
    (*env)->CallVoidMethod(env, c->sync, (*env)->GetMethodID(env, sync, "signalAllWaiting", "()V"));
    (*env)->DeleteLocalRef(env, sync);
}
