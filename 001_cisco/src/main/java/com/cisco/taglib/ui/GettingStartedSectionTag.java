/*
 * Renders a titled section of a getting-started panel: a div with an icon and title header, then
 * the body, closed in doEndTag. A title marked as a key is looked up in the resource bundle of the
 * enclosing GettingStartedTag, so that lookup works only when the tag is nested inside one.
 * Otherwise the title is written as given. doEndTag resets all four fields.
 */
package com.cisco.taglib.ui;

import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedSectionTag extends TagSupport
{
	String icon = "";
	String title = "";
	boolean bTitleAsKey = false;
	boolean bLastInColumn = false;

	/**
	 * [required]
	 * the icon of the items
	 */
	public void setIcon(String value) {
		icon = value;
	}

	/**
	 * [required]
	 * sets the title of the item
	 */
	public void setTitle(String value) {
		title = value;
	}

	/**
	 * [optional] default=false
	 * sets whether the title is a resource bundle KEY
	 */
	public void setTitleaskey(String value) {
		// Only "true", in any letter case, makes the title a bundle key.
		bTitleAsKey = value.toLowerCase().equals("true");
	}

	/**
	 * [optional]
	 * sets whether this is the last section in a column.
	 */
	public void setLastincolumn(String value) {
		// Only "true", in any letter case, gives the outer div the class
		// cuesGettingStartedSectionLast.
		bLastInColumn = value.toLowerCase().equals("true");
	}

	private void reset()
	{
		icon = "";
		title = "";
		bTitleAsKey = false;
		bLastInColumn = false;
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			if (bTitleAsKey)
			{
				// findAncestorWithClass walks the enclosing tags. With no GettingStartedTag, or
				// one without a bundle, the key is written as the title.
				GettingStartedTag parent = (GettingStartedTag)findAncestorWithClass(this, GettingStartedTag.class);
				if (parent != null)
				{
					ResourceBundle bundle = parent.getResourceBundle();
					if (bundle != null) {
						try {
							// A missing key throws, and the exception is ignored, so the title
							// stays as the raw key.
							title = bundle.getString(title);
						}
						catch(Exception e) { }
					}
				}
			}

			StringBuilder sb = new StringBuilder();
			sb.append("<div class=\"cuesGettingStartedSection" + (bLastInColumn?"Last":"") + "\">");
			sb.append("<div class=\"cuesGettingStartedSectionTitle\">");
			sb.append("<img onload=\"cuesFixPNG(null,this)\" alt=\"\" title=\"\" src=\"" + icon + "\"/>");
			sb.append("<span>" + title + "</span>");
			sb.append("</div>");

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
			pageContext.getOut().write(sb.toString());

			reset();
			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
