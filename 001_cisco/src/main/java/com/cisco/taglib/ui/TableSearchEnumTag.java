/*
 * Writes a hidden <select> whose id joins the enclosing table's id and this tag's id, then
 * includes the body. After the body it writes a script call to icuesPopulateTableSearchEnum with
 * both ids. doStartTag stores the table id for doEndTag to use, and reset clears both ids
 * afterwards.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TableSearchEnumTag extends TagSupport {
	String id = "";
	String tableId = "";
	
	protected void reset() {
		id = "";
		tableId = "";	
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public final int doStartTag() throws JspException {
		try {
			TableTag table = (TableTag)findAncestorWithClass(this, TableTag.class);
			// A TableTag ancestor is required; without one, the null dereference is caught below
			// and rethrown as a JspException.
			tableId = table.getId();
			StringBuilder sb = new StringBuilder("");			
			// Table "t1" with id "status" gives the select id "t1.status".
			sb.append("<select style=\"display:none\" id=\"" + tableId + "." + id + "\">");
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}
		catch(Exception e) {
		   throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_BODY_INCLUDE;
	}
  
	public final int doEndTag() throws JspException {
		try {
			StringBuilder sb = new StringBuilder("</select>");
			// This runs after the body, so the select and anything the body wrote into it exist
			// before the script call.
			sb.append("<script>icuesPopulateTableSearchEnum('" + tableId + "','" + id + "');</script>");
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
			// reset and clear now
			reset();	
		}
		catch(Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_PAGE;	
	}
}
