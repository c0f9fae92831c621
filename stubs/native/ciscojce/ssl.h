/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * what the TLS natives share (ssl.c, sslparams.c).
 */
#ifndef CISCOJCE_SSL_H
#define CISCOJCE_SSL_H

#include <jni.h>
#include <openssl/x509.h>

/*
 * The certificates leaf (if not NULL) and then those of chain other than leaf, as a Java long[]
 * of new X509* references that the Java side owns; NULL if there are none.
 */
jlongArray cj_x509_refs(JNIEnv *env, X509 *leaf, STACK_OF(X509) *chain);

#endif
