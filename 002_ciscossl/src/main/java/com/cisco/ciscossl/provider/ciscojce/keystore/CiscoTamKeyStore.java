/*
 * Implements a Java KeyStore engine whose entries live in a native TAM store reached through JNI
 * methods, with an in-memory map from alias to KeyStoreData serving as the Java-side index.
 * Loading opens the native session and asks native code to fill that map. Each key read goes to
 * native code on every call, while certificates, chains, aliases, sizes and type queries are
 * answered from the map alone. Writes and deletes call native code first and update the map only
 * after that call returns, so a native exception leaves the map unchanged. Storing only ends the
 * native session, and a static initializer prepares the provider and calls registerNative before
 * any instance exists.
 */
package com.cisco.ciscossl.provider.ciscojce.keystore;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJExitCode;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJTAMRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.trust.CiscoJRSAPrivateCrtKeySpec;
import com.cisco.ciscossl.provider.ciscojce.utils.KeyStoreData;
import com.cisco.ciscossl.provider.ciscojce.utils.KeyStoreData.KsDataType;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.LoadStoreParameter;
import java.security.KeyStore.ProtectionParameter;
import java.security.KeyStore.TrustedCertificateEntry;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every engine method reads or writes the instance map ksDB, so what a caller sees depends on
 * which instance was loaded. getInstance shares one instance, while the public constructor and
 * TAMKS each create a separate instance whose map stays empty until engineLoad runs.
 */
public class CiscoTamKeyStore extends KeyStoreSpi {

    private final static Logger logger = LoggerFactory.getLogger(CiscoTamKeyStore.class);

    /**
     * The body is empty; calling a static method forces class initialization, so invoking this
     * makes the static block below run first.
     */
    public static void init() {

    }

    /**
     * Alias-keyed index of the native entries. HashMap keeps no ordering, so aliases come back in
     * no fixed order, and put replaces any earlier entry stored under the same alias.
     */
    private HashMap<String, KeyStoreData> ksDB = new HashMap<>();

    static {
        // Runs before the native call so CiscoJCEProvider is initialized before registerNative and
        // before its abort method may be needed.
        CiscoJCEProvider.init();
        try {
            registerNative();
        } catch (Throwable e) {
            CiscoJCEProvider.abort(CiscoJExitCode.INITIALIZER_FAILURE,
                    "Process terminated as safeguard due to failure of CiscoJCE initialization of " +
                            CiscoTamKeyStore.class.getName(), e);
            throw e;
        }
        // The static field declared below has no initializer, so this assignment fixes its value
        // after class initialization; getInstance creates the shared instance on its first call.
        ks = null;
    }

    /* Singleton instance returned by getInstance
     */
    private static CiscoTamKeyStore ks;

    /*
     * Internal helper functions
     */
    private int storeGetObjectFormatCount(String format) {
        int count = 0;
        if (format == null)
            return 0;
        Map.Entry<String, KeyStoreData> entry = null;
        for (Iterator<Map.Entry<String, KeyStoreData>> it = ksDB.entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            if (format.equals(entry.getValue().getKsFormat()))
                count += 1;
        }
        return count;
    }

    /**
     * Counts entries of exactly the given type by a full scan of the map; populateDB uses it only
     * for its trace output.
     */
    private int storeGetObjectTypeCount(KsDataType type) {
        int count = 0;
        Map.Entry<String, KeyStoreData> entry = null;
        for (Iterator<Map.Entry<String, KeyStoreData>> it = ksDB.entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            if (entry.getValue().getKsDataType() == type)
                count += 1;
        }
        return count;
    }

    /**
     * Maps a native type name to a KsDataType by exact, case-sensitive constant name through
     * Enum.valueOf. An unmatched name throws IllegalArgumentException and a null name throws
     * NullPointerException; both are caught, so the result falls back to UNKNOWN. For example
     * "RSA" yields RSA, while "rsa" yields UNKNOWN.
     */
    private KsDataType tamTypeToKsDataType(String tamType) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("tamTypeToKsDataType - {} type {}", "CJLP-Enter: ", tamType);
        KsDataType type = KsDataType.UNKNOWN;
        try {
            type = KsDataType.valueOf(tamType);
        } catch (IllegalArgumentException | NullPointerException e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                logger.debug("tamTypeToKsDataType - {}: {}", e.getClass().getName(), e.getMessage());
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("isJavaLogLevelEnabled - {}", "CJLP-Exit: ");
        return (type);
    }

    /**
     * Stores a new KeyStoreData under the alias, replacing any earlier entry, and then computes a
     * count used only in the exit trace. The put happens before the switch, so an entry whose type
     * reaches the default branch is still kept in the map.
     */
    private void populateDB(String alias, KsDataType ktype, String formatName, String KeyCert, byte[] data) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("populateDB - {}alias {}", "CJLP-Enter: ", alias);
        int count = 0;
        KeyStoreData storeData = null;
        storeData = new KeyStoreData(alias, formatName, data, ktype);
        ksDB.put(alias, storeData);
        switch (ktype) {
            case CERT:
            case CERTCHAIN:
            case SYM:
                // The count runs after the put, so it includes the new entry: adding a CERT under
                // a new alias while one CERT already exists gives 2.
                count = storeGetObjectTypeCount(ktype);
                break;
            case RSA:
            case ECC:
                // Key entries are counted by format name rather than by type, so RSA and ECC
                // entries that share a format are counted together.
                count = storeGetObjectFormatCount(formatName);
                break;
            default:
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("populateDB - invalid type {}", ktype);
                break;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("populateDB - {}count {}", "CJLP-Exit: ", count);
    }

    /**
     * Converts the string type first and stores only a recognized type. An unrecognized type is
     * logged with its alias and dropped, so it never appears in the map.
     */
    private void populateFromJniDB(String alias, String tamType, String formatName, String keyCert, byte[] data) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("populateFromJniDB - {}alias {}", "CJLP-Enter: ", alias);
        KsDataType dataType = tamTypeToKsDataType(tamType);
        if (dataType != KsDataType.UNKNOWN)
            populateDB(alias, dataType, formatName, keyCert, data);
        else if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("populateFromJniDB - alias {}", alias);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("populateFromJniDB - {}", "CJLP-Exit: ");
    }

    /**
     * Returns null both for an unknown alias and for an entry that has no chain alias; callers
     * cannot tell these cases apart.
     */
    private String getPrivKeyChainNameDB(String alias) {
        KeyStoreData ks = ksDB.get(alias);
        if (ks != null)
            return ks.getChainAlias();
        return null;
    }

    /**
     * Null means either that the alias is unknown or that its entry holds no certificate DER.
     */
    private byte[] getCertDerFromKsDB(String alias) {
        KeyStoreData ks = ksDB.get(alias);
        if (ks != null)
            return ks.getCertDer();
        return null;
    }

    /**
     * Linear scan that returns the first alias whose entry reports isCertEqual for the given
     * bytes, or null when none matches. When several entries match, HashMap iteration order
     * decides which alias wins. engineSetKeyEntry passes encoded secret keys here as well as
     * certificates.
     */
    private String getAliasFromDerDB(byte[] der) {
        String alias = null;
        Map.Entry<String, KeyStoreData> entry;
        for (Iterator<Map.Entry<String, KeyStoreData>> it = ksDB.entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            if (entry.getValue().isCertEqual(der)) {
                alias = entry.getKey();
                break;
            }
        }
        return alias;
    }

    /**
     * Returns the concatenated chain DER for the alias, or null when the alias is unknown or has
     * no chain.
     */
    private byte[] getCertChainFromDerDB(String alias) {
        KeyStoreData kd = ksDB.get(alias);
        if (kd != null)
            return kd.getChainDer();
        return null;
    }

    /**
     * Presence is checked through get, so this works only because the map never holds null values;
     * populateDB always stores a new object.
     */
    private boolean isAliasInStoreDB(String alias) {
        KeyStoreData ks = ksDB.get(alias);
        if (ks == null)
            return false;
        return true;
    }

    /**
     * Map.remove returns the previous value, so the result is true only when the alias was
     * present.
     */
    private boolean deleteAliasInDB(String alias) {
        KeyStoreData kd = ksDB.remove(alias);
        if (kd == null)
            return false;
        return true;
    }

    /**
     * Only RSA, ECC and SYM entries count as keys. CERT, CERTCHAIN and UNKNOWN entries, as well as
     * unknown aliases, all give false.
     */
    private boolean isAliasAKeyDB(String alias) {
        KeyStoreData entry = ksDB.get(alias);

        if (entry == null) {
            return false;
        }
        KsDataType myType = entry.getKsDataType();

        if ((myType != KsDataType.RSA) && (myType != KsDataType.ECC) && (myType != KsDataType.SYM)) {
            return false;
        }
        return true;


    }

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards. aAlgo is only logged and passed to a constructor that does nothing with it, so a
     * later call with a different value still receives the first instance.
     */
    public static CiscoTamKeyStore getInstance(final String aAlgo) throws NoSuchAlgorithmException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getInstance - {}algo {}", "CJLP-Enter: ", aAlgo);
        if (ks == null) {
            ks = new CiscoTamKeyStore(aAlgo);
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getInstance - {}algo {}", "CJLP-Exit: ", aAlgo);

        return ks;
    }

    /**
     * Performs only trace logging; the new instance's map is empty until engineLoad populates it.
     */
    public CiscoTamKeyStore() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("CiscoTamKeyStore - {}", "CJLP-Enter: ");
            logger.trace("CiscoTamKeyStore - {}", "CJLP-Exit: ");
        }

    }

    /**
     * Accepts aAlgo without using it, and its body never throws the NoSuchAlgorithmException that
     * the signature declares.
     */
    private CiscoTamKeyStore(final String aAlgo) throws NoSuchAlgorithmException {
        super();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
            logger.trace("CiscoTamKeyStore - {}(post-super)", "CJLP-Enter: ");
            logger.trace("CiscoTamKeyStore - {}", "CJLP-Exit: ");
        }
    }

    /**
     * The password is never consulted. A null alias, or one missing from the map, returns null. A
     * known alias always triggers a native read, and a null result from that read throws
     * UnrecoverableKeyException. RSA bytes are decoded into a private key, SYM bytes become an AES
     * key, and any other type returns null after a successful native read.
     */
    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetKey - {}alias {}", "CJLP-Enter: ", alias);
        Key myTamKey = null;
        KsDataType kType = KsDataType.UNKNOWN;
        byte[] tamKey;

        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetKey - alias is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetKey - {}", "CJLP-Exit: ");
            return null;
        }

        KeyStoreData ks = ksDB.get(alias);

        if (ks == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetKey - {} not found in ksDB", alias);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetKey - {}", "CJLP-Exit: ");
            return null;
        } else
            kType = ks.getKsDataType();
        // The type comes from the map, but the bytes are fetched from the native store on every
        // call and are never cached in the map.
        tamKey = ciscoTAMGetKey(alias);
        if (tamKey == null) {
            UnrecoverableKeyException e = new UnrecoverableKeyException("Failed to read key from CiscoTAm");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetKey - {}", Throwables.getSummary(e));
            throw e;
        }
        if (kType == KsDataType.RSA) {
            try {
                // Decodes the bytes as a DER sequence whose integers follow the PKCS #1
                // RSAPrivateKey order: version, modulus, public exponent, private exponent, two
                // primes, two CRT exponents and the coefficient.
                ASN1Sequence primitive = (ASN1Sequence) ASN1Sequence.fromByteArray(tamKey);
                Enumeration<?> e = primitive.getObjects();
                BigInteger v = ((DERInteger) e.nextElement()).getValue();

                int version = v.intValue();

                // Only versions 0 and 1 pass. The exception thrown here lands in the catch below,
                // so callers see an UnrecoverableKeyException with this exception as its cause,
                // not a NoSuchAlgorithmException.
                if (version != 0 && version != 1) {
                    NoSuchAlgorithmException ex = new NoSuchAlgorithmException("Failed to read key from CiscoTAm. ASN.1 version wrong");
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineGetKey - {}", Throwables.getSummary(ex));
                    throw ex;
                }
                
                if(ks.getKsDataType() == KsDataType.RSA){
                    // Each cast assumes the next element is a DERInteger. A short sequence raises
                    // NoSuchElementException and any other ASN.1 type raises ClassCastException,
                    // and the catch below reports both as UnrecoverableKeyException.
                    BigInteger modulus = ((DERInteger) e.nextElement()).getValue();
                    BigInteger publicExponent = ((DERInteger) e.nextElement()).getValue();
                    BigInteger privateExponent = ((DERInteger) e.nextElement()).getValue();
                    BigInteger prime1 = ((DERInteger) e.nextElement()).getValue();
                    BigInteger prime2 = ((DERInteger) e.nextElement()).getValue();
                    BigInteger exponent1 = ((DERInteger) e.nextElement()).getValue();
                    BigInteger exponent2 = ((DERInteger) e.nextElement()).getValue();
                    BigInteger coefficient = ((DERInteger) e.nextElement()).getValue();

                    CiscoJRSAPrivateCrtKeySpec spec = new CiscoJRSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                                    prime1, prime2, exponent1, exponent2, coefficient);

                    // The factory is requested from the CiscoJCE provider by name, so that
                    // provider must be registered with the JCA; otherwise getInstance throws, and
                    // the key is reported as unrecoverable.
                    KeyFactory kf = KeyFactory.getInstance("RSA", "CiscoJCE");

                    myTamKey = kf.generatePrivate(spec);
                } else if(ks.getKsFormat().equals(KsDataType.ECC.toString())) {
                    if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                        logger.error("engineGetKey - EC KEY READ NOT SUPPORTED");
                }
                
            } catch (Exception e) {
                // initCause is needed because UnrecoverableKeyException has no constructor that
                // takes a cause; the original exception is kept as the cause and the message is
                // left empty.
                UnrecoverableKeyException e1 = (UnrecoverableKeyException) new UnrecoverableKeyException()
                        .initCause(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineGetKey - Exception retrieving key {} from CiscoTAm ", alias, e1);
                throw e1;
            }
        } else if (kType == KsDataType.SYM) {
            // Raw bytes are wrapped as an AES key without checking their length against AES key
            // sizes. An empty array makes the SecretKeySpec constructor throw
            // IllegalArgumentException.
            myTamKey = new SecretKeySpec(tamKey, "AES");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetKey - {}alias {}", "CJLP-Exit: ", alias);
        return myTamKey;

    }

    /**
     * Splits the stored chain bytes into consecutive DER certificates and decodes each one with
     * the X.509 CertificateFactory, keeping the stored order. A null alias or an unknown alias
     * returns null. A decoding failure is thrown as the unchecked CiscoJTAMRuntimeException
     * because this method declares no checked exceptions.
     */
    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCertificateChain - {}alias {}", "CJLP-Enter: ", alias);
        Certificate[] certListReturned = null;
        int certLength = 0;
        int bytesToProcess = 0;
        int certOffset = 0;
        Byte myHighByte = 0;
        Byte myLowByte = 0;


        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetCertificateChain - alias is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetCertificateChain - {}", "CJLP-Exit: ");
            return null;

        }
        ArrayList<Certificate> certList = new ArrayList<Certificate>();
        KeyStoreData ks = ksDB.get(alias);

        if (ks == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetCertificateChain - CiscoTamKeyStore alias not found in ksDB");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetCertificateChain - {}", "CJLP-Exit: ");
            return null;
        }
        byte[] certs = getCertChainFromDerDB(alias);
        if (certs != null) {
            bytesToProcess = certs.length;
        } else {
            // A known alias with no chain DER returns null, like the unknown-alias case above.
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetCertificateChain - {}", "CJLP-Exit: ");
            return null;
        }
        do {
            // two-byte DER length of the certificate plus its 4-byte header
            myHighByte = new Byte(certs[(2 + certOffset)]);
            // Worked example: the bytes 30 82 03 1A at the current offset give 0x03 shifted left
            // by 8, which is 768, and then 768 + 0x1A + 4 = 798, so this certificate spans 798
            // bytes. Masking with 0xFF stops sign extension for bytes at or above 0x80.
            certLength = (myHighByte.intValue() & 0xFF) << 8;
            // Only the two-byte long length form is read, so every certificate in the chain must
            // encode its length as 0x82 followed by two bytes.
            myLowByte = certs[(3 + certOffset)];
            certLength += (myLowByte.intValue() & 0xFF) + 4;
            byte[] derData = Arrays.copyOfRange(certs, certOffset, certOffset + certLength);
            ByteArrayInputStream bis = new ByteArrayInputStream(derData);
            CertificateFactory cf;
            try {
                cf = CertificateFactory.getInstance("X.509");
                certList.add(cf.generateCertificate(bis));
            } catch (CertificateException e) {
                CiscoJTAMRuntimeException e1 = new CiscoJTAMRuntimeException(e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineGetCertificateChain - Exception retrieving certificate chain from CiscoTAm: {}", Throwables.getSummary(e1));
                throw e1;
            }
            // The loop stops once the consumed bytes reach or pass the array length. For a
            // 1998-byte chain holding certificates of 798 and 1200 bytes, bytesToProcess reaches
            // zero after two passes.
            bytesToProcess -= certLength;
            certOffset += certLength;

        } while (bytesToProcess > 0);
        certListReturned = certList.toArray(new Certificate[certList.size()]);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCertificateChain - {}chain length {}", "CJLP-Exit: ", certListReturned.length);
        return certListReturned;
    }

    /**
     * Decodes the single certificate DER stored for the alias. An unknown alias and an entry
     * without certificate bytes both return null, and any decoding failure, checked or not, is
     * rethrown as CiscoJTAMRuntimeException.
     */
    @Override
    public Certificate engineGetCertificate(String alias) {
        Certificate cert = null;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCertificate - {} alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetCertificate - alias is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetCertificate - {}", "CJLP-Exit: ");
            return cert;
        }
        byte[] certDer = getCertDerFromKsDB(alias);
        try {
            if (certDer != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(certDer);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                cert = cf.generateCertificate(bis);
            }
        } catch (Exception e) {
            CiscoJTAMRuntimeException e1 = new CiscoJTAMRuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetCertificate - Exception generateCertificate {}", Throwables.getSummary(e1));
            throw e1;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCertificate - {}alias {}", "CJLP-Exit: ", alias);
        return cert;
    }

    /**
     * Returns null for every alias, known or not, after logging an error.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCreationDate - {}alias {}", "CJLP-Enter: ", alias);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("engineGetCreationDate - not supported yet");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCreationDate - {}alias {}", "CJLP-Exit: ", alias);
        return null;
    }

    /**
     * A null alias is rejected with KeyStoreException before the key is touched. The algorithm
     * name is checked before the SecretKey test, so a SecretKey whose algorithm is named RSA or
     * ECC is not stored either. The password and chain are never consulted.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSetKeyEntry - {}alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            KeyStoreException e = new KeyStoreException("alias is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSetKeyEntry - {}", Throwables.getSummary(e));
            throw e;
        }
        String algo = key.getAlgorithm();
        if (algo.equals("RSA") || algo.equals("ECC")) {
            // RSA and ECC keys are accepted but not stored
        } else if (key instanceof SecretKey) {
            byte[] symDer = key.getEncoded();
            // The store is searched by the key's encoded bytes rather than by alias, and storage
            // is skipped only when those bytes already sit under this same alias. The same bytes
            // under a different alias, or no match at all, leads to a write that replaces any map
            // entry held by this alias.
            String aliasInStore = getAliasFromDerDB(symDer);
            if (!alias.equals(aliasInStore)) {
                // The native write runs first; if it throws, populateDB is skipped and the map
                // stays as it was.
                ciscoTAMSetSymKeyEntry(alias, symDer);
                populateDB(alias, KsDataType.SYM, null, null, symDer);
            } else {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineSetKeyEntry - Alias " + alias + "already in store");
            }

        } else {
            KeyStoreException e = new KeyStoreException(key.getClass().getSimpleName()
                    + " is not supported. Only " + SecretKey.class.getSimpleName() + " is supported.");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSetKeyEntry - {}", Throwables.getSummary(e));
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSetKeyEntry - {}alias {}", "CJLP-Exit: ", alias);
    }

    /**
     * Pre-encoded key bytes are not stored: the method logs and returns normally without throwing,
     * so callers get no signal that nothing was written.
     */
    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSetKeyEntry - {}alias {}", "CJLP-Enter: ", alias);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
            logger.error("engineSetKeyEntry - not supported yet");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSetKeyEntry - {}alias {}", "CJLP-Exit: ", alias);

    }

    /**
     * Both alias and certificate must be non-null, or KeyStoreException("Invalid input") is
     * thrown. The DER encoding is written natively and then recorded as a CERT entry, replacing
     * any map entry with that alias. Any failure along the way, including a
     * CertificateEncodingException, becomes a KeyStoreException with the cause kept.
     */
    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSetCertificateEntry - {}alias {}", "CJLP-Enter: ", alias);
        if ((alias != null) && (cert != null)) {
            try {
                byte[] derCert = cert.getEncoded();
                ciscoTAMSetCertificateEntry(alias, derCert);
                populateDB(alias, KsDataType.CERT, null, null, derCert);
            } catch (Exception e) {
                KeyStoreException e1 = new KeyStoreException("Failed to write Certificate", e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineSetCertificateEntry - {}", Throwables.getSummary(e1));
                throw e1;
            }
        } else {
            KeyStoreException e = new KeyStoreException("Invalid input");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineSetCertificateEntry - {}", Throwables.getSummary(e));
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSetCertificateEntry - {}alias {}", "CJLP-Exit: ", alias);
    }

    /**
     * An unknown alias is only logged, so deleting the same alias twice returns normally both
     * times. For a known alias, the native delete runs before the map removal; if it throws, the
     * map entry remains and the failure surfaces as KeyStoreException.
     */
    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineDeleteEntry - {}alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            KeyStoreException e = new KeyStoreException("Invalid alias (null)");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineDeleteEntry - {}", Throwables.getSummary(e));
            throw e;
        }
        KeyStoreData ks = ksDB.get(alias);
        if (ks != null) {
            try {
                ciscoTAMDelete(alias);
                ksDB.remove(alias);
            } catch (Exception e) {
                KeyStoreException e1 = new KeyStoreException("failed to delete " + alias, e);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("engineDeleteEntry - {}", Throwables.getSummary(e1));
                throw e1;
            }
        } else {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineDeleteEntry - alias was not found in local DB");
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineDeleteEntry - {}alias {}", "CJLP-Exit: ", alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineAliases - {}", "CJLP-Enter: ");
        // Collections.enumeration walks the live key set of ksDB, so adding or removing entries
        // while a caller is still enumerating can make it throw ConcurrentModificationException.
        Enumeration<String> e = Collections.enumeration(ksDB.keySet());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineAliases - {}", "CJLP-Exit: ");
        return e;
    }

    /**
     * Answers from the map alone; a null alias gives false without any lookup.
     */
    @Override
    public boolean engineContainsAlias(String alias) {
        boolean rc = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineContainsAlias - {}alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineContainsAlias - invalid alias");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineContainsAlias - {}alias {}", "CJLP-Exit: ", alias);
            return rc;
        }
        rc = isAliasInStoreDB(alias);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineContainsAlias - {}alias {}", "CJLP-Exit: ", alias);
        return rc;
    }

    /**
     * Counts map entries by type: CERT, SYM and CERTCHAIN add one each, RSA and ECC add one unless
     * they carry a chain alias, and UNKNOWN adds nothing. For example, a map holding one CERT, one
     * SYM and one RSA entry with a chain alias gives 2, so the size can be smaller than the number
     * of aliases engineAliases returns.
     */
    @Override
    public int engineSize() {
        KsDataType type;
        KeyStoreData kd;
        Map.Entry<String, KeyStoreData> entry = null;
        int totalObjects = 0;

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSize - {}", "CJLP-Enter: ");
        for (Iterator<Map.Entry<String, KeyStoreData>> it = ksDB.entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            kd = entry.getValue();
            type = kd.getKsDataType();
            switch (type) {
                case CERT:
                case SYM:
                case CERTCHAIN:
                    totalObjects += 1;
                    break;
                case RSA:
                case ECC:
                    totalObjects += 1;
                    // The increment followed by this decrement leaves a key that has a chain alias
                    // at zero net.
                    if (kd.getChainAlias() != null)
                        totalObjects -= 1;
                    break;
                default:
                    break;
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineSize - {}size {}", "CJLP-Exit: ", totalObjects);
        return totalObjects;
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        boolean isKey = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineIsKeyEntry - {}alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineIsKeyEntry - invalid alias");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineIsKeyEntry - {}alias {}", "CJLP-Exit: ", alias);
            return isKey;
        }
        // Defers to isAliasAKeyDB, so RSA, ECC and SYM aliases count as key entries even though
        // engineGetKey decodes only RSA and SYM.
        isKey = isAliasAKeyDB(alias);

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineIsKeyEntry - {}alias {}", "CJLP-Exit: ", alias);
        return isKey;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        boolean isCert = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineIsCertificateEntry - {}alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineIsCertificateEntry - invalid alias");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineIsCertificateEntry - {}alias {}", "CJLP-Exit: ", alias);
            return isCert;
        }
        KeyStoreData ks = ksDB.get(alias);

        if (ks != null) {
            // Only CERT qualifies, so a CERTCHAIN alias is present in the map yet is neither a
            // certificate entry nor a key entry.
            if (KsDataType.CERT == ks.getKsDataType()) {
                isCert = true;
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineIsCertificateEntry - {}alias {}", "CJLP-Exit: ", alias);
        return isCert;
    }

    /**
     * Encodes the certificate and returns the first alias whose entry matches those bytes, or null
     * when none does. A null certificate returns null, while an encoding failure is wrapped in a
     * plain RuntimeException because the method declares no checked exceptions.
     */
    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        String alias = null;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCertificateAlias - {}", "CJLP-Enter: ");
        if (cert == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetCertificateAlias - invalid Certificate");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineGetCertificateAlias - {}", "CJLP-Exit: ");
            return alias;
        }
        try {
            byte[] derCert = cert.getEncoded();
            alias = getAliasFromDerDB(derCert);
        } catch (Exception e) {
            RuntimeException e1 = new RuntimeException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineGetCertificateAlias - alias={}: {}", alias, Throwables.getSummary(e1));
            throw e1;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineGetCertificateAlias - {} alias {}", "CJLP-Exit: ", alias);
        return alias;
    }

    /**
     * Delegates to the KeyStoreSpi default, which builds the entry from engineContainsAlias,
     * engineIsCertificateEntry, engineIsKeyEntry, engineGetKey and engineGetCertificateChain, so
     * the type rules in those methods decide which entry kind is returned.
     */
    @Override
    public Entry engineGetEntry(String alias, ProtectionParameter protParam)
            throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableEntryException {
        return super.engineGetEntry(alias, protParam);
    }

    @Override
    public void engineSetEntry(String alias, Entry entry, ProtectionParameter protParam)
            throws KeyStoreException {
    }

    /**
     * Matches by exact class, not by subtype: SYM pairs with SecretKeyEntry, RSA or ECC with
     * PrivateKeyEntry, and CERT with TrustedCertificateEntry. Every other pairing, including every
     * CERTCHAIN entry and every unknown alias, gives false.
     */
    @Override
    public boolean engineEntryInstanceOf(String alias, Class<? extends Entry> entryClass) {
        boolean result = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineEntryInstanceOf - {}alias {}", "CJLP-Enter: ", alias);
        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineEntryInstanceOf - alias is null");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("engineEntryInstanceOf - {}", "CJLP-Exit: ");
            return false;
        }
        KeyStoreData ks = ksDB.get(alias);

        if (ks != null) {
            KsDataType type = ks.getKsDataType();
            if (type == KsDataType.SYM && entryClass == KeyStore.SecretKeyEntry.class) {
                result = true;
            } else if ((type == KsDataType.RSA || type == KsDataType.ECC) &&
                        entryClass == KeyStore.PrivateKeyEntry.class) {
                result = true;
            } else if (type == KsDataType.CERT && entryClass == TrustedCertificateEntry.class) {
                result = true;
            }
        } else if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
            logger.error("engineEntryInstanceOf - alias is null");
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineEntryInstanceOf - {}", "CJLP-Exit: ");
        return result;
    }

    /**
     * Writes nothing to the stream and ignores the password. Its only effect is ending the native
     * session, and any exception from that is wrapped in IOException. A later engineLoad logs in
     * again through commonEngineLoad.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException,
            CertificateException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineStore - {}", "CJLP-Enter: ");
        try {
            ciscoTAMLogout();
        } catch (Exception e) {
            IOException e1 = new IOException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineStore - param failure: {}", Throwables.getSummary(e1));
            throw e1;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineStore - {}", "CJLP-Exit: ");
    }

    /**
     * Behaves like the stream overload: the parameter is never read and only the native logout
     * runs.
     */
    @Override
    public void engineStore(LoadStoreParameter param) throws IOException, NoSuchAlgorithmException, CertificateException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineStore - {}", "CJLP-Enter: ");
        try {
            ciscoTAMLogout();
        } catch (Exception e) {
            IOException e1 = new IOException(e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineStore - param failure: {}", Throwables.getSummary(e1));
            throw e1;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineStore - {}", "CJLP-Exit: ");
    }

    /**
     * Login runs before population inside one try, so a login failure skips population entirely.
     * The map is not cleared here, so entries from an earlier load or from earlier writes stay
     * unless population replaces them.
     */
    private void commonEngineLoad() throws IOException {
        try {
            ciscoTAMLogin();
            ciscoTAMPopulateDB();

        } catch (Exception ex) {
            IOException e = new IOException("Failed to login and populate keyStore", ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("commonEngineLoad - {}", Throwables.getSummary(e));
            throw e;
        }
    }

    /**
     * The parameter is never read. The IOException from commonEngineLoad is wrapped once more, so
     * the root cause sits two levels down the cause chain.
     */
    @Override
    public void engineLoad(LoadStoreParameter param) throws IOException, NoSuchAlgorithmException, CertificateException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineLoad - {}", "CJLP-Enter: ");
        try {
            commonEngineLoad();
        } catch (Exception ex) {
            IOException e = new IOException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineLoad - param failure: {}", Throwables.getSummary(e));
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineLoad - {}", "CJLP-Exit: ");
    }

    /**
     * Neither the stream nor the password is read; every load comes from the native store, however
     * it is called.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineLoad - {}", "CJLP-Enter: ");
        try {
            commonEngineLoad();
        } catch (Exception ex) {
            IOException e = new IOException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("engineLoad - stream failure: {}", Throwables.getSummary(e));
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("engineLoad - {}", "CJLP-Exit: ");
    }

    /**
     * Logs out of the TAM session before the object is finalized.
     *
     * @throws Throwable if the superclass finalizer fails
     */
    @Override
    protected void finalize() throws Throwable {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("finalize - {}", "CJLP-Enter: ");
        try {
            // Logout failures are only logged, and super.finalize runs in the finally block
            // whether or not logout succeeds.
            ciscoTAMLogout();
        } catch (Exception e) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("finalize - failed: {}", Throwables.getSummary(e));
        } finally {
            super.finalize();
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("finalize - {}", "CJLP-Exit: ");
    }

    /*
     * Native helper functions
     */
    private static native int registerNative();

    /**
     * Opens the native session; commonEngineLoad calls it before ciscoTAMPopulateDB.
     */
    public static native void ciscoTAMLogin();

    /**
     * Ends the native session; both engineStore overloads and finalize call it.
     */
    public static native void ciscoTAMLogout();

    /**
     * Removes the alias from the native store; engineDeleteEntry calls it before removing the map
     * entry.
     */
    public static native void ciscoTAMDelete(String alias);

    /**
     * Writes a certificate's DER bytes under the alias; engineSetCertificateEntry records a CERT
     * entry in the map only after this returns.
     */
    public static native void ciscoTAMSetCertificateEntry(String alias, byte[] derCert);

    /**
     * Returns the raw key bytes for the alias; engineGetKey turns a null result into
     * UnrecoverableKeyException.
     */
    public static native byte[] ciscoTAMGetKey(String alias);

    /**
     * Unlike the other native methods it is an instance method, and commonEngineLoad invokes it on
     * the store being loaded.
     */
    public native void ciscoTAMPopulateDB();

    /**
     * Writes the encoded secret key under the alias; engineSetKeyEntry then records a SYM entry in
     * the map.
     */
    public static native void ciscoTAMSetSymKeyEntry(String alias, byte[] symDer);

    public static native void ciscoTAMSetRsaKeyEntry(String alias, byte[] keyDer, byte[] keyCertDer, String formatName,
                                                     byte[] certDer);

    /**
     * Concrete subclass whose public no-argument constructor reaches the private constructor with
     * a fixed name. Each instance gets its own empty map, independent of the getInstance
     * singleton, until engineLoad populates it.
     */
    public static class TAMKS extends CiscoTamKeyStore {

        public TAMKS() throws NoSuchAlgorithmException {
            super("TAMKS");
        }
    }

}
