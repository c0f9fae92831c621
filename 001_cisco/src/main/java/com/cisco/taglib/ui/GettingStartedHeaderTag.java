/*
 * Wraps its body in a span of class cuesGettingStartedHeaderText inside a div of class
 * cuesGettingStartedHeader. doStartTag opens both elements, and doEndTag closes them in reverse
 * order.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedHeaderTag extends TagSupport
{
	public final int doStartTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("<div class=\"cuesGettingStartedHeader\"><span class=\"cuesGettingStartedHeaderText\">");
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
