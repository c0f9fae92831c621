package com.cisco.taglib.ui;

import java.util.ResourceBundle;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the menu tags: the optional locale ("ll" or "ll_CC") and bundle a menu is translated
 * with. The subclass loads cuesResourceBundle and renders the menu.
 */
public class MenuTag extends TagSupport {
	String locale = "";
	String bundlename = "";
	ResourceBundle cuesResourceBundle = null;

	public void setSetLocale(String s) { locale = s; }
	public void setBundle(String s) { bundlename = s; }

	/**
	 * Called by the subclass from doEndTag so a reused handler starts from the defaults.
	 */
	protected void reset() {
		locale = "";
		bundlename = "";
		cuesResourceBundle = null;
	}
}
