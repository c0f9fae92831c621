package com.cisco.ciscossl.provider.ciscojce;

/**
 * Defines objects that wrap an NID value.
 */
public interface CiscoJNIDInterface {
    /**
     * Returns the description for this object's NID.
     */
    String getNIDDescription();

    /**
     * Returns the object's NID. 
     */
    int getNID();

    /**
     * Returns the "long" name for this object's NID.
     */
    String getNIDLongName();

    /**
     * Returns the "short" name for this object's NID.
     */
    String getNIDShortName();
}
