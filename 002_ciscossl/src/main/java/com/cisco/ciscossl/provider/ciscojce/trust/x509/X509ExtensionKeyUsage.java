/*
 * Builds and reads the X.509 Key Usage extension. The static generate method writes critical and
 * nine key usage flags into a StringWriter through X509Extension helpers that share one
 * BooleanContainer, then builds and casts the extension from that text. An instance's flags start
 * false; load sets a flag true for each value key it gets, and the getters return them.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.ciscojutils.util.BooleanContainer;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class X509ExtensionKeyUsage extends X509Extension {
    
    private static final Logger logger = LoggerFactory.getLogger(X509ExtensionKeyUsage.class);
    static final X509ExtensionType TYPE = X509ExtensionType.KEY_USAGE;
    
    /**
     * Writes critical first, then the nine usages in one set order, and builds the extension from
     * the combined text.
     */
    public static X509ExtensionKeyUsage generate(boolean critical, boolean crlSign, boolean dataEncipherment, 
            boolean decipherOnly, boolean digitalSig, boolean encipherOnly, boolean keyAgreement, boolean keyCertSign, 
            boolean keyEncipherment, boolean nonRepudiation) throws CiscoJUnsupportedOperationException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generate - {}", "CJLP-Enter: ");
        }
        BooleanContainer first = new BooleanContainer();
        X509ExtensionKeyUsage ret = null;
        StringWriter sw = null;
        // Critical does not count toward this check: crlSign=true alone passes, but all nine
        // usages false throws IllegalArgumentException even with critical=true, before any text is
        // written.
        if (!crlSign && !dataEncipherment && !decipherOnly && !digitalSig && !encipherOnly && !keyAgreement
                && !keyCertSign && !keyEncipherment && !nonRepudiation) {
            throw new IllegalArgumentException(String.format(
                "All non-critical fields are set to false. Cannot create %s unless at least one field other than " 
                + "\"critical\" is set to true.", 
                X509ExtensionKeyUsage.class.getSimpleName()));
        }
        sw = new StringWriter();
        // The new container reaches writeCritical first and then passes through every writeFlag
        // call, carrying state from one write to the next.
        X509Extension.writeCritical(sw, first, critical);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_CRL_SIGN, crlSign);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_DATA_ENCIPHERMENT, dataEncipherment);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_DECIPHER_ONLY, decipherOnly);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_DIGITAL_SIG, digitalSig);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_ENCIPHER_ONLY, encipherOnly);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_KEY_AGREEMENT, keyAgreement);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_KEY_CERT_SIGN, keyCertSign);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_KEY_ENCIPHERMENT, keyEncipherment);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.KU_NON_REPUDIATION, nonRepudiation);
        ret = (X509ExtensionKeyUsage)X509Extension.generateX509Extension(TYPE, sw.toString());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generate - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * One flag per key usage; each stays false unless load meets its key.
     */
    private boolean crlSign = false;
    private boolean dataEncipherment = false;
    private boolean decipherOnly = false;
    private boolean digitalSig = false;
    private boolean encipherOnly = false;
    private boolean keyAgreement = false;
    private boolean keyCertSign = false;
    private boolean keyEncipherment = false;
    private boolean nonRepudiation = false;
    
    static {
        // Runs CiscoJCEProvider.init on class initialisation, before the body of generate runs.
        CiscoJCEProvider.init();
    }
    
    /**
     * Hands the hash, type, encoding and native handle to X509Extension; all nine flags are still
     * false afterwards.
     */
    protected X509ExtensionKeyUsage(int hashCode, byte[] encoded, NativeRef.X509_EXTENSION natExtension) {
        super(hashCode, TYPE, encoded, natExtension);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("X509ExtensionKeyUsage - {}(post-super())", "CJLP-Enter: ");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("X509ExtensionKeyUsage - {}", "CJLP-Exit: ");
        }
    }

    public boolean getCRLSign() {
        return crlSign;
    }

    public boolean getDataEncipherment() {
        return dataEncipherment;
    }

    public boolean getDecipherOnly() {
        return decipherOnly;
    }

    public boolean getDigitalSignature() {
        return digitalSig;
    }

    public boolean getEncipherOnly() {
        return encipherOnly;
    }

    public boolean getKeyAgreement() {
        return keyAgreement;
    }

    public boolean getKeyCertSign() {
        return keyCertSign;
    }

    public boolean getKeyEncipherment() {
        return keyEncipherment;
    }

    public boolean getNonRepudiation() {
        return nonRepudiation;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    /**
     * Sets one flag per key in list order; an empty list leaves all false and a repeated key
     * changes nothing more.
     */
    @Override
    protected void load(List<X509ExtensionValueKey> valKeys, HashMap<X509ExtensionValueKey, String[]> vals) 
            throws CiscoJUnsupportedOperationException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("load - {}", "CJLP-Enter: ");
        }
        int i = 0;
        X509ExtensionValueKey key = null;
        String[] valStrs = null;
        for (i = 0; i < valKeys.size(); i++) {
            CiscoJUnsupportedOperationException ex = null;
            key = valKeys.get(i);
            valStrs = vals.get(key);
    		switch(key) {
    			case KU_CRL_SIGN: crlSign = true; break;
    			case KU_DATA_ENCIPHERMENT: dataEncipherment = true; break;
    			case KU_DECIPHER_ONLY: decipherOnly = true; break;
    			case KU_DIGITAL_SIG: digitalSig = true; break;
    			case KU_ENCIPHER_ONLY: encipherOnly = true; break;
    			case KU_KEY_AGREEMENT: keyAgreement = true; break;
    			case KU_KEY_CERT_SIGN: keyCertSign = true; break;
    			case KU_KEY_ENCIPHERMENT: keyEncipherment = true; break;
    			case KU_NON_REPUDIATION: nonRepudiation = true; break;
    			// Keys outside the nine usages are logged at ERROR when enabled and thrown, ending
    			// the loop; earlier flags remain set.
    			default:
    				ex = new CiscoJUnsupportedOperationException(String.format("%s value key: %s", 
    						type, 
    						key));
    		        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
    		            logger.error("load - {}", Throwables.getSummary(ex));
    		        }
    		        throw ex;
    		}
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("load - {}", "CJLP-Exit: ");
        }
    }
}
