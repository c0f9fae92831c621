package com.cisco.ciscossl.provider.ciscojce.trust;

import static com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider.isJavaLogLevelEnabled;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-party DH agreement. The order is engineInit, then engineDoPhase, then engineGenerateSecret.
 * Generating a secret clears the peer key, so each further secret needs another doPhase. The
 * private key and the native context stay in place until the next init or finalization.
 */
public class DiffieHellmanKeyAgreement extends KeyAgreementSpi {

    protected static final Logger logger = LoggerFactory.getLogger(DiffieHellmanKeyAgreement.class);
    
    protected DHPublicKey otherPubKey;
    protected boolean engineInitCalled = false;
    protected boolean doPhaseCalled = false;
    protected long cppCtxPtr = 0;
    private DHParameterSpec dhParamSpec;
    private DHPrivateKey privKey;
  
    public DiffieHellmanKeyAgreement() {
        engineInitCalled = false; // init is not yet called
        doPhaseCalled = false;    // Do Phase is not yet called
        cppCtxPtr = 0;

    }
    /**
     * Empty on purpose. Calling any static method loads the class and runs the static block, which
     * initializes the provider and registers the natives.
     */
    public static void init() {}

    public DiffieHellmanKeyAgreement(String algorithm) {
    }

    /**
     * engineDoPhase(): This is invoked once the other side's DH Public Key
     *                  has been received. This method checks to make sure that
     *                  engineInit has been called and stores the other side's
     *                  DH public key. Once the other side's public key is
     *                  set, engineGenerateSecret() can be called. 
     * @param key Other side's public key
     * @param lastPhase Not evaluated; only 2 party key agreement is supported.
     * @return does not return a key. Returns null.
     * @throws InvalidKeyException Thrown if key is null or is not an
     * instance of DH Public Key
     * @throws IllegalStateException Thrown if engineInit has not been invoked before
     * the doPhase.
     */
    @Override
    protected  Key engineDoPhase(Key key, boolean lastPhase)
                              throws InvalidKeyException, IllegalStateException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineDoPhase - {}", "CJLP-Enter: ");
        }
        // The null check comes before the init check, so a null key always gets
        // InvalidKeyException, even before init.
        if (key == null) {
            InvalidKeyException e = new InvalidKeyException("Key is null");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineDoPhase - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        
        // This is also false after a failed native init (see runDHInit), so doPhase refuses to run
        // without a usable context.
        if (!engineInitCalled) {
            IllegalStateException e = new IllegalStateException("engineInit must be invoked before doPhase");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineDoPhase - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (key != null && !(key instanceof DHPublicKey)) {
            InvalidKeyException e = new InvalidKeyException("Invalid key type: " + key.getClass().getCanonicalName() +
                                                          ". " + DHPublicKey.class.getCanonicalName() +
                                                    " required");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineDoPhase - {}", Throwables.getSummary(e));
            }
            throw e;
        } 
        // lastPhase is never read. A second doPhase before generating simply replaces the stored
        // peer key.
        otherPubKey = (DHPublicKey)key;
        doPhaseCalled = true;
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineDoPhase - {}", "CJLP-Exit: ");
        }
        return null;
    }

    /**
     * engineGenerateSecret(): This method generates a secret shared
     *                 key for both the parties. This is achieved by
     *                 creating a shared secret using the other party's 
     *                 public key and the private key of this party.
     * @return A byte array containing the shared secret
     * @throws IllegalStateException Thrown if doPhase has not been invoked before
     *         this method (doPhase sets the other side's public key)
     */
    @Override
    protected  byte[] engineGenerateSecret()
            throws IllegalStateException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGenerateSecret - {}", "CJLP-Enter: ");
        }
        byte secKeyBytes[] = null;
        if (!doPhaseCalled) {
            IllegalStateException e = new IllegalStateException("doPhase() has not been called, B side's public key has not been set");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        try {
            // For a DHPrivateKeyImpl, the key's own native handle is used and cppCtxPtr stays 0.
            // That handle is never freed by this class; cleanDHPtr releases only cppCtxPtr.
            long ctxPtr = cppCtxPtr;
            if (privKey instanceof DHPrivateKeyImpl) {
            	ctxPtr = ((DHPrivateKeyImpl)privKey).getNativeHandle();
            }
            if (otherPubKey instanceof DHPublicKeyImpl) {
                secKeyBytes = getSecretKey(ctxPtr, ((DHPublicKeyImpl)otherPubKey).getNativeHandle());
            } else {
                // Foreign public keys go in as the two's-complement bytes of Y, which may start
                // with a zero sign byte.
                secKeyBytes = getSecretKey(ctxPtr, otherPubKey.getY().toByteArray());
            }
        }
        catch(NullPointerException ex) {
            IllegalStateException e = new IllegalStateException(ex.getMessage(), ex);
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineGenerateSecret - {}", Throwables.getSummary(e));
            }
            throw e;
        }
            
        // The reset happens before the result is checked. An empty result therefore still requires
        // a new doPhase before retrying.
        otherPubKey = null;
        doPhaseCalled = false;

        if (secKeyBytes == null || secKeyBytes.length == 0) {
            IllegalStateException e = new IllegalStateException ("Unable to generate Secret Shared key");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            }
            throw e;
        } else {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateSecret - {}", "CJLP-Exit: ");
            }
            return(secKeyBytes);
        }

    }

    /**
     * engineGenerateSecret(String algo): This method generates a secret
     *    shared key for both the parties. This is achieved by creating
     *    a shared secret using the other party's public key and the 
     *    private key of this party. It also creates a SecretKey object
     *    of type 'algo' 
     *
     * @param algo - Returns a secret key object of type
     *     specified by this parameter
     * @return a SecretKey object containing the secret shared key.
     * @throws IllegalStateException - Thrown if doPhase
     *         has not been called before this.
     */
    @Override
    protected  SecretKey engineGenerateSecret(String algo)
                        throws IllegalStateException, NoSuchAlgorithmException,
                        InvalidKeyException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGenerateSecret - {}with algo = {}", "CJLP-Enter: ", algo);
        }

        SecretKeySpec ret = null;
        // The secret is generated and the phase state cleared before algo is examined.
        byte secKeyBytes[] = engineGenerateSecret();
        if (algo.equalsIgnoreCase("AES")) {
            // Uses the first 32 bytes of the secret as the AES key. SecretKeySpec throws
            // IllegalArgumentException if the secret is shorter than 32 bytes.
            ret = new SecretKeySpec(secKeyBytes,0,32,"AES");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateSecret - {}with algo = {}", "CJLP-Exit: ", algo);
            }
            return ret;
        }
        else if (algo.equalsIgnoreCase("DESede")) {
        	// Uses the first 24 bytes for DESede. Any other algorithm gets the whole secret.
        	ret = new SecretKeySpec(secKeyBytes,0,24,"DESede");
			if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
				logger.trace("engineGenerateSecret - {}with algo = {}", "CJLP-Exit: ", algo);
			}
        	return ret;
        } else {
            ret = new SecretKeySpec(secKeyBytes,algo);
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateSecret - {}with algo = {}", "CJLP-Exit: ", algo);
            }
            return ret;
        }
    }

    /**
     * engineGenerateSecret(byte[] secByteBuffer, int offset)
     *     This method is used to retrieve the secret shared
     *     key. First, the method checks if the space in
     *     secByteBuffer from 'offset' onwards is large enough
     *     to hold the secret. If capacity exists, the method
     *     copies the secret into secByteBuffer starting at
     *     'offset'.
     *
     * @param secByteBuffer - A buffer provided by client to 
     *                  retrieve the secret shared key 
     * @param offset - Location within secByteBuffer from which copying
     *                 will begin.
     * @return - Returns the number of bytes in the key. 
     * @throws IllegalStateException - Thrown if this method is called
     *         before doPhase.
     * @throws ShortBufferException  - Thrown if the buffer 
     *         provided by the caller is not big enough to hold the
     *         secret shared key 
     */
    @Override
    protected  int engineGenerateSecret(byte[] secByteBuffer, int offset)
        throws IllegalStateException, ShortBufferException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGenerateSecret - {}with buffer = {} offset = {}", "CJLP-Enter: ", secByteBuffer, offset);
        }
        byte[] secBytes = engineGenerateSecret();
        // The secret is already generated and the state cleared, so a ShortBufferException still
        // consumes this agreement. For example, a 256-byte buffer at offset 10 with a 256-byte
        // secret leaves 246 bytes and throws.
        if ((secByteBuffer.length - offset) < secBytes.length) {
            ShortBufferException e = new ShortBufferException(
                    "Insufficient space in buffer");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateSecret - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        System.arraycopy(secBytes, 0, secByteBuffer, offset, secBytes.length);
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGenerateSecret - {}with buffer = {} offset = {}", "CJLP-Exit: ", secByteBuffer, offset);
        }
        return(secBytes.length);
    }

    /**
     * engineInit: This is the first method that is called by the 
     *             caller. It initializes all the parameters 
     *             required by the native calls. Once this is called,
     *             engineDoPhase() can then be invoked.
     * @param key - DH Private key
     * @param random - A SecureRandom object
     * @throws InvalidKeyException - Thrown if the key is null or not an instance
     *                               of DH Private Key 
     */
    @Override
    protected  void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}", "CJLP-Enter: ");
        }
        if (key == null) {
            InvalidKeyException e = new InvalidKeyException("null key passed into init");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e));
            }
            throw e;
                                                         
        }
        // The null case returned above, so this only rejects keys of the wrong type.
        if (key != null && !(key instanceof DHPrivateKey)) {
            InvalidKeyException e = new InvalidKeyException("Invalid key type: " + key.getClass().getCanonicalName() +
                                                          ". " + DHPrivateKey.class.getCanonicalName() +
                                                    " required");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e));
            }
            throw e;
        } 
        privKey = (DHPrivateKey)key;
        // Parameters come from the key itself. The three-argument init uses the caller's spec
        // instead, together with this key's x.
        dhParamSpec = privKey.getParams();
        if (random != null) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineInit - Non-null SecureRandom specified. Ignoring due to FIPS requirements");
            }
        }

        runDHInit();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}", "CJLP-Exit: ");
        }
    }

    /**
     * engineInit: This is the first method that is called by the 
     *             caller. It initializes all the parameters 
     *             required by the native calls. Once this is called,
     *             engineDoPhase() can then be invoked.
     * @param key - DH Private key
     * @param params - DH Parameter Spec
     * @param random -  A Secure Random object
     * @throws InvalidKeyException - Thrown if the key is not an instance
     *                               of DH Private Key 
     * @throws InvalidAlgorithmParameterException - Thrown if key or params is null
     *                               or params is not an instance of DH Params
     */
    @Override
    protected  void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}", "CJLP-Enter: ");
        }
        if (key == null || params == null) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException("null parameters passed into init");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        // Params are checked before the key. A call with both a bad spec and a bad key reports
        // InvalidAlgorithmParameterException.
        if (params != null && !(params instanceof DHParameterSpec)) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException("Invalid ParameterSpec: " + params.getClass().getCanonicalName() +
                                                          ". " + DHParameterSpec.class.getCanonicalName() +
                                                    " required");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (key != null && !(key instanceof DHPrivateKey)) {
            InvalidKeyException e = new InvalidKeyException("Invalid key type: " + key.getClass().getCanonicalName() +
                                                          ". " + DHPrivateKey.class.getCanonicalName() +
                                                    " required");
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e));
            }
            throw e;
        } 
        dhParamSpec = (DHParameterSpec)params;
        privKey = (DHPrivateKey)key;
        if (random != null) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineInit - Non-null SecureRandom specified. Ignoring due to FIPS requirements");
            }
        }
        runDHInit();
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Releases the native DH context.
     */
    @Override
    protected synchronized void finalize() throws Throwable {
        // Frees only the context created by dhInit. Handles held by DHPrivateKeyImpl or
        // DHPublicKeyImpl are not touched.
        try {
            cleanDHPtr();
        } finally {
            super.finalize();
        }
    }

    // Private methods
    private void runDHInit() throws InvalidKeyException {
        // Re-init frees the previous native context before cppCtxPtr is overwritten, so the old
        // handle is not lost.
        if (engineInitCalled) {
            if (cppCtxPtr != 0) {
            	if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            		logger.debug("runDHInit - DHInit called. Lingering {} DH handle present({}), cleaning it up", "CiscoSSL", cppCtxPtr);
            	}
                cleanDHPtr();
            }
        }

        // Keys backed by a native handle need no context here. cppCtxPtr stays 0 and
        // engineGenerateSecret uses the key's handle.
        if( !(privKey instanceof DHPrivateKeyImpl) ) {
        	// calling init we will check the instance and no further action needed to leave cppCtx NULL
	        BigInteger p = dhParamSpec.getP();
	        BigInteger g = dhParamSpec.getG();
	        BigInteger x = privKey.getX();
	
	        // toByteArray gives two's-complement big-endian bytes, which may carry a leading zero
	        // sign byte.
	        cppCtxPtr = dhInit(p.toByteArray(),g.toByteArray(),x.toByteArray()) ;
	        if (cppCtxPtr == 0) {
	            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
	                logger.error("runDHInit - {} was unable to create DH Context", "CiscoSSL");
	            }
	            // A failed native init leaves engineInitCalled false and fails the init.
	            engineInitCalled = false;
	            InvalidKeyException e = new InvalidKeyException("Unable to create DH context");
	            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
	                logger.error("engineInit - {}", Throwables.getSummary(e));
	            }
	            throw e;
	        } else {
	            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
	                logger.info("runDHInit - Sucessfully created DH context");
	            }
	            engineInitCalled = true;
	        }
        } else {
        	engineInitCalled = true;
        }
    }

    private void cleanDHPtr() {
        if (cppCtxPtr != 0) {
            doFinalize(cppCtxPtr);
        }
        // Zeroing the pointer keeps a later re-init or finalize from freeing the same context
        // twice.
        cppCtxPtr = 0;
    }


    // Prepends a zero byte so the value is read as a non-negative BigInteger
    protected static BigInteger convertCBignumToJavaBigInt(byte input[]) {
        // The extra leading zero byte keeps the value non-negative. For example, {0xFF} becomes
        // {0x00, 0xFF}, which reads as 255 instead of -1.
        byte retVal[] = new byte[input.length+1];
        retVal[0] = 0;
        System.arraycopy(input,0,retVal,1,input.length);
        return(new BigInteger(retVal));
    }
    
    private native static long dhInit(byte dhPBytes[], byte dhGBytes[], byte dhPrivateVal[]);
    private native static byte[] getSecretKey(long cppCtxPtr, byte otherPubKey[]) throws NullPointerException;
    private native static byte[] getSecretKey(long cppCtxPtr, long otherPubKey) throws NullPointerException;
    private native static void doFinalize(long cppCtxPtr);
    private native static int registerNative();

    static {
        // The provider must be initialized before the native methods are registered.
        CiscoJCEProvider.init();
        registerNative();
    }

    public static class DiffieHellman extends DiffieHellmanKeyAgreement {

    }
}
