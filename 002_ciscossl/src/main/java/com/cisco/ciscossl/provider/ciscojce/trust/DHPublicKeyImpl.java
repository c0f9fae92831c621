/*
 * Wraps a Diffie-Hellman public key in the superclass key and also keeps a CiscoJDHPublicKeySpec
 * that holds the same y, p and g. Each constructor first lets the superclass build its state and
 * then fills keySpec. After that, getY, getNativeHandle, equals and hashCode read from the spec,
 * while toString and getParams take p and g from the superclass. The spec is transient, so
 * readObject rebuilds it from the superclass's y and parameters after deserialization.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import com.cisco.ciscossl.ciscojutils.jce.provider.JCEDHPublicKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHPublicKeyImpl extends JCEDHPublicKey {

  private static final long serialVersionUID = -1408322330899278937L;

  /**
   * Transient, so serialization does not write it and readObject has to recreate it. When it is
   * null, getY falls back to the superclass and getNativeHandle returns 0.
   */
  protected transient CiscoJDHPublicKeySpec        keySpec;

  public DHPublicKeyImpl(final DHPublicKeySpec spec) {
    super(spec);
    // A spec that is already a CiscoJDHPublicKeySpec is kept as the same object. Any other spec is
    // rebuilt from its y, p and g.
    if (spec instanceof CiscoJDHPublicKeySpec ) {
      this.keySpec = (CiscoJDHPublicKeySpec) spec;
    } else {
      this.keySpec = new CiscoJDHPublicKeySpec( spec.getY(), spec.getP(), spec.getG() );
    }
  }

  public DHPublicKeyImpl(final DHPublicKey key) {
    super(key);
    // p and g are read through getParams() after super(key) has run, not from the key argument.
    this.keySpec = new CiscoJDHPublicKeySpec( key.getY(), this.getParams().getP(), this.getParams().getG() );
  }

  public DHPublicKeyImpl( final DHPublicKeyParameters params ) {
    super( params );
    this.keySpec = new CiscoJDHPublicKeySpec( params.getY(), this.getParams().getP(), this.getParams().getG() );
  }

  public DHPublicKeyImpl( final BigInteger y, final DHParameterSpec dhSpec ) {
    super( y, dhSpec );
    this.keySpec = new CiscoJDHPublicKeySpec( y, dhSpec.getP(), dhSpec.getG() );
  }

  @Override
  public BigInteger getY() {
    if( this.keySpec != null ) {
      return this.keySpec.getY();
    }
    return super.getY();
  }

  public long getNativeHandle() {
    if( keySpec != null ) {
      return keySpec.getNativeHandle();
    }
    return 0L;
  }
  
  private void readObject(java.io.ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    // Runs during deserialization. keySpec was not serialized, so it is rebuilt here from the
    // superclass's y and parameters, which keeps getY, equals and hashCode working on a non-null
    // spec.
    this.keySpec = new CiscoJDHPublicKeySpec( super.getY(), this.getParams().getP(), this.getParams().getG() );
  }

  /**
   * Equality and hashCode both depend only on keySpec, so two keys are equal exactly when their
   * specs are equal, and two keys whose specs are both null are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    if( !( obj instanceof DHPublicKeyImpl ) )
      return false;
    DHPublicKeyImpl other = (DHPublicKeyImpl) obj;
    if( this.keySpec == null ) {
      if( other.keySpec != null )
        return false;
    } else if( !this.keySpec.equals( other.keySpec ) )
      return false;
    return true;
  }

  @Override
  public String toString(){
    // Y, p and g are printed as uppercase hexadecimal, so a y of 255 appears as "Y = FF".
    StringBuilder sBuilder = new StringBuilder(2000);
    sBuilder.append("CiscoJCE DiffieHellman Public Key\n");
    sBuilder.append("Y = ");
    sBuilder.append(this.getY().toString(16).toUpperCase());
    sBuilder.append("\n");
    sBuilder.append("p = ");
    sBuilder.append(this.getParams().getP().toString(16).toUpperCase());
    sBuilder.append("\n");
    sBuilder.append("g = ");
    sBuilder.append(this.getParams().getG().toString(16).toUpperCase());
    sBuilder.append("\n");
    return sBuilder.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.keySpec == null) ? 0 : this.keySpec.hashCode());
    return result;
  }

  
  
}
