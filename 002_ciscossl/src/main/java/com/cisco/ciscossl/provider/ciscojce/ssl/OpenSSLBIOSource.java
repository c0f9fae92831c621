/*
 * Feeds the contents of a ByteBuffer to native code as a BIO. wrap and rewrap build a private
 * InputStream over the buffer and wrap it in an OpenSSLBIOInputStream, whose native BIO getContext
 * returns. Native reads move the ByteBuffer's position, so the caller can see how much was
 * consumed. rewrap frees the previous BIO before building a new one, free is safe to call
 * repeatedly, and finalize calls free. The public methods that touch the source field are
 * synchronized on the instance.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OpenSSLBIOSource{

	private final static Logger logger = LoggerFactory
			.getLogger(OpenSSLBIOSource.class);
	/**
	 * Starts with a null source so that the first rewrap's free() call does nothing, then builds
	 * the real stream.
	 */
	public static OpenSSLBIOSource wrap(final ByteBuffer buffer) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("wrap - {}", "CJLP-Enter: ");
		}
		final OpenSSLBIOSource ret = new OpenSSLBIOSource(null);
		ret.rewrap(buffer);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("wrap - {}", "CJLP-Exit: ");
		}
		return ret;
	}

	/**
	 * Reads take bytes from the ByteBuffer and advance its position; nothing is copied ahead of
	 * time.
	 */
	private static class ByteBufferInputStream extends InputStream{

		/**
		 * The caller's buffer reference is stored as given, so the caller and the native reads
		 * share one position and limit.
		 */
		private final ByteBuffer source;

		public ByteBufferInputStream(final ByteBuffer source){
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("ByteBufferInputStream - {}", "CJLP-Enter: ");
			}
			this.source = source;
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("ByteBufferInputStream - {}", "CJLP-Exit: ");
			}
		}

		@Override
		public int read() throws IOException{
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("read - {}", "CJLP-Enter: ");
			}
			// An exhausted buffer returns -1, which InputStream callers take as end of stream.
			if(this.source.remaining() > 0){
				final byte ret = this.source.get();
				LogUtils.logByteArray(
						CJJvmProperties.isSslPacketLoggingEnabled(),
						logger,
						CiscoJJavaLogLevel.DEBUG,
						getClass().getSimpleName() + ".read\n[Raw read]: length = " + 1,
						new byte[]{ret},
						0,
						1);
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
					logger.trace("read - {}", "CJLP-Exit: ");
				}
				// Masking keeps a byte such as 0x80 from turning into -128 and being mistaken for
				// the -1 end-of-stream value; it returns 128 instead.
				return ret & 0xFF;
			}
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("read - {}", "CJLP-Exit: ");
			}
			return -1;
		}

		@Override
		public int available() throws IOException{
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("available - {}", "CJLP-Enter: ");
			}
			// Equivalent to remaining(): bytes between the current position and the limit.
			final int ret = this.source.limit() - this.source.position();
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("available - {}", "CJLP-Exit: ");
			}
			return ret;
		}

		@Override
		public int read(final byte[] buffer) throws IOException{
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("read - {}", "CJLP-Enter: ");
			}
			// Clamps the copy to what is left. An empty buffer returns 0 rather than -1, and ret
			// is the actual advance of the buffer's position, which is then logged.
			final int toRead = Math.min(this.source.remaining(), buffer.length);
			final int originalPosition = this.source.position();
			this.source.get(buffer, 0, toRead);
			final int ret = this.source.position() - originalPosition;

			LogUtils.logByteArray(
					CJJvmProperties.isSslPacketLoggingEnabled(),
					logger,
					CiscoJJavaLogLevel.DEBUG,
					getClass().getSimpleName() + ".read\n[Raw read]: length = " + ret,
					buffer,
					0,
					ret);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("read - {}", "CJLP-Exit: ");
			}
			return ret;
		}

		@Override
		public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException{
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("read - {}byteOffset={}, byteCount={}", "CJLP-Enter: ",byteOffset,byteCount);
			}
			// Same as the whole-array read, but it fills from byteOffset, so only byteCount or
			// fewer bytes starting there are written and logged.
			final int toRead = Math.min(this.source.remaining(), byteCount);
			final int originalPosition = this.source.position();
			this.source.get(buffer, byteOffset, toRead);
			final int ret = this.source.position() - originalPosition;
			LogUtils.logByteArray(
					CJJvmProperties.isSslPacketLoggingEnabled(),
					logger,
					CiscoJJavaLogLevel.DEBUG,
					getClass().getSimpleName() + ".read\n[Raw read]: length = " + ret,
					buffer,
					byteOffset,
					ret);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("read - {}returning {}", "CJLP-Exit: ",ret);
			}
			return ret;
		}

		@Override
		public void reset() throws IOException{
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("reset - {}", "CJLP-Enter: ");
			}
			// Delegates to ByteBuffer.reset, which moves the position back to the buffer's mark
			// and throws InvalidMarkException if no mark was set.
			this.source.reset();
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("reset - {}", "CJLP-Exit: ");
			}
		}

		@Override
		public long skip(long byteCount) throws IOException{
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("skip - {}", "CJLP-Enter: ");
			}
			final int originalPosition = this.source.position();
			// Not clamped. With position 5 and limit 8, skip(2) moves to 7 and returns 2, but
			// skip(10) makes ByteBuffer.position throw IllegalArgumentException instead of
			// stopping at the limit.
			this.source.position((int) (originalPosition + byteCount));
			final long ret = this.source.position() - originalPosition;
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("skip - {}", "CJLP-Exit: ");
			}
			return ret;
		}
	}

	/**
	 * Null before the first rewrap when built through wrap, and again after free.
	 */
	private OpenSSLBIOInputStream source;

	public OpenSSLBIOSource(final OpenSSLBIOInputStream source) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("OpenSSLBIOSource - {}", "CJLP-Enter: ");
		}
		this.source = source;
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("OpenSSLBIOSource - {}", "CJLP-Exit: ");
		}
	}

	/**
	 * Assumes a live source. After free, source is null and this call throws NullPointerException.
	 */
	public synchronized NativeRef.BIO getContext(){
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("getContext - {}", "CJLP-Enter: ");
		}
		final NativeRef.BIO ret = this.source.getBioContext();
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("getContext - {}", "CJLP-Exit: ");
		}
		return ret;
	}

	public synchronized void free(){
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("free - {}", "CJLP-Enter: ");
		}
		// The null check plus clearing the field means the native BIO is freed at most once, even
		// if free runs again from rewrap or finalize.
		if(this.source != null){
			this.source.opensslFree();
			this.source = null;
		}
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("free - {}", "CJLP-Exit: ");
		}
	}

	public synchronized void rewrap(final ByteBuffer buffer){
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("rewrap - {}", "CJLP-Enter: ");
		}
		// Frees the old BIO before the field is overwritten, because after the overwrite this
		// object no longer holds a reference it could free.
		this.free();
		this.source = new OpenSSLBIOInputStream(new ByteBufferInputStream(buffer), false);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("rewrap - {}", "CJLP-Exit: ");
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected synchronized void finalize() throws Throwable{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("finalize - {}", "CJLP-Enter: ");
		}
		try{
	    	this.free();
	    }finally{
	        super.finalize();
	    }
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
			logger.trace("finalize - {}", "CJLP-Exit: ");
		}
	}
}
