/*
 * Represents the basic constraints extension, which holds a CA flag and an optional path length.
 * generate writes those values as a comma-separated configuration string through the base class's
 * write helpers and has the native layer build the extension from it. load reads the same values
 * back from the parsed native text into ca and pathlen. Objects are created only through the base
 * factory, which constructs them and then calls load.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import com.cisco.ciscossl.ciscojutils.util.BooleanContainer;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * X.509 basic constraints extension (CA flag and path length).
 * </p>
 */
public final class X509ExtensionBasicConstraints extends X509Extension {
	
	
	private static final Logger logger = LoggerFactory.getLogger(X509ExtensionBasicConstraints.class);
	
	
	/**
	 * Compared by the base factory against the mapped NID type to choose this class.
	 */
	static final X509ExtensionType TYPE = X509ExtensionType.BASIC_CONSTRAINTS;
	static { CiscoJCEProvider.init(); }
	
	
	/**
	 * Builds the extension from a value string such as "<CRITICAL label>, <BC_CA label>:<bool>,
	 * <BC_PATHLEN label>:3". pathlen is left out when negative.
	 */
	public static X509ExtensionBasicConstraints generate(final boolean critical, final boolean ca, final int pathlen) throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generate - {}", "CJLP-Enter: "); }
		
		
		BooleanContainer first = new BooleanContainer();
		X509ExtensionBasicConstraints ret = null;
		StringWriter sw = null;
		
		
		sw = new StringWriter();
		writeCritical(sw, first, critical);
		writeValue(sw, first, X509ExtensionValueKey.BC_CA.label, X509ExtensionValueKey.valueBooleanToString(ca));
		// A negative pathlen leaves the entry out, so generate(false, true, -1) writes only the CA
		// pair, and the critical label is absent because the flag is false.
		if (pathlen >= 0) {
			writeValue(sw, first, X509ExtensionValueKey.BC_PATHLEN.label, Integer.toString(pathlen));
		}
		// The string-based factory maps TYPE back to this class, so the cast matches the object it
		// returns.
		ret = (X509ExtensionBasicConstraints)X509Extension.generateX509Extension(TYPE, sw.toString());
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generate - {}", "CJLP-Exit: "); }
		return ret;
	}
	
	
	/**
	 * These defaults hold until load sets them. pathlen stays -1 when the printed text has no
	 * path-length entry, which matches generate's convention that a negative value means absent.
	 */
	private boolean ca = false;
	private int pathlen = -1;
	
	
	protected X509ExtensionBasicConstraints(final int hashCode, final byte[] encoded, NativeRef.X509_EXTENSION natExtension)
	{
		super(hashCode, TYPE, encoded, natExtension);
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509ExtensionBasicConstraints - {}(post-super())", "CJLP-Enter: "); }
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509ExtensionBasicConstraints - {}", "CJLP-Exit: "); }
	}
	
	
	public boolean getCA() {
		return ca;
	}
	
	public int getPathLen() {
		return pathlen;
	}
	
	
	/**
	 * <p>
	 * Returns the hash code value for this object by using the
	 * {@link Arrays#hashCode()} algorithm on the X509Extension ASN.1 encoding.<br>
	 * </p>
	 * 
	 * @return The hash code value for this object.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	
	@Override
	protected void load(final List<X509ExtensionValueKey> valKeys, final HashMap<X509ExtensionValueKey, String[]> vals) throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("load - {}", "CJLP-Enter: "); }
		
		
		int i = 0;
		X509ExtensionValueKey key = null;
		String[] valStrs = null;
		
		
		// Walks the keys in printed order. Any key other than the CA flag and the path length is
		// rejected with a checked exception.
		for (i = 0; i < valKeys.size(); i++) {
			CiscoJUnsupportedOperationException ex;
			ex = null;
			key = valKeys.get(i);
			valStrs = vals.get(key);
			switch (key) {
				case BC_CA:
					ca = X509ExtensionValueKey.valueParseBoolean(valStrs[1]);
					break;
				case BC_PATHLEN:
					// parseInt throws NumberFormatException for non-numeric text; it is unchecked
					// and passes straight out of load.
					pathlen = Integer.parseInt(valStrs[1]);
					break;
				default:
					ex = new CiscoJUnsupportedOperationException(String.format("%s value key: %s", type, key));
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("load - {}", Throwables.getSummary(ex)); }
					throw ex;
			}
		}
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("load - {}", "CJLP-Exit: "); }
	}
	
}
