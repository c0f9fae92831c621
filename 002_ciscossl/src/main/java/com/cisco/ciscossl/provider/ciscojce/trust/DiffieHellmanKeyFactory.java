/*
 * Converts Diffie-Hellman keys between key specs and key objects for a JCA KeyFactory.
 * engineGeneratePrivate and engineGeneratePublic accept only DH value specs and wrap them in
 * DHPrivateKeyImpl or DHPublicKeyImpl. engineGetKeySpec goes the other way: it returns either a
 * value spec (x or y, plus p and g) or the key's own encoding. engineTranslateKey chains the two
 * directions, so a foreign DH key is read into a value spec and rebuilt in this provider's types.
 * Every throw is preceded by an ERROR summary when that level is enabled.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance state, only the shared static logger, so one instance can serve any number
 * of calls.
 */
public class DiffieHellmanKeyFactory extends KeyFactorySpi {
    private final static Logger logger = LoggerFactory.getLogger(DiffieHellmanKeyFactory.class);

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {

        // Logging is gated by the provider's own level setting, checked before the logger is
        // called; the same pattern repeats on every log call below.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGeneratePrivate - {}keySpec = {}", "CJLP-Enter: ", keySpec);
        }

        // instanceof is false for null, so a null spec also ends in InvalidKeySpecException rather
        // than a NullPointerException. PKCS8EncodedKeySpec is rejected here as well, because only
        // value specs are accepted.
        if (!(keySpec instanceof DHPrivateKeySpec)) {
            InvalidKeySpecException e = new InvalidKeySpecException(
                    "Invalid KeySpec. " + DHPrivateKeySpec.class.getCanonicalName() + " required");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGeneratePrivate - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        DHPrivateKeyImpl ret = new DHPrivateKeyImpl((DHPrivateKeySpec) keySpec);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGeneratePrivate - {}keySpec = {}", "CJLP-Exit: ", keySpec);
        }

        return ret;
    }

    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGeneratePublic - {}keySpec = {}", "CJLP-Enter: ", keySpec);
        }

        // As with private keys, X509EncodedKeySpec is not accepted; only a DHPublicKeySpec passes
        // this check.
        if (!(keySpec instanceof DHPublicKeySpec)) {
            InvalidKeySpecException e = new InvalidKeySpecException(
                    "Invalid KeySpec. " + DHPublicKeySpec.class.getCanonicalName() + " required");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGeneratePublic - {}", Throwables.getSummary(e));
            }
            throw e;
        }
        DHPublicKeyImpl ret = new DHPublicKeyImpl((DHPublicKeySpec) keySpec);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGeneratePublic - {}keySpec = {}", "CJLP-Exit: ", keySpec);
        }
        return ret;
    }

    @Override
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGetKeySpec - {}keySpecClass = {}", "CJLP-Enter: ", keySpecClass);
        }

        // The public-key check runs first, so a key implementing both DH interfaces is treated as
        // public.
        if (key instanceof DHPublicKey) {
            DHPublicKey pubKey = (DHPublicKey) key;
            // isAssignableFrom is tested from the requested class toward DHPublicKeySpec, so it
            // matches DHPublicKeySpec itself or any supertype. For example, a request for
            // KeySpec.class matches here and gets the value spec, not the X.509 encoding, because
            // this branch comes first.
            if (keySpecClass.isAssignableFrom(DHPublicKeySpec.class)) {
                // The cast to T is unchecked under erasure, so the result's type is not verified
                // at this point.
                T ret = (T) new CiscoJDHPublicKeySpec(pubKey.getY(), pubKey.getParams().getP(),
                        pubKey.getParams().getG());
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineGetKeySpec - {}keySpecClass = {}", "CJLP-Exit: ", keySpecClass);
                }
                return ret;
            } else if (keySpecClass.isAssignableFrom(X509EncodedKeySpec.class)) {
                // Wraps whatever bytes the key's getEncoded returns, with no check that they are
                // present or well formed.
                T ret = (T) new X509EncodedKeySpec(key.getEncoded());
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineGetKeySpec - {}keySpecClass = {}", "CJLP-Exit: ", keySpecClass);
                }
                return ret;
            } else {
                InvalidKeySpecException e = new InvalidKeySpecException(
                        "Invalid keySpec " + keySpecClass + " for public Keys");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
                }
                throw e;
            }
        } else if (key instanceof DHPrivateKey) {
            DHPrivateKey privKey = (DHPrivateKey) key;
            // Same ordering rule as the public branch: a request for KeySpec.class yields the x,
            // p, g value spec ahead of the PKCS#8 encoding.
            if (keySpecClass.isAssignableFrom(DHPrivateKeySpec.class)) {
                T ret = (T) new CiscoJDHPrivateKeySpec(privKey.getX(), privKey.getParams().getP(),
                        privKey.getParams().getG());
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineGetKeySpec - {}keySpecClass = {}", "CJLP-Exit: ", keySpecClass);
                }
                return ret;
            } else if (keySpecClass.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
                T ret = (T) new PKCS8EncodedKeySpec(key.getEncoded());
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineGetKeySpec - {}keySpecClass = {}", "CJLP-Exit: ", keySpecClass);
                }
                return ret;
            } else {
                InvalidKeySpecException e = new InvalidKeySpecException(
                        "Invalid keySpec " + keySpecClass + " for private Keys");
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
                }
                throw e;
            }
        } else {
            // Any key that is neither DHPublicKey nor DHPrivateKey lands here, including null.
            InvalidKeySpecException e = new InvalidKeySpecException("Invalid key format");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("engineGetKeySpec - {}", Throwables.getSummary(e));
            }
            throw e;
        }
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineTranslateKey - {}", "CJLP-Enter: ");
        }

        if (key instanceof DHPrivateKey) {
            // A key that is already this provider's type is returned as the same object, not a
            // copy.
            if (key instanceof DHPrivateKeyImpl) {                
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineTranslateKey - {}", "CJLP-Exit: ");
                }
                return key;
            }
            DHPrivateKey privKey = (DHPrivateKey) key;
            try {
                // Requesting DHPrivateKeySpec.class selects the value-spec branch of
                // engineGetKeySpec, which carries x, p and g. engineGeneratePrivate then rebuilds
                // the key from that spec in this provider's type.
                KeySpec spec = engineGetKeySpec(privKey, DHPrivateKeySpec.class);
                PrivateKey ret = engineGeneratePrivate(spec);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineTranslateKey - {}", "CJLP-Exit: ");
                }
                return ret;
            } catch (InvalidKeySpecException e) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineTranslateKey - Not sure why this happened, but we can't get the keySpec...", e);
                }
                // This should not happen but we'll just throw the exception below
            }
        } else if (key instanceof DHPublicKey) {
            // As with private keys, an existing DHPublicKeyImpl passes through unchanged.
            if (key instanceof DHPublicKeyImpl) {                
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineTranslateKey - {}", "CJLP-Exit: ");
                }
                return key;
            }
            DHPublicKey pubKey = (DHPublicKey) key;
            try {
                // Mirrors the private path: y, p and g go through the value spec and are rebuilt
                // by engineGeneratePublic.
                KeySpec spec = engineGetKeySpec(pubKey, DHPublicKeySpec.class);
                PublicKey ret = engineGeneratePublic(spec);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
                    logger.trace("engineTranslateKey - {}", "CJLP-Exit: ");
                }
                return ret;
            } catch (InvalidKeySpecException e) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                    logger.error("engineTranslateKey -Not sure why this happened, but we can't get the keySpec...", e);
                }
                // This should not happen but we'll just throw the exception below
            }
        }
        // Reached by non-DH keys, by null, and by DH keys whose spec round trip failed. All three
        // cases throw the same message, so callers cannot tell them apart.
        InvalidKeyException e = new InvalidKeyException("Unknown key type");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("engineTranslateKey - {}", Throwables.getSummary(e));
        }
        throw e;

    }

}
