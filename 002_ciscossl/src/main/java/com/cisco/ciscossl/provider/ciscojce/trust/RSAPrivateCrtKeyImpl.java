/*
 * Holds an RSA private key in CRT form as an RSAPrivateCrtKey backed by a
 * CiscoJRSAPrivateCrtKeySpec. Each getter reads its value from that spec, and getKeyHandle exposes
 * the native handle the spec carries. getEncoded uses BouncyCastle to build a PKCS#8
 * PrivateKeyInfo with the rsaEncryption algorithm identifier and returns its DER bytes.
 * Serialization writes the eight key numbers in place of the transient spec and rebuilds the spec
 * on read. Equality and hashing use the algorithm name and the spec.
 */
package com.cisco.ciscossl.provider.ciscojce.trust;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(RSAPrivateCrtKeyImpl.class);
	/**
	 * Transient, as the spec is not serializable; writeObject writes its values instead.
	 */
	private transient CiscoJRSAPrivateCrtKeySpec privKeySpec;
	/**
	 * Set to "RSA" by init, which both constructors call; it is not transient, so default
	 * serialization carries it.
	 */
	private String privKeyAlg;
	
	public RSAPrivateCrtKeyImpl(CiscoJRSAPrivateCrtKeySpec keySpec){
		this.init(keySpec);
	}

	/**
	 * Copies the eight numbers of a standard spec into a Cisco spec through the constructor that
	 * takes no handle argument, the same constructor readObject uses.
	 */
	public RSAPrivateCrtKeyImpl(RSAPrivateCrtKeySpec keySpec){
		CiscoJRSAPrivateCrtKeySpec cKeySpec =
			new CiscoJRSAPrivateCrtKeySpec(
				keySpec.getModulus(),
				keySpec.getPublicExponent(),
				keySpec.getPrivateExponent(),
				keySpec.getPrimeP(),
				keySpec.getPrimeQ(), 
				keySpec.getPrimeExponentP(),
				keySpec.getPrimeExponentQ(),
				keySpec.getCrtCoefficient());
		this.init(cKeySpec);
	}

	private void init(CiscoJRSAPrivateCrtKeySpec keySpec) {
		this.privKeySpec = keySpec;
		this.privKeyAlg  = "RSA";
	}

	/**
	 * Writes the eight numbers as one array after the default fields. readObject reads it by
	 * position, so this order must stay in step with v[0] to v[7] there.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(new BigInteger[] { getModulus(), getPublicExponent(), getPrivateExponent(), getPrimeP(),
				getPrimeQ(), getPrimeExponentP(), getPrimeExponentQ(), getCrtCoefficient() });
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		BigInteger[] v = (BigInteger[]) in.readObject();
		// The spec is rebuilt without a handle argument, because the handle given at generation is
		// not part of what writeObject writes.
		this.privKeySpec = new CiscoJRSAPrivateCrtKeySpec(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
	}

	@Override
	public byte[] getEncoded() {
		PrivateKeyInfo info = null;

		try {
			info = new PrivateKeyInfo( new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption,
																new DERNull() ),
									   new RSAPrivateKey( getModulus(),
										 	   	    	  getPublicExponent(),
														  getPrivateExponent(),
														  getPrimeP(),
														  getPrimeQ(),
														  getPrimeExponentP(),
														  getPrimeExponentQ(),
														  getCrtCoefficient() ).toASN1Primitive() );
			   
		} catch (IOException e){
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("getEncoded - {} RSAPrivateCrtKeyImpl.getEncoded() failed to create key info: ",
						"CiscoJCE",
						e);
			}
		}		

		if(info != null){			
			try {
				return info.getEncoded("DER");
			} catch (IOException e) {
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
					logger.error("getEncoded - {} RSAPrivateCrtKeyImpl.getEncoded() failed to encode key.",
							"CiscoJCE",
							e);
				}
			}			
		}
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
			logger.error("getEncoded - {} RSAPrivateCrtKeyImpl.getEncoded() failed. Returning null",
					 "CiscoJCE");
		}

		return null;
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	public long getKeyHandle(){
		return this.privKeySpec.getRSAPrivKeyHandle();
	}

	@Override
	public String getAlgorithm() {
		return this.privKeyAlg;
	}

	@Override
	public BigInteger getModulus() {
		return this.privKeySpec.getModulus();
	}

	@Override
	public BigInteger getPrivateExponent() {
		return this.privKeySpec.getPrivateExponent();
	}

	@Override
	public BigInteger getCrtCoefficient() {
		return this.privKeySpec.getCrtCoefficient();
	}

	@Override
	public BigInteger getPrimeExponentP() {
		return this.privKeySpec.getPrimeExponentP();
	}

	@Override
	public BigInteger getPrimeExponentQ() {
		return this.privKeySpec.getPrimeExponentQ();
	}

	@Override
	public BigInteger getPrimeP() {
		return this.privKeySpec.getPrimeP();
	}

	@Override
	public BigInteger getPrimeQ() {
		return this.privKeySpec.getPrimeQ();
	}

	@Override
	public BigInteger getPublicExponent() {
		return this.privKeySpec.getPublicExponent();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((privKeyAlg == null) ? 0 : privKeyAlg.hashCode());
		result = prime * result
				+ ((privKeySpec == null) ? 0 : privKeySpec.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RSAPrivateCrtKeyImpl))
			return false;
		RSAPrivateCrtKeyImpl other = (RSAPrivateCrtKeyImpl) obj;
		if (privKeyAlg == null) {
			if (other.privKeyAlg != null)
				return false;
		} else if (!privKeyAlg.equals(other.privKeyAlg))
			return false;
		if (privKeySpec == null) {
			if (other.privKeySpec != null)
				return false;
		} else if (!privKeySpec.equals(other.privKeySpec))
			return false;
		return true;
	}
}
