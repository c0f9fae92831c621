package com.cisco.ciscossl.ciscojutils.util;

/**
 * String helpers for debug output.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Returns the bytes as two-digit upper-case hex values separated by spaces, e.g. {0x00, 0x80}
     * gives "00 80". A null array gives "null".
     */
    public static String asHexArray(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
