package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream and creates a native BIO over this object, so native code reads
 * through read, gets and poll.
 */
public class OpenSSLBIOInputStream extends FilterInputStream {

    private final NativeRef.BIO ctx;

    /**
     * @param isFinite true if the end of the wrapped stream ends the data; false if no data only
     *                 means that more may come later
     */
    public OpenSSLBIOInputStream(InputStream is, boolean isFinite) {
        super(is);
        this.ctx = CiscoJCENativeCrypto.create_BIO_InputStream(this, isFinite);
    }

    public NativeRef.BIO getBioContext() {
        return this.ctx;
    }

    /** Releases only the native handle; the wrapped stream stays open. */
    public synchronized void opensslFree() {
        ctx.free();
    }

    /**
     * Reads one line, up to and including its '\n', into the buffer, or as much of it as fits.
     * Returns the number of bytes read, 0 at the end of the stream.
     */
    public int gets(byte[] buffer) throws IOException {
        int n = 0;
        while (n < buffer.length) {
            int c = read();
            if (c == -1) {
                break;
            }
            buffer[n++] = (byte) c;
            if (c == '\n') {
                break;
            }
        }
        return n;
    }

    /** Waits for data; reads of the wrapped stream block, so there is nothing to wait for here. */
    public void poll(int timeoutMillis) throws IOException {
    }
}
