package com.cisco.taglib.ui;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Shared helpers of the tag library: locale and bundle lookup, right-to-left choice and browser
 * tests. The library's own strings live in the bundle "cuesStrings".
 */
public class CuesUtility {
	static final String CUES_BUNDLE = "cuesStrings";

	/**
	 * "ll" or "ll_CC", split at the first underscore like the tags do; null or "" gives null.
	 */
	static Locale toLocale(String locale) {
		if (locale == null || locale.equals("")) return null;
		int i = locale.indexOf("_");
		if (i == -1) return new Locale(locale);
		return new Locale(locale.substring(0, i), locale.substring(i + 1));
	}

	/**
	 * The locale a tag works in: its own setLocale value, else the session's "cuesLocale" (which
	 * also overrides the request for the UI filter), else the request's locale.
	 */
	public static Locale getCuesLocale(String locale, HttpServletRequest req, HttpSession session) {
		Locale l = toLocale(locale);
		if (l == null && session != null) l = toLocale((String) session.getAttribute("cuesLocale"));
		if (l == null && req != null) l = req.getLocale();
		return (l == null) ? Locale.getDefault() : l;
	}

	public static ResourceBundle findResourceBundle(String bundlename, Locale locale) {
		return ResourceBundle.getBundle(bundlename, locale);
	}

	/**
	 * The text of key in the bundle for the tag's locale; a missing bundle or key gives the key
	 * itself, as the tags do with their own lookups.
	 */
	public static String translate(String key, String locale, String bundlename, HttpServletRequest req, HttpSession session) {
		try {
			return findResourceBundle(bundlename, getCuesLocale(locale, req, session)).getString(key);
		} catch (Exception e) {
			return key;
		}
	}

	public static String translateCUES(String key, String locale, HttpServletRequest req, HttpSession session) {
		return translate(key, locale, CUES_BUNDLE, req, session);
	}

	public static String translateCUES(String key, HttpServletRequest req, HttpSession session) {
		return translateCUES(key, "", req, session);
	}

	/**
	 * With forAttribute the text is escaped for use inside a double-quoted attribute value.
	 */
	public static String translateCUES(String key, HttpServletRequest req, HttpSession session, boolean forAttribute) {
		String s = translateCUES(key, req, session);
		if (!forAttribute) return s;
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static boolean isRTL(String locale) {
		Locale l = toLocale(locale);
		return l != null && !ComponentOrientation.getOrientation(l).isLeftToRight();
	}

	public static boolean isRTL(String locale, HttpServletRequest req, HttpSession session) {
		return !ComponentOrientation.getOrientation(getCuesLocale(locale, req, session)).isLeftToRight();
	}

	static boolean userAgentHas(HttpServletRequest req, String name) {
		String ua = req.getHeader("User-Agent");
		return ua != null && ua.toLowerCase(Locale.ROOT).indexOf(name) != -1;
	}

	public static boolean isIE(HttpServletRequest req) {
		return userAgentHas(req, "msie");
	}

	public static boolean isFF(HttpServletRequest req) {
		return userAgentHas(req, "firefox");
	}
}
