/*
 * Holds one keystore entry's alias, format string, data type and DER bytes for a certificate or
 * chain. The constructor stores the DER bytes in certDer only for CERT and in chainDer only for
 * CERTCHAIN; for every other type they are not kept. The type is fixed at construction, while both
 * DER slots, the format and both aliases can be replaced later through setters regardless of type.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import org.bouncycastle.util.Arrays;

public class KeyStoreData 
{
    /** Types: UNKNOWN (not set), SYM (symmetric), RSA, ECC, CERT, CERTCHAIN, RAW.
     */
    public enum KsDataType 
    {
        UNKNOWN,
        SYM,
        RSA,
        ECC,
        CERT,
        CERTCHAIN,
        RAW,
    };
    
    /**
     * Arrays are stored and returned as the caller's references without copying, so later changes
     * to the caller's array show through here.
     */
    private byte[] certDer = null;  // Two different cert or chain objects.
    private byte[] chainDer = null;

    private String objectAlias = null;
    /**
     * Set only through setChainAlias and null until then; the constructor never touches it.
     */
    private String chainAlias = null;
    
    private KsDataType type = KsDataType.UNKNOWN;
    private String ksFormat = null;
    
    public KeyStoreData(String name, String format, byte[] derFormat, KsDataType typeNum)
    {
        objectAlias = name;
        if (typeNum == KsDataType.CERT)
        {
            this.certDer = derFormat;
        } // if
        
        if (typeNum == KsDataType.CERTCHAIN)
        {
            this.chainDer = derFormat;
        } // if
        
        ksFormat = format;
        type = typeNum;
    } // KeyStoreData()
    
    public void setKsFormat(String format)
    {
        this.ksFormat = format;
    } // KeyStoreData#setKsFormat()
    
    public String getKsFormat()
    {
        return this.ksFormat;
    } // KeyStoreData#getKsFormat()
    
    public KsDataType getKsDataType()
    {
        return this.type;
    } // KeyStoreData#getKsDataType()
    
    public String getObjectAlias()
    {
        return this.objectAlias;
    } // KeyStoreData#getObjectAlias()
    
    public void setObjectAlias(String name)
    {
        this.objectAlias = name;
    } // KeyStoreData#setObjectAlias()
    
    public String getChainAlias()
    {
        return this.chainAlias;
    } // KeyStoreData#getChainAlias()
    
    public void setChainAlias(String name)
    {
        this.chainAlias = name;
    } // KeyStoreData#setChainAlias()
    
    public byte[] getCertDer()
    {
        return this.certDer;
    } // KeyStoreData#getCertDer()
 
    public void setChainDer(byte[] derFormat)
    {
        this.chainDer = derFormat;
    } // KeyStoreData#setChainDer()

    public byte[] getChainDer()
    {
        return this.chainDer;
    } // KeyStoreData#getChainDer()
        
    public void setCertDer(byte[] derFormat)
    {
        this.certDer = derFormat;
    } // KeyStoreData#setCertDer()
    
    /**
     * Compares contents with the Bouncy Castle Arrays.areEqual rather than by reference, so an
     * equal copy of the stored DER matches.
     */
    public boolean isCertEqual(byte[] derFormat)
    {
        return Arrays.areEqual(this.certDer, derFormat);
    } // KeyStoreData#isCertEqual()
    
} // class KeyStoreData
