/*
 * Lets native code write through a Java stream. The constructor asks CiscoJCENativeCrypto for a
 * native BIO bound to this object, and getBioContext hands that handle out. Each write overload
 * forwards straight to the wrapped stream. opensslFree releases the handle, and the stream should
 * not be handed to native code after that.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSSLBIOOutputStream extends FilterOutputStream {

	private final static Logger logger = LoggerFactory
			.getLogger(OpenSSLBIOOutputStream.class);

	private final NativeRef.BIO ctx;

	public OpenSSLBIOOutputStream(OutputStream os) {
        super(os);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
            logger.trace("OpenSSLBIOOutputStream - {}(post-super)","CJLP-Enter: ");
        }

		// Passes `this` before the constructor has finished, so the native BIO holds this stream
		// rather than the raw `os`, and subclass write overrides such as packet logging apply to
		// native writes.
		this.ctx = CiscoJCENativeCrypto.create_BIO_OutputStream(this);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("OpenSSLBIOOutputStream - {}", "CJLP-Exit: ");
        }
	}

	public NativeRef.BIO getBioContext() {
		return this.ctx;
	}

	public synchronized void opensslFree() {
    	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
    		logger.trace("opensslFree - {}ctx={}","CJLP-Enter: ",ctx);
    	}
    	ctx.free();
    	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
    		logger.trace("opensslFree - {}", "CJLP-Exit: ");
   		}
    }

	@Override
	public void write(int b) throws IOException {
		this.out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		// Forwards the whole array in one call to the wrapped stream instead of going through this
		// class's three-argument write, so a subclass that overrides both methods handles each
		// byte once.
		this.out.write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The `(off + len) < 0` test catches int overflow, for example off = 1 and len =
		// Integer.MAX_VALUE, which wraps to a negative sum that the `> b.length` test alone would
		// let through.
		if ((off < 0) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException(String.format("Provided offset (%d) and length (%d) are not compatible with the provided array of length %d.", off, len, b.length));
		}
		// Writes the range in one call instead of the byte-by-byte loop that FilterOutputStream
		// uses by default.
		this.out.write(b, off, len);
	}
}
