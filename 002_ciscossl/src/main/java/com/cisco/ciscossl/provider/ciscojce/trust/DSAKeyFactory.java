/*
 * Implements the DSA KeyFactorySpi that converts between key specs and this package's DSA key
 * classes. engineGeneratePrivate and engineGeneratePublic accept the package's own spec types, the
 * JDK DSA spec types, and PKCS#8 or X.509 encodings read with Bouncy Castle ASN.1 classes,
 * producing DSAPrivateKeyImpl or DSAPublicKeyImpl. engineGetKeySpec goes the other way through
 * getKeySpec, which tries fixed branches in order and returns the first that matches.
 * engineTranslateKey re-encodes DSAPublicKey and DSAPrivateKey inputs, feeds them back into the
 * generate methods and turns their InvalidKeySpecException into InvalidKeyException. Logging is
 * gated by CiscoJCEProvider.isJavaLogLevelEnabled checks.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSAKeyFactory extends KeyFactorySpi {

  private static final Logger logger = LoggerFactory.getLogger(DSAKeyFactory.class);

  /**
   * Concrete subclass that supplies a no-argument constructor and fixes the algorithm name to
   * "DSA".
   */
  public static class DSA extends DSAKeyFactory {

    public DSA() {
      super("DSA");
    }
  }

  /**
   * Algorithm name passed in at construction, for example "DSA" from the nested DSA class. It is
   * only reached through the getter and setter.
   */
  String dsaKeyAlg = null;

  public DSAKeyFactory(String keyAlg) {

    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("DSAKeyFactory - {}Alg={}", "CJLP-Enter: ", keyAlg);
    }

    setDsaKeyAlg(keyAlg);

    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("DSAKeyFactory - {}DSAKeyFactory", "CJLP-Exit: ");
    }
  }

  public String getDsaKeyAlg() {
    return dsaKeyAlg;
  }

  public void setDsaKeyAlg(String dsaKeyAlg) {
    this.dsaKeyAlg = dsaKeyAlg;
  }

  /**
   * Resolves the spec by type in this order: CiscoJDSAPrivateKeySpec, PKCS8EncodedKeySpec, then
   * DSAPrivateKeySpec. Each matching branch either returns or throws, so a later check runs only
   * when the earlier types did not match.
   */
  @Override
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {

    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("engineGeneratePrivate - {} with key spec={}", "CJLP-Enter: ", keySpec.getClass());
    }

    PrivateKey priKey = null;
    // The package's own private spec is handed unchanged to DSAPrivateKeyImpl, with no parsing.
    if (keySpec instanceof CiscoJDSAPrivateKeySpec) {
      priKey = new DSAPrivateKeyImpl((CiscoJDSAPrivateKeySpec) keySpec);
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: ");
      }
      return priKey;
    }

    // Parse failures and algorithms other than id_dsa end in InvalidKeySpecException.
    if (keySpec instanceof PKCS8EncodedKeySpec) {
      PKCS8EncodedKeySpec dsaKeySpec = (PKCS8EncodedKeySpec) keySpec;

      PrivateKeyInfo info = null;
      CiscoJDSAPrivateKeySpec ciscojDSAPriKeySpec = null;
      try {
        // The encoding must be a DER SEQUENCE. Parse failures from fromByteArray surface as the
        // IOException handled below.
        info = new PrivateKeyInfo((ASN1Sequence) ASN1Primitive.fromByteArray(dsaKeySpec.getEncoded()));

        AlgorithmIdentifier algId = info.getPrivateKeyAlgorithm();
        if (algId.getAlgorithm().equals(X9ObjectIdentifiers.id_dsa)) {
          // For id_dsa, the private key octets hold a single INTEGER x, and the algorithm
          // parameters hold the p, q, g SEQUENCE that DSAParameter reads.
          DERInteger derX = (DERInteger) info.parsePrivateKey();
          DSAParameter params = new DSAParameter(
              (ASN1Sequence) info.getPrivateKeyAlgorithm().getParameters());

          ciscojDSAPriKeySpec = new CiscoJDSAPrivateKeySpec(derX.getValue(), params.getP(),
              params.getQ(), params.getG());

          priKey = new DSAPrivateKeyImpl(ciscojDSAPriKeySpec);

          if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: ");
          }
          return priKey;
        }

      } catch (IOException e) {
        // The exception is logged but not rethrown here. Control falls through to the
        // InvalidKeySpecException thrown after the try.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
          logger.error("engineGeneratePrivate - ", e);
        }
      }
      // Reached both after an IOException and when the algorithm is not id_dsa, because the id_dsa
      // branch is the only path inside the try that returns.
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
        logger.error("engineGeneratePrivate - {}: Error generating private {} keys using {}",
            "CiscoJCE", "DSA", keySpec);
      }
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("{}", "CJLP-Exit: ");
      }
      throw new InvalidKeySpecException(String.format("%s: Error generating private %s keys using %s",
          "CiscoJCE", "DSA", keySpec));
    }

    // A plain DSAPrivateKeySpec with x, p, q and g goes straight to the DSAPrivateKeyImpl
    // constructor.
    if (keySpec instanceof DSAPrivateKeySpec) {
      priKey = new DSAPrivateKeyImpl((DSAPrivateKeySpec) keySpec);
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGeneratePrivate - {}", "CJLP-Exit: ");
      }
      return priKey;
    }

    // Reached only for spec types not matched above.
    InvalidKeySpecException e = new InvalidKeySpecException(String.format(
        "%s currently does not support generating private %s keys using %s", "CiscoJCE",
        "DSA", keySpec.toString()));

    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
      logger.error("engineGeneratePrivate - {}", Throwables.getSummary(e));
    }
    throw e;
  }

  /**
   * Generate a DSA {@link PublicKey} from a given {@link KeySpec}.
   * 
   * <p>
   * Note: Currently supports {@link KeySpec} classes.
   * <ul>
   * <li>{@link DSAPublicKeySpec}</li>
   * <li>{@link CiscoJDSAPublicKeySpec}</li>
   * <li>{@link X509EncodedKeySpec}</li>
   * </ul>
   * 
   * @param keySpec a given {@link KeySpec}
   * @return a generated DSA {@link PublicKey} for the given {@link KeySpec}
   * @throws InvalidKeySpecException thrown for unsupported {@link KeySpec}, or for unsupported key
   */
  @Override
  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {

    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("engineGeneratePublic - {}key spec={}", "CJLP-Enter: ", keySpec.getClass());
    }
    PublicKey pubKey = null;
    // The package's own spec type is tested first, the JDK DSAPublicKeySpec next, then the X.509
    // encoding.
    if (keySpec instanceof CiscoJDSAPublicKeySpec) {
      pubKey = new DSAPublicKeyImpl((CiscoJDSAPublicKeySpec) keySpec);
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGeneratePublic - {}", "CJLP-Exit: ");
      }
      return pubKey;
    }

    if (keySpec instanceof DSAPublicKeySpec) {
      pubKey = new DSAPublicKeyImpl((DSAPublicKeySpec) keySpec);
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGeneratePublic - {}", "CJLP-Exit: ");
      }
      return pubKey;
    }

    // Only an id_dsa key that carries its p, q and g is read; any other ends in
    // InvalidKeySpecException.
    if (keySpec instanceof X509EncodedKeySpec) {
      SubjectPublicKeyInfo info = null;
      DERInteger derY = null;
      DSAParameter params = null;
      CiscoJDSAPublicKeySpec dsaPubKeySpec = null;

      X509EncodedKeySpec spec = (X509EncodedKeySpec) keySpec;
      try {
        info = new SubjectPublicKeyInfo(
            (ASN1Sequence) ASN1Primitive.fromByteArray(spec.getEncoded()));
        // The parameters check is needed because X.509 allows a DSA key to omit p, q and g.
        // Without them this code has no domain parameters from which to build the spec.
        if (!info.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_dsa)
            || info.getAlgorithm().getParameters() == null) {
          // This exception is not an IOException, so it leaves the method directly and does not
          // pass through the catch's logging below.
          throw new InvalidKeySpecException(String.format("%s: Error generating public %s keys using %s",
              "CiscoJCE", "DSA", keySpec));
        }
        // The subjectPublicKey bit string holds a DER INTEGER y, while p, q and g come from the
        // algorithm parameters.
        derY = (DERInteger) info.parsePublicKey();
        params = new DSAParameter((ASN1Sequence) info.getAlgorithm().getParameters());

        dsaPubKeySpec = new CiscoJDSAPublicKeySpec(derY.getValue(), params.getP(), params.getQ(),
            params.getG());
      } catch (IOException e) {
        // A malformed encoding is rethrown as InvalidKeySpecException with the IOException
        // attached as its cause.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
          logger.error(
              "engineGeneratePublic - {} error generating public {} keys using {}: {}",
              "CiscoJCE", "DSA", keySpec,
              Throwables.getSummary(e));
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
          logger.trace("engineGeneratePublic - {}", "CJLP-Exit: ");
        }
        throw new InvalidKeySpecException(String.format("%s: Error generating public %s keys using %s",
            "CiscoJCE", "DSA", keySpec), e);
      }
      pubKey = new DSAPublicKeyImpl(dsaPubKeySpec);
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGeneratePublic - {}", "CJLP-Exit: ");
      }
      return pubKey;
    }

    // Any KeySpec type other than the three handled above ends here.
    InvalidKeySpecException e = new InvalidKeySpecException(String.format(
        "%s currently does not support generating public %s keys using %s", "CiscoJCE", "DSA",
        keySpec));
    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
      logger.error("engineGeneratePublic - {}", Throwables.getSummary(e));
    }
    throw e;
  }

  @Override
  protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass)
      throws InvalidKeySpecException {

    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("engineGetKeySpec - {}Key.class={} KeySpec class={}", "CJLP-Enter: ",
          key.getClass(), keySpecClass.getClass());
    }

    T keySpec = null;
    // All conversion work happens in getKeySpec. This method only adds trace logging around the
    // call.
    keySpec = getKeySpec(key, keySpecClass);
    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("engineGetKeySpec - {}", "CJLP-Exit: ");
    }
    return keySpec;
  }

  /**
   * Tries the branches in a fixed order and returns at the first one whose requested class and key
   * type both match: the package's public spec, the JDK public spec, the package's private spec,
   * the JDK private spec, then the PKCS#8 and X.509 encodings. Each Impl test comes before the
   * matching interface test, and both build the same spec from y or x plus p, q and g. The (T)
   * casts are unchecked and rely on the isAssignableFrom test before each one.
   */
  @SuppressWarnings("unchecked")
  private <T extends KeySpec> T getKeySpec(Key key, Class<T> keySpecClass)
      throws InvalidKeySpecException {

    T keySpec = null;
    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("getKeySpec - {}Key.class={} KeySpec class ={}",
          "CJLP-Enter: ", key.getClass(), keySpecClass.getName());
    }

    // Try to retrieve a CiscoJDSAPublicKeySpec
    if (CiscoJDSAPublicKeySpec.class.isAssignableFrom(keySpecClass)
        && key instanceof DSAPublicKeyImpl) {

      // Reached when keySpecClass is CiscoJDSAPublicKeySpec or a subclass of it, because
      // isAssignableFrom is called on the spec type with the requested class as its argument.
      DSAPublicKey k = (DSAPublicKeyImpl) key;
      keySpec = (T) new CiscoJDSAPublicKeySpec(k.getY(), k.getParams().getP(),
          k.getParams().getQ(), k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a CiscoJDSAPublicKeySpec
    if (CiscoJDSAPublicKeySpec.class.isAssignableFrom(keySpecClass)
        && key instanceof DSAPublicKey) {

      DSAPublicKey k = (DSAPublicKey) key;
      keySpec = (T) new CiscoJDSAPublicKeySpec(k.getY(), k.getParams().getP(),
          k.getParams().getQ(), k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a DSAPublicKeySpec
    if (DSAPublicKeySpec.class.isAssignableFrom(keySpecClass)
        && key instanceof DSAPublicKeyImpl) {

      DSAPublicKeyImpl k = (DSAPublicKeyImpl) key;
      keySpec = (T) new DSAPublicKeySpec(k.getY(), k.getParams().getP(), k.getParams().getQ(),
          k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a DSAPublicKeySpec
    if (DSAPublicKeySpec.class.isAssignableFrom(keySpecClass) && key instanceof DSAPublicKey) {

      DSAPublicKey k = (DSAPublicKey) key;
      keySpec = (T) new DSAPublicKeySpec(k.getY(), k.getParams().getP(), k.getParams().getQ(),
          k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a CiscoJDSAPrivateKeySpec
    if (CiscoJDSAPrivateKeySpec.class.isAssignableFrom(keySpecClass)
        && key instanceof DSAPrivateKeyImpl) {

      DSAPrivateKeyImpl k = (DSAPrivateKeyImpl) key;
      keySpec = (T) new CiscoJDSAPrivateKeySpec(k.getX(), k.getParams().getP(),
          k.getParams().getQ(), k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a CiscoJDSAPrivateKeySpec
    if (CiscoJDSAPrivateKeySpec.class.isAssignableFrom(keySpecClass)
        && key instanceof DSAPrivateKey) {

      DSAPrivateKey k = (DSAPrivateKey) key;
      keySpec = (T) new CiscoJDSAPrivateKeySpec(k.getX(), k.getParams().getP(),
          k.getParams().getQ(), k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a DSAPrivateKeySpec
    if (DSAPrivateKeySpec.class.isAssignableFrom(keySpecClass)
        && key instanceof DSAPrivateKeyImpl) {

      DSAPrivateKeyImpl k = (DSAPrivateKeyImpl) key;
      keySpec = (T) new DSAPrivateKeySpec(k.getX(), k.getParams().getP(), k.getParams().getQ(),
          k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a DSAPrivateKeySpec
    if (DSAPrivateKeySpec.class.isAssignableFrom(keySpecClass) && key instanceof DSAPrivateKey) {

      DSAPrivateKey k = (DSAPrivateKey) key;
      keySpec = (T) new DSAPrivateKeySpec(k.getX(), k.getParams().getP(), k.getParams().getQ(),
          k.getParams().getG());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Try to retrieve a PKCS8EncodedKeySpec private key
    if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)
        && (key instanceof DSAPrivateKey || key instanceof DSAPrivateKeyImpl)) {

      // Wraps the bytes from key.getEncoded() directly. No parsing happens here.
      PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key.getEncoded());
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return (T) pkcs8KeySpec;
    }

    // Try to retrieve a X509EncodedKeySpec public key
    if (keySpecClass.isAssignableFrom(X509EncodedKeySpec.class) && 
        (key instanceof DSAPublicKey || key instanceof DSAPublicKeyImpl)) {

      // Here the test is reversed: keySpecClass must be X509EncodedKeySpec or a supertype such as
      // EncodedKeySpec or KeySpec. For example, asking for KeySpec.class with a DSA public key
      // fails every earlier test and returns an X509EncodedKeySpec.
      X509EncodedKeySpec X509KeySpec = new X509EncodedKeySpec(key.getEncoded());
      keySpec = (T) X509KeySpec;
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineGetKeySpec - {}",  "CJLP-Exit: ");
      }
      return keySpec;
    }

    // Reached when no branch matched. One example is a DSA private key requested as
    // X509EncodedKeySpec; another is a key of none of the DSA types.
    InvalidKeySpecException e = new InvalidKeySpecException(
        String.format("Key class = %s, unable to handle keySpec = %s", key.getClass().getName(),
            keySpecClass.getName()));
    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
      logger.error("engineGetKeySpec - {}",  Throwables.getSummary(e));
    }
    throw e;
  }

  /*
   * Translate a key object from some source provider into an instance  of CiscoJCE
   * provider's key object corresponding to this DSA key factory, such that the 
   * resulting key can be used with other CiscoJCE DSA classes.
   */
  @Override
  protected Key engineTranslateKey(Key inputKey) throws InvalidKeyException {

    Key key = null;
    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
      logger.trace("engineTranslateKey - {}Key.class={} ",
          "CJLP-Enter: ", inputKey.getClass());
    }

    // The key's X.509 encoding is run back through engineGeneratePublic, so the result is a
    // DSAPublicKeyImpl built from the parsed y, p, q and g. A spec failure comes back as
    // InvalidKeyException with the spec exception as its cause.
    if (inputKey instanceof DSAPublicKey) {
      X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(((DSAPublicKey) inputKey).getEncoded());
      try {
        key = engineGeneratePublic(pubKeySpec);
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineTranslateKey - {}",  "CJLP-Exit: ");
      }
      return key;
      } catch (InvalidKeySpecException e) {
        InvalidKeyException e1 = new InvalidKeyException(e);
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
          logger.error("engineTranslateKey - {}",  Throwables.getSummary(e1));
        }
        throw e1;
      }
    } else if (inputKey instanceof DSAPublicKeyImpl) {
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineTranslateKey - {}",  "CJLP-Exit: ");
      }
      return inputKey;
    } else if (inputKey instanceof DSAPrivateKey) {
      // Private keys are translated through their PKCS#8 encoding.
      PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(
          ((DSAPrivateKey) inputKey).getEncoded());
      try {
        // A malformed encoding, or an algorithm other than id_dsa, fails inside
        // engineGeneratePrivate and is rethrown below as InvalidKeyException.
        key = engineGeneratePrivate(privKeySpec);
        logger.trace("engineTranslateKey - {}", "CJLP-Exit: ");
      return key;
      } catch (InvalidKeySpecException e) {
        InvalidKeyException e1 = new InvalidKeyException("key spec error.", e);
        if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
          logger.error("engineTranslateKey - {}",  Throwables.getSummary(e1));
        }
        throw e1;
      }
    } else if (inputKey instanceof DSAPrivateKeyImpl) {
      if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
        logger.trace("engineTranslateKey - {}",  "CJLP-Exit: ");
      }
      return inputKey;
    }

    // Any key that is not one of the DSA public or private types ends here.
    InvalidKeyException e = new InvalidKeyException(
        String.format("Unsupported Key class = %s", inputKey.getClass().getSimpleName()));
    if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
      logger.error("engineTranslateKey - {}",  Throwables.getSummary(e));
    }
    throw e;

  }

}
