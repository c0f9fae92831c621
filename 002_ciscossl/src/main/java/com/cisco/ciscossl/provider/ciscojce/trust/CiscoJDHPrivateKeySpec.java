/*
 * Holds a Diffie-Hellman private key spec (x, p, g) together with a native key built from the same
 * values when the object is constructed. The native handle is written and read under a read/write
 * lock, and finalize destroys the native key and zeroes the handle. Equality and hashing use only
 * p, g and x. Two specs with equal numbers are therefore equal even though each owns its own
 * native key.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.spec.DHPrivateKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoJDHPrivateKeySpec extends DHPrivateKeySpec {

	private static final Logger logger = LoggerFactory.getLogger(CiscoJDHPrivateKeySpec.class);

	/**
	 * Guards nativeHandle across the constructor, getNativeHandle callers and finalize.
	 */
	protected final ReentrantReadWriteLock	NATIVE_HANDLE_LOCK = new ReentrantReadWriteLock();
	protected long nativeHandle;

	public CiscoJDHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) {
		super(x, p, g);
		// The native key is created before the lock is taken. True is passed here where the public
		// spec passes false, and each value is sent as its BigInteger.toByteArray two's-complement
		// big-endian bytes.
		long nativeHandle = CiscoJCENativeCrypto.dhCreateKey(true, x.toByteArray(), p.toByteArray(), g.toByteArray());

		NATIVE_HANDLE_LOCK.writeLock().lock();
		try {
			this.nativeHandle = nativeHandle;
		} finally {
			NATIVE_HANDLE_LOCK.writeLock().unlock();
		}
	}

	/**
	 * @return the handle to the native DH key.
	 */
	public long getNativeHandle() {
		NATIVE_HANDLE_LOCK.readLock().lock();
		try {
			return nativeHandle;
		} finally {
			NATIVE_HANDLE_LOCK.readLock().unlock();
		}
	}

	private boolean equivalent(CiscoJDHPrivateKeySpec DHKeySpec) {
		boolean equiv;

		if (this.getP().equals(DHKeySpec.getP()) &&
			this.getG().equals(DHKeySpec.getG()) &&
			this.getX().equals(DHKeySpec.getX())) {
				equiv = true;
		} else {
				equiv = false;
		}
		return equiv;
	}

	@Override
	protected synchronized void finalize() throws Throwable {
		NATIVE_HANDLE_LOCK.writeLock().lock();
		try {
			// Zero marks no key or one already destroyed, so the native destroy is skipped in that
			// case.
			if (nativeHandle != 0) {
				CiscoJCENativeCrypto.dhDestroyKey(nativeHandle);
			}
		} catch (NullPointerException err) {
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("finalize - {}", Throwables.getSummary(err));
			}
		} finally {
			nativeHandle  = 0;
			NATIVE_HANDLE_LOCK.writeLock().unlock();
			super.finalize();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + myHashCode();
		return result;
	}

	private int myHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getG().hashCode();
		result = prime * result + this.getP().hashCode();
		result = prime * result + this.getX().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CiscoJDHPrivateKeySpec))
			return false;
		CiscoJDHPrivateKeySpec other = (CiscoJDHPrivateKeySpec) obj;
		return equivalent(other);
	}

}
