/*
 * Generates Diffie-Hellman domain parameters (prime p and generator g) for the JCA
 * AlgorithmParameterGenerator service. Either engineInit overload sets keySize, and
 * engineGenerateParameters reads it, has native code fill p and g, and wraps them in a "DH"
 * AlgorithmParameters object. If no init is called, keySize keeps the minimum size from
 * DiffieHellmanKeyPairGenerator. SecureRandom arguments are only logged, never used.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import static com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider.isJavaLogLevelEnabled;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiffieHellmanAlgorithmParameterGenerator extends AlgorithmParameterGeneratorSpi {
    private static final Logger logger = LoggerFactory.getLogger(DiffieHellmanAlgorithmParameterGenerator.class);
    
    /**
     * Prime size in bits shared by both init overloads and generation; each init call overwrites
     * it, so the last one wins.
     */
    protected int keySize 
        = DiffieHellmanKeyPairGenerator.getMinimumKeySize();

    /**
     * Derives the key size used for parameter generation from the
     * requested size via DiffieHellmanKeyPairGenerator.getOperationalKeySize.
     * The supplied SecureRandom is ignored.
     */
    @Override
    protected  void engineInit(int size, SecureRandom random) {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}size = {}", "CJLP-Enter: ", size);
        }
        // The requested size is not stored as given; getOperationalKeySize decides the value
        // actually used, and the exit trace logs that value.
        keySize = DiffieHellmanKeyPairGenerator.getOperationalKeySize(size);
        if (random != null) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineInit - Non null SecureRandom specified to DH-KPG init, ignoring due to FIPS requirements");
            }
        }
        
        
        
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}size = {}", "CJLP-Exit: ", keySize);
        }
    }

    @Override
    protected  void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
                              throws InvalidAlgorithmParameterException {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}parameter spec = {}", "CJLP-Enter: ", genParamSpec);
        }                          
        // A null spec also lands here, since instanceof is false for null, so it fails with
        // InvalidAlgorithmParameterException.
        if (!(genParamSpec instanceof DHGenParameterSpec)) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException("Invalid parameter spec. Must be " + DHGenParameterSpec.class.getSimpleName());
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineInit - {}", Throwables.getSummary(e));                
            }
            throw e;                          
        }
        // Only the prime size is taken from the spec; its exponent size is not passed on. Passing
        // null keeps the inner overload from logging the ignored random as well.
        engineInit(((DHGenParameterSpec)genParamSpec).getPrimeSize(), null);
        
        if (random != null) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
                logger.debug("engineInit - Non null SecureRandom specified to DH-KPG init, ignoring due to FIPS requirements");
            }
        }
        
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineInit - {}parameter spec = {}", "CJLP-Exit: ", genParamSpec);
        }

    }

    @Override
    protected  AlgorithmParameters engineGenerateParameters() {
        if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGenerateParameters - {}", "CJLP-Enter: ");
        }

        // One byte more than the bit size needs, e.g. keySize 2048 gives (2048+7)/8+1 = 257 bytes
        // for each buffer.
        byte p[] = new byte[(keySize + 7) / 8 + 1];
        byte g[] = new byte[(keySize + 7) / 8 + 1];

        // The native call fills p and g in place; nothing here checks whether it succeeded.
        CiscoJCENativeCrypto.dhGenerateParams(keySize, p, g);
        
        AlgorithmParameters retParam;
        try {
            retParam = AlgorithmParameters.getInstance("DH");
            // BigInteger(byte[]) reads the buffers as signed big-endian values. The third
            // DHParameterSpec argument is the private value length, so keySize is reused as that
            // length in bits.
            retParam.init(new DHParameterSpec(new BigInteger(p), new BigInteger(g), keySize));
            
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateParameters - {}", "CJLP-Exit: ");
            }                          
            return retParam;
        } catch (NoSuchAlgorithmException e) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateParameters - Unable to get DH Algorithm Parameters: {}", Throwables.getSummary(e));                
            }
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateParameters - {}", "CJLP-Exit: ");
            }                          
            return null;
        } catch(InvalidParameterSpecException ipse) {
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGenerateParameters - Unable to initialize DH Algorithm Parameters with {}: {}", DHParameterSpec.class.getSimpleName(), Throwables.getSummary(ipse));                
            }
            if (isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                logger.trace("engineGenerateParameters - {}", "CJLP-Exit: ");
            }                          
            return null;
        }
    }
}
