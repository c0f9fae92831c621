/*
 * Builds, once per process, two tables of provider-registration entries that gate cryptographic
 * algorithms by environment variable. When FIPS mode is on, getInstance fills the non-FIPS table
 * with service keys such as Cipher.DES, each mapped to a handler class name. Each of those entries
 * is marked permitted only if its CISCOJ_PERMIT_ variable is present. Unless
 * CISCOJ_SUPPRESS_HANDLERS is present, getInstance also fills a table of unimplemented FIPS
 * features, all mapped to one default handler. The tables are static state read through the
 * getters, so they hold nothing until getInstance has run; the nested handler classes report the
 * requested feature to the provider when constructed.
 */
package com.cisco.ciscossl.provider.ciscojce;

import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton: the private constructor leaves getInstance as the only way to obtain an instance, and
 * clone refuses to copy it.
 */
public final class CiscoJCEFirewall {
    private static final Logger logger = LoggerFactory.getLogger(CiscoJCEFirewall.class);
    /**
     * Created lazily by getInstance and read or written only while the class lock is held, because
     * getInstance is static synchronized.
     */
    private static CiscoJCEFirewall ciscoJCEFirewall = null;

    private CiscoJCEFirewall() {
        
    }

    /**
     * Creates the instance and builds the tables on the first call only; later calls return the
     * same object without reading the environment again. Because the method is static
     * synchronized, concurrent first calls cannot run initEntries twice. The instance is assigned
     * before initEntries runs, but both steps happen under the same lock.
     */
    public static synchronized CiscoJCEFirewall getInstance() {
        if (ciscoJCEFirewall == null) {
            ciscoJCEFirewall = new CiscoJCEFirewall();
            initEntries();
        }
        return ciscoJCEFirewall;
    }
    
    /**
     * Reads the FIPS flag and the environment once and stores the resulting arrays in the static
     * fields. Each CryptoFeatureEntry constructor does its own environment lookup, so every
     * entry's permission is fixed at the moment this method builds it.
     */
    private static void initEntries() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("initEntries - {}", "CJLP-Enter: "); //$NON-NLS-1$ //$NON-NLS-2$

        // Outside FIPS mode the non-FIPS table is not touched: it stays null unless
        // setNonFipsCryptoFeatures was called, and no CISCOJ_PERMIT_ variable is read for it.
        // Alias entries in the array reuse the variable of the algorithm they point to, so an
        // algorithm and its aliases are permitted together.
        if (CiscoJCEProvider.getFipsEnabled()){
            //	In FIPS mode each non-FIPS entry is permitted only when its
            //	CISCOJ_PERMIT_ environment variable is set.
            setNonFipsCryptoFeatures( new CryptoFeatureEntry[] {
                new CryptoFeatureEntry("Cipher.Blowfish"       ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$Blowfish"       ,"NON_FIPS_CIPHER_BLOWFISH")         ,
                    new CryptoFeatureEntry("Cipher.RC2"            ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$RC2"            ,"NON_FIPS_CIPHER_RC2")              ,
                    new CryptoFeatureEntry("Cipher.ARCFOUR"        ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$ARCFOUR"        ,"NON_FIPS_CIPHER_ARCFOUR")          ,
                    new CryptoFeatureEntry("Alg.Alias.Cipher.RC4"          ,"ARCFOUR"               ,"NON_FIPS_CIPHER_ARCFOUR")   ,
                    new CryptoFeatureEntry("Alg.Alias.Cipher.1.2.840.113549.3.4","ARCFOUR"                ,"NON_FIPS_CIPHER_ARCFOUR")   ,
                    new CryptoFeatureEntry("Cipher.DES"            ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$DES"            ,"NON_FIPS_CIPHER_DES")              ,
                    new CryptoFeatureEntry("Cipher.PBEWithMD5AndDES","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$PBEWithMD5AndDES","NON_FIPS_CIPHER_PBEWITHMD5ANDDES")     ,
                    new CryptoFeatureEntry("Alg.Alias.Cipher.1.2.840.113549.1.5.3","PBEWithMD5AndDES"       ,"NON_FIPS_CIPHER_PBEWITHMD5ANDDES") ,
                    new CryptoFeatureEntry("Alg.Alias.Cipher.OID.1.2.840.113549.1.5.3","PBEWithMD5AndDES"       ,"NON_FIPS_CIPHER_PBEWITHMD5ANDDES") ,
                    new CryptoFeatureEntry("Cipher.PBEWithMD5AndTripleDES","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$PBEWithMD5AndTripleDES","NON_FIPS_CIPHER_PBEWITHMD5ANDTRIPLEDES") ,
                    new CryptoFeatureEntry("Cipher.PBEWithSHA1AndDESede","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$PBEWithSHA1AndDESede","NON_FIPS_CIPHER_PBEWITHSHA1ANDDESEDE") ,
                    new CryptoFeatureEntry("Cipher.PBEWithSHA1AndRC2_40","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$PBEWithSHA1AndRC2_40","NON_FIPS_CIPHER_PBEWITHSHA1ANDRC2_40") ,
                    new CryptoFeatureEntry("Alg.Alias.Cipher.1.2.840.113549.1.5.11","PBEWithSHA1AndRC2_40","NON_FIPS_CIPHER_PBEWITHSHA1ANDRC2_40") ,
                    new CryptoFeatureEntry("Alg.Alias.Cipher.OID.1.2.840.113549.1.5.11","PBEWithSHA1AndRC2_40","NON_FIPS_CIPHER_PBEWITHSHA1ANDRC2_40") ,
                    new CryptoFeatureEntry("Signature.MD2withRSA","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$MD2withRSA" ,"NON_FIPS_SIGNATURE_MD2WITHRSA"),
                    new CryptoFeatureEntry("SSLContext.SSLv2"  ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SSLv2"  ,"NON_FIPS_SSLCONTEXT_SSLV2")       ,
                    new CryptoFeatureEntry("SSLContext.SSLv3"  ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SSLv3"  ,"NON_FIPS_SSLCONTEXT_SSLV3")       ,
                    new CryptoFeatureEntry("KeyGenerator.Blowfish","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$KeyGenBlowfish","NON_FIPS_KEYGENERATOR_BLOWFISH")         ,
                    new CryptoFeatureEntry("KeyGenerator.RC2"    ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$KeyGenRC2"    ,"NON_FIPS_KEYGENERATOR_RC2")              ,
                    new CryptoFeatureEntry("KeyGenerator.ARCFOUR","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$KeyGenARCFOUR","NON_FIPS_KEYGENERATOR_ARCFOUR")          ,
                    new CryptoFeatureEntry("Alg.Alias.KeyGenerator.RC4"          ,"ARCFOUR"             ,"NON_FIPS_KEYGENERATOR_ARCFOUR") ,
                    new CryptoFeatureEntry("Alg.Alias.KeyGenerator.1.2.840.113549.3.4","ARCFOUR"       ,"NON_FIPS_KEYGENERATOR_ARCFOUR") ,
                    new CryptoFeatureEntry("KeyGenerator.DES"    ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$KeyGenDES"    ,"NON_FIPS_KEYGENERATOR_DES")              ,
                    new CryptoFeatureEntry("KeyGenerator.HMACMD5","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$KeyGenHMACMD5","NON_FIPS_KEYGENERATOR_HMACMD5")         ,
                    new CryptoFeatureEntry("SecretKeyFactory.DES"  ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactDES"     ,"NON_FIPS_SECRETKEYFACTORY_DES")          ,
                    new CryptoFeatureEntry("SecretKeyFactory.Blowfish","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactBlowfish"     ,"NON_FIPS_SECRETKEYFACTORY_BLOWFISH")      ,
                    new CryptoFeatureEntry("SecretKeyFactory.PBEWithMD5AndDES"      ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactPBEWithMD5AndDES"      ,"NON_FIPS_SECRETKEYFACTORY_PBEWITHMD5ANDDES")      ,
                    new CryptoFeatureEntry("SecretKeyFactory.PBEWithMD5AndTripleDES","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactPBEWithMD5AndTripleDES","NON_FIPS_SECRETKEYFACTORY_PBEWITHMD5ANDTRIPLEDES")      ,
                    new CryptoFeatureEntry("SecretKeyFactory.PBEWithSHA1AndDESede","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactPBEWithSHA1AndDESede","NON_FIPS_SECRETKEYFACTORY_PBEWITHSHA1ANDDESEDE")      ,
                    new CryptoFeatureEntry("SecretKeyFactory.PBEWithSHA1AndRC2_40","com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$SecKeyFactPBEWithSHA1AndRC2_40","NON_FIPS_SECRETKEYFACTORY_PBEWITHSHA1ANDRC2_40")      ,
                    new CryptoFeatureEntry("Mac.HmacMD5"         ,"com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$HmacMD5"         ,"NON_FIPS_MAC_HMACMD5")             ,
                    new CryptoFeatureEntry("Alg.Alias.Mac.1.3.6.1.5.5.8.1.1" ,"HmacMD5"               ,"NON_FIPS_MAC_HMACMD5")         ,
                    new CryptoFeatureEntry("Alg.Alias.Mac.OID.1.3.6.1.5.5.8.1.1" ,"HmacMD5"            ,"NON_FIPS_MAC_HMACMD5")         
                }
                    );
        } else
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO))
                logger.info("initEntries - Ignoring all CISCOJ_PERMIT_NON_FIPS_-related environment variables");

        // Unless CISCOJ_SUPPRESS_HANDLERS is set, unimplemented FIPS features
        // are mapped to the default unimplemented-feature handler.
        String CiscoJConfigEnvVar = System.getenv("CISCOJ_SUPPRESS_HANDLERS");
        // Only presence is tested, so CISCOJ_SUPPRESS_HANDLERS with any value selects the else
        // branch. In the if branch, both entries take their value from
        // getDefaultUnimplementedValue and therefore name the same handler class.
        if (CiscoJConfigEnvVar == null){
            setUnimplementedFipsCryptoFeatures(new CryptoFeatureEntry[] {
                new CryptoFeatureEntry("Cipher.DESedeWrap" ,getDefaultUnimplementedValue()      ,"UNIMPLEMENTED_CIPHER_DESEDEWRAP")  ,
                    new CryptoFeatureEntry("Cipher.AESWrap"    ,getDefaultUnimplementedValue()      ,"UNIMPLEMENTED_CIPHER_AESWRAP")  ,
            });
        }
        else {
            // Stores null rather than an empty array, so readers of
            // getUnimplementedFipsCryptoFeatures have to handle null.
            setUnimplementedFipsCryptoFeatures(null);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
                logger.warn("initEntries - CISCOJ_SUPPRESS_HANDLERS env var set, so supressing CiscoJCE default handlers for unimplemented FIPS crypto features.  Using potentially non-FIPS security providers.");
        }
        
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("initEntries - {}", "CJLP-Exit: "); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Both tables stay null until initEntries or a setter assigns them; the setters store the
     * caller's array reference as it is.
     */
    private static CryptoFeatureEntry[] nonFipsCryptoFeatures = null;
    private static CryptoFeatureEntry[] unimplementedFipsCryptoFeatures = null;
    
    /**
     * Binary name, in outer$nested form, of the CiscoJCEUnimplementedFIPS class below; this is the
     * form Class.forName accepts for nested classes.
     */
    private static final String defaultUnimplementedValue = "com.cisco.ciscossl.provider.ciscojce.CiscoJCEFirewall$CiscoJCEUnimplementedFIPS" ; 

    public static String getDefaultUnimplementedValue() {
        return defaultUnimplementedValue;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements are
     * seen by every later reader.
     */
    public static CryptoFeatureEntry[] getNonFipsCryptoFeatures() 
    {
        return nonFipsCryptoFeatures;
    }
    /**
     * Replaces the whole table; getInstance calls it only on the first call and only in FIPS mode.
     */
    public static void setNonFipsCryptoFeatures(CryptoFeatureEntry[] nonFipsCryptoFeatures) 
    {
        CiscoJCEFirewall.nonFipsCryptoFeatures = nonFipsCryptoFeatures;
    }
    public static void setUnimplementedFipsCryptoFeatures(CryptoFeatureEntry[] unimplementedFipsCryptoFeatures) 
    {
        CiscoJCEFirewall.unimplementedFipsCryptoFeatures = unimplementedFipsCryptoFeatures;
    }
    public static CryptoFeatureEntry[] getUnimplementedFipsCryptoFeatures() 
    {
        return unimplementedFipsCryptoFeatures;
    }

    /**
     * One gate record. The key is a provider property name, either a service such as Cipher.DES or
     * an Alg.Alias.* alias. The value is a handler class name or, for an alias, the target
     * algorithm name. The permitted flag records whether the gating environment variable was
     * present when the entry was built.
     */
    public static class CryptoFeatureEntry {
        private String key;
        private String value;
        private boolean permitted;
        private String envVar;
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        // Last dot-separated part of the key, e.g. "Blowfish" for "Cipher.Blowfish".
        public String getInstanceSubString(){
            String ret = this.getKey();
            // The dot is escaped because split takes a regular expression; a key with no dot
            // yields one element, so the whole key is returned.
            String[] sa = ret.split("\\.");
            if(sa.length>0) ret = sa[sa.length-1];
            return( ret );
        }
        // Second-to-last dot-separated part of the key, e.g. "Cipher" for "Cipher.Blowfish".
        public String getClassSubString(){
            String ret = this.getKey();
            String[] sa = ret.split("\\.");
            // For Alg.Alias.Cipher.RC4 the split gives Alg, Alias, Cipher and RC4, so the result
            // is Cipher; a key with no dot has one part and is returned unchanged.
            if(sa.length>1) ret = sa[sa.length-2];
            return( ret );
        }

        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public boolean isPermitted() {
            return permitted;
        }
        public void setPermitted(boolean permitted) {
            this.permitted = permitted;
        }
        public String getEnvVar() {
            return envVar;
        }
        public void setEnvVar(String envVar) {
            this.envVar = envVar;
        }
        /**
         * Constructor used by the handler classes: it sets no fields, leaving key, value and
         * envVar null and permitted false, and only reports the feature to the provider. true
         * selects the non-FIPS report and false the unimplemented-feature report.
         */
        public CryptoFeatureEntry(String feature, boolean nonFips){
            if( nonFips ){
                CiscoJCEProvider.ciscoJCENonFipsCryptoFeature(feature);
            } else {
                CiscoJCEProvider.ciscoJCEUnimplementedCryptoFeature(feature);
            }
        }
        public CryptoFeatureEntry(String key, String value, String envVar) {
            this.key = key;
            this.value = value;
            // The stored name gets the CISCOJ_PERMIT_ prefix in this constructor; for example,
            // NON_FIPS_CIPHER_DES becomes CISCOJ_PERMIT_NON_FIPS_CIPHER_DES.
            this.envVar = "CISCOJ_PERMIT_"+envVar;
            // The suffix ALWAYS_PERMIT skips the environment and permits the entry
            // unconditionally.
            if( this.envVar.equals("CISCOJ_PERMIT_ALWAYS_PERMIT") ){
                this.permitted = true;
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)){
                    logger.debug("CryptoFeatureEntry - Permitting key/value {}/{} unconditionally", this.key,this.value); //$NON-NLS-1$
                }
            }
            else {
                // The lookup upper-cases the name while the stored envVar keeps the caller's case;
                // with the all-uppercase suffixes used in initEntries the two names are identical.
                String configEnvVar = System.getenv(this.envVar.toUpperCase());
                // Presence alone grants permission; the variable's value is never examined.
                this.permitted = (configEnvVar != null);
                if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)){
                    // With more than two placeholders the message needs slf4j's Object[] overload
                    // of debug.
                    logger.debug("CryptoFeatureEntry - Check of envvar {} for key/value {}/{} yields permission {}",
                        new Object[]{this.envVar,this.key,this.value,Boolean.valueOf(this.permitted)}); //$NON-NLS-1$
                }
            }				
        }
    }
    
    /**
     * Always throws after logging at ERROR level. The class does not implement Cloneable, so
     * Object's protected clone would refuse too; this override makes the refusal public and
     * logged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        CloneNotSupportedException e = new CloneNotSupportedException("Cannot clone "+CiscoJCEFirewall.class.getSimpleName());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("clone - {}", Throwables.getSummary(e)); //$NON-NLS-1$
        throw e;
    }
    //	Handler classes for non-FIPS crypto features; constructing one reports
    //	the requested feature to the provider.
    
    public static class Blowfish extends CryptoFeatureEntry{
        /**
         * The reported feature is the service type and algorithm joined without a dot, so the
         * Cipher.Blowfish entry reports CipherBlowfish.
         */
        public Blowfish() { super("CipherBlowfish",true); }
    }
    
    public static class RC2 extends CryptoFeatureEntry{
        public RC2() { super("CipherRC2",true); }
    }
    
    public static class ARCFOUR extends CryptoFeatureEntry{
        public ARCFOUR() { super("CipherARCFOUR",true); }
    }
    
    public static class DES extends CryptoFeatureEntry{
        public DES() { super("CipherDES",true); }
    }
    
    /**
     * Handler named by Cipher.PBEWithMD5AndDES and by its two OID aliases, which all share the
     * same permit variable.
     */
    public static class PBEWithMD5AndDES extends CryptoFeatureEntry{
        public PBEWithMD5AndDES() { super("CipherPBEWithMD5AndDES",true); }
    }
    
    public static class PBEWithMD5AndTripleDES extends CryptoFeatureEntry{
        public PBEWithMD5AndTripleDES() { super("CipherPBEWithMD5AndTripleDES",true); }
    }
    
    public static class PBEWithSHA1AndDESede extends CryptoFeatureEntry{
        public PBEWithSHA1AndDESede() { super("CipherPBEWithSHA1AndDESede",true); }
    }
    
    public static class PBEWithSHA1AndRC2_40 extends CryptoFeatureEntry{
        public PBEWithSHA1AndRC2_40() { super("CipherPBEWithSHA1AndRC2_40",true); }
    }
    
    /**
     * Handler for the Signature.MD2withRSA entry, reported under the Signature prefix.
     */
    public static class MD2withRSA extends CryptoFeatureEntry{
        public MD2withRSA() { super("SignatureMD2withRSA",true); }
    }
    
    /**
     * SSLv2 and SSLv3 are gated as SSLContext services, each by its own permit variable.
     */
    public static class SSLv2 extends CryptoFeatureEntry{
        public SSLv2() { super("SSLContextSSLv2",true); }
    }
    
    public static class SSLv3 extends CryptoFeatureEntry{
        public SSLv3() { super("SSLContextSSLv3",true); }
    }
    
    /**
     * The KeyGen handlers match the KeyGenerator.* entries and report with the full KeyGenerator
     * prefix.
     */
    public static class KeyGenBlowfish extends CryptoFeatureEntry{
        public KeyGenBlowfish() { super("KeyGeneratorBlowfish",true); }
    }
    
    public static class KeyGenRC2 extends CryptoFeatureEntry{
        public KeyGenRC2() { super("KeyGeneratorRC2",true); }
    }
    
    public static class KeyGenARCFOUR extends CryptoFeatureEntry{
        public KeyGenARCFOUR() { super("KeyGeneratorARCFOUR",true); }
    }
    
    public static class KeyGenDES extends CryptoFeatureEntry{
        public KeyGenDES() { super("KeyGeneratorDES",true); }
    }
    
    public static class KeyGenHMACMD5 extends CryptoFeatureEntry{
        public KeyGenHMACMD5() { super("KeyGeneratorHMACMD5",true); }
    }
    
    /**
     * The SecKeyFact handlers match the SecretKeyFactory.* entries and report with the full
     * SecretKeyFactory prefix.
     */
    public static class SecKeyFactDES extends CryptoFeatureEntry{
        public SecKeyFactDES() { super("SecretKeyFactoryDES",true); }
    }
    
    public static class SecKeyFactBlowfish extends CryptoFeatureEntry{
        public SecKeyFactBlowfish() { super("SecretKeyFactoryBlowfish",true); }
    }
    
    public static class SecKeyFactPBEWithMD5AndDES extends CryptoFeatureEntry{
        public SecKeyFactPBEWithMD5AndDES() { super("SecretKeyFactoryPBEWithMD5AndDES",true); }
    }
    
    public static class SecKeyFactPBEWithMD5AndTripleDES extends CryptoFeatureEntry{
        public SecKeyFactPBEWithMD5AndTripleDES() { super("SecretKeyFactoryPBEWithMD5AndTripleDES",true); }
    }
    
    public static class SecKeyFactPBEWithSHA1AndDESede extends CryptoFeatureEntry{
        public SecKeyFactPBEWithSHA1AndDESede() { super("SecretKeyFactoryPBEWithSHA1AndDESede",true); }
    }
    
    public static class SecKeyFactPBEWithSHA1AndRC2_40 extends CryptoFeatureEntry{
        public SecKeyFactPBEWithSHA1AndRC2_40() { super("SecretKeyFactoryPBEWithSHA1AndRC2_40",true); }
    }
    
    public static class HmacMD5 extends CryptoFeatureEntry{
        /**
         * Handler named by Mac.HmacMD5 and its two OID aliases.
         */
        public HmacMD5() { super("HmacMD5",true); }
    }
    
    //	Default handler for FIPS crypto features that CiscoJCE does not implement.
    public static class CiscoJCEUnimplementedFIPS extends CryptoFeatureEntry{
        /**
         * Named by every entry in the unimplemented table through defaultUnimplementedValue; false
         * sends the report down the unimplemented-feature path, with the same feature string
         * whichever feature was requested.
         */
        public CiscoJCEUnimplementedFIPS() { super( "UnimplementedFIPS Feature", false ); }
    }
    
}
