/*
 * Static helpers that return properties of the Skin kept in the HTTP session, so each user's pages
 * share one skin object. Every getter goes through getSessionSkin, which creates a Skin named
 * "base" on first use and stores it under the "cuesSkin" session attribute. Later calls in the
 * same session get that same stored object.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpSession;

public class CuesSkin
{
	public static void CuesSkin()
	{
	}

	/**
	 * Requires a non-null session; an attribute under "cuesSkin" that is not a Skin makes the cast
	 * throw ClassCastException.
	 */
	private static Skin getSessionSkin(HttpSession session)
	{
		Skin skin = (Skin) session.getAttribute("cuesSkin");
		if (skin == null)
		{
			skin = new Skin();
			skin.setName("base");			
			session.setAttribute("cuesSkin", skin);		
		}
		
		return skin;
	}

	public static String getName(HttpSession session)
	{
		Skin skin = getSessionSkin(session);
		return skin.getName();
	}		
	
	public static Skin getSkin(HttpSession session)
	{
		return getSessionSkin(session);
	}	
		
	public static String getCuesCSS(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesCSS();
	}
	
	// the locale is used to determine RTL/LTR
	public static String getCuesCSS(HttpSession session, String locale)
	{
		// A null or empty locale falls back to the session's "browserLocale" attribute; if that is
		// also absent, the original null or "" is passed on to the skin.
		if ((locale==null)||( locale.equals(""))) {
			// use hidden variable if present
			if (session.getAttribute("browserLocale") != null) {
				locale = (String)session.getAttribute("browserLocale");
			}
		}
		Skin skin = getSessionSkin(session);		
		return skin.getCuesCSS(locale);
	}
	
	public static String getCuesImageFolder(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesImageFolder();
	}
	
	public static String getCuesIconFolder(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesIconFolder();
	}
	
	public static String getCuesLogoImage(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesLogoImage();
	}
	
	public static String getCuesHeaderImage(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesHeaderImage();
	}
	
	public static String getCuesAboutImage(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesAboutImage();
	}
	
	public static String getCuesBackgroundImage(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesBackgroundImage();
	}
	
	public static String getCuesStyleVersion(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesStyleVersion();
	}
	
	public static float getCuesNumericStyleVersion(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		// Parses the version string, so "2.5" gives 2.5f, while a value that is not a number
		// throws NumberFormatException.
		return new Float(skin.getCuesStyleVersion());
	}

	public static String getCuesImageVersionSuffix(HttpSession session)
	{
		Skin skin = getSessionSkin(session);		
		return skin.getCuesImageVersionSuffix();
	}
}
