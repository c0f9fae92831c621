package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.Objects;
import com.cisco.ciscossl.provider.ciscojce.utils.StringFormatter;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds at most one extension per X509ExtensionType; adding another of the same type replaces the
 * earlier one. clone() builds a new instance from the encodings instead of calling Object.clone,
 * so the copy never shares this map.
 */
final public class X509ExtensionRequestSpec implements Cloneable {// NOPMD Cloneable does not declare clone()
//SUPPRESS CHECKSTYLE CHECK:DesignForExtension
static final private Logger logger = LoggerFactory.getLogger(X509ExtensionRequestSpec.class);

static {
	// Runs provider initialization when the class is loaded, before any extension is parsed or
	// generated here.
	CiscoJCEProvider.init();
}

/**
 * Keyed by extension type, so the map itself keeps the one-per-type rule. HashMap order is
 * unspecified, which is why getExtensions and toString walk X509ExtensionType.values() instead of
 * the map.
 */
private final Map<X509ExtensionType,X509Extension> extensions;//NOPMD FinalFieldNamingConvention

/**
 * Lazily built encodings; null means never built or out of date. Every change to the map must
 * reset this to null, as putExtension does, or getExtensions returns old encodings.
 */
private List<byte[]> extensionsEncodedCached = null;

/**
 * Generates an empty X509ExtensionSpec.
 */
public X509ExtensionRequestSpec() {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("X509ExtensionRequestSpec - {}", "CJLP-Enter: ");
	}

	extensions = new HashMap<X509ExtensionType,X509Extension>();

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("X509ExtensionRequestSpec - {}", "CJLP-Enter: ");
	}
}

/**
 * Adds an X509Extension, from an encoded ASN.1 DER representation, to the extension spec.
 *
 * @param encoded the DER representation of the X509Extension in ASN.1.
 *
 * @throws CiscoJUnsupportedOperationException Thrown if the provided extension is unsupported.
 */
public void addExtension(byte[] encoded) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("addExtension - {}", "CJLP-Enter: ");
	}

	X509Extension extension = null;//NOPMD DataflowAnomalyAnalysis
	// The parsed extension decides its own type key. If parsing throws, putExtension is never
	// reached and the spec is left unchanged.
	extension = X509Extension.generateX509Extension(encoded);
	putExtension(extension);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("addExtension - {}", "CJLP-Enter: ");
	}
}

/**
 * Add an X509Extension to the extension spec, overwriting any existing extension of that type.
 *
 * @param extension The extension to add.
 */
private void putExtension(X509Extension extension) {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("putExtension - {}", "CJLP-Enter: ");
	}

	X509Extension old = null;//NOPMD DataflowAnomalyAnalysis
	// put hands back the replaced extension, if any; it is used only for the debug message.
	old = extensions.put(extension.getExtensionType(), extension);
	if (old != null && CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) {
		logger.debug("Overwrote extension: {}", old.toString());
	}
	// Cleared on every put, including one that replaces an equal extension.
	extensionsEncodedCached = null;

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("putExtension - {}", "CJLP-Enter: ");
	}
}

/**
 * Return the set of all added extensions, sorted by type.
 *
 * @return The list of extensions, encoded as ASN1 DER.
 */
public List<byte[]> getExtensions() {
	// Output follows enum declaration order, not insertion order, so specs holding the same
	// extensions encode in the same order. An empty spec gives an empty list, never null. The same
	// list instance is returned until the next change.
	if (extensionsEncodedCached == null) {
		List<byte[]> extensionsEncoded = null;//NOPMD DataflowAnomalyAnalysis
		X509ExtensionType[] types = null;//NOPMD DataflowAnomalyAnalysis
		extensionsEncoded = new LinkedList<byte[]>();
		types = X509ExtensionType.values();
		for (int i = 0; i < types.length; i++) {
			if (extensions.containsKey(types[i])) {
				extensionsEncoded.add(extensions.get(types[i]).getEncoded());
			}
		}
		extensionsEncodedCached = extensionsEncoded;
	}

	return extensionsEncodedCached;
}

public X509Extension getExtension(X509ExtensionType type) {
	return extensions.get(type);
}

public X509ExtensionBasicConstraints getBasicConstraints() {
	// Returns null when no basic constraints extension has been added; the other typed getters
	// behave the same way.
	return (X509ExtensionBasicConstraints) extensions.get(X509ExtensionBasicConstraints.TYPE);
}

public X509ExtensionExtendedKeyUsage getExtendedKeyUsage() {
	return (X509ExtensionExtendedKeyUsage) extensions.get(X509ExtensionExtendedKeyUsage.TYPE);
}

public X509ExtensionKeyUsage getKeyUsage() {
	return (X509ExtensionKeyUsage) extensions.get(X509ExtensionKeyUsage.TYPE);
}

public X509ExtensionSubjectAlternativeName getSubjectAlternativeName() {
	return (X509ExtensionSubjectAlternativeName) extensions.get(X509ExtensionSubjectAlternativeName.TYPE);
}

/**
 * Generate a basic constraints extension and add it, overwriting any existing basic constraints extension.
 *
 * @param critical Whether the extension is critical.
 * @param ca Whether the subject is a CA.
 * @param pathLenConstraint Path length constraint.
 *
 * @throws CiscoJUnsupportedOperationException unsupported extension
 */
public void setBasicConstraints(boolean critical, boolean ca, int pathLenConstraint) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setBasicConstraints - {}", "CJLP-Enter: ");
	}

	// If generate throws, putExtension is not reached and any existing basic constraints extension
	// stays in place. The other setters follow the same rule.
	X509ExtensionBasicConstraints ext = X509ExtensionBasicConstraints.generate(critical, ca, pathLenConstraint);
	putExtension(ext);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setBasicConstraints - {}", "CJLP-Enter: ");
	}
}

/**
 * Generate an extended key usage extension and add it, overwriting any existing extended key usage extension.
 *
 * @param critical Whether the extension is critical.
 * @param clientAuth Whether extension fulfilled.
 * @param codeSigning Whether extension fulfilled.
 * @param emailProtection Whether extension fulfilled.
 * @param ipsecEndSystem Whether extension fulfilled.
 * @param ipsecTunnel Whether extension fulfilled.
 * @param ipsecUser Whether extension fulfilled.
 * @param msCodeCom Whether extension fulfilled.
 * @param msCodeInd Whether extension fulfilled.
 * @param msCTLSign Whether extension fulfilled.
 * @param msEFS Whether extension fulfilled.
 * @param OCSPSigning Whether extension fulfilled.
 * @param serverAuth Whether extension fulfilled.
 * @param timeStamping Whether extension fulfilled.
 *
 * @throws CiscoJUnsupportedOperationException unsupported extension
 */
public void setExtendedKeyUsage(boolean critical, boolean clientAuth, boolean codeSigning, boolean emailProtection, boolean ipsecEndSystem, boolean ipsecTunnel, boolean ipsecUser, boolean msCodeCom, boolean msCodeInd, boolean msCTLSign, boolean msEFS, boolean OCSPSigning, boolean serverAuth, boolean timeStamping) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setExtendedKeyUsage - {}", "CJLP-Enter: ");
	}

	X509ExtensionExtendedKeyUsage ext = X509ExtensionExtendedKeyUsage.generate(critical, clientAuth, codeSigning, emailProtection, ipsecEndSystem, ipsecTunnel, ipsecUser, msCodeCom, msCodeInd, msCTLSign, msEFS, OCSPSigning, serverAuth, timeStamping);
	putExtension(ext);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setExtendedKeyUsage - {}", "CJLP-Enter: ");
	}
}

/**
 * Generate an extended key usage extension from OIDs and add it, overwriting any existing extended key usage extension.
 *
 * @param critical Whether the extension is critical.
 * @param oids Key usage OIDs.
 *
 * @throws CiscoJUnsupportedOperationException unsupported extension
 */
public void setExtendedKeyUsage(boolean critical, List<String> oids) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setExtendedKeyUsage - {}", "CJLP-Enter: ");
	}

	X509ExtensionExtendedKeyUsage ext = X509ExtensionExtendedKeyUsage.generate(critical, oids);
	putExtension(ext);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setExtendedKeyUsage - {}", "CJLP-Enter: ");
	}
}

/**
 * Generate a key usage extension and add it, overwriting any existing key usage extension.
 *
 * @param critical Whether the extension is critical.
 * @param crlSign Whether the key can be used to sign certificate revocation lists.
 * @param dataEncipherment Whether the key can be used for data encipherment.
 * @param decipherOnly Whether the key can be used for deciphering only.
 * @param digitalSig Whether the key can be used for digital signatures.
 * @param encipherOnly Whether the key can be used for enciphering only.
 * @param keyAgreement Whether the key can be used for key agreement purposes.
 * @param keyCertSign Whether the key can be used for signing certificates.
 * @param keyEncipherment Whether the key can be used for key encipherment purposes.
 * @param nonRepudiation Whether the key can be used for non-repudiation purposes.
 *
 * @throws CiscoJUnsupportedOperationException unsupported extension
 */
public void setKeyUsage(boolean critical, boolean crlSign, boolean dataEncipherment, boolean decipherOnly, boolean digitalSig, boolean encipherOnly, boolean keyAgreement, boolean keyCertSign, boolean keyEncipherment, boolean nonRepudiation) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setKeyUsage - {}", "CJLP-Enter: ");
	}

	X509ExtensionKeyUsage ext = X509ExtensionKeyUsage.generate(critical, crlSign, dataEncipherment, decipherOnly, digitalSig, encipherOnly, keyAgreement, keyCertSign, keyEncipherment, nonRepudiation);
	putExtension(ext);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setKeyUsage - {}", "CJLP-Enter: ");
	}
}

/**
 * Generate a subject alternative name extension and add it, overwriting any existing subject alternative name extension.
 *
 * @param critical Whether the extension is critical.
 * @param names names
 *
 * @throws CiscoJUnsupportedOperationException unsupported extension
 */
public void setSubjectAlternativeNames(boolean critical, List<String> names) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setSubjectAlternativeNames - {}", "CJLP-Enter: ");
	}

	X509ExtensionSubjectAlternativeName ext = X509ExtensionSubjectAlternativeName.generate(critical, names);
	putExtension(ext);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("setSubjectAlternativeNames - {}", "CJLP-Enter: ");
	}
}

@Override
public Object clone() {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("clone - {}", "CJLP-Enter: ");
	}

	// The copy is rebuilt by parsing each encoding again, so it gets its own map and cache.
	X509ExtensionRequestSpec ret = new X509ExtensionRequestSpec();//NOPMD DataflowAnomalyAnalysis
	List<byte[]> exts = getExtensions();
	for (int i = 0; i < exts.size(); i++) {
		try {
			// Each encoding came from an extension this spec already accepted, so parsing it again
			// is not expected to fail. A failure is rethrown unchecked because clone declares no
			// checked exception.
			ret.addExtension(exts.get(i));
			// CHECKSTYLE:OFF
		} catch (CiscoJUnsupportedOperationException e) {
			// CHECKSTYLE:ON
			CiscoJUnsupportedOperationRuntimeException ex = new CiscoJUnsupportedOperationRuntimeException("THIS SHOULD NEVER HAPPEN!", e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("clone - {}", Throwables.getSummary(ex));
			}
			throw ex;
		}
	}

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("clone - {}", "CJLP-Enter: ");
	}

	return ret;
}

@Override
public boolean equals(Object obj) {
	boolean ret = false;
	if (obj instanceof X509ExtensionRequestSpec) {
		X509ExtensionRequestSpec other = (X509ExtensionRequestSpec) obj;
		// Comparing hashes first rejects most unequal specs cheaply. Equal maps always have equal
		// hashes, so this check never changes the result.
		ret = hashCode() == other.hashCode() && Objects.equalsSafe(extensions, other.extensions);
	}
	return ret;
}

@Override
public int hashCode() {
	// Depends only on the map contents, matching what equals compares.
	return extensions.hashCode();
}

@Override
public String toString() {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("toString - {}", "CJLP-Enter: ");
	}

	// Walks the types in enum order so the text does not depend on HashMap order.
	X509ExtensionType[] keys = X509ExtensionType.values();
	final String ret;
	StringWriter sw = new StringWriter();
	sw.write(super.toString());
	for (int i = 0; i < keys.length; i++) {
		if (extensions.containsKey(keys[i])) {
			sw.write("\n" + extensions.get(keys[i]).toString());
		}
	}
	ret = StringFormatter.INDENT_BODY_2_SPACES.format(sw.toString());

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("toString - {}", "CJLP-Enter: ");
	}
	return ret;
}
}
