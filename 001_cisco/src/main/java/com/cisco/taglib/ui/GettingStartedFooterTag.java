/*
 * Wraps its body in a span inside a div with class cuesGettingStartedFooter. doStartTag opens both
 * elements, the body is included unbuffered, and doEndTag closes them in reverse order.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedFooterTag extends TagSupport
{
	public final int doStartTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("<div class=\"cuesGettingStartedFooter\"><span>");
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
			StringBuilder sb = new StringBuilder("</span></div>");
			pageContext.getOut().write(sb.toString());

			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
