package com.cisco.ciscossl.provider.ciscojce.trust.x509;

/**
 * Interface for certificate request parameters. Implementation of this marker
 * interface are used during certificate request generation to establish the
 * parameters of the signing operation. No behaviour, this is for type
 * identification and polymorphism only.
 *
 */
public interface CertRequestSigningParameters {

}
