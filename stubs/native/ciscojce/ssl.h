/*
 * Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
 * what the TLS natives share (ssl.c, sslparams.c).
 */
#ifndef CISCOJCE_SSL_H
#define CISCOJCE_SSL_H

/* The checked exception of a failed TLS call. */
#define SSL_EXCEPTION "javax/net/ssl/SSLException"

#endif
