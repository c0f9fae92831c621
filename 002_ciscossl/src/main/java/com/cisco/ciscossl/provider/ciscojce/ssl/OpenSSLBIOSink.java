/*
 * Collects in memory the bytes that native code writes. create builds a ByteArrayOutputStream and
 * a native BIO that writes into it. Callers read the whole buffer with toByteArray, start from
 * position(), and advance with skip. Once every byte has been skipped, the buffer and position are
 * cleared so the buffer does not keep growing. finalize frees the native handle.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OpenSSLBIOSink{

	private final static Logger logger = LoggerFactory
			.getLogger(OpenSSLBIOSink.class);

	/**
	 * The only way to build a sink, since the constructor is private. It pairs a new empty buffer
	 * with its native BIO.
	 */
	public static OpenSSLBIOSink create() {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("create - {}", "CJLP-Enter: ");
		}
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final OpenSSLBIOSink ret = new OpenSSLBIOSink(buffer);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("create - {}", "CJLP-Exit: ");
		}
		return ret;
	}

	private final NativeRef.BIO ctx;

	private final ByteArrayOutputStream buffer;

	/**
	 * Number of bytes at the front of the buffer already consumed by skip. It stays between 0 and
	 * buffer.size() and returns to 0 on reset.
	 */
	private int position;

	private OpenSSLBIOSink(final ByteArrayOutputStream buffer) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("OpenSSLBIOSink - {}", "CJLP-Enter: ");
		}
		// The native BIO writes into the ByteArrayOutputStream directly, so available() changes as
		// soon as native code writes.
		this.ctx = CiscoJCENativeCrypto.create_BIO_OutputStream(buffer);
		this.buffer = buffer;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("OpenSSLBIOSink - {}", "CJLP-Exit: ");
		}
	}

	public int available(){
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("available - {}", "CJLP-Enter: ");
		}
	    // Unconsumed bytes: total written minus those already skipped.
	    final int ret = buffer.size() - this.position;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("available - {}", "CJLP-Exit: ");
		}
	    return ret;
	}

	public void reset(){
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("reset - {}", "CJLP-Enter: ");
		}
		// Clears the buffer and the read position together so that position never points past the
		// new, empty buffer.
		this.buffer.reset();
		this.position = 0;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("reset - {}", "CJLP-Exit: ");
		}
	}

	public long skip(final long byteCount){
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("skip - {}", "CJLP-Enter: ");
		}
	    // The count is clamped to what is unconsumed. For example, with size 10 and position 4,
	    // skip(100) gives min(6, 100) = 6, and position becomes 10.
	    final int maxLength = Math.min(this.available(), (int) byteCount);
	    this.position += maxLength;
	    // Once everything written has been consumed, the buffer is emptied and position goes back
	    // to 0, so a long-lived sink does not hold spent bytes.
	    if(this.position == this.buffer.size()){
	        this.reset();
	    }
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("skip - {}", "CJLP-Exit: ");
		}
	    return maxLength;
	}

	public NativeRef.BIO getContext(){
        return this.ctx;
    }

	public byte[] toByteArray(){
        // Returns every byte still held, including those already skipped, so callers must start at
        // position() to get unread data.
        return this.buffer.toByteArray();
    }

	public int position(){
        return this.position;
    }

	@Override
	@SuppressWarnings("deprecation")
	protected synchronized void finalize() throws Throwable{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("finalize - {}", "CJLP-Enter: ");
		}
		try{
	    	ctx.free();
	    }finally{
	        super.finalize();
	    }
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("finalize - {}", "CJLP-Exit: ");
		}
	}
}
