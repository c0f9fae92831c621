/*
 * Implements the JCA signature engine for DSA, RSA and EC keys by passing the work to native
 * OpenSSL calls over JNI. An init method turns the key into a native key handle, either borrowed
 * from the provider's own key classes or built from the key's numbers. It then opens an EVP
 * context with the algorithm name. If the native init accepts the name, updates stream into the
 * context; if not, updates are collected in a byte buffer that the final call signs or verifies as
 * a ready digest. A state field set by each init chooses those paths, and native handles are freed
 * on re-init and in finalize.
 */
package com.cisco.ciscossl.provider.ciscojce.sign;

import com.cisco.ciscossl.ciscojutils.util.Strings;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedFipsOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.trust.DSAPrivateKeyImpl;
import com.cisco.ciscossl.provider.ciscojce.trust.DSAPublicKeyImpl;
import com.cisco.ciscossl.provider.ciscojce.trust.ECPrivateKeyImpl;
import com.cisco.ciscossl.provider.ciscojce.trust.ECPublicKeyImpl;
import com.cisco.ciscossl.provider.ciscojce.trust.RSAPrivateCrtKeyImpl;
import com.cisco.ciscossl.provider.ciscojce.trust.RSAPublicKeyImpl;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The finalize override below is deprecated for removal on current Java releases, and this
 * annotation silences that warning.
 */
@SuppressWarnings("removal")
public class OpenSSLSignature extends SignatureSpi {
    private static final Logger logger = LoggerFactory.getLogger(OpenSSLSignature.class);
    /**
     * Used as the DSA subclass's algorithm name and by logJNIFailuresAsErrors, which compares
     * against it ignoring case.
     */
    public static final String DSA_NAME = "DSA";

    /**
     * Has no body; calling it still triggers class initialization, which runs the static block
     * below and so initializes the provider and registers the native methods.
     */
    public static void init() {}

    /**
     * States of the sign/verify cycle. An init moves to SignInit or VerifyInit while the key is
     * prepared. It then moves to a Data state if the native context accepted the algorithm, or to
     * a Digest state if input is buffered instead. Undefined holds only until the constructor
     * runs.
     */
    private enum svState {
        svStateUndefined,
        svStateUnspecified, // just CTOR'ed
        svStateSignInit,
        svStateSignData,
        svStateSignDigest,
        svStateVerifyInit,
        svStateVerifyData,
        svStateVerifyDigest
    };

    /**
     * Read by every update and final method to pick its path. Only the constructor and the init
     * methods change it, so a sign or verify state persists across repeated final calls on the
     * same object.
     */
    private svState svStatus = svState.svStateUndefined;

    public svState getSvStatus() { return svStatus;}
    /**
     * Only assigns the field and traces the old and new values; it does not check whether the
     * transition is one the cycle allows.
     */
    public void setSvStatus(svState s) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setSvStatus - {}Transitioning SignVerify status from {} to {}", "CJLP-Enter: ", svStatus, s);
        svStatus = s;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setSvStatus - {}", "CJLP-Exit: ");
    }


    /**
     * Zero means no context. It is freed and replaced at each init and is zero in the Digest
     * states, where updates never reach it.
     */
    private long ctx             = 0; // native pointer -> OpenSSL EVP_MD_CTX
    /**
     * At most one of the three key handles is nonzero after a successful init, because
     * releaseKeyHandles zeros all three first and each init branch sets only one.
     */
    private long dsaKey          = 0; // native pointer -> OpenSSL DSA_KEY
    private long rsaKey          = 0; // native pointer -> OpenSSL RSA_KEY
    private long ecKey           = 0; // native pointer -> OpenSSL EC_KEY
    /**
     * True only when the current handle was built here from the key's numbers rather than borrowed
     * from one of the provider's key classes. It decides whether releaseKeyHandles destroys the
     * native key or just forgets it.
     */
    private boolean allocated    = false;

    /**
     * Holds the last key passed to engineInitSign, for getPrivateKey. engineInitVerify and
     * releaseKeyHandles leave it as it is.
     */
    private java.security.PrivateKey privateKey = null;

    /**
     * Lowercased name handed to the native init calls and used in logs. An init given a key of an
     * unsupported type overwrites it with "unknown", and later inits on this object pass that
     * value.
     */
    private String evpAlgorithm;

    /**
     * Reused one-element array, so engineUpdate(byte) can forward to the array overload without
     * allocating for each byte.
     */
    private byte[] singleByte = new byte[1];

    /**
     * Created at the first init whose native init rejects the algorithm. In the Digest states it
     * holds every update's bytes, which the final call passes as the digest and then resets.
     */
    private ByteArrayOutputStream userDataDigest = null;

    /**
     * Initial size of the user data digest buffer, large enough for SHA-512.
     * ByteArrayOutputStream.reset() keeps its buffer, so a single instance
     * can be reused.
     */
    private static final int maxUserDataDigestSize = 64;


    static {
        // The provider is initialized before the native methods are bound. An exception from
        // either call fails class initialization, so no instance can then be built.
        CiscoJCEProvider.init();
        registerNative();
    }

    /**
     * Returns an instance of the given signature algorithm using the OpenSSL
     * native library.
     */
    public static OpenSSLSignature getInstance(String algorithm) throws NoSuchAlgorithmException {
        // Builds the base class directly with the caller's name. The constructor shown never
        // throws NoSuchAlgorithmException, so an unrecognized name is not rejected here; the
        // native init call decides later how it is handled.
        return new OpenSSLSignature(algorithm);
    }

    private OpenSSLSignature(String evpAlgorithm) throws NoSuchAlgorithmException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("OpenSSLSignature - {}(post-super) Constructor {}", "CJLP-Enter: ", evpAlgorithm);

        // Moves from Undefined to Unspecified. Update and final calls still throw until an init
        // succeeds, since no key handle or matching state exists yet.
        setSvStatus(svState.svStateUnspecified);

        // Lowercasing does not affect logJNIFailuresAsErrors, which compares ignoring case. A null
        // name throws NullPointerException here.
        this.evpAlgorithm = evpAlgorithm.toLowerCase();

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("OpenSSLSignature - {}Constructor {}", "CJLP-Exit: ", evpAlgorithm);
    }

    /**
     * Supplies the key handle for the final calls. It throws RuntimeException when no init has set
     * one, as after construction or after an init that failed on its key.
     */
    private long getHandle() {
        long handle = 0;

        // Use whichever key handle has been set: RSA first, then DSA, then EC.
        if (rsaKey != 0) {
            handle = rsaKey;
        } else if (dsaKey != 0) {
            handle = dsaKey;
        } else if (ecKey != 0) {
            handle = ecKey;
        } else {
            RuntimeException e =  new RuntimeException("Neither DSA nor RSA nor EC public key specified.");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("getHandle - {}", Throwables.getSummary(e));
            throw e;
        }
        return handle;
    }

    /**
     * Destroys key handles this object built itself and clears all three handles, so that a new
     * init starts without any key from an earlier one.
     */
    private void releaseKeyHandles() {
        // Borrowed handles belong to their key objects and are only zeroed, never destroyed, when
        // allocated is false.
        if (allocated) {
            if (dsaKey != 0) {
                // DSA handles made here come from EVP_PKEY_new_DSA, so they are released as
                // EVP_PKEY objects, while RSA and EC handles use their own destroy calls.
                CiscoJCENativeCrypto.EVP_PKEY_free(dsaKey);
            }
            if (rsaKey != 0) {
                CiscoJCENativeCrypto.rsaDestroyKey(rsaKey);
            }
            if (ecKey != 0) {
                CiscoJCENativeCrypto.ecDestroyKey(ecKey);
            }
            allocated = false;
        }
        // Zeroing runs whether or not anything was destroyed, so getHandle can never hand back a
        // handle left from a previous init.
        dsaKey = 0;
        rsaKey = 0;
        ecKey = 0;
    }

    /**
     * Updates the data to be signed or verified by using the specified
     * single byte.
     *
     * @param b the byte to use for the update.
     */
    @Override
    protected void engineUpdate(byte b) {
        // Places the byte in the shared one-element array and forwards it as a slice of length
        // one, so both overloads follow the same state rules.
        singleByte[0] = b;
        engineUpdate(singleByte, 0, 1);
    }

    /**
     * Updates the data to be signed or verified, using the
     * specified array of bytes, starting at the specified offset.
     *
     * @param input the array of bytes
     * @param offset the offset to start from in the array of bytes
     * @param len the number of bytes to use, starting at offset
     */
    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        svState currentState = getSvStatus();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineUpdate - {}{} svStatus {} offset {} len {}", "CJLP-Enter: ", evpAlgorithm, currentState, offset, len);

        // Data states stream the bytes into the native context. Digest states only append them to
        // the buffer, which grows past its initial 64 bytes as needed. Any other state throws
        // RuntimeException, including the Init states left behind by a failed init.
        switch (currentState) {
            case svStateSignData:
                EVP_SignUpdate(ctx, input, offset, len);
                break;

            case svStateSignDigest:
            case svStateVerifyDigest:
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineUpdate - {} bytes in state {} signing/verifying {}", len, currentState, Strings.asHexArray(input));
                // Bytes from all updates are concatenated into one digest argument: two updates of
                // 20 and 12 bytes reach the native call as a single 32-byte digest.
                userDataDigest.write(input, offset, len);
                break;

            case svStateVerifyData:
                EVP_VerifyUpdate(ctx, input, offset, len);
                break;

            default:
                RuntimeException e = new RuntimeException("Unexpected sign/verify state " + currentState.toString());
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineUpdate - {}", Throwables.getSummary(e));
                throw e;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineUpdate - {}{} svStatus {} offset {} len {}", "CJLP-Exit: ", evpAlgorithm, getSvStatus(), offset, len);
    }

    /**
     * Returns a parameter object for this signature algorithm.
     * No parameters are supported, so this always returns null.
     *
     * @param param the name of the parameter required.
     */
    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }


    // The source of randomness is not used.
    @Override
    protected void engineInitSign(PrivateKey key, SecureRandom rand) throws InvalidKeyException {
        engineInitSign(key);
    }

    /**
     * Initializes this object for signing. If this method is called
     * again with a different argument, it negates the effect
     * of this call.
     *
     * @param key the private key
     *
     * @throws InvalidKeyException if the key is improperly
     * encoded, parameters are missing, and so on.
     */
    @Override
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInitSign - {}{}", "CJLP-Enter: ", evpAlgorithm);

        // Runs before any field changes, so a rejected key named secp192r1 or prime192v1 in FIPS
        // mode leaves the previous key, context and state in place. The test looks only at the
        // key's algorithm name.
        if ((key.getAlgorithm().equalsIgnoreCase("secp192r1")||key.getAlgorithm().equalsIgnoreCase("prime192v1"))&&CiscoJCEProvider.getFipsEnabled()) {
            RuntimeException e = new CiscoJUnsupportedFipsOperationRuntimeException(key.getAlgorithm() + " signing");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInitSign - {}", Throwables.getSummary(e));
            throw e;
        }

        // The key is recorded before its type is checked, so getPrivateKey returns it even when
        // the rest of this init throws.
        setPrivateKey(key);
        // Old handles are released before new ones are made, so a handle this object built for an
        // earlier key is destroyed rather than lost.
        releaseKeyHandles();
        // Setting SignInit before handling the key means a rejected key leaves the object where
        // update and sign throw, not in the previous operation's state.
        setSvStatus(svState.svStateSignInit);

        // The provider's key classes already hold a native handle, which is borrowed here with
        // allocated left false. A zero handle means the key was never created natively.
        if (key instanceof DSAPrivateKeyImpl) {
            try {
                DSAPrivateKeyImpl dsaKey = (DSAPrivateKeyImpl) key;
                this.dsaKey = dsaKey.getKeyHandle();
                if (this.dsaKey == 0) {
                    RuntimeException e = new RuntimeException("DSA private key was not properly generated.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineInitSign - {}", Throwables.getSummary(e));
                    throw e;
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitSign - Using private {} Key Handle {}", DSA_NAME, this.dsaKey);

            } catch (Exception ex) {
                // Any failure in this branch, including the zero-handle RuntimeException above, is
                // rewrapped so callers see the InvalidKeyException this method declares.
                InvalidKeyException e = new InvalidKeyException(ex.toString(), ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitSign - {}", Throwables.getSummary(e));
                throw e;
            }
        } else if (key instanceof DSAPrivateKey) {
            try {
                DSAPrivateKey dsaKey = (DSAPrivateKey) key;
                DSAParams dsaParams = dsaKey.getParams();
                // A DSA key of another class is rebuilt natively from p, q, g and the private x,
                // with the public y and the trailing arguments passed as null.
                // BigInteger.toByteArray gives big-endian two's complement, so a value may carry a
                // leading zero byte.
                this.dsaKey = CiscoJCENativeCrypto.EVP_PKEY_new_DSA(
                    dsaParams.getP().toByteArray(), dsaParams.getQ().toByteArray(), dsaParams.getG().toByteArray(),
                    null, dsaKey.getX().toByteArray(),
                    null, null);
                // Set only after the native call returns, so a failed build leaves nothing marked
                // for destruction.
                allocated = true;

            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException("Exception thrown from JNI dsaAssignPrivateKey()", ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitSign - {}", Throwables.getSummary(e));
                throw e;
            }

        } else if (key instanceof RSAPrivateCrtKeyImpl) {
            try {
                RSAPrivateCrtKeyImpl rsaKey = (RSAPrivateCrtKeyImpl) key;
                // Borrowed like the provider's DSA key; a zero handle is rejected and rewrapped as
                // InvalidKeyException below.
                this.rsaKey = rsaKey.getKeyHandle();
                if (this.rsaKey == 0) {
                    RuntimeException e = new RuntimeException("RSA private key was not properly generated.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineInitSign - {}", Throwables.getSummary(e));
                    throw e;
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitSign - Using private {} Key Handle {}", "RSA", this.rsaKey);
            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException(ex.getMessage(), ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitSign - {}", Throwables.getSummary(e));
                throw e;
            }
        } else if (key instanceof RSAPrivateKey) {
            try {
                // A CRT key supplies the modulus, private exponent, both primes, both prime
                // exponents and the coefficient. The second argument is null in both branches.
                if (key instanceof RSAPrivateCrtKey) {
                    RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
                    this.rsaKey = CiscoJCENativeCrypto.rsaAssignPrivateKey(
                        rsaKey.getModulus().toByteArray(), null,
                        rsaKey.getPrivateExponent().toByteArray(),
                        rsaKey.getPrimeP().toByteArray(),
                        rsaKey.getPrimeQ().toByteArray(),
                        rsaKey.getPrimeExponentP().toByteArray(),
                        rsaKey.getPrimeExponentQ().toByteArray(),
                        rsaKey.getCrtCoefficient().toByteArray());
                    allocated = true;

                } else {
                    // Only modulus and private exponent are available for a non-CRT key.
                    RSAPrivateKey rsaKey = (RSAPrivateKey) key;
                    this.rsaKey = CiscoJCENativeCrypto.rsaAssignPrivateKey(
                        rsaKey.getModulus().toByteArray(), null,
                        rsaKey.getPrivateExponent().toByteArray(),
                        null,
                        null,
                        null,
                        null,
                        null);
                    allocated = true;
                }
            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException(ex.getMessage(), ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitSign - {}", Throwables.getSummary(e));
                throw e;
            }

        } else if (key instanceof ECPrivateKey) {
            try {
                // Every ECPrivateKey is cast to the provider's own class. A key of another class
                // fails the cast, and the ClassCastException is reported as InvalidKeyException
                // below. No branch rebuilds an EC key from its numbers.
                ECPrivateKeyImpl ecKey = (ECPrivateKeyImpl) key;
                this.ecKey = ecKey.getKeyHandle();
                if (this.ecKey == 0) {
                    RuntimeException e = new RuntimeException("EC private key was not properly generated.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineInitSign - {}", Throwables.getSummary(e));
                    throw e;
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitSign - Using private ec Key Handle {}", this.ecKey);
            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException("Exception thrown from ecPrivateKey.getKeyHandle", ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitSign - {}", Throwables.getSummary(e));
                throw e;
            }
        } else {
            // Replacing the name changes what later logs and native init calls on this object see,
            // not only this failure's message.
            evpAlgorithm = "unknown";
            InvalidKeyException e = new InvalidKeyException("Need DSA, RSA, or EC private key");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInitSign - {}", Throwables.getSummary(e));
            throw e;
        }

        // Create the ctx here so that we can catch initialization exceptions here
        try {
            // Allocating the ctx at init time also tells us whether OpenSSL supports the
            // algorithm, and so whether the data has to be collected for digest signing.
            if (ctx != 0) {
                // A context left from an earlier init is freed first, so repeated inits do not
                // pile up native contexts.
                EVP_free(ctx);
            }
            ctx = EVP_new();
            // True means the native side accepted the lowercase name and the context is ready for
            // streaming; false selects the buffered digest path.
            if (EVP_SignInit(this.ctx, evpAlgorithm)) {
                setSvStatus(svState.svStateSignData);

            } else { // Algorithm is not supported by OpenSSL - just save the data and sign it as a digest later.
                if (userDataDigest == null) {
                    // The buffer is created once and reset on later inits, so bytes from an
                    // earlier operation never reach this one.
                    userDataDigest = new ByteArrayOutputStream(maxUserDataDigestSize);
                } else {
                    userDataDigest.reset();
                }
                
                // The context is freed and zeroed because the Digest path never uses it. Zero also
                // keeps finalize and the next init from freeing it again.
                EVP_free(ctx);
                ctx = 0;
                
                setSvStatus(svState.svStateSignDigest);
            }
        } catch (Exception ex) {
            // When this throws, the key handle set above stays in place and the state stays
            // SignInit, so update and sign keep throwing until a new init.
            RuntimeException e = new RuntimeException("Unexpected error from JNI EVP_SignInit", ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInitSign - {}", Throwables.getSummary(e));
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInitSign - {}{}", "CJLP-Exit: ", evpAlgorithm);
    }

    /**
     * Initializes this object for verification. If this method is called
     * again with a different argument, it negates the effect
     * of this call.
     *
     * @param key the public key
     *
     * @throws InvalidKeyException if the key is improperly
     * encoded, parameters are missing, and so on.
     */
    @Override
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInitVerify - {}{}", "CJLP-Enter: ", evpAlgorithm);

        // Unlike sign init, the state is set before old handles are released. Public keys get no
        // curve-name check and are not recorded in privateKey.
        setSvStatus(svState.svStateVerifyInit);
        releaseKeyHandles();

        if (key instanceof DSAPublicKeyImpl) {
            try {
                DSAPublicKeyImpl dsaKey = (DSAPublicKeyImpl) key;
                // Borrowed like the private-key case; allocated stays false, so releaseKeyHandles
                // will not destroy it.
                this.dsaKey = dsaKey.getKeyHandle();
                if (this.dsaKey == 0) {
                    // Thrown inside the try so it is rewrapped as InvalidKeyException below.
                    throw new RuntimeException("DSA public key was not properly generated.");
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitVerify - Using public {} Key Handle {}", DSA_NAME, this.dsaKey);
            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException(ex.getMessage(), ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                throw e;
            }
        } else if (key instanceof DSAPublicKey) {
            try {
                DSAPublicKey dsaKey = (DSAPublicKey) key;
                DSAParams dsaParams = ((DSAPublicKey) key).getParams();
                // Rebuilt from p, q, g and the public y, with the private value and trailing
                // arguments passed as null.
                this.dsaKey = CiscoJCENativeCrypto.EVP_PKEY_new_DSA(
                    dsaParams.getP().toByteArray(),
                    dsaParams.getQ().toByteArray(),
                    dsaParams.getG().toByteArray(),
                    dsaKey.getY().toByteArray(),
                    null, null, null);

                allocated = true;

            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException("Exception thrown from dsaPublicKey.getParams", ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                throw e;
            }
        } else if (key instanceof RSAPublicKeyImpl) {
            try {
                RSAPublicKeyImpl rsaKey = (RSAPublicKeyImpl) key;
                this.rsaKey = rsaKey.getKeyHandle();
                if (this.rsaKey == 0) {
                    RuntimeException e = new RuntimeException("RSA public key was not properly generated.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                    throw e;
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitVerify - Using public {} Key Handle {}", "RSA", this.rsaKey);
            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException(ex.getMessage(), ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                throw e;
            }
        } else if (key instanceof RSAPublicKey) {
            try {
                RSAPublicKey rsaKey = (RSAPublicKey) key;
                // Only the modulus and public exponent are needed to build a native public key.
                this.rsaKey = CiscoJCENativeCrypto.rsaAssignPublicKey(
                    rsaKey.getModulus().toByteArray(), rsaKey.getPublicExponent().toByteArray());
                allocated = true;

            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException("Exception thrown from JNI rsaAssignPublicKey", ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                throw e;
            }
        } else if (key instanceof ECPublicKey) {
            try {
                // As in sign init, only the provider's own EC key class is accepted; another class
                // fails the cast and becomes InvalidKeyException.
                ECPublicKeyImpl ecKey = (ECPublicKeyImpl) key;
                this.ecKey = ecKey.getKeyHandle();
                if (this.ecKey == 0) {
                    RuntimeException e = new RuntimeException("EC public key was not properly generated.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                    throw e;
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitVerify - Using public ec Key Handle {}", this.ecKey);
            } catch (Exception ex) {
                InvalidKeyException e = new InvalidKeyException(ex.toString(), ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitVerify - {}", Throwables.getSummary(e));
                throw e;
            }
        } else {
            // Like the sign path, the stored name becomes "unknown" for later use by this object.
            evpAlgorithm = "unknown";
            InvalidKeyException e = new InvalidKeyException("Need DSA, RSA, or EC public key");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInitVerify - {}", Throwables.getSummary(e));
            throw e;
        }

       // Create the ctx here so that we can catch initialization exceptions here
        try {
            // Allocating the ctx at init time also tells us whether OpenSSL supports the
            // algorithm, and so whether the data has to be collected for digest verification.
            if (ctx != 0) {
                // Same context handling as sign init: free any earlier context, then allocate a
                // fresh one.
                EVP_free(ctx);
            }
            ctx = EVP_new();
            // A false return switches to buffered verification; the context is then freed, since
            // it is never used in that state.
            if (EVP_VerifyInit(this.ctx, evpAlgorithm)) {
                setSvStatus(svState.svStateVerifyData);
            } else { // Algorithm is not supported by OpenSSL - just save the data and verify it as a digest later.
                if (userDataDigest == null) {
                   userDataDigest = new ByteArrayOutputStream(maxUserDataDigestSize);
               } else {
                   userDataDigest.reset();
               }
                
               EVP_free(ctx);
               ctx = 0;

               setSvStatus(svState.svStateVerifyDigest);
            }
        } catch (Exception ex) {
            // Failures for algorithms checked by logJNIFailuresAsErrors are logged at DEBUG,
            // all others as errors; the exception is rethrown either way.
            RuntimeException e = new RuntimeException(ex);
            // The cause is rethrown as an unchecked RuntimeException, not as InvalidKeyException.
            // The key handle stays set and the state stays VerifyInit.
            if (logJNIFailuresAsErrors(evpAlgorithm)) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineInitVerify - Unknown/unexpected {} EVP_VerifyInit exception: {}", evpAlgorithm, Throwables.getSummary(e));
            } else {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineInitVerify - {} EVP_VerifyInitFinal exception (only expected during initialization): {}", evpAlgorithm, Throwables.getSummary(e));
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInitVerify - {}{} sv status {}", "CJLP-Exit: ", evpAlgorithm, getSvStatus());
    }

    /**
     * Setting algorithm parameters is not supported.
     *
     * @param params the parameters to be set
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidParameterException {
        UnsupportedOperationException e = new UnsupportedOperationException();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("engineSetParameter - not supported: {}", Throwables.getSummary(e));
        throw e;
    }

    /**
     * Setting algorithm parameters is not supported.
     *
     * @param param the string identifier of the parameter
     * @param value the parameter value
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        UnsupportedOperationException e = new UnsupportedOperationException();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("engineSetParameter - not supported: {}", Throwables.getSummary(e));
        throw e;
    }

    /**
     * Returns the signature bytes of all the data updated so far.
     * The format of the signature depends on the underlying
     * signature scheme.
     *
     * @return the signature bytes of the signing operation's result,
     * or null if the native call produced no signature.
     *
     * @throws SignatureException if the native signing call fails.
     */
    @Override
    protected byte[] engineSign() throws SignatureException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSign - {}{}", "CJLP-Enter: ", evpAlgorithm);

        svState currentState = getSvStatus();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSign - svStatus {}", currentState);

        // getHandle runs before the state check, so with no key the caller gets its
        // RuntimeException rather than the state error below.
        long handle = getHandle();

        // The native length is the most bytes this key can produce. The array is sized for that
        // and trimmed after signing.
        int sigLen = getSignatureLength(handle);
        byte[] sigBytes = new byte[sigLen];

        int result;
        // SignData finishes the streamed context. SignDigest signs the buffered bytes directly
        // with the key handle, because no context exists in that state.
        if (currentState == svState.svStateSignData) {
            try {
                result = EVP_SignFinal(ctx, sigBytes, 0, sigBytes.length, handle);
            } catch (Exception ex) {
                SignatureException e = new SignatureException(
                        String.format("Signature exception during JNI EVP_SignFinal. sig len %d", sigBytes.length), ex);
                if (logJNIFailuresAsErrors(evpAlgorithm)) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineSign - {}", Throwables.getSummary(e));
                } else {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineSign - {}", Throwables.getSummary(e));
                }
                throw e;
            }
        } else if (currentState == svState.svStateSignDigest) {
            try {
                result = EVP_SignDigestFinal(handle, sigBytes, 0, sigBytes.length, userDataDigest.toByteArray(), userDataDigest.size());
                // Reset only after a successful sign, so in SignDigest the object can sign a new
                // message with the same key. If the native call throws, the buffered bytes are
                // kept.
                userDataDigest.reset();
            } catch (Exception ex) {
                SignatureException e = new SignatureException(
                        String.format("Signature exception during JNI EVP_SignDigestFinal. sig len %d", sigBytes.length), ex);
                if (logJNIFailuresAsErrors(evpAlgorithm)) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineSign - {}", Throwables.getSummary(e));
                } else {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineSign - {}", Throwables.getSummary(e));
                }
                throw e;
            }                
        } else {
            // Verify states and the Init states reach here. It throws a RuntimeException, not the
            // declared SignatureException.
            RuntimeException e = new RuntimeException(String.format("State not SIGN (state=%s)", currentState));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSign - {}", Throwables.getSummary(e));
            throw e;
        }
            
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSign - {}{} result {}", "CJLP-Exit: ", evpAlgorithm, result);
        // A non-positive result returns null instead of throwing. A shorter result is copied out:
        // with a 72-byte maximum and a 70-byte signature, a new 70-byte array is returned. An
        // exact fit returns the array itself.
        if (result <= 0) {
            return null;
        } else if (result < sigBytes.length) {
            byte[] tmp_sigBytes = new byte[result];
            System.arraycopy(sigBytes, 0, tmp_sigBytes, 0, result);
            return tmp_sigBytes;
        } else {
            return sigBytes;
        }
    }

    /**
     * Finishes this signature operation and stores the resulting signature
     * bytes in the provided buffer {@code outbuf}, starting at
     * {@code offset}.
     * The format of the signature depends on the underlying
     * signature scheme.
     *
     * @param outbuf buffer for the signature result.
     *
     * @param offset offset into {@code outbuf} where the signature is
     * stored.
     *
     * @param len number of bytes within {@code outbuf} allotted for the
     * signature. If it is less than the signature length, a
     * SignatureException is thrown.
     *
     * @return the number of bytes placed into {@code outbuf}.
     *
     * @throws SignatureException if the passed-in buffer is too small
     * or the native signing call fails.
     */
    @Override
    protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
        svState currentState = getSvStatus();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSign - {}{} svStatus {}", "CJLP-Enter: ", evpAlgorithm, currentState);

        // As in the other overload, a missing key throws before the state is checked.
        long handle = getHandle();

        int result;

        int length = len;
        int sigLen = getSignatureLength(handle);
        // The first check uses the caller's allotted len against the key's maximum signature size.
        if (sigLen > length) {
            SignatureException e = new SignatureException(String.format(
                    "specified signature buffer length %d too small; must be at least %d", length, sigLen));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSign - {}", Throwables.getSummary(e));
            throw e;
        }

        // The second check uses the real room from offset to the end of outbuf. With a 300-byte
        // buffer, offset 50, len 256 and a 256-byte maximum, the len check passes but 250 bytes of
        // room fails here.
        length = (outbuf.length - offset);
        if (sigLen > length) {
            SignatureException e = new SignatureException(String.format(
                    "specified signature buffer length %d too small; must be at least %d", length, sigLen));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSign - {}", Throwables.getSummary(e));
            throw e;
        }
        
        if (currentState == svState.svStateSignData) {
                try {
                result = EVP_SignFinal(ctx, outbuf, offset, outbuf.length, handle);
            } catch (Exception ex) {
                SignatureException e = new SignatureException(
                        String.format("Signature exception during JNI EVP_SignFinal. sig len %d", outbuf.length), ex);
                if (logJNIFailuresAsErrors(evpAlgorithm)) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineSign - {}", Throwables.getSummary(e));
                } else {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineSign - {}", Throwables.getSummary(e));
                }
                throw e;
            }
        } else if (currentState == svState.svStateSignDigest) {
            try {
                result = EVP_SignDigestFinal(handle, outbuf, offset, outbuf.length, userDataDigest.toByteArray(), userDataDigest.size());
                // As in the other overload, the buffer is cleared only after a successful sign, so
                // a failed attempt can be retried with the same input.
                userDataDigest.reset();
            } catch (Exception ex) {
                SignatureException e = new SignatureException(
                        String.format("Signature exception during JNI EVP_SignDigestFinal. sig len %d", outbuf.length), ex);
                if (logJNIFailuresAsErrors(evpAlgorithm)) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineSign - {}", Throwables.getSummary(e));
                } else {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineSign - {}", Throwables.getSummary(e));
                }
                throw e;
            }                
        } else {
            RuntimeException e = new RuntimeException(String.format("State (%s) not SIGN", currentState));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSign - {}", Throwables.getSummary(e));
            throw e;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSign - {}{} svStatus {}", "CJLP-Exit: ", evpAlgorithm, currentState);

        // The native count is returned unchanged. A zero or negative value is not turned into an
        // exception by this overload.
        return result;
    }

    /**
     * Verifies the passed-in signature.
     *
     * @param sigBytes the signature bytes to be verified.
     *
     * @return true if the signature was verified, false if not.
     *
     * @throws SignatureException if this signature object is not
     * initialized for verification or the native verification call fails.
     */
    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        // If a native call throws, the assignment never happens and result keeps -1, so the catch
        // below takes its rethrow branch.
        int result = -1;
        svState currentState = getSvStatus();

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineVerify - {}{} svStatus {}", "CJLP-Enter: ", evpAlgorithm, currentState);

        // A missing key throws RuntimeException here before the state check runs.
        long handle = getHandle();

        // Only the two verify states pass. A sign state, or the VerifyInit state left by a failed
        // init, gives SignatureException.
        if (!((currentState == svState.svStateVerifyData) || (currentState == svState.svStateVerifyDigest))) {
            SignatureException e = new SignatureException(String.format("State (%s) not VERIFY", currentState));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineVerify - {}", Throwables.getSummary(e));  
            throw e;
        }

        // Names the native call for the error message; the Digest branch switches it before
        // calling.
        String native_function = "EVP_VerifyFinal";
        try {
            if (currentState == svState.svStateVerifyData) {
                result = EVP_VerifyFinal(ctx, sigBytes, sigBytes.length, handle);
            } else if (currentState == svState.svStateVerifyDigest) {
                native_function = "EVP_VerifyDigestFinal";
                result = EVP_VerifyDigestFinal(handle, sigBytes, sigBytes.length, userDataDigest.toByteArray(), userDataDigest.size());
                // Reset after verifying, so the next verify in VerifyDigest starts from an empty
                // buffer while the state stays unchanged.
                userDataDigest.reset();
            }
        } catch (Exception ex) {
            if (result != 0) {
                SignatureException e = new SignatureException(String.format(
                        "%s Signature exception during JNI %s %d", evpAlgorithm, native_function, handle), ex);
                if (logJNIFailuresAsErrors(evpAlgorithm)) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineVerify - {}", Throwables.getSummary(e));
                } else {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineVerify - (only expected during initialization) {}", Throwables.getSummary(e));
                }
                throw e;
            } else { // result == 0
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineVerify - Signature verification failure during JNI {}: {}", native_function, Throwables.getSummary(ex));
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineVerify - {}{} result {}", "CJLP-Exit: ", evpAlgorithm, result);
        // Only 1 counts as success; 0 and any negative value from the native call return false.
        return (result == 1);
    }


    // determine if exceptions from the given algorithm are those that we
    // know we can overcome in code so if unexpected, can log as errors
    protected static boolean logJNIFailuresAsErrors(String algorithm)
    {
        // Unknown names count as errors. Example: "dsa" matches DSA_NAME ignoring case and always
        // logs at debug, and "sha256withrsa" is not listed and always logs as an error.
        // "md5withrsa" logs at debug until four MD5withRSA objects have been built; the shared
        // counter is then 0 and it logs as an error.
        boolean knownAlg = true;
        boolean logAsErrors = false;
        
        if (algorithm.compareToIgnoreCase("MD5withRSA") == 0) {
            if (MD5withRSA.logJNIFailuresAsTraces == 0) {
                logAsErrors = true;
            }
        } else if (algorithm.compareToIgnoreCase(DSA_NAME) == 0) {
            logAsErrors = false;
        } else {
            knownAlg = false;
        }    
        
         // log all exceptions from algorithms not being tested here
        return !knownAlg || logAsErrors;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected synchronized void finalize() throws Throwable {
        // Key handles are released first; super.finalize then runs in the finally block after the
        // context is freed.
        releaseKeyHandles();
        try {
            if (ctx != 0) {
                EVP_free(ctx);
                // Zeroed so a second call frees nothing.
                ctx = 0;
            }
        } finally {
          super.finalize();
        }
    }

    /**
     * Set private key.
     */
    public void setPrivateKey(PrivateKey privateKey) {
        // Only stores the reference. It changes neither native handles nor state, so it does not
        // change which key the next sign uses.
        this.privateKey = privateKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Called once from the static block to bind the native methods declared below.
     */
    private static native int registerNative();

    /**
     * Each context made here is released with EVP_free at the next init, when the Digest path is
     * chosen, or in finalize.
     */
    public static native long EVP_new();

    public static native void EVP_free(long ctx);

    /**
     * Gives the maximum signature size for a key handle, which both engineSign overloads use to
     * size or check output space.
     */
    public static native int getSignatureLength(long pKey);

    /**
     * Returns false when the native side does not accept the name, which engineInitSign turns into
     * the SignDigest path.
     */
    public static native boolean EVP_SignInit(long ctx, String mdName);

    public static native void EVP_SignUpdate(long ctx, byte[] data, long offset, int len);

    public static native int EVP_SignFinal(long ctx, byte[] signature, long sigOffset, int arrayLen, long pKey);

    /**
     * Signs the supplied bytes as a digest using only the key handle, with no context, for the
     * SignDigest state.
     */
    public static native int EVP_SignDigestFinal(long pKey, byte[] signature, long sigOffset, int arrayLen,
                                                 byte[] digest, int digestLen);

    /**
     * Returns false when the native side does not accept the name, which engineInitVerify turns
     * into the VerifyDigest path.
     */
    public static native boolean EVP_VerifyInit(long ctx, String mdName);

    public static native void EVP_VerifyUpdate(long ctx, byte[] data, long offset, int len);

    public static native int EVP_VerifyFinal(long ctx, byte[] signature, int sigLen, long pKey);

    /**
     * Verifies against the buffered bytes as a digest using only the key handle; engineVerify
     * treats only a return of 1 as success.
     */
    public static native int EVP_VerifyDigestFinal(long pKey, byte[] signature, int sigLen, byte[] digest, int digestLen);

    /**
     * Each nested class fixes one algorithm name, which the base constructor lowercases before it
     * reaches the native init calls.
     */
    public static class DSA extends OpenSSLSignature { public DSA() throws NoSuchAlgorithmException { super(DSA_NAME); } }
    public static class SHA224withDSA extends OpenSSLSignature { public SHA224withDSA() throws NoSuchAlgorithmException { super("SHA224withDSA"); } }
    public static class SHA256withDSA extends OpenSSLSignature { public SHA256withDSA() throws NoSuchAlgorithmException { super("SHA256withDSA"); } }
    public static class MD5withRSA extends OpenSSLSignature {
        /**
         * Static, so the count is shared by all MD5withRSA objects. It drops by one per
         * construction and stops at 0, and logJNIFailuresAsErrors reads it.
         */
        private static int logJNIFailuresAsTraces = 4;
        
        public MD5withRSA() throws NoSuchAlgorithmException {
            super("MD5withRSA");
            if (logJNIFailuresAsTraces > 0) {
                --logJNIFailuresAsTraces;
            }
        }
    }
    public static class SHA1withRSA extends OpenSSLSignature { public SHA1withRSA() throws NoSuchAlgorithmException { super("SHA1withRSA"); } }    
    public static class SHA224withRSA extends OpenSSLSignature { public SHA224withRSA() throws NoSuchAlgorithmException { super("SHA224withRSA"); } }
    public static class SHA256withRSA extends OpenSSLSignature { public SHA256withRSA() throws NoSuchAlgorithmException { super("SHA256withRSA"); } }
    public static class SHA384withRSA extends OpenSSLSignature { public SHA384withRSA() throws NoSuchAlgorithmException { super("SHA384withRSA"); } }
    public static class SHA512withRSA extends OpenSSLSignature { public SHA512withRSA() throws NoSuchAlgorithmException { super("SHA512withRSA"); } }
    public static class SHA1withECDSA extends OpenSSLSignature { public SHA1withECDSA() throws NoSuchAlgorithmException { super("SHA1withECDSA"); } }
    public static class SHA224withECDSA extends OpenSSLSignature { public SHA224withECDSA() throws NoSuchAlgorithmException { super("SHA224withECDSA"); } }
    public static class SHA256withECDSA extends OpenSSLSignature { public SHA256withECDSA() throws NoSuchAlgorithmException { super("SHA256withECDSA"); } }
    public static class SHA384withECDSA extends OpenSSLSignature { public SHA384withECDSA() throws NoSuchAlgorithmException { super("SHA384withECDSA"); } }
    public static class SHA512withECDSA extends OpenSSLSignature { public SHA512withECDSA() throws NoSuchAlgorithmException { super("SHA512withECDSA"); } }
    public static class NONEwithRSA extends OpenSSLSignature { public NONEwithRSA() throws NoSuchAlgorithmException { super("NONEwithRSA"); } }
    public static class NONEwithDSA extends OpenSSLSignature { public NONEwithDSA() throws NoSuchAlgorithmException { super("NONEwithDSA"); } }
    public static class NONEwithECDSA extends OpenSSLSignature { public NONEwithECDSA() throws NoSuchAlgorithmException { super("NONEwithECDSA"); } }

}
