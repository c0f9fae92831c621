/*
 * Wraps a native X.509 extension handle in a Java object and parses its printed text into typed
 * fields held by subclasses. Objects come from DER bytes, or from a type plus a
 * configuration-style value string, and both routes end in createX509Extension. That method maps
 * the extension's NID to a subclass, builds it with the DER encoding and its hash, then calls
 * load. load prints the extension natively, splits the text on commas and colons into key/value
 * arrays, and hands them to the subclass's abstract load. The static write helpers build the
 * comma-separated value strings that subclasses pass back into the string-based factory.
 */
package com.cisco.ciscossl.provider.ciscojce.trust.x509;

import org.bouncycastle.util.Arrays;
import com.cisco.ciscossl.ciscojutils.util.BooleanContainer;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnexpectedRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.ssl.OpenSSLBIOOutputStream;
import com.cisco.ciscossl.provider.ciscojce.utils.StringFormatter;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Base class of X.509 extensions backed by a native X509_EXTENSION.
 * </p>
 */
public abstract class X509Extension {
	
	
	private static final Logger logger = LoggerFactory.getLogger(X509Extension.class);
	static { CiscoJCEProvider.init(); }
	
	
	private static final String DELIMITER_VALUE = ",";
	private static final String SEPARATOR_KVPAIR = ":";
	/**
	 * Both patterns allow any whitespace around the delimiter, so "x: 1 , y" first splits on the
	 * comma into "x: 1" and "y", and "x: 1" then splits on the colon into "x" and "1".
	 */
	private static final String DELIMETER_VALUE_REGEX = "\\s{0,}" + DELIMITER_VALUE + "\\s{0,}";
	private static final String SEPARATOR_KVPAIR_REGEX = "\\s{0,}" + SEPARATOR_KVPAIR + "\\s{0,}";
	
	
	/**
	 * Resolves the extension's OID to a NID and maps it to an X509ExtensionType, then picks the
	 * subclass whose TYPE matches. A NID that X509ExtensionType cannot map and a type with no
	 * subclass here both end in CiscoJUnsupportedOperationException. The returned object keeps the
	 * passed native reference and has already run load.
	 */
	protected static X509Extension createX509Extension(final NativeRef.X509_EXTENSION natExtension) throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("createX509Extension - {}", "CJLP-Enter: "); }
		
		
		NativeRef.ASN1_OBJECT asn1Obj = null;
		byte[] encoded = null;
		X509Extension ext = null;
		int hashCode = 0;
		X509ExtensionType type = null;
		int typeNID = 0;
		
		
		asn1Obj = CiscoJCENativeCrypto.X509_EXTENSION_get_object(natExtension);
		typeNID = CiscoJCENativeCrypto.OBJ_obj2nid(asn1Obj);
		try {
			// valueOf signals an unknown NID with IllegalArgumentException, which is rewrapped as
			// the checked exception this method declares.
			type = X509ExtensionType.valueOf(typeNID);
		} catch (IllegalArgumentException e) {
			final CiscoJUnsupportedOperationException ex;
			ex = new CiscoJUnsupportedOperationException(String.format("X509 extension has NID type %d, which is not yet supported by %s", typeNID, "CiscoJCE"), e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("createX509Extension - {}", Throwables.getSummary(ex)); }
			throw ex;
		}
		// The DER bytes are kept for equals, getEncoded and clone, and their content hash is
		// computed once here, so hashCode never calls into native code.
		encoded = CiscoJCENativeCrypto.i2d_X509_EXTENSION(natExtension);
		hashCode = Arrays.hashCode(encoded);
		if (type == X509ExtensionBasicConstraints.TYPE)
			ext = new X509ExtensionBasicConstraints(hashCode, encoded, natExtension);
		else if (type == X509ExtensionExtendedKeyUsage.TYPE)
			ext = new X509ExtensionExtendedKeyUsage(hashCode, encoded, natExtension);
		else if (type == X509ExtensionKeyUsage.TYPE)
			ext = new X509ExtensionKeyUsage(hashCode, encoded, natExtension);
		else if (type == X509ExtensionSubjectAlternativeName.TYPE)
			ext = new X509ExtensionSubjectAlternativeName(hashCode, encoded, natExtension);
		else {
			final CiscoJUnsupportedOperationException ex;
			ex = new CiscoJUnsupportedOperationException("Unsupported type: " + type.getNIDDescription());
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("createX509Extension - {}", Throwables.getSummary(ex)); }
			throw ex;
		}
		// Parsing runs only after the subclass object is fully built. If it ran inside the base
		// constructor, subclass field initializers such as ca = false and pathlen = -1 would run
		// afterwards and overwrite the parsed values.
		ext.load();
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("createX509Extension - {}", "CJLP-Exit: "); }
		return ext;
	}
	
	/**
	 * Decodes DER bytes into a new native extension and wraps it; clone relies on this to rebuild
	 * a separate object from the stored encoding.
	 */
	public static X509Extension generateX509Extension(final byte[] encoded) throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateX509Extension - {}", "CJLP-Enter: "); }
		
		
		NativeRef.X509_EXTENSION extension = null;
		X509Extension ret = null;
		
		
		extension = CiscoJCENativeCrypto.d2i_X509_EXTENSION(encoded);
		ret = createX509Extension(extension);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateX509Extension - {}", "CJLP-Exit: "); }
		return ret;
	}
	
	/**
	 * Has the native layer build an extension for the type's NID from a configuration value
	 * string, such as one built with the write helpers below. The result is then wrapped exactly
	 * like a decoded extension.
	 */
	protected static X509Extension generateX509Extension(final X509ExtensionType type, final String string) throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateX509Extension - {}", "CJLP-Enter: "); }
		
		
		NativeRef.X509_EXTENSION natExt = null;
		X509Extension ret = null;
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG)) { logger.debug("generateX509Extension - X509V3_EXT_nconf_nid({}, {})", type, string); }
		natExt = CiscoJCENativeCrypto.X509V3_EXT_nconf_nid(type.getNID(), string);
		ret = createX509Extension(natExt);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("generateX509Extension - {}", "CJLP-Exit: "); }
		return ret;
	}
	
	
	/**
	 * Writes the OID text, an optional critical marker and a newline, then the native
	 * human-readable value, all through a BIO that feeds baos. The buffer is read only after
	 * X509V3_EXT_print, so it holds every part.
	 */
	private static String X509_EXTENSION_to_String( final NativeRef.X509_EXTENSION ext )
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509_EXTENSION_to_String - {}", "CJLP-Enter: "); }
		
		
		NativeRef.ASN1_OBJECT asn1Obj = null;
		ByteArrayOutputStream baos = null;
		boolean critical = false;
		OpenSSLBIOOutputStream os = null;
		String ret = null;
		
		
		try {
			baos = new ByteArrayOutputStream();
			os = new OpenSSLBIOOutputStream(baos);
			asn1Obj = CiscoJCENativeCrypto.X509_EXTENSION_get_object(ext);
			CiscoJCENativeCrypto.i2a_ASN1_OBJECT(os.getBioContext(), asn1Obj);
			// Criticality here is an equality test against the native critical constant, while
			// load counts any positive value as critical.
			critical = CiscoJCENativeCrypto.X509_EXTENSION_get_critical(ext) == CiscoJCENativeCrypto.EXTENSION_TYPE_CRITICAL;
			os.write(((critical ? X509ExtensionValueKey.CRITICAL.print : "") + "\n").getBytes("UTF-8"));
			CiscoJCENativeCrypto.X509V3_EXT_print(os.getBioContext(), ext);
			ret = baos.toString("UTF-8");
		} catch (IOException e) {
			final CiscoJUnexpectedRuntimeException ex;
			ex = new CiscoJUnexpectedRuntimeException(e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("X509_EXTENSION_to_String - {}", Throwables.getSummary(ex)); }
			throw ex;
		} finally {
			// A failure while closing is only logged, so it cannot replace an exception already
			// thrown from the try block.
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) { logger.warn("X509_EXTENSION_to_String - {}", Throwables.getSummary(e)); }
				}
		}
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509_EXTENSION_to_String - {}", "CJLP-Exit: "); }
		return ret;
	}
	
	/**
	 * Gives subclasses access to the private renderer, applied to the extension's own native
	 * handle.
	 */
	protected static String X509ExtensionToString(final X509Extension ext)
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509ExtensionToString - {}", "CJLP-Enter: "); }
		
		
		String ret = null;
		
		
		ret = X509_EXTENSION_to_String(ext.natExtension);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509ExtensionToString - {}", "CJLP-Exit: "); }
		return ret;
	}
	
	/**
	 * Resets first before writing, so the critical label, when present, starts the string with no
	 * leading delimiter. This call belongs at the start: calling it later would drop the delimiter
	 * before the next value.
	 */
	protected static void writeCritical(final StringWriter sw, final BooleanContainer first, final boolean critical) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeCritical - {}", "CJLP-Enter: "); }
		
		
		first.b = true;
		writeFlag(sw, first, X509ExtensionValueKey.CRITICAL, critical);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeCritical - {}", "CJLP-Exit: "); }
	}
	
	/**
	 * Writes only the key's label, and only when flag is true; a false flag adds nothing, not even
	 * a delimiter.
	 */
	protected static void writeFlag(final StringWriter sw, final BooleanContainer first, final X509ExtensionValueKey flagKey, final boolean flag) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeFlag - {}", "CJLP-Enter: "); }
		
		
		if (flag)
			writeValue(sw, first, flagKey.label);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeFlag - {}", "CJLP-Exit: "); }
	}
	
	/**
	 * first records whether anything has been written yet. The first value goes out bare and each
	 * later one is preceded by ", ", so the values a, b and c give "a, b, c".
	 */
	protected static void writeValue(final StringWriter sw, final BooleanContainer first, final String valueStr) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeValue - {}", "CJLP-Enter: "); }
		
		
		if (!first.b)
			sw.write(DELIMITER_VALUE + " ");
		sw.write(valueStr);
		first.b = false;
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeValue - {}", "CJLP-Exit: "); }
	}
	
	/**
	 * Joins the label and value with a colon and no spaces, so label L with value 3 gives "L:3",
	 * which the array load splits back into [L, 3].
	 */
	protected static void writeValue(final StringWriter sw, final BooleanContainer first, final String label, final String value) {
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeValue - {}", "CJLP-Enter: "); }
		
		
		writeValue(sw, first, label + SEPARATOR_KVPAIR + value);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("writeValue - {}", "CJLP-Exit: "); }
	}
	
	
	/**
	 * Cache for toString; it is filled on the first call and never cleared.
	 */
	protected String string = null;
	
	/**
	 * Stored as given by the factory and used as the source for equals and clone.
	 */
	protected final byte[] encoded;
	/**
	 * Computed by createX509Extension from the encoding and passed in, not recomputed here.
	 */
	protected final int hashCode;
	protected final NativeRef.X509_EXTENSION natExtension;
	protected final X509ExtensionType type;
	
	
	
	/**
	 * <p>
	 * Initializes internal fields.<br>
	 * </p>
	 * 
	 * @param hashCode The hash code of the {@link X509Extension} encoding.
	 * @param type The {@link X509ExtensionType} type.
	 * @param encoded {@link byte[]} encoding of the {@link X509Extension}.
	 * @param natExtension The {@link NativeRef.X509_EXTENSION} representation.
	 */
	protected X509Extension(
			final int hashCode,
			final X509ExtensionType type,
			final byte[] encoded,
			final NativeRef.X509_EXTENSION natExtension)
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509Extension - {}", "CJLP-Enter: "); }
		
		
		this.encoded = encoded;
		this.hashCode = hashCode;
		this.natExtension = natExtension;
		this.type = type;
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("X509Extension - {}", "CJLP-Exit: "); }
	}
	
	
	/**
	 * <p>
	 * Deep-copies the {@link X509Extension}.<br>
	 * </p>
	 * 
	 * @return The cloned X509Extension.
	 */
	@Override
	public Object clone()
	{
		// Builds the copy by decoding the stored DER bytes again, so the result gets its own
		// native extension and freshly parsed fields. An unsupported type is rethrown unchecked
		// because clone declares no checked exception.
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("clone - {}", "CJLP-Enter: "); }
		
		
		try {
			super.clone(); // check for expected exception
		} catch (final CloneNotSupportedException e) {}
		
		
		X509Extension ret = null;
		try {
			ret = generateX509Extension(encoded);
		} catch (CiscoJUnsupportedOperationException e) {
			final CiscoJUnsupportedOperationRuntimeException ex;
			ex = new CiscoJUnsupportedOperationRuntimeException(e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("clone - {}", Throwables.getSummary(ex)); }
			throw ex;
		}
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("clone - {}", "CJLP-Exit: "); }
		return ret;
	}
	
	
	/**
	 * <p>
	 * Tests this {@link X509Extension} for equality with another object.<br>
	 * If the {@link Object} is <i>null</i>, <i>false</i> is returned.<br>
	 * If the {@link Object} is not a {@link X509Extension}, <i>false</i> is returned.<br>
	 * If the {@link X509Extension} hashCode's are unequal, <i>false</i> is returned.<br>
	 * If the {@link X509Extension} {@link X509ExtensionType}'s are unequal, <i>false</i> is returned.<br>
	 * If the {@link X509Extension} encodings are unequal, <i>false</i> is returned.<br>
	 * Otherwise, <i>true</i> is returned.<br>
	 * </p>
	 * 
	 * @param obj The target {@link Object}.
	 * 
	 * @return <i>true</i> if this {@link X509Extension} is equal to the target
	 * 		{@link Object}; otherwise <i>false</i>.
	 */
	@Override
	public boolean equals(final Object obj) {
		
		
		// instanceof is false for null, so a null argument falls through to false. The cached hash
		// is compared first as a cheap filter; equal encodings always give equal hashes, so the
		// type and byte comparisons decide the result.
		boolean ret = false;
		if (obj instanceof X509Extension) {
			final X509Extension other = (X509Extension)obj;
			
			ret = this.hashCode() == other.hashCode() &&
					(this.type == other.type) &&
					(Arrays.areEqual(encoded, other.getEncoded()));
		}
		return ret;
	}
	
	/**
	 * Reflects the native critical flag as read by load, and stays false until load has run.
	 */
	public boolean getCritical() {
		return critical;
	}
	
	/**
	 * <p>
	 * Returns the (ASN.1) DER encoding of the {@link X509Extension}.<br>
	 * </p>
	 * 
	 * @return (ASN.1) DER encoding of the X509Extension.
	 */
	public byte[] getEncoded()
	{
		// Returns a copy, so callers cannot alter the bytes that equals and clone depend on.
		return encoded.clone();
	}
	
	public X509ExtensionType getExtensionType() {
		return type;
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
		return hashCode;
	}
	
	
	/**
	 * Written only by load, which createX509Extension runs before returning, so every object the
	 * factories return holds the parsed value.
	 */
	protected boolean critical;
	
	/**
	 * Prints the extension value natively, trims it, and splits it on commas into pair strings for
	 * the array overload. The critical flag is taken from the native getter, not from the printed
	 * text.
	 */
	private void load() throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("load - {}", "CJLP-Enter: "); }
		
		
		ByteArrayOutputStream baos = null;
		int crit = 0;
		OpenSSLBIOOutputStream os = null;
		String valAllStr = null;
		String[] valAllStrs = null;
		
		
		crit = CiscoJCENativeCrypto.X509_EXTENSION_get_critical(natExtension);
		try {
			baos = new ByteArrayOutputStream();
			os = new OpenSSLBIOOutputStream(baos);
			CiscoJCENativeCrypto.X509V3_EXT_print(os.getBioContext(), natExtension);
			valAllStr = baos.toString("UTF-8").trim();
		} catch (final UnsupportedEncodingException e) {
			final CiscoJUnsupportedOperationException ex;
			ex = new CiscoJUnsupportedOperationException(e.getMessage(), e);
			if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("generateX509Attribute - {}", Throwables.getSummary(ex)); }
			throw ex;
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN)) { logger.warn("load - {}", Throwables.getSummary(e)); }
				}
		}
		// Any positive native value counts as critical; zero and negative values leave the flag
		// false.
		critical = crit > 0;
		// Text that is empty after trimming gives an array holding one empty string, not an empty
		// array.
		valAllStrs = valAllStr.split(DELIMETER_VALUE_REGEX);
		load(valAllStrs);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("load - {}", "CJLP-Exit: "); }
	}
	/**
	 * Splits each item on the colon: one part is a bare flag and two parts are a key and its
	 * value. Keys keep their printed order in valKeys, while vals maps each key to its whole split
	 * array, so a key printed twice appears twice in valKeys but keeps only its last array.
	 */
	protected void load(final String[] valuePairs) throws CiscoJUnsupportedOperationException
	{
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("load - {}", "CJLP-Enter: "); }
		
		
		int i = 0;
		X509ExtensionValueKey key = null;
		String[] valStrs = null;
		HashMap<X509ExtensionValueKey, String[]> vals = null;
		List<X509ExtensionValueKey> valKeys = null;
		
		
		vals = new HashMap<X509ExtensionValueKey, String[]>();
		valKeys = new LinkedList<X509ExtensionValueKey>();
		for (i = 0; i < valuePairs.length; i++) {
			valStrs = valuePairs[i].split(SEPARATOR_KVPAIR_REGEX);
			// For example, "K:V" gives [K, V] and is kept, "K:" loses its trailing empty part and
			// gives [K], and "K:V:W" gives three parts and is rejected.
			if (valStrs.length >= 1 && valStrs.length <= 2) {
				key = X509ExtensionValueKey.parse(valStrs[0]);
				valKeys.add(key);
				vals.put(key, valStrs);
			} else {
				final CiscoJUnsupportedOperationException ex;
				ex = new CiscoJUnsupportedOperationException(String.format("%s value string containing key-value pair of size %d: %s", type, valStrs.length, valuePairs[i]));
				if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) { logger.error("load - {}", Throwables.getSummary(ex)); }
				throw ex;
			}
		}
		load(valKeys, vals);
		
		
		if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) { logger.trace("load - {}", "CJLP-Exit: "); }
	}
	/**
	 * Subclasses read their fields from the ordered keys and each key's split array, where index 0
	 * is the key text and index 1, when present, its value.
	 */
	protected abstract void load(final List<X509ExtensionValueKey> valKeys, final HashMap<X509ExtensionValueKey, String[]> vals) throws CiscoJUnsupportedOperationException;
	
	
	@Override
	public String toString()
	{
		// Built once and cached. It combines Object's identity text, a critical marker line when
		// critical, and the native rendering, and the formatter indents the body.
		if (string == null) {
			string = StringFormatter.INDENT_BODY_2_SPACES.format(super.toString() + "\n" +
					(critical ? X509ExtensionValueKey.CRITICAL.print + "\n" : "") +
					X509ExtensionToString(this));
		}
		return string;
	}
	
}
