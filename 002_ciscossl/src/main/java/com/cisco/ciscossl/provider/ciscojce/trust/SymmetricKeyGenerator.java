/*
 * Base class for symmetric key generator SPIs. Subclasses set the algorithm name, a default key
 * size and the array of valid sizes, and implement generateKey. All init paths funnel into
 * initSymmetricKeyGen, which accepts a size only if it appears in the valid array.
 * engineGenerateKey falls back to the default size when none was chosen. Caller-supplied
 * randomness is ignored, and one static FIPS PRNG, looked up once at class load, is shared by all
 * instances.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymmetricKeyGenerator extends KeyGeneratorSpi {
    private static final Logger logger = LoggerFactory.getLogger(SymmetricKeyGenerator.class);
    /**
     * Zero means no key size has been chosen. The keySize checks below compare against this
     * constant.
     */
    protected static final int SYMMETRIC_KEYGEN_SIZE_INVALID = 0;
    private String algName = null;
    /**
     * Subclasses must set this to a member of validKeySizeArray; otherwise
     * engineInit(SecureRandom) and an uninitialized engineGenerateKey both fail validation.
     */
    private int keySizeDefault = SYMMETRIC_KEYGEN_SIZE_INVALID;
    private int keySize = SYMMETRIC_KEYGEN_SIZE_INVALID;
    /**
     * Must be set before any init or generate call, since initSymmetricKeyGen reads its length and
     * a null array would throw NullPointerException.
     */
    private int[] validKeySizeArray = null;
    /**
     * Static, so setFipsPrng replaces the generator for every instance of every subclass.
     */
    private static SecureRandom fipsPrng = null;

    static {
        // The field starts as null, so if either lookup below fails, getFipsPrng returns null.
        setFipsPrng(null);
        try {
            // Succeeds only if a provider named "CiscoJCE" offering "FIPSPRNG" is registered by
            // the time this class is loaded; failures are logged, not thrown.
            setFipsPrng(SecureRandom.getInstance("FIPSPRNG", "CiscoJCE"));
        } catch (NoSuchAlgorithmException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("static - NoSuchAlgorithm exception while trying to get instance of FIPSPRNG: {}", Throwables.getSummary(e));
        } catch (NoSuchProviderException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("static - NoSuchProvider exception while trying to get instance of FIPSPRNG: {}", Throwables.getSummary(e));
        }
    }

    /**
     * Rounds up to whole bytes: 128 bits gives 135/8 = 16, 129 gives 136/8 = 17, and 0 gives 0.
     */
    public int keySizeBitsToBytes(int numKeyBits) {
        return (numKeyBits + 7) / 8;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public String getAlgName() {
        return this.algName;
    }

    public int getKeySizeDefault() {
        return this.keySizeDefault;
    }

    public void setKeySizeDefault(int keySizeDefault) {
        this.keySizeDefault = keySizeDefault;
    }

    public int[] getValidKeySizeArray() {
        return this.validKeySizeArray;
    }

    public void setValidKeySizeArray(int[] validKeySizeArray) {
        this.validKeySizeArray = validKeySizeArray;
    }

    public static void setFipsPrng(SecureRandom newFipsPrng) {
        fipsPrng = newFipsPrng;
    }

    public SecureRandom getFipsPrng() {
        return fipsPrng;
    }

    public SymmetricKeyGenerator(String algName) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SymmetricKeyGenerator - {}alg {}", "CJLP-Enter: ", algName);
        setAlgName(algName);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SymmetricKeyGenerator - {}alg {}", "CJLP-Exit: ", algName);
    }

    protected SecretKey engineGenerateKey() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGenerateKey - {}", "CJLP-Enter: ");
        // Lazy default: generating a key without calling init first validates and applies
        // keySizeDefault, which can throw InvalidParameterException.
        if (this.keySize == SYMMETRIC_KEYGEN_SIZE_INVALID) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO))
                logger.info("engineGenerateKey - KeySize for {} keygen not specified.  Using {} as key size", getAlgName(), Integer.valueOf(this.keySizeDefault));
            initSymmetricKeyGen(this.keySizeDefault);
        }
        // Passes the validated size in the same units as validKeySizeArray, which is also the
        // value logged on exit.
        SecretKey sk = generateKey(this.keySize);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGenerateKey - {}keylen {}", "CJLP-Exit: ", Integer.valueOf(this.keySize));
        return sk;
    }

    protected abstract SecretKey generateKey(int keySize);

    protected void engineInit(SecureRandom userRandom) {
        // Validated like any explicit size.
        engineInit(this.keySizeDefault, userRandom);
    }

    protected void engineInit(AlgorithmParameterSpec algParmSpec, SecureRandom userRandom) throws InvalidAlgorithmParameterException {
        // Parameter-spec initialization is unsupported, so this path always throws after logging.
        InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(SymmetricKeyGenerator.class.getSimpleName() + ".engineInit(" + AlgorithmParameterSpec.class.getSimpleName() + ", " + SecureRandom.class.getSimpleName() + ") not implemented");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("engineInit - {}", Throwables.getSummary(e));
        throw e;
    }

    protected void engineInit(int keySize, SecureRandom random) throws InvalidParameterException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInit - {}keysize {}", "CJLP-Enter: ", Integer.valueOf(keySize));
        // The supplied SecureRandom is only logged, never stored or passed on.
        if (random != null && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
            logger.debug("engineInit - Ignoring specified source of randomness");
        initSymmetricKeyGen(keySize);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineInit - {}keysize {}", "CJLP-Exit: ", Integer.valueOf(keySize));
    }

    private void initSymmetricKeyGen(int keySize) throws InvalidParameterException {
        // Clearing the old size first means a failed re-init leaves no size set rather than the
        // previous one. For example, with sizes {128, 192, 256}, a current size of 128 and a call
        // with 100: the size is cleared, no entry matches, and the method throws, so the next
        // engineGenerateKey falls back to the default.
        if (this.keySize != SYMMETRIC_KEYGEN_SIZE_INVALID) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO))
                logger.info("initSymmetricKeyGen - Attempting to change {} key gen size from {} to {}", new Object[]{getAlgName(), Integer.valueOf(this.keySize), Integer.valueOf(keySize)});
            this.keySize = SYMMETRIC_KEYGEN_SIZE_INVALID;
        }
        int numSizes = this.validKeySizeArray.length;
        // Linear scan that stops at the first match; duplicate entries have no effect. With {128,
        // 192, 256} and 192, the loop matches at i = 1.
        for (int i = 0; i < numSizes; i++) {
            if (this.validKeySizeArray[i] == keySize) {
                this.keySize = keySize;
                break;
            }
        }
        // A size still equal to the sentinel means no match. A requested size of 0 is also
        // rejected here, even if the array contains 0.
        if (this.keySize == SYMMETRIC_KEYGEN_SIZE_INVALID) {
            InvalidParameterException e = new InvalidParameterException(String.format("Specified key size %d invalid for %s key gen", new Object[]{Integer.valueOf(keySize), getAlgName()}));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("initSymmetricKeyGen - {}", Throwables.getSummary(e));
            throw e;
        }
    }
}
