/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * what the BIO, X.509 certificate, certificate request, OpenSSL key and TLS natives share (bio.c,
 * x509.c, x509req.c, opensslkey.c, ssl.c, sslparams.c). Objects handed to a Java wrapper
 * (NativeRef or a long the Java side frees) are owned by it, so natives hand out copies or new
 * references, never an object that another one holds.
 */
#ifndef CISCOJCE_X509_H
#define CISCOJCE_X509_H

#include <stdint.h>
#include <jni.h>
#include <openssl/asn1.h>
#include <openssl/x509.h>

/* The object a NativeRef holds, as a pointer to type. */
#define CJ_PTR(type, env, ref) ((type *) (intptr_t) cj_ref(env, ref))

/* The unchecked exception (a CiscoJRuntimeException) that the Java callers expect of a native. */
#define CJ_NATIVE_ERROR "com/cisco/ciscossl/provider/ciscojce/exceptions/CiscoJNativeErrorRuntimeException"

/*
 * BIO_ctrl(bio, CJ_BIO_CTRL_POLL, timeoutMillis, NULL) on a BIO of create_BIO_InputStream waits
 * for data through the stream's poll(int); 1 on success, 0 if poll threw.
 */
#define CJ_BIO_CTRL_POLL 0x4a01

/* The DER encoding of obj (of ASN.1 type it) as a Java byte[]; NULL on failure. */
jbyteArray cj_der(JNIEnv *env, const ASN1_ITEM *it, const void *obj);

/* The object of ASN.1 type it decoded from a Java byte[] holding its DER; NULL on failure. */
void *cj_d2i(JNIEnv *env, const ASN1_ITEM *it, jbyteArray der);

/*
 * The certificates leaf (if not NULL) and then those of chain other than leaf, as a Java long[]
 * of new X509* references that the Java side owns; NULL if there are none.
 */
jlongArray cj_x509_refs(JNIEnv *env, X509 *leaf, STACK_OF(X509) *chain);

/* cj_throw, unless a Java exception (e.g. from a stream the BIO called) is already pending. */
void cj_throw_once(JNIEnv *env, const char *cls, const char *msg);

#endif
