package com.cisco.ciscossl.provider.ciscojce.utils;

import java.util.regex.Pattern;

/**
 * Address checks for TLS.
 */
public class AddressUtils {

    private static final Pattern IPV4_LITERAL = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    /**
     * Returns true if the name may be sent in the TLS server name indication: a host name, not
     * null or empty, not an IPv4 or IPv6 literal and without a trailing dot (RFC 6066, 3).
     */
    public static boolean isValidSniHostname(String hostname) {
        if (hostname == null || hostname.isEmpty()) {
            return false;
        }
        return !IPV4_LITERAL.matcher(hostname).matches() && hostname.indexOf(':') < 0
                && !hostname.endsWith(".");
    }
}
