package com.cisco.ciscossl.provider.ciscojce.ssl;

/**
 * The process-wide check of a TLS peer, set with CiscoJCEProvider.setPeerVerifier. Its
 * members come with the TLS implementation.
 */
public interface CJPeerVerifier {
}
