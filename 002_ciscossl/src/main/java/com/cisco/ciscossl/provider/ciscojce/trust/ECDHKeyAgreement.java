/*
 * Performs elliptic-curve Diffie-Hellman key agreement as a JCE KeyAgreement engine, with the
 * curve arithmetic done in native code through a context pointer held in the inherited cppCtxPtr
 * field. Calls must go init, then doPhase with the peer public key, then generateSecret; the
 * inherited engineInitCalled and doPhaseCalled flags enforce this order and throw
 * IllegalStateException when it is broken. Init builds a native context either from a curve name
 * carried by an FECParameterSpec or from explicit prime-field parameters. generateSecret uses
 * native key handles when both keys carry them, and otherwise the raw private scalar and peer
 * point coordinates. The native context is freed on re-init, by finalize, and after every secret
 * when the ephemeral flag is set.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECDHKeyAgreement  extends DiffieHellmanKeyAgreement {
    
    /**
     * Shared by all instances; every log call below is first gated on the provider's own level
     * check, so message arguments are not built when that level is off.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ECDHKeyAgreement.class);
    
    /**
     * Local private key, set by either engineInit overload and read only in engineGenerateSecret.
     */
    private ECPrivateKey aSidePrivKey;
    /**
     * Peer public key, replaced on each doPhase call; the last key passed before generateSecret is
     * the one used.
     */
    private ECPublicKey bSidePubKey;
    /**
     * Curve parameters: taken from the key itself in the two-argument init, or from the caller's
     * spec in the three-argument init.
     */
    private ECParameterSpec params;
    
    /**
     * Name handed to the native named-curve init; empty when the context was built from explicit
     * parameters or after the context is released.
     */
    private String curveName;
    
    /**
     * When true, each successful engineGenerateSecret frees the native context and clears the init
     * flag, so init is required again.
     */
    private boolean isEphemeral = false;
    
    static {
        // Provider setup runs before the natives are registered, so the native bindings are in
        // place before any instance can call them.
        CiscoJCEProvider.init();
        registerNative();
    }

   
    /**
     * Calling this forces the class to load, which runs the static block and its native
     * registration.
     */
    public static void init() {
        // do nothing - just here to ensure the register natives is called
    }
    
    public ECDHKeyAgreement() {
        super();
        curveName = "";
    }
    
    public ECDHKeyAgreement(boolean isEph) {
        // Chaining to the no-argument constructor keeps curveName initialised to the empty string
        // in both constructors.
        this();
        isEphemeral = isEph;
    }

    /**
     * Stores the peer key only; isFinal is logged but otherwise ignored, and no phase key is
     * produced, so null is returned. The key's curve is not compared with the init parameters
     * here.
     */
    protected Key engineDoPhase(final Key key, final boolean isFinal)
                                                                     throws InvalidKeyException,
                                                                     IllegalStateException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineDoPhase - {}isFinal = {}", "CJLP-Enter: ", isFinal);

        // A failed native init in doECDHInit leaves engineInitCalled false, so that failure first
        // surfaces here rather than in init.
        if (!engineInitCalled) {
            IllegalStateException e =  new IllegalStateException("Init has not been called");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineDoPhase - {}", Throwables.getSummary(e));
            throw e;
        }
        
        if (!(key instanceof ECPublicKey)) {
            InvalidKeyException e =  new InvalidKeyException("Key must be of type: " 
                    + ECPublicKey.class.getCanonicalName());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineDoPhase - {}", Throwables.getSummary(e));
            throw e;
        }
        
        bSidePubKey = (ECPublicKey) key;
        doPhaseCalled = true;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineDoPhase - {}", "CJLP-Exit: ");
        
        return null;
    }

    /**
     * Tries the handle-based native call first, falls back to the scalar-and-coordinates call, and
     * throws only if both yield null. On success it clears doPhaseCalled, so each new secret needs
     * a fresh doPhase.
     */
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGenerateSecret - {}", "CJLP-Enter: ");
        
        byte[] secKey = null;
        if (!doPhaseCalled) {
            IllegalStateException e =  new IllegalStateException("doPhase has not been called");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            throw e;
        }
        
        // The handle path is taken only when both keys are the provider's own key classes; any
        // other ECPrivateKey or ECPublicKey implementation goes straight to the fallback below.
        if ((aSidePrivKey instanceof ECPrivateKeyImpl) && 
                (bSidePubKey instanceof ECPublicKeyImpl)) {
            long evp_priv_key = ((ECPrivateKeyImpl) aSidePrivKey).getKeyHandle();
            long evp_pub_key = ((ECPublicKeyImpl) bSidePubKey).getKeyHandle();
            
            // A zero handle on either key skips the native handle call with a warning and leaves
            // secKey null, so the fallback path runs instead of failing.
            if (evp_priv_key != 0 && evp_pub_key != 0) {
                try {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineGenerateSecret - using cppCtxPtr {}", cppCtxPtr);
                    
                    secKey = getSecretKey(cppCtxPtr, evp_priv_key, evp_pub_key);
                } catch (NullPointerException ex) {
                    IllegalStateException e =  new IllegalStateException(ex.getMessage(), ex);
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                        logger.debug("engineGenerateSecret - {}", Throwables.getSummary(e));
                    
                    throw e;
                }
            } else {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
                    logger.warn("engineGenerateSecret - key handles in unexpected state."
                            + " pub {} priv {}", evp_pub_key, evp_priv_key);
            }
        }
        
        // Reached when the handle path was skipped or returned null.
        if (secKey == null) {
            BigInteger privD = aSidePrivKey.getS();
            BigInteger affX = bSidePubKey.getW().getAffineX();
            BigInteger affY = bSidePubKey.getW().getAffineY();
            
            try {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineGenerateSecret - null secKey using cppCtxPtr {}", cppCtxPtr);
                // toByteArray gives big-endian two's-complement bytes and may add a leading zero,
                // so a coordinate of 255 is passed as the two bytes 0x00 0xFF; the native side
                // receives these arrays as is.
                secKey = getSecretKey(cppCtxPtr, privD.toByteArray(), affX.toByteArray(),
                        affY.toByteArray());

            } catch (NullPointerException e) {
                IllegalStateException e2 = new IllegalStateException(e.getMessage(), e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("engineGenerateSecret - {}", Throwables.getSummary(e2));
                throw e2;
            }
        }

        // Null here means both the handle and the byte-array native calls produced nothing.
        if (secKey == null) {
            IllegalStateException e =  new IllegalStateException("Error occured in native getSecretKey");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            throw e;
        }
        
        doPhaseCalled = false;
        
        // need to reinit after being called for ECDH ephemeral
        if (isEphemeral) {
            // Clearing the flag before freeing the context makes any doPhase on the released
            // context fail with the "Init has not been called" state error.
            engineInitCalled = false;
            cleanECDHptr();
        }
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGenerateSecret - {}", "CJLP-Exit: ");
        
        return secKey;
    }


    /**
     * Curve parameters come from the private key itself; the SecureRandom is never passed on, only
     * logged when present.
     */
    protected void engineInit(Key key, SecureRandom secRand) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInit - {}", "CJLP-Enter: ");

        if (secRand != null && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
            logger.debug("engineInit - Non-null SecureRandom specified. Ignoring due to FIPS requirements");

        if (key == null) {
            InvalidKeyException e =  new InvalidKeyException("Null key provided to init");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        if (!(key instanceof ECPrivateKey)) {
            InvalidKeyException e =  new InvalidKeyException("Invalid key type: " + key.getClass().getCanonicalName()
                    + ". " + ECPrivateKey.class.getCanonicalName() + " required");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        aSidePrivKey = (ECPrivateKey) key;
        params = aSidePrivKey.getParams();
        
        // Explicit curves go to the native prime-modulus call, so binary fields are rejected here.
        if (!(params.getCurve().getField() instanceof ECFieldFp)
                && !(params instanceof FECParameterSpec && !((FECParameterSpec)params).getCurveByName().equals(""))) {
            InvalidKeyException e =  new InvalidKeyException("EC Curve's field type is not of type "
                    + ECFieldFp.class.getCanonicalName());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        doECDHInit();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInit - {}", "CJLP-Exit: ");

    }

    /**
     * Uses the caller's ECParameterSpec in place of the key's own parameters, without checking
     * that the two describe the same curve.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec argParams, SecureRandom random)
                                                                                         throws InvalidKeyException,
                                                                                         InvalidAlgorithmParameterException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInit - {}argParams={}", "CJLP-Enter: ", argParams);
        
        if (random != null && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
            logger.debug("engineInit - Non-null SecureRandom specified. Ignoring due to FIPS requirements");

        
        if (key == null) {
            InvalidKeyException e =  new InvalidKeyException("Null key passed into init");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        if (argParams == null) {
            InvalidAlgorithmParameterException e =  new InvalidAlgorithmParameterException("Null Algorithm Parameter Spec passed into init");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        if (!(key instanceof ECPrivateKey)) {
            InvalidKeyException e =  new InvalidKeyException("Invalid key type: " 
                    + key.getClass().getCanonicalName() + ". "
                    + ECPrivateKey.class.getCanonicalName() + " required");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        if (!(argParams instanceof ECParameterSpec)) {
            InvalidAlgorithmParameterException e =  new InvalidAlgorithmParameterException("Invalid ParameterSpec: " 
                    + argParams.getClass().getCanonicalName() + ". "
                    + ECParameterSpec.class.getCanonicalName() + " required");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
        
        aSidePrivKey = (ECPrivateKey) key;
        params = (ECParameterSpec) argParams;
        
        // Unlike the two-argument init, this check has no named-curve exception, so a non-prime
        // field is rejected here even when the spec carries a curve name.
        if (!(params.getCurve().getField() instanceof ECFieldFp)) {
            InvalidAlgorithmParameterException e =  new InvalidAlgorithmParameterException("EC Curve's field type is not of type "
                    + ECFieldFp.class.getCanonicalName());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineInit - {}", Throwables.getSummary(e));
            throw e;
        }
       
        doECDHInit();
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInit - {}", "CJLP-Exit: ");
    }

    
    /**
     * Builds the native context for the current params and sets engineInitCalled only when a
     * non-zero pointer comes back; failures are logged and return normally.
     */
    private void doECDHInit() {
        // Re-initialising frees the previous native context before a new one replaces cppCtxPtr.
        if (engineInitCalled && cppCtxPtr != 0L) {
            cleanECDHptr();
        }
        // Both flags are cleared before the native call, so a failed re-init leaves the object
        // uninitialised rather than still bound to the old context.
        engineInitCalled = false;
        doPhaseCalled = false;
        
        // if curve name was set then pass that down
        if (params instanceof FECParameterSpec && !((FECParameterSpec)params).getCurveByName().equals("")) {
            curveName = ((FECParameterSpec)params).getCurveByName();
            try {
                cppCtxPtr = initECDH(curveName);
            } catch (InvalidParameterSpecException e) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("doECDHInit - Unable to create EC_GROUP in native: {}", Throwables.getSummary(e));
                // Leaves cppCtxPtr as set before the native call and engineInitCalled false, so
                // later doPhase calls fail with IllegalStateException.
                return;
            }
        } else {
            BigInteger a = params.getCurve().getA();
            BigInteger b = params.getCurve().getB();
            BigInteger p = ((ECFieldFp)params.getCurve().getField()).getP();
            BigInteger order = params.getOrder();
            BigInteger gx = params.getGenerator().getAffineX();
            BigInteger gy = params.getGenerator().getAffineY();
            
            // Explicit curves pass p, a, b, order and generator as toByteArray output. The cast is
            // safe only for prime fields; both overloads of engineInit check for this.
            cppCtxPtr = initECDH(p.toByteArray(), a.toByteArray(), b.toByteArray(), 
                    order.toByteArray(), gx.toByteArray(), gy.toByteArray());
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                logger.debug("doECDHInit - cppCtxPtr no curve set to {}", cppCtxPtr);
        }
        
        // The explicit-parameter native init reports failure only through a zero return value.
        if (cppCtxPtr == 0L) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("doECDHInit - Unable to create EC_GROUP in native code");
            return;
        }
        engineInitCalled = true;
    }
    
    @Override
    protected synchronized void finalize() throws Throwable {
        try {
        cleanECDHptr();
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Frees the native context at most once: the pointer is zeroed after doFinalize, so repeated
     * calls from re-init, ephemeral use and finalize do nothing further.
     */
    private void cleanECDHptr() {
        if (cppCtxPtr != 0L) {
            doFinalize(cppCtxPtr);
            cppCtxPtr = 0L;
        }
        curveName = "";
    }
    
    /**
     * Ephemeral variant: the native context is released after each generated
     * secret, so init must be called again before the next agreement.
     */
    public static class ECDHE extends ECDHKeyAgreement {
        public ECDHE() {
            // Passing true enables the per-secret release of the native context.
            super(true);
        }
   }
    
    /**
     * Create a ECDH Context in native memory with given parameters.
     * 
     * @param prime
     *            p from the params spec
     * @param a
     *            curve coefficient a
     * @param b
     *            curve coefficient b
     * @param order
     *            n from the params spec
     * @param genAffineX
     *            generator affine x
     * @param genAffineY
     *            generator affine y
     * @return native context pointer, 0 on failure
     */
    private native static long initECDH(byte[] prime, byte[] a, byte[] b,
            byte[] order, byte[] genAffineX, byte[] genAffineY);
    
    /**
     * Create a ECDH Context in native memory for the named curve.
     * 
     * @param cName
     *            Curve name
     * @return native context pointer, 0 on failure
     * @throws InvalidParameterSpecException
     */
    private native static long initECDH(String cName) 
            throws InvalidParameterSpecException;
    
    /**
     * Derives the shared secret from the private scalar and the peer point's affine coordinates,
     * as toByteArray output; null or a NullPointerException indicates failure to the caller.
     */
    private native static byte[] getSecretKey(long ptr, byte[] aSidePrivKey, 
            byte[] bSidePubKeyAffineX, byte[] bSidePubKeyAffineY)
            throws NullPointerException;
    
    /**
     * Derives the shared secret from native handles taken from the provider's own key classes; a
     * null result makes engineGenerateSecret fall back to the byte-array overload.
     */
    private native static byte[] getSecretKey(long cppCtxPtr, long evp_priv_key,
            long evp_pub_key) throws NullPointerException;

    /**
     * Called once from the static initialiser; its int result is not checked.
     */
    private native static int registerNative();
    
    /**
     * Frees the native context for the given pointer; callers pass only non-zero pointers and zero
     * the field afterwards.
     */
    private native static void doFinalize(long ptr);

}
