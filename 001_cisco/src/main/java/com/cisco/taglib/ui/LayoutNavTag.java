package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The navigation area of a page layout: a div of the given width around the drawers or tabsets in
 * its body. Nested tags ask it whether it scrolls as one tile (isScrollable), its width, and
 * whether it holds a navigation tree.
 */
public class LayoutNavTag extends TagSupport {
	String width = "200px";
	boolean bScrollable = false;
	boolean bNavTree = false;

	public void setWidth(String s) { width = s; }
	public void setScrollable(boolean b) { bScrollable = b; }
	public void setNavtree(String s) { bNavTree = s.toLowerCase().equals("true"); }

	public boolean isScrollable() { return bScrollable; }
	public String getWidth() { return width; }
	public boolean hasNavTree() { return bNavTree; }

	private void reset() {
		id = null;
		width = "200px";
		bScrollable = false;
		bNavTree = false;
	}

	public final int doStartTag() throws JspException {
		try {
			pageContext.getOut().write("<div" + (id == null ? "" : " id=\"" + id + "\"") + " class=\"cuesLayoutNav\" style=\"width:" + width + ";\">");
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_BODY_INCLUDE;
	}

	public final int doEndTag() throws JspException {
		try {
			pageContext.getOut().write("</div>");
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		reset();
		return EVAL_PAGE;
	}
}
