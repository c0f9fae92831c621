/*
 * Represents the subject alternative name extension as a typed X509Extension. The static generate
 * method writes the critical flag and then each name into one text string through the shared
 * X509Extension helpers. It then hands that string with TYPE to the generic factory and casts the
 * result. The names field is filled only by load(String[]). The map-based load overload always
 * throws CiscoJUnsupportedOperationException, so this type supports only the string-array form.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.ciscojutils.util.BooleanContainer;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.utils.ListUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class X509ExtensionSubjectAlternativeName extends X509Extension {
// SUPPRESS CHECKSTYLE CHECK:DesignForExtension

static final private Logger logger = LoggerFactory.getLogger(X509ExtensionSubjectAlternativeName.class);

static {
	CiscoJCEProvider.init();
}

/**
 * Key under which X509ExtensionRequestSpec stores and looks up this extension; it is also passed
 * to the base constructor and to the factory in generate.
 */
static final X509ExtensionType TYPE = X509ExtensionType.SUBJECT_ALT_NAME;

public static X509ExtensionSubjectAlternativeName generate(boolean critical, List<String> generalNames) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("generate - {}", "CJLP-Enter: ");
	}

	// One flag object is passed to every write call, so writeCritical and writeValue share state
	// about what has already been written into sw.
	BooleanContainer first = new BooleanContainer();
	X509ExtensionSubjectAlternativeName ret = null;//NOPMD DataflowAnomalyAnalysis
	StringWriter sw = null;//NOPMD DataflowAnomalyAnalysis
	sw = new StringWriter();
	X509Extension.writeCritical(sw, first, critical);

	// An empty list writes only the critical flag; a null list or a null element throws
	// NullPointerException here.
	for (int i = 0; i < generalNames.size(); i++) {
		X509Extension.writeValue(sw, first, generalNames.get(i).toString());
	}

	// The cast requires the factory to build this subclass for TYPE; any other result throws
	// ClassCastException.
	ret = (X509ExtensionSubjectAlternativeName) X509Extension.generateX509Extension(TYPE, sw.toString());

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("generate - {}", "CJLP-Exit: ");
	}
	return ret;
}
/**
 * Stays null until load(String[]) assigns it.
 */
private List<String> names = null;

protected X509ExtensionSubjectAlternativeName(int hashCode, byte[] encoded, NativeRef.X509_EXTENSION natExtension) {// NOPMD ShortVariable
	super(hashCode, TYPE, encoded, natExtension);

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("X509ExtensionSubjectAlternativeName - {}(post-super())", "CJLP-Enter: ");
	}

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("X509ExtensionSubjectAlternativeName - {}", "CJLP-Exit: ");
	}
}

/**
 * Returns a copy of the subject alternative names.
 *
 * @return The names of this extension.
 */
public List<String> getNames() {
	return ListUtils.dupStr(names);
}

@Override
protected void load(List<X509ExtensionValueKey> valKeys, HashMap<X509ExtensionValueKey,String[]> vals) throws CiscoJUnsupportedOperationException {
	// The key/value form is not supported for this extension, so the exception is logged at ERROR
	// and thrown on every call.
	CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException(X509ExtensionSubjectAlternativeName.class.getCanonicalName() + ": Unsupported function. THIS SHOULD NEVER HAPPEN!");
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
		logger.error("clone - {}", Throwables.getSummary(ex));
	}
	throw ex;
}

@Override
protected void load(String[] valAllStrs) throws CiscoJUnsupportedOperationException {
	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("load - {}", "CJLP-Enter: ");
	}

	// The list is built in a local and assigned only after every element is copied, keeping the
	// order of valAllStrs.
	List<String> names = null;//NOPMD DataflowAnomalyAnalysis
	names = new LinkedList<String>();
	for (int i = 0; i < valAllStrs.length; i++) {
		names.add(valAllStrs[i]);
	}
	this.names = names;

	if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
		logger.trace("load - {}", "CJLP-Exit: ");
	}
}

@Override
public int hashCode() {
	// Keeps the base class hash; nothing from names is mixed in.
	return super.hashCode();
}
}
