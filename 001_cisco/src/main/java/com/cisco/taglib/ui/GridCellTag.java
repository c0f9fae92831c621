/*
 * Writes one cell of a grid. Inside a GridTag it asks that tag for the opening and closing markup,
 * so the grid tracks row breaks across its cells. Outside a grid it writes a self-contained
 * one-cell row. The grid found in doStartTag is kept in a field so doEndTag uses the same one, and
 * reset then clears it along with the id and span.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GridCellTag extends TagSupport
{
	GridTag grid;
	String id ="", idText = "";
	int span = 1;

	/**
	 * [optional]
	 * sets id attribute of the grid cell
	 */
	public void setId (String value)
	{
		id = value;
		// id keeps the raw value for getId, while idText holds the escaped attribute with its
		// leading space.
		idText = " id=\"" + escapeAttr(id) + "\"";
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

	@Override
	public String getId() {
		return id;
	}

	/**
	 * [optional]
	 * sets the span (number of columns this cell will occuppy) for this cell.
	 * Valid numbers are 1,2 or 3.
	 * @param value
	 */
	public void setSpan (String value) 
	{
		// Any value other than "2" or "3", including null, leaves span unchanged, which is 1 after
		// reset.
		if ("2".equals(value)) {
			this.span = 2;
		}
		else if ("3".equals(value)) {
			this.span = 3;
		}
	}


	private void reset()
	{
		id ="";
		idText = "";
		span = 1;
		grid = null;
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("");
			// The nearest enclosing GridTag is stored so that doEndTag calls getCellSuffix on the
			// same grid.
			grid = (GridTag)findAncestorWithClass(this, GridTag.class);
			if (grid != null) 
			{
				// The span is passed so the grid sets the colspan and width and advances its count
				// by that many columns.
				sb.append(grid.getCellPrefix(this.span, idText));
			}
			else 
			{ 
				sb.append("<tr><td valign=\"top\"" + idText + ">");
			}

			pageContext.getOut().write(sb.toString());

			return EVAL_BODY_INCLUDE;
		}
		catch (Exception e) {
			throw new JspException("IO Error: " + e.getMessage());
		}
	}

	public final int doEndTag() throws JspException
	{
		try
		{
			StringBuilder sb = new StringBuilder("");
			if (grid != null) 
			{
				sb.append(grid.getCellSuffix(this.span));
			}
			else 
			{
				sb.append("</td></tr>");
			}

			pageContext.getOut().write(sb.toString());

			reset();
			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("IO Error: " + e.getMessage());
		}
	}
}
