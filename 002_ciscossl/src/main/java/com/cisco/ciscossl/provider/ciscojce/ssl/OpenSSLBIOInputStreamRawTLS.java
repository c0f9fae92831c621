/*
 * Serves reads of a wrapped input stream from an in-memory ring buffer that a daemon thread fills
 * in the background. The first call to read(), read(byte[],int,int) or gets starts that thread
 * exactly once. The thread then reads up to 1024 bytes at a time into InnerBuffer until end of
 * stream or an error, and records that outcome in the buffer. Readers and the writer share the
 * buffer's fields and coordinate through the lock and condition of the supplied IOSynchronizer.
 * They signal after every change so that waiters in read, write, skip and poll re-check. In
 * non-blocking mode, an empty buffer that has not ended yields WANT_READ instead of waiting.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.utils.LogUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Objects;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An input stream whose data is pulled from the wrapped stream by a background
 * daemon thread into a growable ring buffer; reads are served from that buffer
 * and may be blocking or non-blocking (returning WANT_READ).
 */
public class OpenSSLBIOInputStreamRawTLS extends OpenSSLBIOInputStream {

    private static final Logger logger = LoggerFactory.getLogger(OpenSSLBIOInputStreamRawTLS.class);
    /**
     * Upper bound for ring growth: one two-hundredth of the JVM's total memory when the class
     * loads, clamped between 100 KiB and 250 MiB. For example, a total of 512 MiB gives 2684354
     * bytes.
     */
    private static final int MAX_BUFLEN = Math.max(1024 * 100, Math.min(1024 * 1024 * 250, (int)(Runtime.getRuntime().totalMemory()/200)));
    private static final int MIN_BUFLEN = 1024;
    /**
     * Native status code that the read methods return, instead of waiting, when non-blocking mode
     * finds no buffered bytes and no end of stream.
     */
    public static final int WANT_READ = CiscoJCENativeCrypto.get_INPUT_STREAM_WANT_READ();

    /**
     * Marks the stream as finite. The background thread is not started here; it starts on the
     * first read or gets.
     */
    public static OpenSSLBIOInputStreamRawTLS wrapInputStream(InputStream is, IOSynchronizer ioSynchronizer) throws IOException {
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("wrapInputStream - {}", "CJLP-Enter: ");
        OpenSSLBIOInputStreamRawTLS ret = new OpenSSLBIOInputStreamRawTLS(is, true, ioSynchronizer);
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("wrapInputStream - {}", "CJLP-Exit: ");
        return ret;
    }

    /**
     * Built while the stream is constructed, so it captures the constructing thread's name and
     * later uses it as the prefix of its own thread name.
     */
    private final BackgroundReader bgReader = new BackgroundReader(Thread.currentThread().getName());
    private final ReentrantLock bgrStartedLock = new ReentrantLock();
    /**
     * Volatile so the unlocked fast path in startBGReader sees a completed start. The lock makes
     * sure Thread.start runs at most once, since starting a thread twice throws.
     */
    private volatile boolean bgrStarted = false;
    /**
     * Read fresh by each read call and passed down by value, so a change through setBlocking
     * affects only later calls, not a read already waiting.
     */
    private volatile boolean blocking = true;

    private final InnerBuffer innerBuffer = new InnerBuffer();

    private final InputStream in;
    private final IOSynchronizer readWriteSynchronizer;

    public OpenSSLBIOInputStreamRawTLS(InputStream is, boolean isFinite, IOSynchronizer synchronizer) {
        super(is, isFinite);
        this.in = is;
        this.readWriteSynchronizer = synchronizer;
    }

    @Override
    public int available() {
        // Counts bytes already buffered, without starting the reader thread, so it stays 0 until a
        // read or gets has run.
        return innerBuffer.length;
    }

    /**
     * Double-checked start: the volatile flag skips the lock once the thread is running, and the
     * re-check under the lock stops two racing callers from both calling start.
     */
    private void startBGReader() {
        if (bgrStarted) {
            return;
        }

        bgrStartedLock.lock();
        try {
            if (!bgrStarted) {
                this.bgReader.start();
                this.bgrStarted = true;
            }

        } finally {
            bgrStartedLock.unlock();
        }
    }

    @Override
    public int gets(byte[] buffer) throws IOException {
        // The reader is started before the argument check, so even a null or empty buffer that
        // returns 0 begins background reading.
        startBGReader();
        if (buffer == null || buffer.length == 0) return 0;
        // Line-oriented read that drops a newline at the front of the unread data and stops before
        // the next newline, leaving it buffered.
        return innerBuffer.read(buffer, 0, buffer.length, blocking, true);
    }

    /**
     * Becomes true after end of stream or an error; bytes may still be buffered and readable.
     */
    public boolean ended() {
        return innerBuffer.ended;
    }
    @Override
    public void mark(int readLimit) {
        throw new CiscoJUnsupportedOperationRuntimeException("Unsupported function " + this.getClass().getSimpleName() + ".mark(int)");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Waits up to the specified number of milliseconds for data to become
     * available or for the stream to end. A timeout of 0 or less waits
     * indefinitely.
     */
    @Override
    public void poll(final int timeoutMillis)
            throws IOException {
        // Returns at once, without the lock, when data is buffered or the stream has ended; a
        // stored error is reported only on the locked re-check below.
        if (innerBuffer.length > 0 || innerBuffer.ended) return;
        readWriteSynchronizer.lock.lock();
        try {
            // Re-checked under the lock because the reader thread may have written, ended or
            // failed since the unlocked test.
            if (innerBuffer.length > 0 || innerBuffer.ended) {
                if (innerBuffer.err != null) {
                    throw (IOException) new IOException("Poll failed: " + innerBuffer.err.getMessage()).initCause(innerBuffer.err);
                }
                return;
            }
            try {
                // Any signal ends the wait, including one sent when a read consumes bytes, so poll
                // may return while the buffer is still empty. Only a timed wait that elapses
                // without a signal throws SocketTimeoutException.
                if (timeoutMillis <= 0) {
                    readWriteSynchronizer.condition.await();
                } else if (!readWriteSynchronizer.condition.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    throw new SocketTimeoutException("Poll timed out (" + timeoutMillis + ")");
                }   
            } catch (InterruptedException e) {
                throw (IOException) new IOException("Poll interrupted: " + e.getMessage()).initCause(e);
            }
        } finally {
            try {
                // Wakes other waiters on the shared condition on every exit path, so they re-check
                // state.
                readWriteSynchronizer.condition.signalAll();
            } finally {
                readWriteSynchronizer.lock.unlock();
            }
        }
    }

    @Override
    public int read() throws IOException {
        startBGReader();
        // Uses a one-byte array, so InnerBuffer.read returns at most 1 here because it copies at
        // most len bytes.
        byte[] b = new byte[1];
        int ret = innerBuffer.read(b, 0, b.length, blocking, false);
        if (ret > 0) {
            if (ret > 1) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)){
                    logger.warn("read - {} read returned {}. This should not be possible!",
                            innerBuffer.getClass().getSimpleName(),
                            ret);
                }
            }
            // Masked to 0..255 so a data byte of 0xFF is not mistaken for the -1 end-of-stream
            // value.
            return b[0] & 0xFF;
        } else if (ret == 0) {
            throw new IOException("No bytes available, but no EOF or want-read returned. This should never happen!");
        } else {
            // Passes -1 at end of stream, or WANT_READ in non-blocking mode, straight through.
            return ret;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Delegates with the full array; a null array fails on b.length.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        startBGReader();
        return innerBuffer.read(b, off, len, blocking, false);
    }

    @Override
    public void reset() {
        throw new CiscoJUnsupportedOperationRuntimeException("Unsupported function " + this.getClass().getSimpleName() + ".reset()");
    }

    /**
     * The field is also volatile, so reader calls on other threads see the new mode without taking
     * this monitor.
     */
    public synchronized void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public long skip(long n) throws IOException {
        // Does not start the reader thread and never waits; it can skip only bytes already
        // buffered.
        return innerBuffer.skip(n);
    }

    private class BackgroundReader extends Thread {

        private final String parentName;
        private BackgroundReader(String parentName) {
            this.parentName = parentName;
			// setDaemon runs inside doPrivileged so a security manager's access check uses this
			// code's permissions. It must run before start, and a daemon reader does not keep the
			// JVM alive.
			AccessController.doPrivileged
				(new PrivilegedAction<Void>() {
                                        @Override
					public Void run() {
						setDaemon(true);
						return null;
					}
				}
			);
        }

        @Override
        public void run() {

            // Named from the thread itself, combining the creator's name with the reader thread's
            // id.
            setName(parentName + "-BGReader" + "-T" + Thread.currentThread().getId());
            byte[] buf = new byte[1024];
            int len = 0;
            try {
                // The loop ends once eof or err has set ended.
                while (!innerBuffer.ended) {
                    try {
                        // Blocks on the wrapped stream. A 0-byte result is passed to write, which
                        // returns at once.
                        len = in.read(buf);
                        if (len == -1) {
                            innerBuffer.eof();
                        } else {
                            innerBuffer.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        throw e;
                    } catch (Throwable t) {
                        // Wraps runtime exceptions and Errors as IOException so every failure is
                        // recorded in the buffer, not lost with the thread.
                        throw new IOException(t);
                    }
                }

            } catch (IOException e) {
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("run - Error in background reader {}",
                            Throwables.getSummary(e));
                }
                // Stores the error and marks the buffer ended, waking any blocked readers so they
                // can throw it.
                innerBuffer.err(e);
            }

        }
    }

    /**
     * Ring buffer filled by the background reader and drained by the read
     * methods; grows up to MAX_BUFLEN, after which writers wait for readers.
     */
    private class InnerBuffer {

        /**
         * Unread bytes start at offset and run length bytes forward, wrapping modulo
         * byteArray.length. The array is replaced by a larger copy when it grows.
         */
        private byte[] byteArray = new byte[MIN_BUFLEN];
        private volatile IOException err = null;
        private volatile boolean ended = false;
        /**
         * Volatile so the unlocked fast paths and available see the writer's latest count; offset
         * is only used under the lock.
         */
        private volatile int length = 0;
        private int offset = 0;

        private void eof() {
            readWriteSynchronizer.lock.lock();
            try {
                ended = true;
                readWriteSynchronizer.condition.signalAll();
            } finally {
                readWriteSynchronizer.lock.unlock();
            }
        }

        private void err(IOException e) {
            readWriteSynchronizer.lock.lock();
            try {
                err = e;
                ended = true;
                readWriteSynchronizer.condition.signalAll();
            } finally {
                readWriteSynchronizer.lock.unlock();
            }
        }

        /**
         * The unlocked pre-check returns early without the lock when empty. A stored error is
         * thrown only once the buffer is drained, so data received before a failure is still
         * delivered.
         */
        private int read(byte[] b, int off, int len, boolean blocking, boolean gets) throws IOException {
            if (length == 0) {
                IOException ex = err;
                if (ex != null) {
                    throw (IOException)new IOException(ex.getMessage()).initCause(ex);
                }
                if (ended) {
                    return -1;
                }
                if (!blocking) {
                    return WANT_READ;
                }
            }
            readWriteSynchronizer.lock.lock();
            try {
                // Loops because the condition is signalled for every change, including other reads
                // consuming bytes, so emptiness must be re-tested after each wakeup.
                while (blocking && (length==0 && !ended)) {
                    readWriteSynchronizer.condition.await();
                }
                // Repeats the empty-buffer outcomes under the lock, since state may have changed
                // after the unlocked check.
                if (length == 0) {
                    if (err != null) throw (IOException)new IOException(err.getMessage()).initCause(err);
                    else if (ended) return -1;
                    else if (!blocking) return WANT_READ;
                }

                //locked now
                int ret = Math.min(length, len);
                // The loop scans the candidate bytes and, while i is 0, drops a front newline by
                // advancing offset and shrinking length; notl shifts later indexes to the new
                // start. For example, with the unread bytes newline a b newline c and len 6, the
                // first newline is dropped, the scan stops at i 3, and ret becomes 3 minus 1, so 2
                // bytes ab are copied.
                if (gets) {
                    int notl = 0;
                    for (int i = 0 ; i < ret ; i++) {
                        if (byteArray[(offset + i - notl) % byteArray.length] == '\n') {
                            if (i != 0) {
                                ret = i;
                                break;
                            }
                            if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                                logger.debug("read - gets: ignoring newline {}[{}]", Objects.toDescription(byteArray, "byteArray"), offset+i-notl);
                            notl++;
                            offset = (offset + 1) % byteArray.length;
                            length--;
                        }
                    }
                    ret -= notl;
                }

                // head is the part from offset to the array end; any rest wraps to index 0. For
                // example, with an array of 8, offset 6 and ret 4, bytes 6..7 are copied, offset
                // wraps to 0, and tail copies bytes 0..1.
                int head = Math.min(ret, byteArray.length - offset);
                int ptr = off;
                if (head > 0) {
                    if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("read - tail: arraycopy({}-{}/{}, {}, {}-{}/{}, {}, {})", 
                            Objects.toDescription(byteArray,"byteArray"), length, byteArray.length, offset, 
                            Objects.toDescription(b,"dest"), len, b.length, ptr, head);
                    System.arraycopy(byteArray, offset, b, ptr, head);
                    // The modulo sets offset back to 0 when head reaches the array end exactly.
                    offset = (offset + head) % byteArray.length;
                    length -= head;
                    ptr += head;
                }
                int tail = ret - head;
                if (tail > 0) {
                    if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("read - head: arraycopy({}-{}/{}, {}, {}-{}/{}, {}, {})", 
                            Objects.toDescription(byteArray,"byteArray"), length, byteArray.length, offset, 
                            Objects.toDescription(b,"dest"), len, b.length, ptr, tail);
                    System.arraycopy(byteArray, offset, b, ptr, tail);
                    offset = (offset + tail) % byteArray.length;
                    length -= tail;
                }
                if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    LogUtils.logByteArray(true, logger, CiscoJJavaLogLevel.DEBUG, 
                            String.format("%s.read(%s, %d, %d/%d, %s, %s) => (%s-%d-%d/%d) %d%n[BGR-DEBUG-READ]",
                                    this.getClass().getSimpleName(), 
                                Objects.toDescription(b, "dest"), off, len, b.length, blocking, gets,
                                Objects.toDescription(byteArray, "byteArray"), offset, length, byteArray.length, ret),
                                b, off, len);

                // Logs the delivered bytes when SSL packet logging is enabled.
                LogUtils.logByteArray(CJJvmProperties.isSslPacketLoggingEnabled(), logger, CiscoJJavaLogLevel.DEBUG, 
                        this.getClass().getSimpleName() + ".read\n" +
                                "[Raw read]: length = " + ret, b, off, ret);

                return ret;

            } catch (InterruptedException e) {
                throw (IOException)(new IOException("Read interrupted: " + e.getMessage()).initCause(e));
            } finally {
                try {
                    // Signals on every exit so a writer waiting for space at MAX_BUFLEN can
                    // continue.
                    readWriteSynchronizer.condition.signalAll();
                } finally {
                    readWriteSynchronizer.lock.unlock();
                }
            }
        }

        /**
         * Never waits: when the buffer is empty, skip returns 0 or throws the stored error.
         */
        private long skip(long n) throws IOException {
            if (length == 0 && (ended || !blocking)) {
                if (err != null) {
                    throw (IOException) new IOException("Skip failed: " + err.getMessage()).initCause(err);
                }
                return 0;
            }
            readWriteSynchronizer.lock.lock();
            try {
                if (length == 0 && err != null) {
                    throw (IOException) new IOException("Skip failed: " + err.getMessage()).initCause(err);
                }

                //locked now
                int ret = Math.min(length, (int)Math.min((long)Integer.MAX_VALUE, n));
                LogUtils.logByteArray(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue(), logger, CiscoJJavaLogLevel.DEBUG, 
                            this.getClass().getSimpleName() + ".skip(" + n + ") => " + ret + "\n[BGR-DEBUG-SKIP]",
                                byteArray, offset, ret);

                offset = (offset + ret) % byteArray.length;
                length -= ret;
                return ret;

            } finally {
                try {
                    readWriteSynchronizer.condition.signalAll();
                } finally {
                    readWriteSynchronizer.lock.unlock();
                }
            }
        }

        /**
         * Runs only on the reader thread, under the shared lock. It grows the ring by doubling
         * until the bytes fit or MAX_BUFLEN is reached, and it waits for readers only at the
         * maximum size.
         */
        private void write(byte[] buf, int off, int len) throws IOException {
            if (len <= 0) return;
            readWriteSynchronizer.lock.lock();
            try {
                if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    LogUtils.logByteArray(true, logger, CiscoJJavaLogLevel.DEBUG,
                                String.format("%s.write(%s, %d, %d/%d) (%s-%d-%d/%d)%n[BGR-DEBUG-WRITE]",
                        this.getClass().getSimpleName(), Objects.toDescription(buf, "src"), off, len, buf.length,
                                        Objects.toDescription(byteArray, "byteArray"), offset, length, byteArray.length),
                                buf, off, len);
                while (length + len > byteArray.length) {
                    // At full size, it first fills the remaining free space through a nested call,
                    // which is allowed because the lock is reentrant. It then waits for a reader
                    // to signal and re-tests the fit.
                    if (byteArray.length == MAX_BUFLEN) {
                        if (length < byteArray.length) {
                            int tlen = byteArray.length - length;
                            write(buf, off, tlen);
                            off += tlen;
                            len -= tlen;
                        }
                        readWriteSynchronizer.condition.await();

                    } else {
                        // On growth, the unread bytes are unwrapped to start at index 0 of the new
                        // array. For example, with an array of 1024, offset 1000 and length 1024,
                        // bytes 1000..1023 go to 0..23 and bytes 0..999 go to 24..1023 of a 2048
                        // array.
                        byte[] newbuf = new byte[Math.min(MAX_BUFLEN, 2 * byteArray.length)];
                        int tail = Math.min(byteArray.length - offset, length);
                        if (tail > 0) {
                            if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                                logger.debug("write - resize-tail: arraycopy({}-{}/{}, {}, {}-{}, {}, {})", 
                                        Objects.toDescription(byteArray,"byteArray"), length, byteArray.length, offset, 
                                        Objects.toDescription(newbuf,"newbuf"), newbuf.length, 0, tail);
                            System.arraycopy(byteArray, offset, newbuf, 0, tail);
                        }
                        int head = length - tail;
                        if (head > 0) {
                            if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                                logger.debug("write - resize-head: arraycopy({}-{}/{}, {}, {}-{}, {}, {})", 
                                        Objects.toDescription(byteArray,"byteArray"), length, byteArray.length, 0, 
                                        Objects.toDescription(newbuf,"newbuf"), newbuf.length, tail, head);
                            System.arraycopy(byteArray, 0, newbuf, tail, head);
                        }
                        byteArray = newbuf;
                        offset = 0;
                    }
                }
                // appended fills the contiguous space after the last unread byte; whatever is left
                // goes to the wrapped index below.
                int appended = Math.min(byteArray.length - length - offset, len);
                if (appended > 0) {
                    if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("write - tail: arraycopy({}-{}/{}, {}, {}-{}/{}, {}, {})", 
                                Objects.toDescription(buf,"src"), len, buf.length, off, 
                                Objects.toDescription(byteArray,"byteArray"), length, byteArray.length, offset + length, appended);
                    System.arraycopy(buf, off, byteArray, offset + length, appended);
                    length += appended;
                    off += appended;
                    len -= appended;
                }
                if (len > 0) {
                    if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_TLS_BGR_DBG.isTrue() && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("write - head: arraycopy({}-{}/{}, {}, {}-{}/{}, {}, {})", 
                                Objects.toDescription(buf,"src"), len, buf.length, off, 
                                Objects.toDescription(byteArray,"byteArray"), length, byteArray.length, (offset + length)%byteArray.length, len);
                    System.arraycopy(buf, off, byteArray, (offset + length)%byteArray.length, len);
                    length += len;
                }

            } catch (InterruptedException e) {
                throw (IOException) new IOException("Write interrupted: " + e.getMessage()).initCause(e);
            } finally {
                try {
                    // Wakes readers blocked on an empty buffer after new bytes arrive, and on
                    // every other exit path.
                    readWriteSynchronizer.condition.signalAll();
                } finally {
                    readWriteSynchronizer.lock.unlock();
                }
            }
        }
    }

}
