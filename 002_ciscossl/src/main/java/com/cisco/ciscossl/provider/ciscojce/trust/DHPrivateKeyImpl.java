/*
 * Holds a Diffie-Hellman private key together with a CiscoJDHPrivateKeySpec built from x, p and g,
 * whose native handle getNativeHandle exposes. Because that field is transient, readObject
 * rebuilds it from the restored values after deserialization. getX, equals and hashCode go through
 * the spec, and getX falls back to the superclass value when the spec is null.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import com.cisco.ciscossl.ciscojutils.jce.provider.JCEDHPrivateKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHPrivateKeySpec;

/**
 * Class to hold the CiscoJCE Diffie-Hellman private key values.
 */
public class DHPrivateKeyImpl extends JCEDHPrivateKey{
    private static final long serialVersionUID = -7798019067014615920L;
    protected transient CiscoJDHPrivateKeySpec keySpec;
    
    public DHPrivateKeyImpl(DHPrivateKeySpec spec) {
        super(spec);
        // A spec that is already a CiscoJDHPrivateKeySpec is kept as is, so this key shares its
        // native handle; any other spec is copied into a new one.
        if(spec instanceof CiscoJDHPrivateKeySpec) {
            keySpec = (CiscoJDHPrivateKeySpec)spec;
        }
        else {
            keySpec = new CiscoJDHPrivateKeySpec(spec.getX(),spec.getP(),spec.getG());
        }
    }
  
    public DHPrivateKeyImpl(DHPrivateKey key) {
        super(key);
       
        // p and g come from getParams(), which the super constructor has already filled, so this
        // line has to run after super(key).
        keySpec = new CiscoJDHPrivateKeySpec(key.getX(), getParams().getP(), getParams().getG());
    }
    
    public DHPrivateKeyImpl(DHPrivateKeyParameters params) {
        super(params);
       
        keySpec = new CiscoJDHPrivateKeySpec(params.getX(), getParams().getP(), getParams().getG());
    }

    @Override
    public BigInteger getX()
    {
        if(keySpec != null) {
            return keySpec.getX();
        }
        
        return super.getX();
    }
    
    public long getNativeHandle() {
        if(keySpec != null) {
            return keySpec.getNativeHandle();
        }
        
        // When keySpec is null, 0 is returned as the handle.
        return 0;
    }
    
    // Rebuilds the transient native key spec from the deserialized key values
    private void readObject(
            ObjectInputStream    in) 
    throws IOException, ClassNotFoundException {
        
        keySpec = new CiscoJDHPrivateKeySpec(super.getX(),getParams().getP(),getParams().getG());
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof DHPrivateKeyImpl))
            return false;
        DHPrivateKeyImpl other = (DHPrivateKeyImpl) obj;
        // Equality depends only on keySpec, so two keys that both have a null spec compare equal.
        if (keySpec == null) {
            if (other.keySpec != null)
                return false;
        } else if (!keySpec.equals(other.keySpec))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Only the algorithm name is printed; no key values appear in the string.
        StringBuilder sBuilder = new StringBuilder(2000);
        sBuilder.append("CiscoJCE DiffieHellman Private Key\n");
        sBuilder.append("algorithm = ");
        sBuilder.append(this.getAlgorithm());
        sBuilder.append("\n");
        return sBuilder.toString();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null spec gives 31 * 1 + 0 = 31, the same for every null-spec key, which keeps
        // hashCode in step with equals.
        result = prime * result + ((keySpec == null) ? 0 : keySpec.hashCode());
        return result;
    }
}
