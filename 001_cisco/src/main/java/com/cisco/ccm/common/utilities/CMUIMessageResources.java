package com.cisco.ccm.common.utilities;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of one resource bundle of the admin web application, by bundle name (for example
 * "resource.System": resource/System.properties on the class path and its translations). A key the
 * bundle lacks gives the key itself.
 */
public class CMUIMessageResources {
	private static final ResourceBundle.Control NO_FALLBACK =
			ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private final String bundleName;

	private CMUIMessageResources(String bundleName) {
		this.bundleName = bundleName;
	}

	public static CMUIMessageResources getCMUIMessageResources(String bundleName) {
		return new CMUIMessageResources(bundleName);
	}

	/** The message in that locale, or else in the base bundle (not in the server's locale). */
	public String getMessageNoEscape(Locale locale, String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, NO_FALLBACK);
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}

	/** The message escaped for HTML text and attributes. */
	public String getMessage(Locale locale, String key) {
		return getMessageNoEscape(locale, key).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A setting of the bundle, the same in every locale. */
	public String getValue(String key) {
		return getMessageNoEscape(Locale.ROOT, key);
	}

	/** Whether the bundle holds the header colours of the ccmadmin pages (header.navigation.color). */
	public boolean validateccmadmin() {
		return ResourceBundle.getBundle(bundleName, Locale.ROOT, NO_FALLBACK).containsKey("header.navigation.color");
	}
}
