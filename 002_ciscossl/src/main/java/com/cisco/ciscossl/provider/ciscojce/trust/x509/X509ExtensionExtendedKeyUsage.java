/*
 * Builds and reads the X.509 Extended Key Usage extension. The two static generate methods turn
 * either thirteen fixed purpose flags or a caller's list of OID strings into text in a
 * StringWriter, then hand that text to X509Extension.generateX509Extension and cast the result to
 * this class. An instance starts with every purpose flag false; only load sets flags, to true,
 * from the value keys it receives. The getters and getOIDs then report those flags.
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
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class X509ExtensionExtendedKeyUsage extends X509Extension {
    
    private static final Logger logger = LoggerFactory.getLogger(X509ExtensionExtendedKeyUsage.class);
    /**
     * Extension type passed both to generateX509Extension and to the superclass constructor, so
     * built and loaded instances carry the same type.
     */
    static final X509ExtensionType TYPE = X509ExtensionType.EXTENDED_KEY_USAGE;
    
    /**
     * Fixed-flag form: critical is written first, then each of the thirteen purposes in one set
     * order, and the combined text is turned into an extension.
     */
    public static X509ExtensionExtendedKeyUsage generate(boolean critical, boolean clientAuth, boolean codeSigning, boolean emailProtection,
            boolean ipsecEndSystem, boolean ipsecTunnel, boolean ipsecUser, boolean msCodeCom, boolean msCodeInd, 
            boolean msCTLSign, boolean msEFS, boolean OCSPSigning, boolean serverAuth, boolean timeStamping) 
            throws CiscoJUnsupportedOperationException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generate - {}", "CJLP-Enter: ");
        }
        // Runs before anything is written, and critical is not counted: for example critical=true
        // with all thirteen purposes false throws IllegalArgumentException, while serverAuth=true
        // alone passes.
        if (!clientAuth && !codeSigning && !emailProtection && !ipsecTunnel && !ipsecEndSystem && !ipsecUser
                && !msCodeCom && !msCodeInd && !msCTLSign && !msEFS && !OCSPSigning && !serverAuth && !timeStamping) {
            throw new IllegalArgumentException(String.format(
                    "All non-critical fields are set to false. Cannot create %s unless at least one field other than " 
                    + "\"critical\" is set to true.", 
                    X509ExtensionExtendedKeyUsage.class.getSimpleName()));
        }
        // One BooleanContainer is shared by every write call below, so state from one call reaches
        // the next; each generate call makes a new one, so no state crosses calls.
        BooleanContainer first = new BooleanContainer();
        X509ExtensionExtendedKeyUsage ret = null;
        StringWriter sw = null;
        sw = new StringWriter();
        // writeCritical takes the fresh container before any writeFlag call, so the critical
        // marker always comes first in the text.
        X509Extension.writeCritical(sw, first, critical);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_CLIENT_AUTH, clientAuth);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_CODE_SIGNING, codeSigning);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_EMAIL_PROTECTION, emailProtection);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_IPSEC_END_SYSTEM, ipsecEndSystem);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_IPSEC_TUNNEL, ipsecTunnel);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_IPSEC_USER, ipsecUser);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_MS_CODE_COM, msCodeCom);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_MS_CODE_IND, msCodeInd);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_MS_CTL_SIGN, msCTLSign);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_MS_EFS, msEFS);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_OCSP_SIGNING, OCSPSigning);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_SERVER_AUTH, serverAuth);
        X509Extension.writeFlag(sw, first, X509ExtensionValueKey.EKU_TIME_STAMPING, timeStamping);
        // The text is built from keys of this extension only, and the result is cast to this
        // class; a ClassCastException here would mean the factory gave back some other
        // X509Extension subclass.
        ret = (X509ExtensionExtendedKeyUsage)X509Extension.generateX509Extension(TYPE, sw.toString());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generate - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * <p>Generates custom Extended Key Usage extension using OIDs provided by "oids."
     * @param critical whether the extension should be marked as critical
     * @param oids a list of OIDs (as Strings) to be included in the Extended Key Usage extension
     * @return a generated X509 Extended Key Usage extension for inclusion in a custom certificate or CSR
     * @throws IllegalArgumentException thrown if "oids" is null or an empty array
     */
    public static X509ExtensionExtendedKeyUsage generate(boolean critical, List<String> oids) 
            throws CiscoJUnsupportedOperationException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generate - {}", "CJLP-Enter: ");
        }
        int i = 0;
        X509ExtensionValueKey key = null;
        BooleanContainer first = new BooleanContainer();
        X509ExtensionExtendedKeyUsage ret = null;
        StringWriter sw = null;
        // Checked before the StringWriter exists, so a null or empty list fails with nothing
        // written.
        if (oids == null || oids.isEmpty()) {
            throw new IllegalArgumentException(String.format(
                    "Null or empty OID list provided. Cannot create %s unless at least one OID is provided.", 
                    X509ExtensionExtendedKeyUsage.class.getSimpleName()));
        }
        sw = new StringWriter();
        X509Extension.writeCritical(sw, first, critical);
        // OIDs are parsed and written in list order, each with true; a duplicate OID is parsed and
        // written again, and any exception from parseOID ends the call before an extension is
        // created.
        for (i = 0; i < oids.size(); i++) {
            key = X509ExtensionValueKey.parseOID(oids.get(i));
            X509Extension.writeFlag(sw, first, key, true);
        }
        ret = (X509ExtensionExtendedKeyUsage)X509Extension.generateX509Extension(TYPE, sw.toString());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("generate - {}", "CJLP-Exit: ");
        }
        return ret;
    }
    
    /**
     * One flag per purpose, all false until load sets them; nothing in this class resets a flag
     * back to false.
     */
    private boolean clientAuth = false;
    private boolean codeSigning = false;
    private boolean emailProtection = false;
    private boolean ipsecEndSystem = false;
    private boolean ipsecTunnel = false;
    private boolean ipsecUser = false;
    private boolean msCodeCom = false;
    private boolean msCodeInd = false;
    private boolean msCTLSign = false;
    private boolean msEFS = false;
    private boolean ocspSigning = false;
    private boolean serverAuth = false;
    private boolean timeStamping = false;
    
    static {
        // Runs CiscoJCEProvider.init when the class is initialised, so it has run before the body
        // of any static generate method here.
        CiscoJCEProvider.init();
    }
    
    /**
     * Only stores the hash, encoded bytes and native handle through the superclass; every purpose
     * flag is still false when this returns.
     */
    protected X509ExtensionExtendedKeyUsage(int hashCode, byte[] encoded, NativeRef.X509_EXTENSION natExtension) {
        super(hashCode, TYPE, encoded, natExtension);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("X509ExtensionExtendedKeyUsage - {}(post-super())", "CJLP-Enter: ");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("X509ExtensionExtendedKeyUsage - {}", "CJLP-Exit: ");
        }
    }

    /**
     * Builds a new list on each call in a fixed order, clientAuth first and timeStamping last,
     * whatever order the OIDs were loaded in. With no flags set it returns an empty list, not
     * null.
     */
    public List<String> getOIDs() {
        List<String> ret = null;
        ret = new LinkedList<String>();
        if (clientAuth) {
            ret.add(X509ExtensionValueKey.EKU_CLIENT_AUTH.oid);
        }
        if (codeSigning) {
            ret.add(X509ExtensionValueKey.EKU_CODE_SIGNING.oid);
        }
        if (emailProtection) {
            ret.add(X509ExtensionValueKey.EKU_EMAIL_PROTECTION.oid);
        }
        if (ipsecEndSystem) {
            ret.add(X509ExtensionValueKey.EKU_IPSEC_END_SYSTEM.oid);
        }
        if (ipsecTunnel) {
            ret.add(X509ExtensionValueKey.EKU_IPSEC_TUNNEL.oid);
        }
        if (ipsecUser) {
            ret.add(X509ExtensionValueKey.EKU_IPSEC_USER.oid);
        }
        if (msCodeCom) {
            ret.add(X509ExtensionValueKey.EKU_MS_CODE_COM.oid);
        }
        if (msCodeInd) {
            ret.add(X509ExtensionValueKey.EKU_MS_CODE_IND.oid);
        }
        if (msCTLSign) {
            ret.add(X509ExtensionValueKey.EKU_MS_CTL_SIGN.oid);
        }
        if (msEFS) {
            ret.add(X509ExtensionValueKey.EKU_MS_EFS.oid);
        }
        if (ocspSigning) {
            ret.add(X509ExtensionValueKey.EKU_OCSP_SIGNING.oid);
        }
        if (serverAuth) {
            ret.add(X509ExtensionValueKey.EKU_SERVER_AUTH.oid);
        }
        if (timeStamping) {
            ret.add(X509ExtensionValueKey.EKU_TIME_STAMPING.oid);
        }
        return ret;
    }
    
    
    public boolean getClientAuth() {
        return clientAuth;
    }
    
    
    public boolean getCodeSigning() {
        return codeSigning;
    }
    
    
    public boolean getEmailProtection() {
        return emailProtection;
    }
    
    
    public boolean getIPSecEndSystem() {
        return ipsecEndSystem;
    }
    
    
    public boolean getIPSecTunnel() {
        return ipsecTunnel;
    }
    
    
    public boolean getIPSecUser() {
        return ipsecUser;
    }
    
    
    public boolean getMSCodeCom() {
        return msCodeCom;
    }
    
    
    public boolean getMSCodeInd() {
        return msCodeInd;
    }
    
    
    public boolean getMSCTLSign() {
        return msCTLSign;
    }
    
    
    public boolean getMSEFS() {
        return msEFS;
    }
    
    
    public boolean getOCSPSigning() {
        return ocspSigning;
    }
    
    
    public boolean getServerAuth() {
        return serverAuth;
    }
    
    
    public boolean getTimeStamping() {
        return timeStamping;
    }
    
    /**
     * Delegates to X509Extension, so the hash is the superclass's and does not depend on the flag
     * fields.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    
    /**
     * Marks one flag per value key. Keys are taken in list order; the map is read for each key,
     * but no flag depends on it.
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
        // An empty key list leaves every flag false; a repeated key only sets the same flag true
        // again.
        for (i = 0; i < valKeys.size(); i++) {
            CiscoJUnsupportedOperationException ex = null;
            key = valKeys.get(i);
            valStrs = vals.get(key);
    		switch (key) {
    			case EKU_CLIENT_AUTH: clientAuth = true; break;
    			case EKU_CODE_SIGNING: codeSigning = true; break;
    			case EKU_EMAIL_PROTECTION: emailProtection = true; break;
    			case EKU_IPSEC_END_SYSTEM: ipsecEndSystem = true; break;
    			case EKU_IPSEC_TUNNEL: ipsecTunnel = true; break;
    			case EKU_IPSEC_USER: ipsecUser = true; break;
    			case EKU_MS_CODE_COM: msCodeCom = true; break;
    			case EKU_MS_CODE_IND: msCodeInd = true; break;
    			case EKU_MS_CTL_SIGN: msCTLSign = true; break;
    			case EKU_MS_EFS: msEFS = true; break;
    			case EKU_OCSP_SIGNING: ocspSigning = true; break;
    			case EKU_SERVER_AUTH: serverAuth = true; break;
    			case EKU_TIME_STAMPING: timeStamping = true; break;
    			// Any key outside the thirteen purposes is logged at ERROR, if enabled, and
    			// thrown. Flags set by earlier keys in the same call stay set.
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
