/*
 * Adds two steps to each write of the parent BIO output stream. It first logs the outgoing bytes
 * through LogUtils when SSL packet logging is enabled. It then calls signalAllWaiting on the
 * shared IOSynchronizer. The signal comes only after the parent write returns, so if the write
 * throws, waiting threads are not signalled.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSSLBIOOutputStreamRawTLS extends OpenSSLBIOOutputStream {

	private static final Logger logger = LoggerFactory.getLogger(OpenSSLBIOOutputStreamRawTLS.class);

	/**
	 * Shared with whatever waits on raw TLS output. It is signalled once per write call, whatever
	 * the length.
	 */
	private final IOSynchronizer ioSynchronizer;

	public OpenSSLBIOOutputStreamRawTLS(OutputStream os, IOSynchronizer isSynchronizer) {
		super(os);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
            logger.trace("OpenSSLBIOOutputStreamRawTLS - {}(post-super)","CJLP-Enter: ");
        }
		this.ioSynchronizer = isSynchronizer;
		 if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)){
	            logger.trace("OpenSSLBIOOutputStreamRawTLS - {}","CJLP-Exit: ");
	        }
	}

	@Override
	public void write(int b) throws IOException {
		// The low eight bits of the int are logged as one byte, for example 300 logs as 44, which
		// matches what the wrapped stream receives for a single-byte write.
		LogUtils.logByteArray(
				CJJvmProperties.isSslPacketLoggingEnabled(),
				logger,
				CiscoJJavaLogLevel.DEBUG,
				getClass().getSimpleName() + ".write\n[Raw write]: len = " + 1,
				new byte[]{(byte) (b & 0xFF)},
				0,
				1);

		super.write(b);
		// Signals only after the bytes have reached the wrapped stream, so a woken thread can rely
		// on the write having finished.
		this.ioSynchronizer.signalAllWaiting();
	}

	@Override
	public void write(byte[] b) throws IOException {
		LogUtils.logByteArray(
				CJJvmProperties.isSslPacketLoggingEnabled(),
				logger,
				CiscoJJavaLogLevel.DEBUG,
				getClass().getSimpleName() + ".write\n[Raw write]: len = " + b.length,
				b,
				0,
				b.length);

		// The parent sends the array straight to the wrapped stream without calling this class's
		// three-argument write, so the bytes are logged once and the synchronizer is signalled
		// once.
		super.write(b);
		this.ioSynchronizer.signalAllWaiting();
	}

	@Override
	public void write(byte[] b, int o, int l) throws IOException {
		// Logs the caller's range using the given offset and length before the parent checks those
		// bounds.
		LogUtils.logByteArray(
				CJJvmProperties.isSslPacketLoggingEnabled(),
				logger,
				CiscoJJavaLogLevel.DEBUG,
				getClass().getSimpleName() + ".write\n[Raw write]: len = " + l,
				b,
				o,
				l);

		super.write(b, o, l);
		this.ioSynchronizer.signalAllWaiting();
	}
}
