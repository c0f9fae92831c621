/*
 * Renders a select element followed by a hidden XML block of choices, and repeats its body once
 * per element of a list found by bean id, so the body output fills that block. doStartTag writes
 * the select and opens the block, looks the list up in page, request, session and then application
 * scope, and exposes the first element as filteredlistboxchoice. doAfterBody moves row forward and
 * exposes each next element until count is reached. doEndTag closes the block, writes a script
 * call that initialises the listbox by id, and then calls reset.
 */
package com.cisco.taglib.ui;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class FilteredListboxTag extends BodyTagSupport
{
	BodyContent bodyContent = null;
	String id = "" ;
	String width = "";
	String name = "";
	String beanId = "";
	String defaultValue = "";
	String onchange = "";
	boolean bDisabled = false;
	String ajaxurl = "";

	/**
	 * row is the index of the element currently exposed; count is the list size, left at 0 when no
	 * bean id is set or no list is found.
	 */
	int row = 0;
	int count = 0;
	ArrayList objs = null;

	/**
	 * [required]
	 * sets id attribute of the listbox
	 */
	public void setId (String value) {
		id = value;
	}

	/**
	 * [optional]
	 * sets width of the listbox
	 * @param value
	 */
	public void setWidth (String value) {
		// Stores a complete, already escaped style attribute with its leading space, so doStartTag
		// appends it unchanged; for example "200px" becomes style="width:200px".
		width = " style=\"width:"+ escapeAttr(value) +"\"";
	}

	/**
	 * [optional]
	 * sets the name attribute 
	 */
	public void setName(String value) {
		name = value;
	}

	/**
	 * [optional]
	 * sets the id of the bean holding the choices of the listbox
	 */
	public void setBeanid (String value)
	{
		beanId = value;
	}

	/**
	 * [optional]
	 * sets a default value for the list box.
	 */
	public void setValue (String value)
	{
		defaultValue = value;
	}

	/**
	 * [optional]
	 * sets the onchange for the listbox
	 */
	public void setOnchange (String value)
	{
		onchange = value;
	}


	/**
	 * [optional] default=false
	 * sets the whether the listbox is disable or not
	 */
	public void setDisabled (String value)
	{
		// Only "true", in any letter case, disables the listbox; every other value leaves it
		// enabled.
		bDisabled = value.toLowerCase().equals("true");
	}
	public void setAjaxurl (String value)
	{
		ajaxurl = value;
	}


	/**
	 * Called by doEndTag to reset all the variables for a subsequent use of the tag.
	 */
	protected void reset()
	{
		id = "";
		width = "";
		name = "";
		row = 0;
		count = 0;
		objs = null;
		defaultValue = "";
		onchange = "";
		bDisabled = false;
		ajaxurl = "";
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("");

			// The id attribute is always written, even when it is empty.
			sb.append("<select id=\""+ escapeAttr(id) + "\"" + width);
			if(!name.equals("")) {
				sb.append(" name=\""+ escapeAttr(name) + "\"");
			}
			
			if(!defaultValue.equals("")) {
				// A default value is written as the find attribute.
				sb.append(" find=\""+ escapeAttr(defaultValue) + "\"");
			}
			if(!ajaxurl.equals("")) {
				sb.append(" ajaxurl=\"" + escapeAttr(ajaxurl) + "\"" );
			}
			if(!onchange.equals("")) {
				sb.append(" onchange=\""+ escapeAttr(onchange) + "\"");
			}
			if (bDisabled) {
				sb.append(" " + "disabled=\"true\"");
			}
			
			
			// The four key and focus handlers are always attached, so the page must define these
			// functions.
			sb.append(" onkeypress=\"return cuesOnkeypressFilteredListboxHandler(this,event)\"");
			sb.append(" onkeydown=\"return cuesOnkeydownFilteredListboxHandler(this,event)\"");
			sb.append(" onfocus=\"return cuesOnfocusFilteredListboxHandler(this,event)\"");
			sb.append(" onblur=\"return cuesOnblurFilteredListboxHandler(this,event)\">");
			
			sb.append("<option/>");
			sb.append("</select>");

			// The block id is the listbox id plus "_choices"; for example "city" gives
			// "city_choices". The block is left open so the body lands inside choices.
			sb.append("<xml id=\"" + escapeAttr(id) + "_choices\" style=\"display:none\"><choices>");
			if (!"".equals(beanId))
			{
				row = 0;
				count = 0;
				// The first non-null value in page, request, session and application order wins. A
				// value that is not an ArrayList throws ClassCastException, which the catch turns
				// into a JspException.
				objs = (ArrayList) pageContext.getAttribute(beanId);
				if (objs == null) {
					objs = (ArrayList)pageContext.getRequest().getAttribute(beanId);
				}
				if (objs == null) {
					objs = (ArrayList)pageContext.getSession().getAttribute(beanId);
				}
				if (objs == null) {
					objs = (ArrayList)pageContext.getServletContext().getAttribute(beanId);
				}
				if (objs != null)
				{
					count = objs.size();
					// With an empty or missing list no choice is exposed, but the body still runs
					// once.
					if (count > 0) {
						pageContext.setAttribute("filteredlistboxchoice", objs.get(0));
					}
				}
			}
			pageContext.getOut().write(sb.toString());

			// EVAL_BODY_INCLUDE writes the body straight to the page, between the choices tags,
			// without buffering it.
			return EVAL_BODY_INCLUDE;
		}
		catch (Exception e) {
			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new JspException("Error: " + e.getMessage());
		}
	}

	public void setBodyContent(BodyContent b) {
		bodyContent = b;
	}

	public final void doInitBody() throws JspException
	{
	}

	/**
	 * Runs after each body pass. For a list of 3, doStartTag exposes element 0, then row becomes 1
	 * and 2 with EVAL_BODY_AGAIN, and at 3 SKIP_BODY ends the loop, so the body runs three times.
	 * With count 0, row 1 is not below 0, so the body runs once.
	 */
	public final int doAfterBody() throws JspException
	{

		row ++;
		if (row < count) {
			pageContext.setAttribute("filteredlistboxchoice", objs.get(row));

			return EVAL_BODY_AGAIN;
		}
		else
		{
			return SKIP_BODY;
		}
	}

	public final int doEndTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("");
			sb.append("</choices></xml>");
			// The id goes through escapeScript because it sits inside a quoted JavaScript string.
			sb.append("<script>cuesFilteredListboxInit(\"" + escapeScript(id) + "\");</script>");
			pageContext.getOut().write(sb.toString());
		}
		catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		finally {
			reset();
		}

		return EVAL_PAGE;
	}

	/**
	 * Turns null into an empty string and replaces the five HTML attribute specials with entities;
	 * for example a"b becomes a&quot;b.
	 */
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

	private static String escapeScript(String s)
	{
		if (s == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
				out.append(c);
			}
			else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}
}
