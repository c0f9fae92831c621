package com.cisco.ciscossl.provider.ciscojce.utils;

import java.nio.ByteBuffer;

public class IntUtils
{
    public static final int BYTES = 4;

    /**
     * Convert an integer to a 4-byte big-endian byte array.
     * @param i
     * @return
     */
    public static byte[] toByteArray(int i)
    {
        // The bytes are big-endian, as ByteBuffer defaults: 0x01020304 gives {1, 2, 3, 4}.
        return ByteBuffer.allocate(BYTES).putInt(i).array();
    } // toByteArray()
} // class IntUtils
