/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * the natives with which SSLParametersImpl and the cipher-suite code of CiscoJCENativeCrypto set
 * up a TLS connection (protocol options, cipher suites, certificates and key, PSK, the client
 * certificate request, SNI, the session to resume) and read what it negotiated (certificate
 * chains, session), with the constants they compare against. Certificates are X509* held as a
 * long by ssl.OpenSSLX509Certificate, which frees them: those handed out are new references,
 * those handed in stay the caller's.
 */
#include <stdlib.h>
#include <string.h>
#include <openssl/ssl.h>
#include "ciscojce.h"
#include "x509.h"
#include "ssl.h"

#define SSL_OF(ref) CJ_PTR(SSL, env, ref)
#define SESSION_OF(ref) CJ_PTR(SSL_SESSION, env, ref)

CJ_CONSTANT(get_1SSL_1OP_1NO_1SSLv2, SSL_OP_NO_SSLv2)
CJ_CONSTANT(get_1SSL_1OP_1NO_1SSLv3, SSL_OP_NO_SSLv3)
CJ_CONSTANT(get_1SSL_1OP_1NO_1TLSv1, SSL_OP_NO_TLSv1)
CJ_CONSTANT(get_1SSL_1OP_1NO_1TLSv1_11, SSL_OP_NO_TLSv1_1)
CJ_CONSTANT(get_1SSL_1OP_1NO_1TLSv1_12, SSL_OP_NO_TLSv1_2)
CJ_CONSTANT(get_1SSL_1OP_1NO_1TICKET, SSL_OP_NO_TICKET)
CJ_CONSTANT(get_1SSL_1MODE_1SEND_1FALLBACK_1SCSV, SSL_MODE_SEND_FALLBACK_SCSV)
CJ_CONSTANT(get_1SSL_1VERIFY_1NONE, SSL_VERIFY_NONE)
CJ_CONSTANT(get_1SSL_1VERIFY_1PEER, SSL_VERIFY_PEER)
CJ_CONSTANT(get_1SSL_1VERIFY_1FAIL_1IF_1NO_1PEER_1CERT, SSL_VERIFY_FAIL_IF_NO_PEER_CERT)
CJ_CONSTANT(get_1SSL3_1RT_1MAX_1PACKET_1SIZE, SSL3_RT_MAX_PACKET_SIZE)
CJ_CONSTANT(get_1TLS_1CT_1RSA_1SIGN, TLS_CT_RSA_SIGN)
CJ_CONSTANT(get_1TLS_1CT_1DSS_1SIGN, TLS_CT_DSS_SIGN)
CJ_CONSTANT(get_1TLS_1CT_1RSA_1FIXED_1DH, TLS_CT_RSA_FIXED_DH)
CJ_CONSTANT(get_1TLS_1CT_1DSS_1FIXED_1DH, TLS_CT_DSS_FIXED_DH)
CJ_CONSTANT(get_1TLS_1CT_1ECDSA_1SIGN, TLS_CT_ECDSA_SIGN)
CJ_CONSTANT(get_1TLS_1CT_1RSA_1FIXED_1ECDH, TLS_CT_RSA_FIXED_ECDH)
CJ_CONSTANT(get_1TLS_1CT_1ECDSA_1FIXED_1ECDH, TLS_CT_ECDSA_FIXED_ECDH)
CJ_CONSTANT(get_1TLS_1CT_1GOST01_1SIGN, TLS_CT_GOST01_SIGN)
CJ_CONSTANT(get_1TLS_1CT_1GOST94_1SIGN, 21) /* no longer in OpenSSL 3's headers */

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1options)(JNIEnv *env, jclass cls,
        jobject sslRef, jlong options)
{
    return (jlong) SSL_set_options(SSL_OF(sslRef), (uint64_t) options);
}

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1clear_1options)(JNIEnv *env, jclass cls,
        jobject sslRef, jlong options)
{
    return (jlong) SSL_clear_options(SSL_OF(sslRef), (uint64_t) options);
}

JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1mode)(JNIEnv *env, jclass cls,
        jobject sslRef, jlong mode)
{
    return (jlong) SSL_set_mode(SSL_OF(sslRef), (long) mode);
}

/* The suites, by OpenSSL name, in order; names OpenSSL does not know are left out. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1cipher_1lists)(JNIEnv *env, jclass cls,
        jobject sslRef, jobjectArray names)
{
    int n = (*env)->GetArrayLength(env, names);
    size_t size = 1, used = 0;
    char *list;
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, names, i);
        size += (*env)->GetStringUTFLength(env, s) + 1;
        (*env)->DeleteLocalRef(env, s);
    }
    if ((list = malloc(size)) == NULL)
        return;
    list[0] = '\0';
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, names, i);
        const char *name = (*env)->GetStringUTFChars(env, s, NULL);
        used += snprintf(list + used, size - used, "%s%s", i > 0 ? ":" : "", name);
        (*env)->ReleaseStringUTFChars(env, s, name);
        (*env)->DeleteLocalRef(env, s);
    }
    if (!SSL_set_cipher_list(SSL_OF(sslRef), list))
        cj_throw(env, "java/lang/IllegalArgumentException", "no cipher suite that OpenSSL knows in \"%.200s\"", list);
    free(list);
}

/* The enabled suites, as SSL_CIPHER* (OpenSSL's own, never freed). */
JNIEXPORT jlongArray JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1get_1ciphers)(JNIEnv *env, jclass cls,
        jobject sslRef)
{
    STACK_OF(SSL_CIPHER) *sk = SSL_get_ciphers(SSL_OF(sslRef));
    int n = sk_SSL_CIPHER_num(sk) > 0 ? sk_SSL_CIPHER_num(sk) : 0;
    jlongArray a = (*env)->NewLongArray(env, n);
    for (int i = 0; a != NULL && i < n; i++) {
        jlong c = (jlong) (intptr_t) sk_SSL_CIPHER_value(sk, i);
        (*env)->SetLongArrayRegion(env, a, i, 1, &c);
    }
    return a;
}

/* "NAME VERSION Kx=... Au=... Enc=... Mac=...\n" */
JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1CIPHER_1description)(JNIEnv *env, jclass cls,
        jlong cipher)
{
    char buf[256];
    return (*env)->NewStringUTF(env, SSL_CIPHER_description((const SSL_CIPHER *) (intptr_t) cipher, buf, sizeof buf));
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1tlsext_1host_1name)(JNIEnv *env, jclass cls,
        jobject sslRef, jstring host)
{
    const char *name = (*env)->GetStringUTFChars(env, host, NULL);
    if (!SSL_set_tlsext_host_name(SSL_OF(sslRef), name))
        cj_throw(env, SSL_EXCEPTION, "server name \"%s\" refused", name);
    (*env)->ReleaseStringUTFChars(env, host, name);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1verify)(JNIEnv *env, jclass cls,
        jobject sslRef, jint mode)
{
    SSL_set_verify(SSL_OF(sslRef), mode, NULL);
}

/* The issuer names (DER) that a server's certificate request names. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1client_1CA_1list)(JNIEnv *env, jclass cls,
        jobject sslRef, jobjectArray ders)
{
    STACK_OF(X509_NAME) *names = sk_X509_NAME_new_null();
    for (int i = 0; names != NULL && i < (*env)->GetArrayLength(env, ders); i++) {
        jbyteArray der = (*env)->GetObjectArrayElement(env, ders, i);
        X509_NAME *name = cj_d2i(env, ASN1_ITEM_rptr(X509_NAME), der);
        if (name != NULL && !sk_X509_NAME_push(names, name))
            X509_NAME_free(name);
        (*env)->DeleteLocalRef(env, der);
    }
    SSL_set_client_CA_list(SSL_OF(sslRef), names);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1use_1certificate)(JNIEnv *env, jclass cls,
        jobject sslRef, jlong x509)
{
    if (!SSL_use_certificate(SSL_OF(sslRef), (X509 *) (intptr_t) x509))
        cj_throw(env, CJ_NATIVE_ERROR, "SSL_use_certificate failed");
}

/* Adds a reference of its own: the certificate stays the caller's. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1add0_1chain_1cert)(JNIEnv *env, jclass cls,
        jobject sslRef, jlong x509)
{
    if (!SSL_add1_chain_cert(SSL_OF(sslRef), (X509 *) (intptr_t) x509))
        cj_throw(env, CJ_NATIVE_ERROR, "SSL_add1_chain_cert failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1use_1PrivateKey)(JNIEnv *env, jclass cls,
        jobject sslRef, jobject pkeyRef)
{
    if (!SSL_use_PrivateKey(SSL_OF(sslRef), CJ_PTR(EVP_PKEY, env, pkeyRef)))
        cj_throw(env, CJ_NATIVE_ERROR, "SSL_use_PrivateKey failed");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1check_1private_1key)(JNIEnv *env, jclass cls,
        jobject sslRef)
{
    if (!SSL_check_private_key(SSL_OF(sslRef)))
        cj_throw(env, SSL_EXCEPTION, "the private key does not match the certificate");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1session)(JNIEnv *env, jclass cls,
        jobject sslRef, jobject sessionRef)
{
    if (!SSL_set_session(SSL_OF(sslRef), SESSION_OF(sessionRef)))
        cj_throw(env, SSL_EXCEPTION, "SSL_set_session failed");
}

/* The connection's own certificate and its chain; null without one. */
JNIEXPORT jlongArray JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1get_1certificate)(JNIEnv *env, jclass cls,
        jobject sslRef)
{
    SSL *ssl = SSL_OF(sslRef);
    STACK_OF(X509) *chain = NULL;
    X509 *leaf = SSL_get_certificate(ssl);
    if (leaf == NULL)
        return NULL;
    SSL_get0_chain_certs(ssl, &chain);
    return cj_x509_refs(env, leaf, chain);
}

/* The peer's certificate and chain as sent; null without one (a server leaves its leaf out). */
JNIEXPORT jlongArray JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1get_1peer_1cert_1chain)(JNIEnv *env,
        jclass cls, jobject sslRef)
{
    SSL *ssl = SSL_OF(sslRef);
    X509 *leaf = SSL_get0_peer_certificate(ssl);
    return leaf != NULL ? cj_x509_refs(env, leaf, SSL_get_peer_cert_chain(ssl)) : NULL;
}

JNIEXPORT jbyteArray JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1SESSION_1session_1id)(JNIEnv *env,
        jclass cls, jobject sessionRef)
{
    unsigned int len = 0;
    const unsigned char *id = SSL_SESSION_get_id(SESSION_OF(sessionRef), &len);
    return cj_bytes(env, id, (int) len);
}

/* The OpenSSL name of the session's suite. */
JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1SESSION_1cipher)(JNIEnv *env, jclass cls,
        jobject sessionRef)
{
    const SSL_CIPHER *c = SSL_SESSION_get0_cipher(SESSION_OF(sessionRef));
    return c != NULL ? (*env)->NewStringUTF(env, SSL_CIPHER_get_name(c)) : NULL;
}

/* Seconds since the epoch. */
JNIEXPORT jlong JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1SESSION_1get_1time)(JNIEnv *env, jclass cls,
        jobject sessionRef)
{
    return (jlong) SSL_SESSION_get_time(SESSION_OF(sessionRef));
}

/* "TLSv1", "TLSv1.1" or "TLSv1.2", as the provider's protocol tables name them. */
JNIEXPORT jstring JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1SESSION_1get_1version)(JNIEnv *env, jclass cls,
        jobject sessionRef)
{
    int v = SSL_SESSION_get_protocol_version(SESSION_OF(sessionRef));
    return (*env)->NewStringUTF(env, v == TLS1_2_VERSION ? "TLSv1.2" : v == TLS1_1_VERSION ? "TLSv1.1"
                                : v == TLS1_VERSION ? "TLSv1" : v == TLS1_3_VERSION ? "TLSv1.3" : "NONE");
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1SESSION_1free)(JNIEnv *env, jclass cls,
        jobject sessionRef)
{
    SSL_SESSION_free(SESSION_OF(sessionRef));
}

/* A server's hint, kept for its callback: OpenSSL keeps none to read back on a server. */
static CRYPTO_ONCE hint_once = CRYPTO_ONCE_STATIC_INIT;
static int hint_index;

static void hint_free(void *parent, void *hint, CRYPTO_EX_DATA *ad, int index, long argl, void *argp)
{
    OPENSSL_free(hint);
}

static void hint_init(void)
{
    hint_index = SSL_get_ex_new_index(0, NULL, NULL, NULL, hint_free);
}

/*
 * The PSK callbacks of a connection, in the handshake that ssl.c runs: the key manager is asked
 * through SSLHandshakeCallbacks.clientPSKKeyRequested(String hint, byte[] identity, byte[] key)
 * and serverPSKKeyRequested(String hint, String identity, byte[] key), which return the key's
 * length n (0: no key, and the handshake fails). psk_key copies a key of 1 to max bytes.
 */
static int psk_key(JNIEnv *env, jint n, jbyteArray key, unsigned char *psk, unsigned int max)
{
    if (n <= 0 || (unsigned int) n > max)
        return 0;
    (*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *) psk);
    return 1;
}

static unsigned int psk_client_cb(SSL *ssl, const char *hint, char *identity, unsigned int max_identity_len,
                                  unsigned char *psk, unsigned int max_psk_len)
{
    JNIEnv *env = cj_ssl_env(ssl);
    jbyteArray jidentity, jkey;
    jint n = 0;
    if (env == NULL || (*env)->PushLocalFrame(env, 4) != 0)
        return 0;
    jidentity = (*env)->NewByteArray(env, (jsize) max_identity_len);
    jkey = (*env)->NewByteArray(env, (jsize) max_psk_len);
    if (jidentity != NULL && jkey != NULL
        && cj_ssl_callback(ssl, &n, "clientPSKKeyRequested", "(Ljava/lang/String;[B[B)I",
                           hint != NULL ? (*env)->NewStringUTF(env, hint) : NULL, jidentity, jkey)
        && psk_key(env, n, jkey, psk, max_psk_len))
        (*env)->GetByteArrayRegion(env, jidentity, 0, (jsize) max_identity_len, (jbyte *) identity);
    else
        n = 0;
    (*env)->PopLocalFrame(env, NULL);
    return (unsigned int) n;
}

static unsigned int psk_server_cb(SSL *ssl, const char *identity, unsigned char *psk, unsigned int max_psk_len)
{
    JNIEnv *env = cj_ssl_env(ssl);
    const char *hint;
    jbyteArray jkey;
    jint n = 0;
    if (env == NULL || !CRYPTO_THREAD_run_once(&hint_once, hint_init) || (*env)->PushLocalFrame(env, 4) != 0)
        return 0;
    hint = SSL_get_ex_data(ssl, hint_index);
    jkey = (*env)->NewByteArray(env, (jsize) max_psk_len);
    if (jkey == NULL
        || !cj_ssl_callback(ssl, &n, "serverPSKKeyRequested", "(Ljava/lang/String;Ljava/lang/String;[B)I",
                            hint != NULL ? (*env)->NewStringUTF(env, hint) : NULL,
                            (*env)->NewStringUTF(env, identity != NULL ? identity : ""), jkey)
        || !psk_key(env, n, jkey, psk, max_psk_len))
        n = 0;
    (*env)->PopLocalFrame(env, NULL);
    return (unsigned int) n;
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1psk_1client_1callback_1enabled)(JNIEnv *env,
        jclass cls, jobject sslRef, jboolean set)
{
    SSL_set_psk_client_callback(SSL_OF(sslRef), set ? psk_client_cb : NULL);
}

JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1set_1psk_1server_1callback_1enabled)(JNIEnv *env,
        jclass cls, jobject sslRef, jboolean set)
{
    SSL_set_psk_server_callback(SSL_OF(sslRef), set ? psk_server_cb : NULL);
}

/* The hint a server sends (null: none); at most 128 bytes. */
JNIEXPORT void JNICALL CJ_FN(CiscoJCENativeCrypto, SSL_1use_1psk_1identity_1hint)(JNIEnv *env, jclass cls,
        jobject sslRef, jstring hint)
{
    SSL *ssl = SSL_OF(sslRef);
    const char *s = hint != NULL ? (*env)->GetStringUTFChars(env, hint, NULL) : NULL;
    if (!SSL_use_psk_identity_hint(ssl, s) || !CRYPTO_THREAD_run_once(&hint_once, hint_init))
        cj_throw(env, SSL_EXCEPTION, "PSK identity hint refused");
    else {
        OPENSSL_free(SSL_get_ex_data(ssl, hint_index));
        SSL_set_ex_data(ssl, hint_index, s != NULL ? OPENSSL_strdup(s) : NULL);
    }
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, hint, s);
}
