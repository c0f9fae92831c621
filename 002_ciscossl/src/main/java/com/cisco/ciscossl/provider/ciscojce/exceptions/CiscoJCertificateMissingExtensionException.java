/*
 * Message-only subtype of CertificateException, caught by any handler for that standard type, and
 * it adds no fields or behaviour beyond the message.
 */
package com.cisco.ciscossl.provider.ciscojce.exceptions;

import java.security.cert.CertificateException;

public class CiscoJCertificateMissingExtensionException extends CertificateException {

    private static final long serialVersionUID = -7405253302404578222L;

    public CiscoJCertificateMissingExtensionException(String msg) {
        super(msg);
    }

}
