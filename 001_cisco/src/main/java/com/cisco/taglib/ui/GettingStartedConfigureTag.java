/*
 * Writes a div holding a checkbox and the translated "donotshowagain" text. The onclick and
 * checked attributes set before doStartTag shape the checkbox. The body follows the closed div,
 * and doEndTag writes nothing and only resets both fields.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GettingStartedConfigureTag extends TagSupport
{
	boolean bChecked = false;
	String onclick =""
		;

	/** [optional]
	 * sets the on-click for the check box
	 * @param value
	 */
	public void setOnclick(String value) {
		onclick = value;
	}

	/**
	 * [optional]
	 * checks or unchecks the check box, the default value is false.
	 * @param value
	 */
	public void setChecked(String value) {
		// Only "true", in any letter case, checks the box.
		bChecked = value.toLowerCase().equals("true");
	}

	private void reset()
	{
		onclick = "";
		bChecked =false;
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			HttpSession  session = pageContext.getSession();
			HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

			StringBuilder sb = new StringBuilder("<div class=\"cuesGettingStartedConfigure\">");
			sb.append("<span>");
			// The onclick attribute is always written, empty when not set, while checked appears
			// only when bChecked is true.
			sb.append("<input type=\"checkbox\" alt=\"\" title=\"\" onclick=\"" + onclick + "\" " + (bChecked?" checked=\"true\"":"") + "/>");
			// The label comes from the CUES translation lookup for the current request and
			// session.
			sb.append(CuesUtility.translateCUES("donotshowagain", req, session));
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
			// Restores the defaults so a reused instance does not keep the previous onclick or
			// checked state.
			reset();
			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
	}
}
