/*
 * Ends the current cell of a getting-started body table and opens the next top-aligned cell for
 * the body. Only doStartTag is defined, so the end tag writes nothing.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedSectionDividerTag extends TagSupport
{
	public final int doStartTag() throws JspException
	{
		try
		{
			HttpSession  session = pageContext.getSession();
			String version = CuesSkin.getCuesStyleVersion(session);
			// Only style version "60" adds a narrow divider cell between the two columns. Other
			// versions mark the first cell with the divider class in the body tag instead.
			String wideTag = version.equals("60")?"<td width=\"10px\" valign=\"top\" class=\"cuesGettingStartedSectionDivider\">&nbsp;</td>":"";
			StringBuilder sb = new StringBuilder("</td>" + wideTag + "<td valign=\"top\">");
			pageContext.getOut().write(sb.toString());

			return EVAL_BODY_INCLUDE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
