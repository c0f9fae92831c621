/*
 * Holds the inputs for building a PKCS#10 certificate request: subject, public key, digest
 * algorithm name, optional extension spec and optional attribute list. The constructor converts
 * the public key through OpenSSLKey, checks the required values and wraps key-conversion failures
 * as CiscoJCertRequestException. The fields are final, but the caller-supplied list and extension
 * spec are stored as given. clone reruns the constructor, equals and hashCode combine all five
 * fields, and getChallengePassword searches the attributes for the challenge password.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJCertRequestException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnexpectedRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLKey;
import com.cisco.ciscossl.provider.ciscojce.utils.Objects;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PKCS10ParameterSpec
    implements AlgorithmParameterSpec, Cloneable {
    
    private static final Logger logger =
        LoggerFactory.getLogger(PKCS10ParameterSpec.class);    
    /**
     * Stored without copying, so later changes the caller makes to the list show up in
     * getAttributes, equals and hashCode.
     */
    private final List<X509Attribute>        attributes;
    private final String                     digestAlg;
    private final X509ExtensionRequestSpec   extensionSpec;
    private final PublicKey                  publicKey;
    private final X500Principal              subject;
    
    static {
        CiscoJCEProvider.init();
    }
    
    /**
     * subject and digestAlg must be non-null, while extensionSpec and attributesList may be null.
     * A null in either required value becomes a CiscoJCertRequestException whose cause is a
     * NullPointerException naming that value.
     */
    public PKCS10ParameterSpec(
        X500Principal                 subject,
        PublicKey                     pubkey,
        String                        digestAlg,
        X509ExtensionRequestSpec      extensionSpec,
        List<X509Attribute>           attributesList) throws CiscoJCertRequestException {
        super();
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("PKCS10ParameterSpec - {}", "CJLP-Enter: ");
        try {
            // The stored key is the one returned by the OpenSSLKey conversion, not necessarily the
            // object passed in. InvalidKeyException or NoSuchAlgorithmException from the
            // conversion is caught below.
            this.publicKey = OpenSSLKey.fromPublicKey(pubkey).getPublicKey();
            if (subject == null) {
                CiscoJCertRequestException ex = new CiscoJCertRequestException(
                    new NullPointerException("subject is null"));

                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("PKCS10ParameterSpec - {}", Throwables.getSummary(ex));

                throw ex;
            }

            if (pubkey == null) {
                CiscoJCertRequestException ex = new CiscoJCertRequestException(
                    new NullPointerException("public key is null"));

                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("PKCS10ParameterSpec - {}", Throwables.getSummary(ex));

                throw ex;
            }

            if (digestAlg == null) {
                CiscoJCertRequestException ex = new CiscoJCertRequestException(
                    new NullPointerException(
                        "signing algorithm is null"));

                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("PKCS10ParameterSpec - {}", Throwables.getSummary(ex));

                throw ex;
            }

            this.attributes     = attributesList;
            this.digestAlg      = digestAlg;
            this.extensionSpec  = extensionSpec;
            this.subject        = subject;
        } catch(InvalidKeyException | NoSuchAlgorithmException e) {
            CiscoJCertRequestException ex =
                new CiscoJCertRequestException(e);

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("PKCS10ParameterSpec - {}", Throwables.getSummary(ex));

            throw ex;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("PKCS10ParameterSpec - {}", "CJLP-Exit: ");
    }
        
    /**
     * Rebuilds through the constructor, so the key is converted again and every check reruns. The
     * attribute list and extension spec are shared with the original, not copied. The
     * constructor's checked exception cannot escape clone, so it is wrapped in the runtime
     * CiscoJUnexpectedRuntimeException.
     */
    @Override
    public Object clone() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Enter: ");
        PKCS10ParameterSpec    ret = null;
        
        try {
            ret = new PKCS10ParameterSpec(
                this.subject,
                this.publicKey,
                this.digestAlg,
                this.extensionSpec,
                this.attributes);
        } catch(CiscoJCertRequestException e) {
            CiscoJUnexpectedRuntimeException ex =
                new CiscoJUnexpectedRuntimeException(
                    "Error cloning factory. THIS SHOULD NEVER HAPPEN!",
                    e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("clone - {}", Throwables.getSummary(ex));

            throw ex;	
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Exit: ");
        return ret;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        
        if (obj instanceof PKCS10ParameterSpec) {
            PKCS10ParameterSpec other = (PKCS10ParameterSpec)obj;
            
            // The hash check is a quick reject. digestAlg and subject are compared directly
            // because the constructor refuses null for them. attributes and extensionSpec may be
            // null, so they go through Objects.equalsSafe.
            ret = hashCode() == other.hashCode()                             &&
                  this.digestAlg.equals(other.digestAlg)                     &&
                  this.subject.equals(other.subject)                         &&
                  this.publicKey.equals(other.publicKey)                     &&
                  Objects.equalsSafe(this.attributes, other.attributes)      &&
                  Objects.equalsSafe(this.extensionSpec, other.extensionSpec);
        }
        
        return ret;
    }

    public List<X509Attribute> getAttributes() {
        return attributes;
    }
    
    /**
     * Returns the string of the first attribute whose type is CHALLENGE_PASSWORD and ignores any
     * later ones. The result is null when the list is null, empty or holds no such attribute. For
     * example, attributes [other, password "a", password "b"] give "a".
     */
    public String getChallengePassword() throws CiscoJCertRequestException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getChallengePassword - {}", "CJLP-Enter: ");
        String      ret   = null;
        X509Attribute attr  = null;
        
        // The null check sits in the loop condition, so a null list runs zero iterations.
        for(int i = 0; this.attributes != null && i < this.attributes.size(); i++) {
            attr = this.attributes.get(i);
            
            if (attr.getAttributeType() == X509AttributeType.CHALLENGE_PASSWORD) {
                ret = attr.getString();
                break;
            }
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getChallengePassword - {}{}", "CJLP-Exit: ",
                ret == null ? "null cp" : "");
        return ret;
    }

    public String getDigestAlg() {
        return this.digestAlg;
    }
    
    public X509ExtensionRequestSpec getExtensions() {
        return this.extensionSpec;
    }
    
    public PublicKey getPublicKey() {
        return this.publicKey;
    }
    
    public X500Principal getSubject() {
        return this.subject;
    }

    /**
     * Combines the five field hashes with XOR. Collisions are possible, so equals treats a
     * matching hash only as a first filter before comparing each field.
     */
    @Override
    public int hashCode() {
        // attributes and extensions are optional and may be null
        return (this.attributes == null ? 0 : this.attributes.hashCode())       ^
               (this.extensionSpec == null ? 0 : this.extensionSpec.hashCode()) ^
               this.publicKey.hashCode()        ^
               this.digestAlg.hashCode()        ^
               this.subject.hashCode();
    }
}
