/*
 * Opens the body of a getting-started panel: a div holding a one-row table whose first,
 * half-width, top-aligned cell takes the body. doEndTag closes the cell, row, table and div.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedBodyTag  extends TagSupport
{
	public final int doStartTag() throws JspException
	{
		try
		{
			HttpSession  session = pageContext.getSession();
			String version = CuesSkin.getCuesStyleVersion(session);
			// For style version "60" the first cell has no class. Any other version gives it the
			// cuesGettingStartedSectionDivider class instead of a separate divider cell.
			String cname = version.equals("60")?"":" class=\"cuesGettingStartedSectionDivider\"";
			StringBuilder sb = new StringBuilder("<div class=\"cuesGettingStartedBody\">");
			sb.append("<table><tr><td width=\"50%\" valign=\"top\"" + cname +">");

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
			StringBuilder sb = new StringBuilder("</td></tr></table></div>");
			pageContext.getOut().write(sb.toString());

			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
