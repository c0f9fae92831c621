package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A table of special rows of a TableTag (e.g. a row that selects all matching rows). The nested
 * TableRowTags write cuesTableRowSpecial rows with placeholder reorder and selection cells.
 */
public class TableSpecialTag extends TagSupport {
	public final int doStartTag() throws JspException {
		try {
			// A TableTag ancestor is required; without one the failure surfaces as a JspException.
			TableTag table = (TableTag) findAncestorWithClass(this, TableTag.class);
			pageContext.getOut().write("<table id=\"" + table.getId() + ".ts\" class=\"cuesTableSpecial\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_BODY_INCLUDE;
	}

	public final int doEndTag() throws JspException {
		try {
			pageContext.getOut().write("</table>");
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_PAGE;
	}
}
