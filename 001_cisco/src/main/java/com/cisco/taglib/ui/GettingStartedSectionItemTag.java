/*
 * Renders one getting-started item as a div, optionally wrapping the body in a link. doStartTag
 * opens the div and, when onclick is set, an anchor that uses it as href plus an optional target.
 * doEndTag closes the anchor under the same test, adds a translated new-window icon for external
 * items, closes the div, and resets the three fields.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedSectionItemTag extends TagSupport
{
	/**
	 * bExternal only adds the icon; it does not change the target.
	 */
	boolean bExternal = false;
	String onclick =""
		, target = "";

	/** [optional]
	 * sets the link (href) of the item
	 * @param value
	 */
	public void setOnclick(String value) {
		onclick = value;
	}

	/**
	 * [optional]
	 * sets the target window of the link
	 * @param value
	 */
	public void setTarget(String value) {
		target = value;
	}

	/**
	 * [optional]
	 * sets whether the link is external; external links show a new-window icon
	 * default = false
	 */
	public void setExternal(String value) {
		// Only "true", in any letter case, marks the item external.
		bExternal = value.toLowerCase().equals("true");
	}

	private void reset()
	{
		onclick = "";
		target = "";
		bExternal = false;
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("<div class=\"cuesGettingStartedSectionItem\">");
			if (!onclick.equals(""))
			{
				sb.append("<a href=\"" + onclick + "\"");
				// The target is written only when a link is written and a target was set.
				if (!target.equals("")) {
					sb.append(" target=\"" + target + "\"");
				}
				sb.append(">");
			}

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

			// This uses the same test as doStartTag, so </a> is written only when an anchor was
			// opened; the two checks must stay in step.
			if (!onclick.equals("")) {
				sb.append("</a>");
			}

			// The icon is added even when no link was written.
			if (bExternal)
			{
				HttpSession  session = pageContext.getSession();
				HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

				String path = req.getContextPath();
				String tip = CuesUtility.translateCUES("newwindow", req, session);

				// The image path is the context path, then the skin image folder, then the file
				// name; for example "/app" and "images" give /app/images/new-window_link_icon.gif.
				// The translated tip fills both alt and title.
				sb.append("&nbsp;<img style=\"border:0\" src=\"" + path + "/" + CuesSkin.getCuesImageFolder(session) + "/new-window_link_icon.gif\" alt=\"" + tip + "\" title=\"" + tip + "\"/>");
			}
			sb.append("</div>");

			pageContext.getOut().write(sb.toString());

			reset();
			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
