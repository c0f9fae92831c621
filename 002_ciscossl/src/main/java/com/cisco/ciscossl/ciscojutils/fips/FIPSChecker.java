/*
 * Audits which installed security providers serve a fixed list of algorithm names by asking each
 * standard engine class for a default instance and comparing the provider's name with an expected
 * name. The static arrays hold the names, one array per engine class. audit walks them in a fixed
 * order: nine groups are checked against "CiscoJCE", then four groups against "CiscoJSSE". Each
 * group counts its mismatches in a shared counter that is reset per group and then added to the
 * JCE or JSSE total. Progress and each mismatch are printed to standard output, the sum of both
 * totals is returned, and nothing is kept between calls.
 */
package com.cisco.ciscossl.ciscojutils.fips;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class tests to see if CiscoJCE and CiscoJSSE are servicing the security feature requests.
 */

public class FIPSChecker {
	
	/**
	 * These names go to Cipher.getInstance. "RSA/ECB/PKCS1Padding" is a full transformation, while
	 * "AES" and "DESEDE" leave the mode and padding to the provider's defaults.
	 */
	private static final String[] fipsCiphers = { "RSA/ECB/PKCS1Padding", "AES", "DESEDE"  };
	private static final String[] fipsDigests = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD5" };
	private static final String[] fipsMac = { "HMACSHA1", "HMACSHA224", "HMACSHA256", "HMACSHA384", "HMACSHA512" };
	/**
	 * Holds a single name, so this group adds at most one to the JCE total, and only if no
	 * provider registers it or the wrong provider does.
	 */
	private static final String[] fipsRNG = { "FIPSPRNG" };
	private static final String[] fipsKeyPairGen = { "EC", "ECDSA", "RSA", "DSA" , "DiffieHellman" };
	private static final String[] fipsKeyFactory = { "EC", "ECDSA", "RSA", "DSA" , "DiffieHellman" };
	private static final String[] fipsSecretKeyFactory = { "AES", "DESEDE" };
	private static final String[] fipsKeyAgreement = { "ECDH", "DiffieHellman" };
	/**
	 * Unlike fipsSecretKeyFactory, these names are looked up through KeyGenerator, not
	 * SecretKeyFactory.
	 */
	private static final String[] fipsKeyGen = { "HMACSHA1", "HMACSHA224", "HMACSHA256", "HMACSHA384", "HMACSHA512" };
	
	/**
	 * Signature algorithms, like the other three jsse arrays, are checked against the provider
	 * name "CiscoJSSE" rather than "CiscoJCE".
	 */
	private static final String[] jsseSignature = {"DSA", "SHA1withRSA", "SHA224withRSA", "SHA256withRSA", "SHA384withRSA", "SHA512withRSA",
												"SHA1withECDSA", "SHA224withECDSA", "SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA"};
	private static final String[] jsseKeyManagerFactory = { "X509" };
	private static final String[] jsseTrustManagerFactory = { "X509" };
	private static final String[] jsseCertPathValidator = { "PKIX" };
	
	
	/**
	 * Checks to see which JCE and JSSE algorithms are being serviced by Cisco JCE/JSSE
	 * @return the total number of audited features not serviced by CiscoJCE/CiscoJSSE
	 * @throws NoSuchAlgorithmException
	 */
	public static Integer audit() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
		// violations counts mismatches for the current group only, while jceViolations and
		// jsseViolations collect the totals. The first group relies on violations starting at zero
		// here, and later groups reset it themselves.
		Integer violations = 0, jceViolations = 0, jsseViolations = 0;
		// When the arrays are as shown, the feature counts end at 34 for JCE (3+6+5+5+5+2+2+5+1)
		// and 14 for JSSE (11+1+1+1).
		Integer jceFeatures = 0, jsseFeatures = 0;
		
		System.out.printf("Determining which secuirty features are being serviced by CiscoJCE:%n");
		
		System.out.printf("Checking Cipher class...%n");
		List<String> list = Arrays.asList(fipsCiphers);
		for (String alg : list) {
			++jceFeatures;
			try {
				// With no provider argument, getInstance returns the first provider in the
				// preference order that supports the name. A mismatch therefore means a
				// higher-ranked provider won, not that CiscoJCE lacks the algorithm.
				Cipher c = Cipher.getInstance(alg);
	            String provider = c.getProvider().getName();
	            // The comparison is exact and case-sensitive against the provider's registered
	            // name.
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! Cipher(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 // A name that no provider supports counts the same as one served by the wrong
				 // provider. For example, if "AES" comes from another provider and "DESEDE" is
				 // missing, this group adds 2. Only NoSuchAlgorithmException is caught here, so a
				 // NoSuchPaddingException from Cipher.getInstance leaves audit and skips every
				 // later group.
				 System.out.printf("No provider for Cipher(%s)%n", alg);
				++violations;
			}
		}
		// The group's count must be added before violations is reset below, or the Cipher
		// mismatches would be lost from the JCE total.
		jceViolations += violations;
		
		System.out.printf("Checking MessageDigest class...%n");
		list = Arrays.asList(fipsDigests);
		// Resetting here keeps each group's count separate. Without it, the Cipher count would be
		// added to jceViolations a second time after this loop.
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				MessageDigest d = MessageDigest.getInstance(alg);
	            String provider = d.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! MessageDigest(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for MessageDigest(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		
		System.out.printf("Checking Mac class...%n");
		list = Arrays.asList(fipsMac);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				Mac m = Mac.getInstance(alg);
	            String provider = m.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! Mac(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for Mac(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		System.out.printf("Checking KeyPairGenerator class...%n");
		list = Arrays.asList(fipsKeyPairGen);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				// For "DiffieHellman" and "EC" the provider is whichever ranks first for key pair
				// generation, which need not be the one that ranks first for KeyAgreement below.
				KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
	            String provider = kpg.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! KeyPairGenerator(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for KeyPairGenerator(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		System.out.printf("Checking KeyFactory class...%n");
		list = Arrays.asList(fipsKeyFactory);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				KeyFactory kf = KeyFactory.getInstance(alg);
	            String provider = kf.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! KeyFactory(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for KeyFactory(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		System.out.printf("Checking SecretKeyFactory class...%n");
		list = Arrays.asList(fipsSecretKeyFactory);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				// SecretKeyFactory is looked up by algorithm name, so a provider that offers only
				// a KeyGenerator for "AES" still counts as a violation here.
				SecretKeyFactory skf = SecretKeyFactory.getInstance(alg);
	            String provider = skf.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! SecretKeyFactory(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for SecretKeyFactory(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		System.out.printf("Checking KeyAgreement class...%n");
		list = Arrays.asList(fipsKeyAgreement);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				KeyAgreement ka = KeyAgreement.getInstance(alg);
	            String provider = ka.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! KeyAgreement(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for KeyAgreement(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		
		System.out.printf("Checking KeyGenerator class...%n");
		list = Arrays.asList(fipsKeyGen);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				KeyGenerator kg = KeyGenerator.getInstance(alg);
	            String provider = kg.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! KeyGenerator(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for KeyGenerator(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		
		System.out.printf("Checking SecureRandom class...%n");
		list = Arrays.asList(fipsRNG);
		violations = 0;
		for (String alg : list) {
			++jceFeatures;
			try {
				// This succeeds only if some provider registers a SecureRandom under exactly this
				// name. The platform's default generators do not make the name resolve.
				SecureRandom s = SecureRandom.getInstance(alg);
	            String provider = s.getProvider().getName();
	            if (!provider.equals("CiscoJCE")) {
	            	++violations;
	            	System.out.printf("ERROR! SecureRandom(%s) provider = %s not CiscoJCE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for SecureRandom(%s)%n", alg);
				++violations;
			}
		}
		jceViolations += violations;
		
		// jceViolations already holds the sum of all nine group counts at this point, so it ranges
		// from 0 to jceFeatures.
		System.out.printf("Of %d JCE features audited, CiscoJCE not servicing %d of them%n",
								jceFeatures, jceViolations);
		
		System.out.printf("Determining which secuirty features are being serviced by CiscoJSSE:%n");
		violations = 0;
		
		System.out.printf("Checking Signature class...%n");
		list = Arrays.asList(jsseSignature);
		violations = 0;
		for (String alg : list) {
			++jsseFeatures;
			try {
				// Each Signature name is checked on its own, so a provider that serves the RSA
				// variants but not the ECDSA ones adds one violation per missing ECDSA name, up to
				// 5.
				Signature s = Signature.getInstance(alg);
	            String provider = s.getProvider().getName();
	            if (!provider.equals("CiscoJSSE")) {
	            	++violations;
	            	System.out.printf("ERROR! Signature(%s) provider = %s not CiscoJSSE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for Signature(%s)%n", alg);
				++violations;
			}
		}
		// The JSSE groups follow the same pattern as the JCE groups: count per group, add to
		// jsseViolations, then reset.
		jsseViolations += violations;
		
		System.out.printf("Checking KeyManagerFactory class...%n");
		list = Arrays.asList(jsseKeyManagerFactory);
		violations = 0;
		for (String alg : list) {
			++jsseFeatures;
			try {
				// "X509" is passed as the KeyManagerFactory algorithm, so the check concerns
				// whichever provider registers that exact name first, not the platform's default
				// algorithm name.
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(alg);
	            String provider = kmf.getProvider().getName();
	            if (!provider.equals("CiscoJSSE")) {
	            	++violations;
	            	System.out.printf("ERROR! KeyManagerFactory(%s) provider = %s not CiscoJSSE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for KeyManagerFactory(%s)%n", alg);
				++violations;
			}
		}
		jsseViolations += violations;
		
		System.out.printf("Checking TrustManagerFactory class...%n");
		list = Arrays.asList(jsseTrustManagerFactory);
		violations = 0;
		for (String alg : list) {
			++jsseFeatures;
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(alg);
	            String provider = tmf.getProvider().getName();
	            if (!provider.equals("CiscoJSSE")) {
	            	++violations;
	            	System.out.printf("ERROR! TrustManagerFactory(%s) provider = %s not CiscoJSSE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for TrustManagerFactory(%s)%n", alg);
				++violations;
			}
		}
		jsseViolations += violations;
		
		System.out.printf("Checking CertPathValidator class...%n");
		list = Arrays.asList(jsseCertPathValidator);
		violations = 0;
		for (String alg : list) {
			++jsseFeatures;
			try {
				// A failed lookup for "PKIX" is counted as a violation like the others, since it
				// throws the same NoSuchAlgorithmException caught below.
				CertPathValidator cpv = CertPathValidator.getInstance(alg);
	            String provider = cpv.getProvider().getName();
	            if (!provider.equals("CiscoJSSE")) {
	            	++violations;
	            	System.out.printf("ERROR! CertPathValidator(%s) provider = %s not CiscoJSSE%n",
	            								alg, provider);
	            }
			}
			catch (NoSuchAlgorithmException e)
			{
				 System.out.printf("No provider for CertPathValidator(%s)%n", alg);
				++violations;
			}
		}
		jsseViolations += violations;
		
		// With the arrays as shown, this prints at most 14 unserviced JSSE features.
		System.out.printf("Of %d JSSE features audited, CiscoJSSE not servicing %d of them%n",
				jsseFeatures, jsseViolations);
		
		// Returns 0 only when every name was served by its expected provider. When the arrays are
		// unchanged the result ranges up to 48, and it comes back boxed as an Integer.
		return jceViolations + jsseViolations;
	}
}
