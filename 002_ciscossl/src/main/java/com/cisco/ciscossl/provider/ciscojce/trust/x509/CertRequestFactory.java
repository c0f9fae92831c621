/*
 * Produces certificate-request factories bound to a request type, and uses them to build new
 * requests or read encoded ones. getInstance maps a type name to a CertRequestType and, for
 * PKCS10, returns a new factory. generateRequest checks that the spec and signing parameters are
 * the PKCS10 kinds and hands them to CertRequest.generateCertRequest. Both loadRequest forms end
 * in the same call with raw bytes; the stream form first gathers the whole stream into an array. A
 * factory holds only its type and a lazily cached hash, so clone, equals and hashCode all depend
 * on that type.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJCertRequestException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.spec.AlgorithmParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Certificate Request factory. Creates requests that are based on a given
 * type.
 *
 */
public final class CertRequestFactory
    implements  Cloneable {
    
    private static final Logger logger =
        LoggerFactory.getLogger(CertRequestFactory.class);    
    /**
     * Any failure inside the lookup is logged and rethrown as CiscoJCertRequestException,
     * including a name that matches no constant. For example, "PKCS10" yields a factory, while
     * "pkcs10" fails because enum lookup is case-sensitive.
     */
    public static CertRequestFactory getInstance(String typeName)
        throws CiscoJCertRequestException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getInstance - {}", "CJLP-Enter: ");
        CertRequestFactory    ret  = null;
        CertRequestType       type = null;
        
        try { 
            try {
                // Enum.valueOf throws NullPointerException for a null name, and the outer catch
                // wraps that too, so callers see one exception type.
                type = CertRequestType.valueOf(typeName);
            } catch(IllegalArgumentException e) {
                throw new CiscoJUnsupportedOperationException(
                    typeName + " CSR factory",
                    e);
            }
            
            // Only PKCS10 builds a factory; any other constant added to CertRequestType falls to
            // the default branch and is reported as unsupported.
            switch(type) {
                case PKCS10:
                    ret = new CertRequestFactory(type);
                    
                    break;
                default:
                    throw new CiscoJUnsupportedOperationException(
                        typeName + " CSR factory");
            }      
        } catch(Exception e) {
            // The outer catch also receives the CiscoJUnsupportedOperationException thrown above,
            // so that exception becomes the cause of the CiscoJCertRequestException.
            CiscoJCertRequestException ex =
                new CiscoJCertRequestException(e);
            
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("getInstance - {}", Throwables.getSummary(ex));

            throw ex;	
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getInstance - {}", "CJLP-Exit: ");
        return ret;
    }   
    
    /**
     * Boxed so that null can mark a hash not yet computed; it is filled on the first hashCode
     * call.
     */
    private Integer                    hashCode = null;
    public final CertRequestType       type;
    
    static {
        // Runs once when the class is initialized, before any factory is created.
        CiscoJCEProvider.init();
    }
    
    private CertRequestFactory(CertRequestType type) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("CertRequestFactory - {}", "CJLP-Enter: ");
        this.type = type;
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("CertRequestFactory - {}", "CJLP-Exit: ");
    }
 
    /**
     * Builds a fresh instance through the private constructor instead of Object.clone, so no
     * CloneNotSupportedException can arise and the copy's hash cache starts empty.
     */
    @Override
    public CertRequestFactory clone() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Enter: ");
        CertRequestFactory    ret = new CertRequestFactory(this.type);
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Exit: ");
        return ret;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        
        if (obj instanceof CertRequestFactory)  {
            CertRequestFactory other = (CertRequestFactory)obj;
            
            // The hash comparison is a quick reject. Because the hash comes only from the type,
            // equal types always give equal hashes, and the type check decides.
            ret = hashCode() == other.hashCode()   &&
                  this.type.equals(other.type)     ;
        }

        return ret;
    }
    
    /**
     * Checks run in a fixed order: null spec, spec class, null signing parameters, then their
     * class. Null arguments throw a plain NullPointerException. A wrong class is wrapped in
     * CiscoJCertRequestException with an unsupported-operation cause that names the class.
     */
    public CertRequest generateRequest(
        AlgorithmParameterSpec     spec,
        CertRequestSigningParameters  signParams) throws CiscoJCertRequestException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("generateRequest - {}", "CJLP-Enter: ");
        CertRequest                 ret  = null;

        if (spec == null) {
            NullPointerException ex = new NullPointerException(
                "null parameter spec");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateRequest - {}", Throwables.getSummary(ex));

            throw ex;
        }

        if (!(spec instanceof PKCS10ParameterSpec)) {
            CiscoJCertRequestException ex = new CiscoJCertRequestException(
                new CiscoJUnsupportedOperationException(
                    spec.getClass().getCanonicalName() + " spec"));

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateRequest - {}", Throwables.getSummary(ex));

            throw ex;
        }

        if (signParams == null) {
            NullPointerException ex = new NullPointerException(
                "null signing parameters");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateRequest - {}", Throwables.getSummary(ex));

            throw ex;
        }

        if (!(signParams instanceof PKCS10SigningParameters)) {
            CiscoJCertRequestException ex = new CiscoJCertRequestException(
                new CiscoJUnsupportedOperationException(
                    signParams.getClass().getCanonicalName() +
                    " signing parameters"));

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("generateRequest - {}", Throwables.getSummary(ex));

            throw ex;
        }

            // The casts rely on the instanceof checks above having passed.
            ret = CertRequest.generateCertRequest(
                this.type,
                (PKCS10ParameterSpec)spec,
                (PKCS10SigningParameters)signParams);
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("generateRequest - {}", "CJLP-Exit: ");
        return ret;
    }
    
    /**
     * Returns the enum constant name, such as "PKCS10", which getInstance accepts back to build an
     * equal factory.
     */
    public String getType() {
        return this.type.toString();
    }
    
    @Override
    public int hashCode() {
        // The hash is computed once on first use and cached. It is derived from the
        // type's hash.
        if (this.hashCode == null)
            this.hashCode = this.type.hashCode();
 
        return this.hashCode;
    }
    
    /**
     * A null array is rejected with CiscoJCertRequestException, not with a NullPointerException as
     * in generateRequest. An empty array is passed on unchanged for CertRequest to handle.
     */
    public CertRequest loadRequest(
        byte[]    encoded) throws CiscoJCertRequestException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("loadRequest - {}", "CJLP-Enter: ");
        CertRequest                 ret  = null;

        if (encoded == null) {
            CiscoJCertRequestException ex =
                new CiscoJCertRequestException(
                    "null encoded byte array");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("loadRequest - {}", Throwables.getSummary(ex));

            throw ex;
        }

            ret = CertRequest.generateCertRequest(this.type, encoded);
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("loadRequest - {}", "CJLP-Exit: ");
        return ret;
    }
    
    /**
     * The stream is read to its end but not closed here, so the caller keeps ownership of it. Only
     * IOException from reading is wrapped. A null stream surfaces as NullPointerException from
     * read, and exceptions from the array form pass through as they are.
     */
    public CertRequest loadRequest(
        InputStream    is) throws CiscoJCertRequestException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("loadRequest - {}", "CJLP-Enter: ");
        byte[]                     ba   = null;
        int                        rc   = 0;
        ByteArrayOutputStream      baos = null;
        CertRequest                ret  = null;
        
        try {
            ba   = new byte[1024];
            baos = new ByteArrayOutputStream();
            
            // Reading uses 1024-byte chunks and stops at the end of the stream. An empty
            // stream yields an empty array.
            while((rc = is.read(ba)) != -1) {
                
                // A zero-length read adds nothing, and the loop reads again.
                if (rc > 0)
                    baos.write(ba, 0, rc);
            }
                        
            ret = loadRequest(baos.toByteArray());
        } catch(IOException e) {
            CiscoJCertRequestException ex =
                new CiscoJCertRequestException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("loadRequest - {}", Throwables.getSummary(ex));

            throw ex;	
        }
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("loadRequest - {}", "CJLP-Exit: ");
        return ret;
    }
    
}
