package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJInvalidParameterRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PBKDF2KeyImpl implements the PBKDF2 SecretKey interface.
 * <p>
 * This is the object returned when the
 * {@link javax.crypto.SecretKeyFactory#generateSecret(java.security.spec.KeySpec)} is
 * called.
 */
@SuppressWarnings("WeakerAccess")
public class PBKDF2KeyImpl implements PBEKey {
    private static final Logger logger = LoggerFactory.getLogger(PBKDF2KeyImpl.class);
    private static final long serialVersionUID = 2822623116544679797L;

    /**
     * Format supported formats of a key.
     *
     * @see javax.crypto.SecretKey#getFormat()
     * @see java.security.Key#getFormat()
     */
    public enum Format {
        RAW
    }
    /**
     * Always RAW; the factory's key translation accepts only formats whose name matches a constant
     * of this enum.
     */
    private Format format = Format.RAW;

    /* These are set on construction. */
    private String keyAlg = null;
    private byte[] keyEncoded = null;
    private PBEKeySpec spec = null;

    /**
     * Constructs a {@code PBKDF2KeyImpl}
     *
     * @param keySpec {@code PBEKeySpec} containing the password, salt, number of iterations, and desired key length
     * @param keyAlg  algorithm of the key
     * @param key     key in the raw format
     */
    public PBKDF2KeyImpl(PBEKeySpec keySpec, String keyAlg, byte[] key) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("PBKDF2KeyImpl - {}alg {}", "CJLP-Enter: ", keyAlg);
        }
        // Null algorithm or key material is refused here; the failure is logged and rethrown
        // unchanged.
        try {
            if (keyAlg == null) {
                throw new CiscoJInvalidParameterRuntimeException("keyAlg is null");
            }
            if (key == null) {
                throw new CiscoJInvalidParameterRuntimeException("keyEncoded is null");
            }
        } catch (Exception e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("PBKDF2KeyImpl - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        this.keyAlg = keyAlg;
        // The caller's array is copied, so later changes to it do not affect this key.
        this.keyEncoded = key.clone();
        // Rebuilt from the getters so this key holds its own PBEKeySpec. A null keySpec fails here
        // with a NullPointerException, after the checks above have passed.
        this.spec = new PBEKeySpec(keySpec.getPassword(),
                keySpec.getSalt(),
                keySpec.getIterationCount(),
                keySpec.getKeyLength());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("PBKDF2KeyImpl - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Returns the name of the algorithm
     *
     * @return name of the algorithm
     */
    @Override
    public String getAlgorithm() {
        return keyAlg;
    }

    /**
     * Returns the key in its primary encoding format.
     *
     * @return the key in its primary encoding format, RAW
     */
    @Override
    public byte[] getEncoded() {
        return keyEncoded.clone();
    }

    /**
     * Returns the format of the key.
     *
     * @return format name of the key
     */
    @Override
    public String getFormat() {
        return format.toString();
    }

    @Override
    public int getIterationCount() {
        return spec.getIterationCount();
    }

    @Override
    public char[] getPassword() {
        return spec.getPassword();
    }

    @Override
    public byte[] getSalt() {
        return spec.getSalt();
    }

    /**
     * Length in bits, as given by the spec, not the byte length of getEncoded; the factory derives
     * a 256-bit request into 32 bytes.
     */
    public int getKeyLength() {
        return spec.getKeyLength();
    }

}
