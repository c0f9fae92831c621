/*
 * Adapts the JCE CipherSpi contract to a native cipher context held as a long handle, while
 * subclasses supply the algorithm name, a code name, a native index and whether the cipher is a
 * block or stream cipher. engineInit checks the key and parameters and records the key, key size
 * and IV. It then rebuilds AlgorithmParameters, and callCppInit replaces any earlier native
 * context with one created from that state. Update, AAD and final calls check buffers against the
 * native output-size query before passing data on. bytesSupplied counts input since init so that a
 * no-padding final can check block alignment, and the static initializer registers the native
 * methods before any instance exists.
 */
package com.cisco.ciscossl.provider.ciscojce.ciphers;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJGetInstanceRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJInvalidCppHandleRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJInvalidParameterRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJNativeErrorRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.ArrayUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance owns at most one native context in cppHandle; zero means none, and most engine
 * methods branch on that value before touching native code.
 */
public abstract class OpenSSLBlockCipher extends CipherSpi {
    private static final Logger logger = LoggerFactory.getLogger(OpenSSLBlockCipher.class);
	/**
	 * Values passed to native init as the encryption flag; mapOpMode folds the four Cipher mode
	 * constants onto these two.
	 */
	public static final int OPMODE_ENCRYPT = 1;
	public static final int OPMODE_DECRYPT = 0;

	/**
	 * Calling this loads the class, which runs the static block below: provider init first, then
	 * native registration.
	 */
	public static void init() {
		// do nothing, just accessing the class causes the static initializer to run
	}

    /** The block cipher block padding mode. */
    public enum BlockCipherPadding {
        /** No padding. */
        NOPADDING(0),

        /** Zero byte padding. */
        ZEROBYTEPADDING(1),

        /** PKCS #5 padding. */
        PKCS5PADDING(2);

        private final int mode;

        /**
         * Convert from a string to BlockCipherPadding enum mode.
         * @param name String representation of padding mode. Case insensitive.
         * @return The matching padding mode.
         * @throws NoSuchPaddingException If padding isn't supported
         */
        public static BlockCipherPadding convert(String name) throws NoSuchPaddingException{
            BlockCipherPadding bcp;
            try {
                // Upper-casing with Locale.ROOT keeps the match independent of the default locale,
                // so "pkcs5padding" or "PKCS5Padding" both become PKCS5PADDING; a name such as
                // "OAEPPadding" makes valueOf throw, and that becomes NoSuchPaddingException with
                // the original as cause.
                bcp = BlockCipherPadding.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                NoSuchPaddingException e2 = (NoSuchPaddingException)(new NoSuchPaddingException(String.format("Padding mode %s is not supported!", name)).initCause(ex));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("convert - {}", Throwables.getSummary(e2));
                }
                throw e2;
            }
            return bcp;

        }

        private BlockCipherPadding(int mode) {
            this.mode = mode;
        }

        /**
         * Obtain the value associated with the XYZPADDING enum, as passed to native code.
         * @return The mode value.
         */
        public int getMode() {
            return mode;
        }
    }

    /** The block cipher. */
    enum BlockCipherIndex {
        /** TripleDES. */
        DESEDE("DESede", 0),

        /** AES. */
        AES("AES", 1);

        private final String name;
        private final int index;

        private BlockCipherIndex(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Convert a string name to a BlockCipherIndex.
         * @param name The string name.
         * @return The corresponding BlockCipherIndex.
         * @throws NoSuchAlgorithmException
         */
        public static BlockCipherIndex convert(String name) throws NoSuchAlgorithmException{
            BlockCipherIndex bci;
            // The comparison ignores case, so "aes" maps to AES, but a full transformation such as
            // "AES/CBC" matches neither name and fails; the message prints the constants through
            // toString, giving "Only AES and DESede are allowed."
            if (name.equalsIgnoreCase("DESede")) {
                bci = BlockCipherIndex.DESEDE;
            } else if (name.equalsIgnoreCase("AES")) {
                bci = BlockCipherIndex.AES;
            } else {
                NoSuchAlgorithmException e2 = new NoSuchAlgorithmException(String.format("%s is not supported; Only %s and %s are allowed.", name, BlockCipherIndex.AES, BlockCipherIndex.DESEDE));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("convert - {}", e2.getMessage());
                }
                throw e2;
            }
            return bci;
        }

        /**
         * Return the canonical string name of the BlockCipherIndex.
         */
        public String toString() {
            // Returns the canonical JCE spelling rather than the constant name, so DESEDE prints
            // as "DESede".
            return this.name;
        }

        /**
         * Return the value associated with the BlockCipherIndex enum, as passed to native code.
         * @return The index value.
         */
        public int getIndex() {
            return this.index;
        }

    }

    /**
     * Returned by engineGetParameters; engineInit clears it to null on every init, and initParams
     * then fetches a fresh object.
     */
    protected AlgorithmParameters algoParams = null;
    /**
     * The key whose encoded bytes are handed to native init; set by setKey only after keyCheck has
     * accepted it.
     */
    protected SecretKey myKey = null;
    /**
     * IV for the current context, set by setIV or allocateIV; on the next encrypt init it is
     * compared with the new IV to reject reuse.
     */
    protected byte[] iv = null;
    /**
     * Passed to cppInit with the key and IV; the engineUpdateAAD methods instead send AAD straight
     * to the live native context.
     */
    protected byte[] aad = null;
    /**
     * Key length in bits, taken as encoded length times 8, so a 24-byte key gives 192.
     */
    protected int keySize = 0;
    /**
     * Native context handle; zero means no context, and resetCppHandle is the only place that
     * frees one.
     */
    protected long cppHandle = 0;
    /**
     * Input bytes given to update and final since the last init; the no-padding check in
     * engineDoFinal adds the final input to it.
     */
    protected int bytesSupplied = 0;

    /**
     * Read only when callCppInit runs, so a padding change after init takes effect at the next
     * init.
     */
    BlockCipherPadding padding = BlockCipherPadding.PKCS5PADDING;
    /**
     * Set by setPadding when a subclass changes the mode; while true, engineSetPadding leaves the
     * current padding in place.
     */
    boolean paddingOverride = false;
    static {
        // Provider setup runs before registerNative, so native methods are bound only after the
        // provider is initialized.
        CiscoJCEProvider.init();
        registerNative();
    }

    /**
     * Builds the native context from the fields set in engineInit, so key, IV and padding must
     * already be in place; opmode must already be mapped to OPMODE_ENCRYPT or OPMODE_DECRYPT.
     */
    protected void callCppInit(int opmode) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("callCppInit - {}{} opmode = {}", "CJLP-Enter: ", this.getCipherCodeName(), opmode);
        }
        // Freeing the old context first means a second init on the same object releases the
        // previous native state instead of leaving it allocated.
        this.resetCppHandle();
        cppHandle = cppInit(this.getCipherIndex().getIndex(), this.myKey.getEncoded(), this.iv, this.aad, this.getCipherCodeName(), this.padding.getMode(), opmode);

        // A zero handle is logged and thrown, so init fails instead of leaving later calls on
        // their no-handle paths.
        if (cppHandle == 0) {
            CiscoJInvalidCppHandleRuntimeException e = new CiscoJInvalidCppHandleRuntimeException("cppHandle");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("callCppInit - Unable to initialize native handle");
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("callCppInit - {}{} opmode = {}", "CJLP-Exit: ", this.getCipherCodeName(), opmode);
        }
    }

    @Override
    protected byte[] engineGetIV() {
        if (iv == null) {
            allocateIV();
        }
        return iv;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        int outputSize;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGetOutputSize - {}(inputLen={})", "CJLP-Enter: ", inputLen);
        }

        if (this.cppHandle == 0) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineGetOutputSize - Returning output size of 0 due to null cppHandle");
            }
            outputSize = 0;
        } else {
            // Take the max because the caller may follow with either a doFinal or a doUpdate call,
            // so enough room must be allocated for either one's output.
            outputSize = Math.max(opensslGetOutputSize(cppHandle, inputLen, true), opensslGetOutputSize(cppHandle, inputLen, false));
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGetOutputSize - {} returning {}", "CJLP-Exit: ", outputSize);
        }
        return outputSize;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        // Null until an init has run initParams.
        return algoParams;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // default to one without parameters
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        } catch (InvalidAlgorithmParameterException ex) {
            CiscoJInvalidParameterRuntimeException e = new CiscoJInvalidParameterRuntimeException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", e.getClass().getSimpleName(), e);
            }
            throw e;
        }
    }

    @Override
    protected synchronized void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)

            throws InvalidKeyException, InvalidAlgorithmParameterException {

        // Computed before any check, from the encoded form; a key whose getEncoded is null fails
        // here with a NullPointerException.
        int keySize = key.getEncoded().length * 8;


        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {

            logger.trace("engineInit - {}{} opmode = {}, padmode = {}, keysize = {}", "CJLP-Enter: ", getCipherCodeName(), opmode, padding, keySize);

        }


        // Order of checks: the parameter hook first, then key algorithm, then opmode, so a
        // rejected spec is reported before a wrong key.
        paramCheck(params);


        // check key algorithm


        keyCheck(key);


        // From here on opmode holds 1 or 0, which setIV compares with OPMODE_ENCRYPT and
        // callCppInit passes to native code.
        opmode = mapOpMode(opmode);


        setKeySize(keySize);
        setKey(key);
        // Runs before initParams, which falls back to this.iv when params is null, so a generated
        // IV also ends up in the parameters.
        setIV(opmode, params);
        // A new context starts counting from zero, so the no-padding alignment check covers only
        // data since this init.
        this.bytesSupplied = 0;
        // Cleared so initParams fetches a new AlgorithmParameters object instead of
        // re-initializing the previous one.
        this.algoParams = null;
        initParams(params);

        // Native init comes last, after every Java field it reads has been set for this init.
        callCppInit(opmode);


        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}{} opmode = {}, padmode = {}, keysize = {}", "CJLP-Exit: ", getCipherCodeName(), opmode, padding, keySize);
        }

    }

    /**
     * Fills a new array of engineGetBlockSize bytes from the SecureRandom algorithm "FIPSPRNG";
     * for a block size of 16 this yields a 16-byte IV.
     */
    private void allocateIV() {
        if( this.iv != null && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) {
            logger.warn("allocateIV - Dubious call to allocateIV() with iv existing already");
        }
        SecureRandom prng = null;
        try {
            // A missing algorithm is turned into an unchecked exception, so callers of engineGetIV
            // and setIV see no checked exception from it.
            prng = SecureRandom.getInstance("FIPSPRNG");
        } catch (NoSuchAlgorithmException ex) {
                                      CiscoJGetInstanceRuntimeException e = new CiscoJGetInstanceRuntimeException("FIPSPRNG", String.format("Could not getInstance(FIPSPRNG). Unexpected error: %s", ex.getMessage()), ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("allocateIV - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        this.iv = new byte[this.engineGetBlockSize()];
        prng.nextBytes(this.iv);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
            logger.debug("allocateIV - allocated {} bytes of random data for iv", this.engineGetBlockSize());
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Stored before the spec is extracted; initParams later builds algoParams afresh from the
        // spec. A spec that cannot be read as IvParameterSpec or GCMParameterSpec becomes a
        // runtime exception, not InvalidAlgorithmParameterException.
        algoParams = params;
        AlgorithmParameterSpec paramSpec = null;

        try {
            // IvParameterSpec is tried first and GCMParameterSpec only if that extraction fails; a
            // null params object leaves paramSpec null, so this acts like an init without
            // parameters.
            if (params != null) {
                paramSpec = params.getParameterSpec(IvParameterSpec.class);
            }
        } catch (InvalidParameterSpecException ex) {
            try {
                paramSpec = params.getParameterSpec(GCMParameterSpec.class);
            } catch (InvalidParameterSpecException ex2) {
            CiscoJInvalidParameterRuntimeException e1 = new CiscoJInvalidParameterRuntimeException(ex.getMessage(), ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e1));
            }
            throw e1;
            }
        }

        engineInit(opmode, key, paramSpec, random);
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineSetPadding - {}{} (padding={})", "CJLP-Enter: ", this.getCipherCodeName(), padding);
        }
        // Once a subclass has forced a different mode through setPadding, the requested name is
        // not even validated, and the call returns without change.
        if (!paddingOverride) {
            if (padding == null) {
                NoSuchPaddingException e = new NoSuchPaddingException("null padding string specified");

                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineSetPadding - {}", e.getMessage());
                }
                throw e;
            }


            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineSetPadding - Setting padding for {} to {}", this.getCipherCodeName(), padding);
            }

            // Conversion may throw NoSuchPaddingException, in which case the previous padding
            // stays set.
            this.padding = BlockCipherPadding.convert(padding);

        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineSetPadding - {}{} padding = {}", "CJLP-Exit: ", this.getCipherCodeName(), this.padding);
        }
    }

    @Override
    protected synchronized int engineUpdate(ByteBuffer src, ByteBuffer dst) throws ShortBufferException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdate - {}{}", "CJLP-Enter: ", this.getCipherCodeName());
        }
        int ret = super.engineUpdate(src, dst);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdate - {}{}", "CJLP-Exit: ", this.getCipherCodeName());
        }

        return ret;
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

        // Sized by engineGetOutputSize, the larger of the update and final estimates, so the
        // buffer can be larger than what update writes; with no handle the size is 0 and an empty
        // array is returned.
        byte[] output = new byte[engineGetOutputSize(inputLen)];
        int retlen = 0;
        try {
            retlen = this.engineUpdate(input, inputOffset, inputLen, output, 0);
        } catch (ShortBufferException e) {
            // The buffer comes from the same native size query that lengthSanity checks against,
            // so a short-buffer failure is unexpected and is rethrown unchecked.
            RuntimeException e1 = new RuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineUpdate - Unexpected {}", Throwables.getSummary(e1), e1);
            }
            throw e1;

        }
        byte [] retval = output;
        // Trims the result to the bytes actually written; for example an estimate of 32 with 16
        // bytes produced returns a 16-byte copy.
        if (retlen < output.length) {
            retval = new byte[retlen];
            System.arraycopy(output, 0, retval, 0, retlen);
        }

        return retval;
    }


    @Override
    protected synchronized int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdate - {}{} (input, inputOffset={}, inputLen={}, outputOffset={}) cppHandle={}", "CJLP-Enter: ", getCipherCodeName(),  inputOffset, inputLen, outputOffset, cppHandle);
        }
        int retval;

        if (cppHandle != 0) {
            // A ShortBufferException from lengthSanity is thrown before bytesSupplied changes, so
            // a rejected call leaves the count unchanged.
            lengthSanity(input, inputOffset, inputLen, output, outputOffset, false);
            bytesSupplied += inputLen;
            // The native return value is passed on as the number of bytes written into output at
            // outputOffset.
            retval = opensslDoUpdate(cppHandle, input, inputOffset, inputLen, output, outputOffset);

        } else {
            retval = inputLen;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdate - {}{} offset = {} len = {}", "CJLP-Exit: ", getCipherCodeName(), inputOffset, inputLen);
        }
        return (retval);
    }

    /**
     * Add additional authentication data to the cipher.
     * @param aad The authentication data.
     * @param offset The offset within the AAD buffer.
     * @param len The number of bytes in the AAD buffer.
     */
    @Override
    protected synchronized void engineUpdateAAD(byte[] aad, int offset, int len) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdateAAD - {}{} engineUpdateAAD: src.len = {} offset = {} len = {} cppHandle= {} aad={}", "CJLP-Enter: ", this.getCipherCodeName(), aad.length, offset, len, this.cppHandle, aad);
        }

        if (this.cppHandle == 0) {
            CiscoJInvalidCppHandleRuntimeException e = new CiscoJInvalidCppHandleRuntimeException("cppHandle");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineUpdateAAD - {}", e.getMessage());
            }
            throw e;
        }

        // Range check on the AAD array: with a 10-byte array, offset 4 and len 8 need 12 bytes, so
        // the call is rejected before reaching native code.
        if (aad.length < (offset + len)) {
            CiscoJInvalidParameterRuntimeException e = new CiscoJInvalidParameterRuntimeException(String.format("Invalid parameters: AAD buffer length %d is less than offset (%d) plus length (%d) (%d).", aad.length, offset, len, offset+len));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineUpdateAAD - {}", e.getMessage());
            }
            throw e;
        }
        int retval = opensslDoUpdateAAD(cppHandle, aad, offset, len);
        if (retval < len) {
            CiscoJNativeErrorRuntimeException e = new CiscoJNativeErrorRuntimeException(true, len, retval, "opensslDoUpdateAAD");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineUpdateAAD - {}", e.getMessage());
            }
            throw e;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdateAAD - {}{} engineUpdateAAD: src.len = {} offset = {} len = {} cppHandle= {} aad={}", "CJLP-Exit: ", this.getCipherCodeName(), aad.length, offset, len, this.cppHandle, aad);
        }
    }

    /**
     * Add additional authentication data to the cipher.
     * @param aadBuf The ByteBuffer containing the AAD. Upon exit the ByteBuffer has processed all remaining bytes.
     */
    @Override
    protected synchronized void engineUpdateAAD(ByteBuffer aadBuf) {
        // Checked before reading remaining(), so a null buffer gives the provider's parameter
        // exception rather than a NullPointerException.
        if (aadBuf == null) {
            CiscoJInvalidParameterRuntimeException e = new CiscoJInvalidParameterRuntimeException("Null AAD buffer parameter");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineUpdateAAD - {}",e.getMessage());
            }
            throw e;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdateAAD - {}{} engineUpdateAAD, aadBuf={}", "CJLP-Enter: ", this.getCipherCodeName(), aadBuf);
        }

        // Copying all remaining bytes moves the buffer's position to its limit, which is the
        // consumption the javadoc describes.
        byte[] aadArray = new byte[aadBuf.remaining()];
        aadBuf.get(aadArray, 0, aadArray.length);
        engineUpdateAAD(aadArray, 0, aadArray.length);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineUpdateAAD - {}{} engineUpdateAAD, aadBuf={}", "CJLP-Exit: ", this.getCipherCodeName(), aadBuf);
        }
    }

    @Override
    protected synchronized byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        if (cppHandle == 0) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineDoFinal - Returning null due to null cppHandle");
            }
            return null;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineDoFinal - {}{} (inputLen={}, offset={})", "CJLP-Enter: ", this.getCipherCodeName(), inputLen, inputOffset);
        }
        // The estimate may exceed what the final step produces. A negative native return means an
        // error and throws BadPaddingException; a shorter one truncates the array.
        byte[] output = new byte[engineGetOutputSize(inputLen)];
        int retlen = 0;
        try {
            retlen = engineDoFinal(input, inputOffset, inputLen, output, 0);
        } catch (ShortBufferException e) {
            // As with the allocating update, the buffer was sized by the same native query
            // lengthSanity uses, so this wraps an unexpected condition.
            RuntimeException e1 = new RuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineDoFinal - {}", Throwables.getSummary(e1), e1);
            }
            throw e1;
        }

        if (retlen < 0) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineDoFinal - Error occured in native code. Returning null");
            }
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineDoFinal - {}Returning null", "CJLP-Exit: ");
            }
            return null;
        }

        // The output is cut to retlen, the count the native final reported; for example an
        // estimate of 32 with 16 produced gives a 16-byte result.
        if (retlen < output.length) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineDoFinal - Pre-final output size calculation ({}) too long. Truncating output to final()'s return length ({})", output.length, retlen);
            }
            output = ArrayUtils.truncateArray(output, retlen);
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineDoFinal - {}{} inputLen = {} offset = {} retlen = {}", "CJLP-Exit: ", this.getCipherCodeName(), inputLen, inputOffset, retlen);
        }

        return output;

    }

    @Override
    protected synchronized int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        int retval;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineDoFinal - {}{} (input, inputOffset={}, inputLen={}, output, outputOffset={})", "CJLP-Enter: ", this.getCipherCodeName(), inputOffset, inputLen, outputOffset);
        }
        if(cppHandle == 0) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineDoFinal - {}Returning zero from engineDoFinal due to null cppHandle", "CJLP-Exit: ");
            }
            return 0;
        }
        int blockSize = this.engineGetBlockSize();
        // isFinal is true here, so an empty final with offset 0 skips the buffer checks, and the
        // size query asks for the final output estimate.
        lengthSanity(input, inputOffset, inputLen, output, outputOffset, true);
        if(this.padding == BlockCipherPadding.NOPADDING && isBlockCipher()) {
            // The whole message since init must be block-aligned: with block size 16, 20 bytes
            // from update plus 12 in final gives 32 and passes, while 13 gives 33 and throws.
            // Stream ciphers skip this because isBlockCipher is false.
            if(((inputLen+bytesSupplied) % blockSize) != 0) {
                throw new IllegalBlockSizeException( String.format(
                    "%s: bad input length %d (+%d=%d) for block size %d",
                    this.getCipherCodeName(), inputLen, bytesSupplied, inputLen+bytesSupplied, blockSize));
            }
        }
        // Counted before the native call, so the count includes this input even if the native
        // final then fails.
        bytesSupplied += inputLen;
        retval = opensslDoFinal(cppHandle, input, inputOffset, inputLen, output, outputOffset);
        // Any negative native result is reported as BadPaddingException carrying that value,
        // whatever the native cause.
        if (retval < 0) {
            BadPaddingException e = new BadPaddingException(String.format("%s: native final failed (%d)", this.getCipherCodeName(), retval));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineDoFinal - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineDoFinal - {}{} inputLen = {} offset = {} retval={}", "CJLP-Exit: ", this.getCipherCodeName(), inputLen, inputOffset, retval);
        }
        return (retval);

    }

    @Override
    protected byte[] engineWrap(Key key) {
        UnsupportedOperationException e = new UnsupportedOperationException("engineWrap(Key key) not supported in CiscoJCE");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("engineWrap - {}", Throwables.getSummary(e));
        }
        throw e;
    }

    @Override
    protected Key engineUnwrap(byte[] WrappedKey, String alg, int wrappedKeyType) {
        UnsupportedOperationException e = new UnsupportedOperationException("engineUnwrap(byte []WrappedKey, String alg, int wrappedKeyType) not supported in CiscoJCE");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("engineUnwrap - {}", Throwables.getSummary(e));
        }
        throw e;
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        try {
            resetCppHandle();
        } finally {
        super.finalize();
        }
    }

    protected void resetCppHandle() {
        // Zeroing the handle after release makes a second call a no-op, so a reset during init
        // followed by finalize does not free the same context twice.
        if (this.cppHandle != 0) {
            this.doFinalize(this.cppHandle);
            this.cppHandle = 0;
        }
        return;
    }

    /**
     * Fills algoParams for engineGetParameters with the IV spec from init, creating the object
     * from the provider registered under the name passed to getInstance when none is held.
     */
    protected void initParams(AlgorithmParameterSpec params) throws InvalidParameterException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initParams - {}{}", "CJLP-Enter: ", this.getCipherCodeName());
        }
        if (algoParams == null) {
            try {

                // A lookup failure becomes an unchecked exception carrying the cipher name, so
                // engineInit does not have to declare it.
                this.algoParams = AlgorithmParameters.getInstance(this.getCipherName(), "CiscoJCE");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                CiscoJGetInstanceRuntimeException e1 = new CiscoJGetInstanceRuntimeException(this.getCipherName(), e.getMessage(), e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("initParams - ", e1);
                }
                throw e1;

            }
        }

        // An IV that setIV generated is carried as well, as the IV of the parameters.
        if (params == null && this.iv != null) {
            params = new IvParameterSpec(this.iv);
        }
        if (params != null) {

            try {

                algoParams.init(params);

            } catch (InvalidParameterSpecException ex) {

                // Only a failure whose message is exactly "already initialized" is ignored and
                // logged at debug level; any other spec failure is rethrown as
                // InvalidParameterException with the original as cause.
                if(!ex.getMessage().contentEquals("already initialized")) {
                    InvalidParameterException e1 = (InvalidParameterException) (new InvalidParameterException(ex.getMessage())).initCause(ex);

                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {

                        logger.error("initParams - ", e1);

                    }

                    throw e1;
                }
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                    logger.debug("initParams - Ignoring {}: {}", ex.getClass().getSimpleName(), ex.getMessage());
                }
            }

        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("initParams - {}{}", "CJLP-Exit: ", this.getCipherCodeName());
        }
    }

    /**
     * Tests if the cipher is a block cipher.
     * @return True if cipher is a block cipher, false if not.
     */
    protected abstract boolean isBlockCipher();


    /**
     * Tests if the cipher is a stream cipher.
     * @return True if cipher is a stream cipher, false if not.
     */
    protected abstract boolean isStreamCipher();

    /**
     * Checks run in a fixed order: live handle, an empty-final shortcut, non-null buffers, room in
     * the output, then room in the input.
     */
    private void lengthSanity(byte[] inputBuf, int inOffset, int inLen, byte[] outputBuf, int outOffset, boolean isFinal) throws ShortBufferException {

        if (this.cppHandle == 0) {
            RuntimeException e = new RuntimeException("Invalid JNI handle detected");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("lengthSanity - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        // A final call without input data needs no length checks.
        if(isFinal && inOffset==0 && inLen==0) {
            return;
        }

        if (inputBuf == null || outputBuf == null) {
            RuntimeException e = new RuntimeException("Invalid input parameter(s) specified");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("lengthSanity - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        // Required room is the native estimate plus outOffset: an estimate of 32 with outOffset 8
        // needs an output array of at least 40 bytes.
        int reqOutSize = opensslGetOutputSize(cppHandle, inLen, isFinal) + outOffset;
        if (outputBuf.length < reqOutSize) {
            ShortBufferException e = new ShortBufferException(String.format("Output buffer size %d too short. Must be >= %d", outputBuf.length, reqOutSize));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("lengthSanity - {}", Throwables.getSummary(e));
            }
            throw e;
        }

        // The input range must lie inside the array, for example offset 4 and length 10 need at
        // least 14 bytes.
        if(inputBuf.length < inOffset+inLen) {
            ShortBufferException e = new ShortBufferException(String.format("Input buffer size %d too short.  Must be >= %d", inputBuf.length, inOffset+inLen));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("lengthSanity - {}", Throwables.getSummary(e));
            }
            throw e;
        }


    }

    /**
     * Folds the four Cipher constants onto the native flag, with WRAP_MODE as encrypt and
     * UNWRAP_MODE as decrypt; any other value, such as 7, throws the unchecked
     * InvalidParameterException.
     */
    protected int mapOpMode(int opmode) throws InvalidParameterException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("mapOpMode - {}{} opmode = {}", "CJLP-Enter: ", this.getCipherCodeName(), opmode);
        }
        // Map opmode constants to cipher init flag
        switch(opmode) {
            case Cipher.ENCRYPT_MODE:
            case Cipher.WRAP_MODE:
                opmode = OPMODE_ENCRYPT;
                break;
            case Cipher.DECRYPT_MODE:
            case Cipher.UNWRAP_MODE:
                opmode = OPMODE_DECRYPT;
                break;
            default:
                InvalidParameterException e = new InvalidParameterException("unknown opmode " + opmode + " passed");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("mapOpMode - {}", Throwables.getSummary(e));
                }
                throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("mapOpMode - {}{} opmode = {}", "CJLP-Exit: ", this.getCipherCodeName(), opmode);
        }

        return opmode;
    }

    /**
     * Overridable hook that engineInit calls first; this version accepts any spec and leaves type
     * checks to setIV.
     */
    protected void paramCheck(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
    }

    protected void keyCheck(Key key) throws InvalidKeyException {
        // Case-insensitive, so a key reporting "aes" passes for a cipher named "AES", while a
        // "DESede" key is rejected for an AES cipher.
        if(this.getCipherName().compareToIgnoreCase(key.getAlgorithm()) != 0) {
            InvalidKeyException e = new InvalidKeyException(String.format("Wrong key algorithm %s for %s of algorithm %s", key.getAlgorithm(), CipherSpi.class.getSimpleName(), this.getCipherName()));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("keyCheck - {}", Throwables.getSummary(e));
            }
            throw e;
        }
    }

    /**
     * Takes the IV from an IvParameterSpec or GCMParameterSpec and rejects any other non-null spec
     * type; if none is given, a fresh random IV is generated in either mode.
     */
    protected void setIV(int opmode, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setIV - {}{}", "CJLP-Enter: ", this.getCipherCodeName());
        }

        byte[] new_iv = null;
        if (params instanceof IvParameterSpec) {
            new_iv = ((IvParameterSpec)params).getIV();
        } else if (params instanceof GCMParameterSpec) {
            new_iv = ((GCMParameterSpec)params).getIV();
        } else if( params != null) {
            InvalidAlgorithmParameterException exception = new InvalidAlgorithmParameterException(
                    String.format(
                            "Invalid params type. %s or %s required.",
                            IvParameterSpec.class.getSimpleName(),
                            GCMParameterSpec.class.getSimpleName()
                    )
            );
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("setIV - {}", Throwables.getSummary(exception));
            }
            throw exception;
        }

        // Only encrypt inits compare against the IV currently held, which may come from the
        // previous init or from engineGetIV; decrypt accepts a repeated IV.
        if(opmode == OPMODE_ENCRYPT && iv != null && new_iv !=null) {
            if(iv.length == new_iv.length && Arrays.equals(iv, new_iv )) {
                    InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException("IV Reuse: Provided IV matches previous IV.");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                        logger.error("setIV - {}", Throwables.getSummary(e));
                    }
                    throw e;
            }
        }

        // The previous IV is replaced even when the new one is null, so allocateIV below always
        // starts from an empty field.
        iv = new_iv;

        if (iv == null) {
            allocateIV();
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setIV - {}{}", "CJLP-Exit: ", this.getCipherCodeName());
        }
    }

    protected void setKey(Key key) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setKey - {}{}", "CJLP-Enter: ", this.getCipherCodeName());
        }

        // Only SecretKey instances are kept; this runs after keyCheck, so the algorithm name has
        // already been matched.
        if (key instanceof SecretKey) {
            this.myKey = (SecretKey) key;
        } else {
            InvalidKeyException e = new InvalidKeyException("Key must be SecretKey");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("setKey - {}", Throwables.getSummary(e));
            }
            throw e;
        }
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setKey - {}{}", "CJLP-Exit: ", this.getCipherCodeName());
        }

    }

    /**
     * Records the bit count computed in engineInit; it is protected and declares
     * InvalidKeyException, which engineInit passes on to its caller.
     */
    protected void setKeySize(int keySize) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setKeySize - {}{}", "CJLP-Enter: ", this.getCipherCodeName());
        }

        this.keySize = keySize;

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setKeySize - {}{}", "CJLP-Exit: ", this.getCipherCodeName());
        }

    }

    /**  Set the padding mode. A change from the current mode makes later
     *  engineSetPadding calls ignored.
     *
     * @param newPad The new padding mode.
     */
    protected void setPadding(BlockCipherPadding newPad) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setPadding - {}(newPad={})", "CJLP-Enter: ", newPad);
        }

        // The lock is set only on an actual change, so calling setPadding(PKCS5PADDING) on a fresh
        // instance keeps engineSetPadding effective.
        if (newPad != this.padding) {
            this.paddingOverride = true;
        }
        this.padding = newPad;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("setPadding - {}padding={}", "CJLP-Exit: ", this.padding);
        }
        }

    /**
     * Used by keyCheck to match the key's algorithm and by initParams to look up
     * AlgorithmParameters.
     */
    protected abstract String getCipherName();

    /**
     * Passed to cppInit and used in error messages and trace output.
     */
    protected abstract String getCipherCodeName();

    /**
     * Get the block cipher index value. This value is used to
     * set the cipher index value in the C++ layer.
     * @return The cipher index value.
     */
    protected abstract BlockCipherIndex getCipherIndex();

    /**
     * Called once, from the static initializer.
     */
    private static native int registerNative();

    /**
     * Initialize the cipher.
     * @param blockCipherIndex The index indicating which block cipher to use (DES, AES).
     * @param key The encryption key.
     * @param iv The initialization vector.
     * @param aad The additional authentication data.
     * @param cipherCodeName The canonical cipher name.
     * @param padding The initial padding to use.
     * @param encFlag The encryption flag; set to 0 for decrypt; 1 for encrypt.
     * @return The handle for the native context.
     */
    private native long cppInit(int blockCipherIndex, byte[] key, byte[] iv, byte[] aad, String cipherCodeName, int padding, int encFlag);
    /**
     * Releases a native context; called from resetCppHandle, which zeroes the handle afterwards.
     */
    private native void doFinalize(long handle);

    /**
     * Returns the size of output buffer that the caller needs to allocate when
     * calling opensslDoUpdate() or opensslDoFinal().
     * @param handle The native context.
     * @param inputLen The size of the input buffer of the next call (to opensslDoUpdate or
     * opensslDoFinal).
     * @param isFinal True for a following opensslDoFinal call, false for opensslDoUpdate.
     * @return The required output size.
     */
    private native int opensslGetOutputSize(long handle, int inputLen, boolean isFinal);
    private native int opensslBufferSize(long handle);

    /**
     * Its result is returned by engineDoFinal as the bytes written, and a negative result is
     * treated as failure.
     */
    private native int opensslDoFinal(long handle, byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset);
    /**
     * Its result is returned by engineUpdate as the number of bytes written to output.
     */
    private native int opensslDoUpdate(long handle, byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset);
    /**
     * Its result is compared with len by engineUpdateAAD, and anything smaller is treated as a
     * native error.
     */
    private native int opensslDoUpdateAAD(long handle, byte[] aad, int offset, int len);
    /** Checks if the native code supports the requested cipher mode.
     *
     * @param cipherName Name for cipher to check.
     * @return true if such a cipher is supported.  Otherwise false.
     * @throws NullPointerException if cipherName is null.
     */
    public static native boolean isCipherModeSupported(String cipherName) throws NullPointerException;


}
