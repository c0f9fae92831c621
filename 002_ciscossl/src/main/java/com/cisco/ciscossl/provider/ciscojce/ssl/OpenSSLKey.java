package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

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

    /** Returns the public part as a Java key; not implemented yet. */
    public PublicKey getPublicKey() throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("Conversion of a native key to a Java key is not implemented");
    }

    public static OpenSSLKey fromPublicKey(PublicKey key) throws InvalidKeyException {
        final byte[] encoded = key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Public key without an encoding: " + key.getAlgorithm());
        }
        return new OpenSSLKey(CiscoJCENativeCrypto.d2i_PUBKEY(encoded));
    }

    public static OpenSSLKey fromPrivateKey(PrivateKey key) throws InvalidKeyException {
        final byte[] encoded = key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Private key without an encoding: " + key.getAlgorithm());
        }
        return new OpenSSLKey(CiscoJCENativeCrypto.d2i_PKCS8_PRIV_KEY_INFO(encoded));
    }

    /** The public key is needed only for keys that cannot be extracted, which are not supported. */
    public static OpenSSLKey fromPrivateKeyForTLSStackOnly(PrivateKey key, PublicKey publicKey)
            throws InvalidKeyException {
        return fromPrivateKey(key);
    }
}
