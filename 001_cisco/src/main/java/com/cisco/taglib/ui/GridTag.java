/*
 * Lays out nested GridCellTag cells as a table whose column count comes from the pattern. Each
 * cell calls getCellPrefix when it starts and getCellSuffix when it ends. itemCount, the running
 * total of columns filled, decides where rows open and close. doStartTag writes the table and
 * zeroes the count, and doEndTag closes the table and resets all five fields.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GridTag extends TagSupport
{
	/**
	 * itemCount counts columns filled, so a cell of span 2 adds 2. numColumns is 1, 2 or 3.
	 */
	int itemCount = 0, numColumns = 1;
	String id = "", idText ="", pattern = "";

	/**
	 * [optional]
	 * sets id attribute of the grid
	 */
	public void setId(String value)
	{
		id = value;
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
	 * sets the grid pattern, which determines the number of columns in the grid
	 */
	public void setPattern(String value) 
	{
		this.pattern = value;

		// Any other pattern, including an unset one, keeps the current column count, which is 1
		// after reset.
		if  ("1x2".equals(pattern) || "2x2".equals(pattern)) {
			this.numColumns = 2;
		}
		else if ("1x3".equals(pattern) || "2x3".equals(pattern)) {
			this.numColumns = 3;
		}
	}

	public String getCellPrefix(int span, String idText) 
	{
		StringBuilder sb = new StringBuilder("");
		// A row opens when the filled count is a multiple of the column count. With 2 columns and
		// cells of span 1, 1 and 2, rows open before the first and third cells.
		if (itemCount % numColumns == 0) {
			sb.append("<tr>");
		}
		// The integer division runs before the multiply; with 3 columns and span 2, 100/3 is 33
		// and the width is 66 percent.
		int width = 100/numColumns * span;
		sb.append("<td width=\""+ width + "%\" valign=\"top\" " + idText + " colspan=\"" + span + "\">");

		return sb.toString();
	}

	public String getCellSuffix(int span) 
	{
		// The count advances only here, so a prefix call must be paired with this call. In the
		// 2-column example the counts become 1, 2 and 4, and rows close after 2 and 4.
		itemCount = itemCount + span;
		StringBuilder sb = new StringBuilder("");
		sb.append("</td>");
		if (itemCount % numColumns == 0) {
			sb.append("</tr>");
		}
		return sb.toString();
	}

	private void reset()
	{
		itemCount = 0;
		numColumns = 1;
		id ="";
		idText = "";
		pattern = "";
	}

	public final int doStartTag() throws JspException
	{
		try
		{
			// With no id set, the table gets the id cuesGrid.
			setDefaultId();

			StringBuilder sb = new StringBuilder("<table" + idText + " width=\"100%\" border=\"0\" cellspacing=\"8\">");
			pageContext.getOut().write(sb.toString());

			// The count is zeroed before any cell runs, so every row break is measured from the
			// start of this table.
			itemCount = 0;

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
			StringBuilder sb = new StringBuilder("</table>");
			pageContext.getOut().write(sb.toString());

			reset();

			return EVAL_PAGE;
		}
		catch (Exception e) {
			throw new JspException("IO Error: " + e.getMessage());
		}
	}

	private void setDefaultId () {
		if ("".equals(this.id)) {
			setId("cuesGrid");
		}
	}
}
