package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * A native key (EVP_PKEY). Keys are made from their encodings, so only extractable keys are
 * supported and none is wrapped.
 */
public class OpenSSLKey {

    private final NativeRef.EVP_PKEY ctx;

    public OpenSSLKey(long evpPkey) {
        this(new NativeRef.EVP_PKEY(evpPkey));
    }

    public OpenSSLKey(NativeRef.EVP_PKEY ctx) {
        this.ctx = ctx;
    }

    public NativeRef.EVP_PKEY getNativeRef() {
        return ctx;
    }

    public boolean isWrapped() {
        return false;
    }

    /**
     * Returns the public part as a Java key: an EC key stays native (OpenSSLECPublicKey), an RSA
     * or DSA key comes from its encoding through the first provider's KeyFactory.
     */
    public PublicKey getPublicKey() throws NoSuchAlgorithmException {
        final int type = CiscoJCENativeCrypto.EVP_PKEY_type(ctx);
        if (type == CiscoJCENativeCrypto.get_EVP_PKEY_EC()) {
            return new OpenSSLECPublicKey(this);
        }
        final String algorithm = type == CiscoJCENativeCrypto.get_EVP_PKEY_RSA() ? "RSA"
                : type == CiscoJCENativeCrypto.get_EVP_PKEY_DSA() ? "DSA" : null;
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("No Java key for a native key of type " + type);
        }
        try {
            return KeyFactory.getInstance(algorithm).generatePublic(
                    new X509EncodedKeySpec(CiscoJCENativeCrypto.i2d_PUBKEY(ctx)));
        } catch (InvalidKeySpecException e) {
            throw new NoSuchAlgorithmException("The " + algorithm + " key factory refuses the native key", e);
        }
    }

    public static OpenSSLKey fromPublicKey(PublicKey key) throws InvalidKeyException {
        final byte[] encoded = key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Public key without an encoding: " + key.getAlgorithm());
        }
        return fromHandle(CiscoJCENativeCrypto.d2i_PUBKEY(encoded), key);
    }

    public static OpenSSLKey fromPrivateKey(PrivateKey key) throws InvalidKeyException {
        final byte[] encoded = key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Private key without an encoding: " + key.getAlgorithm());
        }
        return fromHandle(CiscoJCENativeCrypto.d2i_PKCS8_PRIV_KEY_INFO(encoded), key);
    }

    /** The natives give 0 for an encoding that OpenSSL does not read. */
    private static OpenSSLKey fromHandle(long evpPkey, Key key) throws InvalidKeyException {
        if (evpPkey == 0) {
            throw new InvalidKeyException("OpenSSL does not read the encoding of the " + key.getAlgorithm() + " key");
        }
        return new OpenSSLKey(evpPkey);
    }

    /** The public key is needed only for keys that cannot be extracted, which are not supported. */
    public static OpenSSLKey fromPrivateKeyForTLSStackOnly(PrivateKey key, PublicKey publicKey)
            throws InvalidKeyException {
        return fromPrivateKey(key);
    }
}
