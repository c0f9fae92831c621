/*
 * Wraps its body in a div with class cuesFormPane and an optional id. setId stores a complete,
 * escaped id attribute, doStartTag writes the opening div, and the body is written straight
 * through. doEndTag closes the div and then clears the id for the next use.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormpaneTag  extends TagSupport
{
	String id ="";

	/** [optional]
	 * Set a id for the top level div. Default none.
	 * @param id
	 */
	public void setId (String id) {
		// Stores the whole attribute with its leading space; "main" becomes id="main". When setId
		// is never called, the fragment is empty and the div has no id.
		this.id = " id=\"" + escapeAttr(id) + "\"";
	}

	private static String escapeAttr(String s)
	{
		if (s == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Called by doEndTag to reset all the variables for a subsequent use of the tag.
	 */
	protected void reset()
	{
		// Called only after the closing div has been written successfully.
		id ="";
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("");
			sb.append("<div" + id + " class=\"cuesFormPane\">");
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
			StringBuilder sb = new StringBuilder("");
			sb.append(" </div>");
			pageContext.getOut().write(sb.toString());
			reset();
			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
