/*
 * Converts between RSA key objects and key specifications for a JCA provider, in both directions.
 * The generate methods pick a branch by the spec's runtime type. Encoded PKCS#8 and X.509 input is
 * parsed with Bouncy Castle ASN.1 classes into its numeric components, which are then packed into
 * CiscoJRSA*KeySpec objects and built into RSAPrivateCrtKeyImpl or RSAPublicKeyImpl.
 * engineGetKeySpec goes the other way through getKeySpec. engineTranslateKey chains the two,
 * pulling a spec out of a foreign key and generating a provider key from it. Each log call sits
 * behind an isJavaLogLevelEnabled check, so a disabled level skips building its arguments.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import static com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider.isJavaLogLevelEnabled;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLRSAPrivateKey;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends KeyFactorySpi, so a java.security.KeyFactory bound to this class forwards
 * generatePublic, generatePrivate, getKeySpec and translateKey to the engine methods below. The
 * class keeps no per-call state, and the engine methods do not depend on the order in which they
 * are called.
 */
public class RSAKeyFactory extends KeyFactorySpi {

	private static final Logger logger = LoggerFactory.getLogger(RSAKeyFactory.class);
	
	/**
	 * Algorithm name given to the constructor, for example "RSA" from the nested RSA class. It is
	 * package-private, so code in the same package can read it without the getter.
	 */
	String rsaKeyAlg = null;
	
	public String getRsaKeyAlg() {
		return rsaKeyAlg;
	}

	public void setRsaKeyAlg(String rsaKeyAlg) {
		this.rsaKeyAlg = rsaKeyAlg;
	}

	/**
	 * Stores the algorithm name through the setter, so a subclass that overrides setRsaKeyAlg also
	 * sees the value passed at construction.
	 */
	public RSAKeyFactory(String keyAlg) {
		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("RSAKeyFactory - {}Alg={}", "CJLP-Enter: ", keyAlg); }

		setRsaKeyAlg(keyAlg);
		
		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("RSAKeyFactory - {}", "CJLP-Exit: "); }
	}
	
	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePrivate - {}KeySpec class = {}","CJLP-Enter: ", keySpec.getClass()); }
        
		PrivateKey priKey = null;		
			
		if (keySpec instanceof RSAPrivateCrtKeySpec) {
            priKey = new RSAPrivateCrtKeyImpl((RSAPrivateCrtKeySpec) keySpec);
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: "); }
            return priKey;
        } else if (keySpec instanceof CiscoJRSAPrivateCrtKeySpec) {
            priKey = new RSAPrivateCrtKeyImpl((CiscoJRSAPrivateCrtKeySpec) keySpec);
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: "); }
            return priKey;
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            PKCS8EncodedKeySpec rsaKeySpec = (PKCS8EncodedKeySpec) keySpec;
            
            PrivateKeyInfo info = null;
            RSAPrivateKey rsaPrivKey = null;
            
            try {
            	// ASN1Primitive.fromByteArray throws IOException on malformed DER, and the catch
            	// below turns that into InvalidKeySpecException with the cause attached. The
            	// InvalidKeySpecException thrown for a null info is not an IOException, so it
            	// passes through the catch unchanged.
            	info = PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(rsaKeySpec.getEncoded()));
                if (info == null) {
                	throw (new InvalidKeySpecException("no private key info retrieved from PKCS#8 keySpec"));
                }
                
                // Assume the key is RSA.
                rsaPrivKey = RSAPrivateKey.getInstance(info.parsePrivateKey());
            } catch (IOException e) {
            	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGeneratePrivate - Error generating private {} keys using {}: {}", "RSA", keySpec, Throwables.getSummary(e)); }
            	throw new InvalidKeySpecException("unable to parse PKCS#8 encoded RSA private key", e);
            }
            
            // If parsing produced no RSAPrivateKey, this branch logs the failure and the method
            // returns null instead of throwing. Callers must therefore check the result for null
            // on the PKCS#8 path.
            if (rsaPrivKey != null) {
            	// Maps the PKCS#1 fields onto the CRT spec: prime1 becomes p, prime2 becomes q,
            	// exponent1 is d mod (p-1), exponent2 is d mod (q-1), and coefficient is q^-1 mod
            	// p. For example, with p=61, q=53, n=3233, e=17 and d=2753, this gives dP=53,
            	// dQ=49 and qInv=38, since 53*38=2014≡1 (mod 61).
            	CiscoJRSAPrivateCrtKeySpec ciscojRSAPriCrtKeySpec = new CiscoJRSAPrivateCrtKeySpec(
            				rsaPrivKey.getModulus(), rsaPrivKey.getPublicExponent(),
            				rsaPrivKey.getPrivateExponent(), rsaPrivKey.getPrime1(),
            				rsaPrivKey.getPrime2(), rsaPrivKey.getExponent1(), 
            				rsaPrivKey.getExponent2(), rsaPrivKey.getCoefficient());
                priKey = new RSAPrivateCrtKeyImpl(ciscojRSAPriCrtKeySpec);
            } else {
        		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGeneratePrivate - Error generating private {} keys using {}", "RSA", keySpec); }
            }       	
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: "); }
            return priKey;
        } else if (keySpec instanceof RSAPrivateKeySpec) {
            // Only reached by a spec that holds just a modulus and a private exponent, because
            // both CRT forms were tested earlier. Such a key cannot be built as
            // RSAPrivateCrtKeyImpl, so it becomes an OpenSSLRSAPrivateKey.
            priKey = new OpenSSLRSAPrivateKey((RSAPrivateKeySpec) keySpec);
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: "); }
            return priKey;
        } else {
        	// Any other spec type, such as a DSA or EC spec, is rejected here. The message names
        	// the simple class name of the spec that was passed in.
        	InvalidKeySpecException e = new InvalidKeySpecException(String.format("%s currently does not support generating private %s keys using %s.", "CiscoJCE", "RSA", keySpec.getClass().getSimpleName()));
        	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGeneratePrivate - {}", Throwables.getSummary(e)); }
        	throw e;
        }
    }

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    	PublicKey pubKey = null;		

    	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePublic - {}KeySpec class = {}","CJLP-Enter: ", keySpec.getClass()); }
    	
        // A CiscoJRSAPublicKeySpec is tested first and handed to RSAPublicKeyImpl as it is. The
        // standard RSAPublicKeySpec in the next branch is first rewrapped into that type, because
        // RSAPublicKeyImpl is built only from CiscoJRSAPublicKeySpec in this class.
        if (keySpec instanceof CiscoJRSAPublicKeySpec) {
            pubKey = new RSAPublicKeyImpl((CiscoJRSAPublicKeySpec) keySpec);
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePublic - {}", "CJLP-Exit: "); }
            return pubKey;
        } else if (keySpec instanceof RSAPublicKeySpec) {
            RSAPublicKeySpec rsaPubKeySpec = (RSAPublicKeySpec) keySpec;
            pubKey = new RSAPublicKeyImpl(new CiscoJRSAPublicKeySpec(rsaPubKeySpec.getModulus(),
            		rsaPubKeySpec.getPublicExponent()));
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePublic - {}", "CJLP-Exit: "); }
            return pubKey;
        } else if (keySpec instanceof X509EncodedKeySpec) {
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) { logger.debug("engineGeneratePublic - {} creating {} public key based on {}", "CiscoJCE", "RSA", keySpec.getClass().getSimpleName()); }
        	
            X509EncodedKeySpec rsaKeySpec = (X509EncodedKeySpec) keySpec;
            
            SubjectPublicKeyInfo info = null;
            RSAPublicKey rsaPubKey = null;    
            
            try {
                // The DER top level is cast to ASN1Sequence, which is the shape of a
                // SubjectPublicKeyInfo. Only IOException is caught and wrapped. Any other
                // exception raised while parsing leaves the method as it is.
                info = new SubjectPublicKeyInfo((ASN1Sequence) ASN1Primitive.fromByteArray(rsaKeySpec.getEncoded()));                
                
                // Assume the key is RSA.
                rsaPubKey = RSAPublicKey.getInstance((ASN1Sequence)info.parsePublicKey());
            } catch (IOException e) {
            	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGeneratePublic - Error generating public {} keys using {}: {}", "RSA", keySpec, Throwables.getSummary(e)); }
            	throw new InvalidKeySpecException("unable to parse X.509 encoded RSA public key", e);
            }
                   
            // As on the private-key path, a null parse result is logged and null is returned, not
            // an exception.
            if (rsaPubKey != null) {
            	CiscoJRSAPublicKeySpec ciscojRSAPubKeySpec = new CiscoJRSAPublicKeySpec(rsaPubKey.getModulus(), 
            				rsaPubKey.getPublicExponent());

            	pubKey = new RSAPublicKeyImpl(ciscojRSAPubKeySpec);
            } else {
            	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGeneratePublic - Error generating public {} keys using {}" , "RSA", keySpec); }
            }            
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGeneratePublic - {}", "CJLP-Exit: "); }
            return pubKey;
        } else {
        	InvalidKeySpecException e = new InvalidKeySpecException( String.format("%s currently does not support generating public %s keys using %s", "CiscoJCE", "RSA", keySpec.getClass().getSimpleName()));
        	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGeneratePublic - {}", e.getMessage()); }
        	throw e;
        }
    }

	/**
	 * Thin wrapper around getKeySpec that adds entry and exit trace logging. engineTranslateKey
	 * calls this method, not getKeySpec directly.
	 */
	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {
        T keySpec = null;
       
        if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGetKeySpec - {}Key.class={} KeySpec class ={}", "CJLP-Enter: ", key.getClass(), keySpecClass.getClass()); }
        
        keySpec = getKeySpec(key, keySpecClass);
        
		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineGetKeySpec - {}", "CJLP-Exit: "); }
        return keySpec;
	}

	@SuppressWarnings("unchecked")
	private <T extends KeySpec> T getKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {
		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}Key.class={} KeySpec class ={}", "CJLP-Enter: ", key.getClass(), keySpecClass.getName()); }
		
        T keySpec = null;
        
        // The provider's own RSAPublicKeyImpl is tested before the generic RSAPublicKey interface.
        // Both branches read the same modulus and public exponent and produce the same spec.
        if(CiscoJRSAPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
           key instanceof RSAPublicKeyImpl) {
            RSAPublicKeyImpl k = (RSAPublicKeyImpl) key;

            keySpec = (T) new CiscoJRSAPublicKeySpec(k.getModulus(), 
            		k.getPublicExponent());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(CiscoJRSAPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey) key;

            keySpec = (T) new CiscoJRSAPublicKeySpec(k.getModulus(), 
            		k.getPublicExponent());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(RSAPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey) key;

            keySpec = (T) new RSAPublicKeySpec(k.getModulus(), 
            		k.getPublicExponent());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(RSAPublicKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof RSAPublicKeyImpl) {
            RSAPublicKeyImpl k = (RSAPublicKeyImpl) key;

            keySpec = (T) new RSAPublicKeySpec(k.getModulus(), 
            		k.getPublicExponent());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(CiscoJRSAPrivateCrtKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof RSAPrivateCrtKeyImpl) {
            RSAPrivateCrtKeyImpl k = (RSAPrivateCrtKeyImpl) key;

            keySpec = (T) 
            		new CiscoJRSAPrivateCrtKeySpec(
	                    k.getModulus(), k.getPublicExponent(),
	                    k.getPrivateExponent(),
	                    k.getPrimeP(), k.getPrimeQ(),
	                    k.getPrimeExponentP(), k.getPrimeExponentQ(),
	                    k.getCrtCoefficient());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(CiscoJRSAPrivateCrtKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;

            keySpec = (T) 
            		new CiscoJRSAPrivateCrtKeySpec(
	                    k.getModulus(), k.getPublicExponent(),
	                    k.getPrivateExponent(),
	                    k.getPrimeP(), k.getPrimeQ(),
	                    k.getPrimeExponentP(), k.getPrimeExponentQ(),
	                    k.getCrtCoefficient());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(RSAPrivateCrtKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof RSAPrivateCrtKeyImpl) {
            RSAPrivateCrtKeyImpl k = (RSAPrivateCrtKeyImpl) key;

            keySpec = (T) 
            		new RSAPrivateCrtKeySpec(
	                    k.getModulus(), k.getPublicExponent(),
	                    k.getPrivateExponent(),
	                    k.getPrimeP(), k.getPrimeQ(),
	                    k.getPrimeExponentP(), k.getPrimeExponentQ(),
	                    k.getCrtCoefficient());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(RSAPrivateCrtKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;

            keySpec = (T) 
            		new RSAPrivateCrtKeySpec(
	                    k.getModulus(), k.getPublicExponent(),
	                    k.getPrivateExponent(),
	                    k.getPrimeP(), k.getPrimeQ(),
	                    k.getPrimeExponentP(), k.getPrimeExponentQ(),
	                    k.getCrtCoefficient());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
        else if(PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass) &&
                key instanceof RSAPrivateCrtKey) {
            // Wraps whatever key.getEncoded() returns without checking it. The result is only as
            // valid as the key's own encoding, and a null encoding is passed straight to the
            // PKCS8EncodedKeySpec constructor.
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key.getEncoded());
            
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return (T) pkcs8KeySpec;
        }
        else if(keySpecClass.isAssignableFrom(X509EncodedKeySpec.class) &&
                (key instanceof java.security.interfaces.RSAPublicKey || key instanceof RSAPublicKeyImpl)) {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key.getEncoded());
            
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return (T) x509KeySpec;
        }
        else if(RSAPrivateKeySpec.class.isAssignableFrom(keySpecClass) && 
                key instanceof java.security.interfaces.RSAPrivateKey) {
            java.security.interfaces.RSAPrivateKey k = (java.security.interfaces.RSAPrivateKey) key;
            
            keySpec = (T) 
            		new RSAPrivateKeySpec(k.getModulus(), k.getPrivateExponent());
    		if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("getKeySpec - {}", "CJLP-Exit: "); }
            return keySpec;
        }
       
        // Reached when no branch matches the pair of requested spec class and key class. An
        // example is asking for a public spec from a private key, or any spec from a non-RSA key.
        InvalidKeySpecException e = new InvalidKeySpecException("CiscoJCE" + " " +
                getClass().getSimpleName() + ".engineGetKeySpec unable to handle key spec " + 
                keySpecClass.getName() + ".");
        if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineGetKeySpec - Key class = {}: {}", key.getClass(), Throwables.getSummary(e)); }
        throw e;
	}

	@Override
	protected Key engineTranslateKey(Key inputKey) throws InvalidKeyException {
    	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineTranslateKey - {}Key.class={} ", "CJLP-Enter: ", inputKey.getClass()); }

        Key key = null;
        
        try {
			// Keys that are already provider keys are returned as the same object, not rebuilt.
			// This test has to come first, before the interface checks that could also match them.
			if (inputKey instanceof RSAPublicKeyImpl ||
			    inputKey instanceof RSAPrivateCrtKeyImpl) {
				// already one of this provider's key classes
				if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineTranslateKey - {}", "CJLP-Exit: "); }
				return inputKey;
			} else if (inputKey instanceof java.security.interfaces.RSAPublicKey) {
			    // A public key goes through CiscoJRSAPublicKeySpec so that engineGeneratePublic
			    // takes its first branch and never returns null here.
			    CiscoJRSAPublicKeySpec keySpec = engineGetKeySpec(inputKey, CiscoJRSAPublicKeySpec.class);
			    key = engineGeneratePublic(keySpec);    
				if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineTranslateKey - {}", "CJLP-Exit: "); }
				return key;
			} else if (inputKey instanceof RSAPrivateCrtKey) {
			    // A CRT private key goes through CiscoJRSAPrivateCrtKeySpec, which
			    // engineGeneratePrivate builds directly into RSAPrivateCrtKeyImpl. This keeps all
			    // eight CRT components.
			    CiscoJRSAPrivateCrtKeySpec keySpec = engineGetKeySpec(inputKey, CiscoJRSAPrivateCrtKeySpec.class);
			    key = engineGeneratePrivate(keySpec);    	
				if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("engineTranslateKey - {}", "CJLP-Exit: "); }
				return key;
			}
		} catch (Exception e) {
		    InvalidKeyException e1 = new InvalidKeyException(
		        String.format("%s: unknown Key class = %s", "CiscoJCE", inputKey.getClass().getSimpleName()), e);
        	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineTranslateKey - {}", Throwables.getSummary(e1)); }
			throw e1;
		}
        
	    // Reached without an exception when the input matches none of the three branches above.
	    InvalidKeyException e = new InvalidKeyException(
	            String.format("%s: unknown Key class = %s", "CiscoJCE", inputKey.getClass().getSimpleName()));
    	if(isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("engineTranslateKey - {}", Throwables.getSummary(e)); }
	    throw e;
	}

    /**
     * Fixes the algorithm name to "RSA" and supplies a public no-argument constructor. That is the
     * form the JCA uses when it instantiates a registered SPI class by reflection.
     */
    public static class RSA extends RSAKeyFactory {
        public RSA() { 
        	super("RSA"); 
        }

    }
}
