/*
 * Wraps the address of a native OpenSSL object in a Java object that frees the native memory at
 * most once through free(), either when called directly or from the finalizer. Each nested
 * subclass ties one native type to its own opensslFree(), which calls the matching native free
 * routine. free() runs opensslFree() only while context is non-zero and then sets context to 0 in
 * all cases. Because free() is synchronized, a second or concurrent call finds 0 and skips the
 * native call. Equality and hashing use the stored address, and the SSL subclass adds
 * per-connection locks around its release.
 */
package com.cisco.ciscossl.provider.ciscojce;

import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native reference.
 */
public abstract class NativeRef {
    /**
     * Holds one native ASN1 object handle; its opensslFree passes the whole wrapper, not the raw
     * address, to the native layer, which reads the address from the object.
     */
    public static class ASN1_OBJECT extends NativeRef {
        public ASN1_OBJECT(final long ctx) {
            super(ctx);
            // The level is checked before each trace call so the log arguments are never built
            // when tracing is off; every constructor and free method below uses the same guard.
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("ASN1_OBJECT - {}(post-super)", "CJLP-Enter: ");
                logger.trace("ASN1_OBJECT - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            // This runs inside free() while context still holds the address, because free() zeroes
            // it only after opensslFree returns, so the native side still sees a live address.
            CiscoJCENativeCrypto.ASN1_OBJECT_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native ASN1 string, released by handing the wrapper object itself to the
     * native free call.
     */
    public static class ASN1_STRING extends NativeRef {
        public ASN1_STRING(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("ASN1_STRING - {}(post-super)", "CJLP-Enter: ");
                logger.trace("ASN1_STRING - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            // Like the other wrapper-passing subclasses, the native routine reads context from
            // this object during the call.
            CiscoJCENativeCrypto.ASN1_STRING_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native BIO; unlike the ASN1 types it passes the raw address to the native
     * free.
     */
    public static class BIO extends NativeRef {
        public BIO(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("BIO - {}(post-super)", "CJLP-Enter: ");
                logger.trace("BIO - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            // Passes the long address directly, so the native call does not depend on this
            // object's state.
            CiscoJCENativeCrypto.BIO_free_all(this.context);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native EC group, freed by raw address.
     */
    public static class EC_GROUP extends NativeRef {
        public EC_GROUP(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("EC_GROUP - {}(post-super)", "CJLP-Enter: ");
                logger.trace("EC_GROUP - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.EC_GROUP_free(this.context);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native EC point, freed by raw address.
     */
    public static class EC_POINT extends NativeRef {
        public EC_POINT(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("EC_POINT - {}(post-super)", "CJLP-Enter: ");
                logger.trace("EC_POINT - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.EC_POINT_free(this.context);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a message-digest handle; free() still zeroes context after the empty
     * opensslFree, so isValid turns false even though no native call is made.
     */
    public static class EVP_MD extends NativeRef {
        public EVP_MD(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("EVP_MD - {}(post-super)", "CJLP-Enter: ");
                logger.trace("EVP_MD - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            // Nothing is freed for this type.
        }
    }

    /**
     * Wrapper for a native key object, freed by raw address.
     */
    public static class EVP_PKEY extends NativeRef {
        public EVP_PKEY(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("EVP_PKEY - {}(post-super)", "CJLP-Enter: ");
                logger.trace("EVP_PKEY - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.EVP_PKEY_free(context);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native stack of X509 extensions, freed by passing the wrapper.
     */
    public static class SK_X509_EXT extends NativeRef {
        public SK_X509_EXT(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("SK_X509_EXT - {}(post-super)", "CJLP-Enter: ");
                logger.trace("SK_X509_EXT - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            // Inside this static nested class, SK_X509_EXT.this is the same object as plain this.
            CiscoJCENativeCrypto.sk_X509_EXTENSION_free(SK_X509_EXT.this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for one native SSL connection; besides the address it carries three locks, one set
     * per wrapper, so different connections never contend with each other.
     */
    public static class SSL extends NativeRef {
        public SSL(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("SSL - {}(post-super)", "CJLP-Enter: ");
                logger.trace("SSL - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Enter: ");
            }

            // Taking memLock's write lock makes the free wait until no thread holds the read lock
            // and keeps new readers out until it returns.
            memLock.writeLock().lock();
            try {
                // Called with the write lock held; SSL.this is the current wrapper, from which the
                // native side reads the address.
                CiscoJCENativeCrypto.SSL_free(SSL.this);
            } finally {
                // Unlocking in finally keeps the write lock from staying held if SSL_free throws,
                // which would otherwise block every later reader of this connection.
                memLock.writeLock().unlock();
            }

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }

        /**
         * Plain mutual-exclusion lock exposed to callers; it is independent of memLock, so holding
         * it does not block a free.
         */
        public final ReentrantLock readLock = new ReentrantLock();
        public final ReentrantLock writeLock = new ReentrantLock();
        /**
         * Read/write lock whose write side is taken only by opensslFree here; readers holding the
         * read side keep the native SSL from being freed under them.
         */
        public final ReentrantReadWriteLock memLock = new ReentrantReadWriteLock();
    }

    /**
     * Wrapper for a native SSL context, freed by passing the wrapper.
     */
    public static class SSL_CTX extends NativeRef {
        public SSL_CTX(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("SSL_CTX - {}(post-super)", "CJLP-Enter: ");
                logger.trace("SSL_CTX - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Enter: ");
            }

            CiscoJCENativeCrypto.SSL_CTX_free(SSL_CTX.this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native SSL session, freed by passing the wrapper.
     */
    public static class SSL_SESSION extends NativeRef {
        public SSL_SESSION(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("SSL_SESSION - {}(post-super)", "CJLP-Enter: ");
                logger.trace("SSL_SESSION - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Enter: ");
            }

            CiscoJCENativeCrypto.SSL_SESSION_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native X509 algorithm identifier, freed by passing the wrapper.
     */
    public static class X509_ALGOR extends NativeRef {
        public X509_ALGOR(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("X509_ALGOR - {}(post-super)", "CJLP-Enter: ");
                logger.trace("X509_ALGOR - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.X509_ALGOR_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native X509 attribute, freed by passing the wrapper.
     */
    public static class X509_ATTRIBUTE extends NativeRef {
        public X509_ATTRIBUTE(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("X509_ATTRIBUTE - {}(post-super)", "CJLP-Enter: ");
                logger.trace("X509_ATTRIBUTE - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.X509_ATTRIBUTE_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a single native X509 extension, freed by passing the wrapper.
     */
    public static class X509_EXTENSION extends NativeRef {
        public X509_EXTENSION(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("X509_EXTENSION - {}(post-super)", "CJLP-Enter: ");
                logger.trace("X509_EXTENSION - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.X509_EXTENSION_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native X509 name, freed by passing the wrapper.
     */
    public static class X509_NAME extends NativeRef {
        public X509_NAME(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("X509_NAME - {}(post-super)", "CJLP-Enter: ");
                logger.trace("X509_NAME - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.X509_NAME_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Wrapper for a native certificate request, freed by passing the wrapper.
     */
    public static class X509_REQ extends NativeRef {
        public X509_REQ(final long ctx) {
            super(ctx);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("X509_REQ - {}(post-super)", "CJLP-Enter: ");
                logger.trace("X509_REQ - {}", "CJLP-Exit: ");
            }
        }

        @Override
        protected void opensslFree() {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}(context={})", "CJLP-Enter: ", context);
            }

            CiscoJCENativeCrypto.X509_REQ_free(this);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("opensslFree - {}", "CJLP-Exit: ");
            }
        }
    }

    /**
     * Returns true if the reference is valid.
     *
     * @param ref native reference.
     *
     * @return true if the reference is valid.
     */
    public static boolean isValid(final NativeRef ref) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("isValid - {}", "CJLP-Enter: ");
        }

        // Starts as false so a null reference is reported as invalid without any call on it.
        boolean ret = false;
        if (ref == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("isValid - {}ref is null; returning {}", "CJLP-Exit: ", ret);
            }
            return ret;
        }

        // Dispatches to the instance isValid, which is protected and not final, so a subclass
        // override takes effect here too.
        ret = ref.isValid();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("isValid - {}returning {}", "CJLP-Exit: ", ret);
        }
        return ret;
    }

    /**
     * One logger shared by the base class and all nested subclasses, so their trace lines carry
     * the NativeRef category.
     */
    private static final Logger logger = LoggerFactory.getLogger(NativeRef.class);

    /**
     * Reference to native (OpenSSL) object. A value of 0 indicates the
     * reference has been freed or not yet initialized.
     */
    volatile transient long context = 0;

    /**
     * Stores the address as given without checking it; a wrapper built with 0 is invalid from the
     * start, and free() then skips the native call.
     */
    public NativeRef(final long ctx) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            // The address is logged in hex, for example 255 becomes "0xff", together with the
            // concrete subclass name.
            logger.trace("NativeRef - {}native_address={} ({})",
                "CJLP-Enter: ",
                String.format("0x%x", ctx),
                this.getClass().getSimpleName());
        }

        // Written to a volatile field, so other threads reading context see the address once
        // construction completes.
        context = ctx;

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("NativeRef - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Always fails: the error is logged at ERROR level first and then the same exception is
     * thrown, so no second wrapper can share and later double-free one native address.
     */
    @Override
    public NativeRef clone() {
        final CiscoJUnsupportedOperationRuntimeException e
              = new CiscoJUnsupportedOperationRuntimeException("Cloning native ref objects is not yet supported.");

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("clone - {}", Throwables.getSummary(e));
        }

        throw e;
    }

    @Override
    public boolean equals(final Object o) {
        // Any NativeRef subclass qualifies, so wrappers of different native types compare equal
        // when they hold the same address.
        if (!(o instanceof NativeRef)) {
            return false;
        }
        // Compares addresses only; two freed wrappers both hold 0 and therefore compare equal to
        // each other.
        return ((NativeRef) o).context == context;
    }

    /**
     * Called by the garbage collector when the wrapper is unreachable, which releases native
     * memory the caller never freed explicitly.
     */
    @Override
    protected synchronized void finalize() throws Throwable {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("finalize - {}", "CJLP-Enter: ");
        }

        try {
            // Safe to run after an explicit free(), because the zeroed context makes free() skip
            // opensslFree.
            free();
        } finally {
            // The superclass finalizer runs even if free() throws, and that exception still
            // propagates afterwards.
            super.finalize();
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("finalize - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Frees the object.
     */
    public synchronized void free() {
        // Logs the type and address before they change; after the call the context reads 0.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("free - {}type={}, context={}", "CJLP-Enter: ", this.getClass().getSimpleName(), context);
        }

        try {
            // Checks the instance isValid, so a wrapper already freed or built with 0 makes no
            // native call.
            if (isValid()) {
                opensslFree();
            }
        } finally {
            // Zeroed in finally, so even if opensslFree throws, the address is dropped and no
            // later free or finalize calls the native free on it again.
            context = 0;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("free - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Matches equals, since equal addresses give equal hashes, and one wrapper's hash changes to 0
     * once it is freed.
     */
    @Override
    public int hashCode() {
        // The narrowing cast keeps only the low 32 bits; for example 0x100000010 gives 16, the
        // same as 0x10.
        return (int) context;
    }

    /**
     * Frees the native object; the context is reset to 0 afterwards by {@link #free()}.
     */
    protected abstract void opensslFree();

    /**
     * Returns true if the reference is valid.
     *
     * @return true if the reference is valid.
     */
    protected boolean isValid() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("isValid - {}", "CJLP-Enter: ");
        }

        // Any non-zero address counts as valid; only 0 marks a freed or never-set reference.
        final boolean ret = context != 0;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("isValid - {}returning {}", "CJLP-Exit: ", ret);
        }
        return ret;
    }
}
