package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Outer container of the getting-started page. It loads the resource bundle that nested section
 * tags read through getResourceBundle.
 */
public class GettingStartedTag extends TagSupport
{
	String locale = "", bundlename = "", title = "";
	boolean bTitleAsKey = false;
	ResourceBundle appResourceBundle = null;
	String version = "";

	/** 
	 * [optional]
	 * The locale to search for. This locale will override the default locale.
	 * @param locale
	 */
	public void setSetLocale(String locale) {
		this.locale = locale;
	}

	/**  
	 * [optional]
	 * The bundle for key interpretation
	 * @param bundlename
	 */
	public void setBundle(String bundlename) {
		this.bundlename = bundlename;
	}

	/**
	 * [getter]
	 * Retrieves the current resource bundle
	 * @return resource bundle
	 */
	public ResourceBundle getResourceBundle() 
	{
		return appResourceBundle;
	}

	/**  
	 * [optional]
	 * The tile on the top of the page
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**  
	 * [optional] default=false
	 * whether the title is a resource bundle key
	 * @param value
	 */
	public void setTitleaskey(String value) 
	{
		// This comparison is case-sensitive, unlike the other tags: "TRUE" leaves the title as
		// literal text.
		this.bTitleAsKey = value.equals("true");
	}
	private void reset()
	{
		bundlename = "";
		locale = "";
		appResourceBundle = null;
		title ="";
		bTitleAsKey = false;
		version = "";
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			HttpSession  session = pageContext.getSession();
			HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
			// Kept in a field because doEndTag must close the center element only when doStartTag
			// opened it.
			version = CuesSkin.getCuesStyleVersion(session);

			// Resolve the locale passed in (or the default) and find the
			// resource bundle used to translate keys.
			try
			{
				Locale targetLocale = CuesUtility.getCuesLocale(locale, req, session);
				appResourceBundle = CuesUtility.findResourceBundle(bundlename, targetLocale);
			}
			catch(Exception e){ appResourceBundle = null; }

			// A failed locale or bundle lookup leaves the bundle null, so sections show their key
			// titles as given.
			StringBuilder sb = new StringBuilder("");
			if (!version.equals("60")) {
				sb.append("<center>");
			}
			sb.append("<div class=\"cuesGettingStartedContainer\">");
			sb.append("<div class=\"cuesGettingStartedCaption\"><span>");

			// With no title, a translated default caption is shown. A title key is translated with
			// this tag's locale and bundle.
			if (title.equals("")) {
				sb.append(CuesUtility.translateCUES("gettingstarted", req, session)); 
			}
			else
			{
				if (bTitleAsKey) {
					title = CuesUtility.translate(title, locale, bundlename, req, session);
				}				
				sb.append(title); 
			}
			sb.append("</span></div>");

			pageContext.getOut().write(sb.toString());

			return EVAL_BODY_INCLUDE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}

	public final int doEndTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("</div>");
			if (!version.equals("60")) {
				sb.append("</center>");
			}
			pageContext.getOut().write(sb.toString());

			// Clearing the bundle keeps a reused instance from handing a stale bundle to sections.
			reset();
			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
