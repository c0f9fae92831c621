package com.cisco.ciscossl.provider.ciscojce.ssl;

import static com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel.TRACE;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A public key implementation based on OpenSSL.
 */
public final class OpenSSLECPublicKey implements ECPublicKey, OpenSSLKeyHolder {
    /**
     * Serial version UID. This assures serialization compatibility.
     */
    private static final long serialVersionUID = 3215842926808298020L;

    private static final Logger logger = LoggerFactory.getLogger(OpenSSLECPublicKey.class);

    /**
     * Algorithm string explicitly per spec.
     */
    private static final String ALGORITHM = "EC";

    /**
     * The OpenSSL key representing this public key.
     */
    protected transient OpenSSLKey key;
    protected transient OpenSSLECGroupContext group;

    /**
     * Nothing here checks that the group matches the key's curve. getW and getParams read the
     * point and parameters through this group, so the caller must keep the two consistent.
     */
    public OpenSSLECPublicKey(OpenSSLECGroupContext group, OpenSSLKey key) {
        // The provider's own log level gate is checked before the SLF4J logger is called.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("OpenSSLECPublicKey - {}", "CJLP-Enter: ");
        }
        this.group = group;
        this.key = key;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("OpenSSLECPublicKey - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Create new instance using specified public key.
     *
     * @param key the OpenSSLKey rep for this public key
     */
    public OpenSSLECPublicKey(OpenSSLKey key) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("OpenSSLECPublicKey - {}", "CJLP-Enter: ");
        }
        // The group is derived from the key itself, so the two always describe the same curve.
        this.group = new OpenSSLECGroupContext(
                new NativeRef.EC_GROUP(CiscoJCENativeCrypto.EC_KEY_get1_group(key.getNativeRef())));
        this.key = key;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("OpenSSLECPublicKey - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Creates a new {@code ECPublicKey} from the given specification.
     *
     * @param ecKeySpec key specification
     * @throws InvalidKeySpecException when the key cannot be created from
     *                                 {@code ecKeySpec}
     */
    public OpenSSLECPublicKey(ECPublicKeySpec ecKeySpec) throws InvalidKeySpecException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("OpenSSLECPublicKey - {}", "CJLP-Enter: ");
        }
        try {
            group = OpenSSLECGroupContext.getInstance(ecKeySpec.getParams());
            // The point is built with the group's field type, so the coordinates in the spec are
            // read against the same curve as the parameters.
            OpenSSLECPointContext pubKey = OpenSSLECPointContext.getInstance(
                    CiscoJCENativeCrypto.EC_GROUP_get_field_type(group.getNativeRef()), group, ecKeySpec.getW());

            // Passing null for the private part yields a public-only native key.
            key = new OpenSSLKey(
                    CiscoJCENativeCrypto.EVP_PKEY_new_EC_KEY(group.getNativeRef(), pubKey.getNativeRef(), null));
        } catch (Exception ex) {
            InvalidKeySpecException e = new InvalidKeySpecException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("OpenSSLECPublicKey - {}", Throwables.getSummary(e), e);
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("OpenSSLECPublicKey - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Does the same as the spec constructor, but returns only the native key without wrapping it.
     * It accepts any ECPublicKey implementation because it reads only getParams and getW.
     */
    public static OpenSSLKey getInstance(ECPublicKey ecPublicKey) throws InvalidKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getInstance - {}", "CJLP-Enter: ");
        }
        OpenSSLKey key;
        try {
            OpenSSLECGroupContext group = OpenSSLECGroupContext.getInstance(ecPublicKey.getParams());

            OpenSSLECPointContext pubKey = OpenSSLECPointContext.getInstance(
                    CiscoJCENativeCrypto.EC_GROUP_get_field_type(group.getNativeRef()), group, ecPublicKey.getW());

            key = new OpenSSLKey(
                    CiscoJCENativeCrypto.EVP_PKEY_new_EC_KEY(group.getNativeRef(), pubKey.getNativeRef(), null));
        } catch (Exception ex) {
            InvalidKeyException e = new InvalidKeyException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("getInstance - {}", Throwables.getSummary(e), e);
            }
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getInstance - {}", "CJLP-Exit: ");
        }
        return key;
    }

    /**
     * Returns the algorithm string for this key.
     *
     * @return {@code "EC"}
     */
    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    /**
     * Returns the ASN.1 encoding format.
     *
     * @return {@code "X.509"}
     */
    @Override
    public String getFormat() {
        // Matches getEncoded, which produces DER SubjectPublicKeyInfo through i2d_PUBKEY.
        return "X.509";
    }

    /**
     * Returns encoded form.
     *
     * @return encoded form
     */
    @Override
    public byte[] getEncoded() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getEncoded - {}", "CJLP-Enter: ");
        }
        // Each call encodes the key again and returns a fresh array.
        byte[] ret = CiscoJCENativeCrypto.i2d_PUBKEY(key.getNativeRef());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getEncoded - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    @Override
    public ECParameterSpec getParams() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getParams - {}", "CJLP-Enter: ");
        }
        ECParameterSpec ret = group.getECParameterSpec();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getParams - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    private ECPoint getPublicKey() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getPublicKey - {}", "CJLP-Enter: ");
        }
        // The point is read from the native key on every call, so each call returns a new ECPoint
        // object.
        OpenSSLECPointContext pubKey = new OpenSSLECPointContext(group,
                new NativeRef.EC_POINT(CiscoJCENativeCrypto.EC_KEY_get_public_key(key.getNativeRef())));

        ECPoint ret = pubKey.getECPoint();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getPublicKey - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    @Override
    public ECPoint getW() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getW - {}", "CJLP-Enter: ");
        }
        ECPoint ret = getPublicKey();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("getW - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Returns the OpenSSL representation of this key.
     *
     * @return the OpenSSL representation of this key
     */
    @Override
    public OpenSSLKey getOpenSSLKey() {
        return key;
    }

    /**
     * Determines if the given object is equal to this key.
     *
     * @param o the object to be compared against
     * @return true if the given object is determined to be equal to this key
     */
    @Override
    public boolean equals(Object o) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("equals - {}", "CJLP-Enter: ");
        }
        if (o == this) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
                logger.trace("equals - {}", "CJLP-Exit: ");
            }
            return true;
        } else if (o instanceof OpenSSLECPublicKey) {
            OpenSSLECPublicKey other = (OpenSSLECPublicKey) o;
            boolean ret = key.equals(other.key);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
                logger.trace("equals - {}", "CJLP-Exit: ");
            }
            return ret;
        }

        // Any other ECPublicKey is compared by value, through its getW and getParams only, so keys
        // from other providers can compare equal to this one.
        if (!(o instanceof ECPublicKey)) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
                logger.trace("equals - {}", "CJLP-Exit: ");
            }
            return false;
        }
        ECPublicKey other = (ECPublicKey) o;

        // The point is compared before the parameters, so keys with different points return early
        // without building parameter specs.
        if (!getPublicKey().equals(other.getW())) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
                logger.trace("equals - {}", "CJLP-Exit: ");
            }
            return false;
        }

        ECParameterSpec spec = getParams();
        ECParameterSpec otherSpec = other.getParams();

        // The cofactor is an int, so it is compared with ==. The curve, generator and order are
        // compared with equals.
        boolean ret = spec.getCurve().equals(otherSpec.getCurve())
                && spec.getGenerator().equals(otherSpec.getGenerator()) && spec.getOrder().equals(otherSpec.getOrder())
                && spec.getCofactor() == otherSpec.getCofactor();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("equals - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Returns the hash code for this key.
     *
     * @return the hash code for this key
     */
    @Override
    public int hashCode() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("hashCode - {}", "CJLP-Enter: ");
        }
        // The hash code is derived from the DER encoding, so it is recomputed natively on every
        // call.
        int ret = Arrays.hashCode(CiscoJCENativeCrypto.i2d_PUBKEY(key.getNativeRef()));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("hashCode - {}", "CJLP-Exit: ");
        }
        return ret;

    }

    /**
     * Returns the string representation of this key suitable for debugging.
     *
     * @return the string representation of this key
     */
    @Override
    public String toString() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("toString - {}", "CJLP-Enter: ");
        }
        String ret = CiscoJCENativeCrypto.EVP_PKEY_print_public(key.getNativeRef());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("toString - {}", "CJLP-Exit: ");
        }
        return ret;
    }

    /**
     * Executes reading object tasks to complete deserialization.
     *
     * @param stream the object input stream
     * @throws IOException            if any I/O error occurs
     * @throws ClassNotFoundException if the class of a serialized object cannot be found
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("readObject - {}", "CJLP-Enter: ");
        }
        // The key and group fields are transient, so defaultReadObject restores nothing of the
        // key. The DER bytes written by writeObject must be read next, in the same order.
        stream.defaultReadObject();
        byte[] encoded = (byte[]) stream.readObject();
        this.key = new OpenSSLKey(CiscoJCENativeCrypto.d2i_PUBKEY(encoded));
        // The group is taken from the decoded key, so it must be rebuilt after the key and always
        // matches its curve.
        this.group = new OpenSSLECGroupContext(
                new NativeRef.EC_GROUP(CiscoJCENativeCrypto.EC_KEY_get1_group(key.getNativeRef())));
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("readObject - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Executes writing object tasks to complete serialization.
     *
     * @param stream the object output stream
     * @throws IOException if any I/O error occurs
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("writeObject - {}", "CJLP-Enter: ");
        }
        stream.defaultWriteObject();
        // The key is stored as its X.509 SubjectPublicKeyInfo DER encoding, which readObject turns
        // back into a native key with d2i_PUBKEY.
        stream.writeObject(getEncoded());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(TRACE)) {
            logger.trace("writeObject - {}", "CJLP-Exit: ");
        }
    }
}
