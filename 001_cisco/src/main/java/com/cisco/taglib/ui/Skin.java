package com.cisco.taglib.ui;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * One skin of the tag library, kept in the session by CuesSkin. setName loads the skin's settings
 * from the class path file cuesSkin_<name>.properties (folders relative to the web application,
 * image names, style version); a setting the file lacks is "".
 */
public class Skin implements Serializable {
	private static final long serialVersionUID = 1L;
	String name = "";
	Properties settings = new Properties();

	public void setName(String name) {
		this.name = name;
		settings = new Properties();
		try (InputStream in = Skin.class.getResourceAsStream("/cuesSkin_" + name + ".properties")) {
			if (in != null) settings.load(in);
		} catch (Exception e) {
			// an unreadable file leaves the settings empty
		}
	}

	public String getName() { return name; }

	String get(String key) { return settings.getProperty(key, ""); }

	public String getCuesCSS() { return get("css"); }

	/**
	 * The style sheet for a right-to-left locale has "RTL" before its extension, like the tags'
	 * image and class names (cues.css, cuesRTL.css).
	 */
	public String getCuesCSS(String locale) {
		String css = getCuesCSS();
		if (!CuesUtility.isRTL(locale)) return css;
		int dot = css.lastIndexOf('.');
		return (dot == -1) ? css + "RTL" : css.substring(0, dot) + "RTL" + css.substring(dot);
	}

	public String getCuesImageFolder() { return get("imageFolder"); }
	public String getCuesIconFolder() { return get("iconFolder"); }
	public String getCuesLogoImage() { return get("logoImage"); }
	public String getCuesHeaderImage() { return get("headerImage"); }
	public String getCuesAboutImage() { return get("aboutImage"); }
	public String getCuesBackgroundImage() { return get("backgroundImage"); }
	public String getCuesStyleVersion() { return get("styleVersion"); }
	public String getCuesImageVersionSuffix() { return get("imageVersionSuffix"); }
}
