/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * what the TLS natives share (ssl.c, sslparams.c).
 */
#ifndef CISCOJCE_SSL_H
#define CISCOJCE_SSL_H

#include <openssl/ssl.h>

/* The checked exception of a failed TLS call. */
#define SSL_EXCEPTION "javax/net/ssl/SSLException"

/* While a call of ssl.c runs OpenSSL on the connection: the caller's JNIEnv; else NULL. */
JNIEnv *cj_ssl_env(SSL *ssl);

/*
 * Calls method (signature sig) of the connection's SSLHandshakeCallbacks, on the thread that runs
 * the OpenSSL call; an int method's result goes to *result, which is NULL for a void method.
 * Only while cj_ssl_env is not NULL. Returns 1, or 0 if it threw (the handshake then fails with
 * that exception).
 */
int cj_ssl_callback(SSL *ssl, jint *result, const char *method, const char *sig, ...);

#endif
