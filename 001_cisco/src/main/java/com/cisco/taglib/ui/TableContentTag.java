package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The rows of a TableTag: a container div and table that the nested TableRowTags fill. A
 * scrollable content starts with a header table; its first content row closes that and opens the
 * scrolling body (TableRowTag). A grouped table has one content per column group, numbered by
 * colgroup from 1; only the first group gets the reorder and selection columns. The reorderable,
 * tree and grouped flags are handed on to the table for its other child tags.
 */
public class TableContentTag extends TagSupport {
	TableTag table;
	boolean bScrollable = false;
	boolean bReorderable = false;
	boolean bTree = false;
	boolean bGrouped = false;
	int colgroup = 1;
	/** rows numbered so far per tree level, for buildTreeId */
	int[] treeCount = new int[50];

	public void setScrollable(boolean b) { bScrollable = b; }
	public void setReorderable(String s) { bReorderable = s.toLowerCase().equals("true"); }
	public void setTree(String s) { bTree = s.toLowerCase().equals("true"); }
	public void setGrouped(boolean b) { bGrouped = b; }
	/**
	 * 1 or 2, the two column definition buffers of TableTag; other values keep the current one.
	 */
	public void setColgroup(String s) { if (s.equals("1") || s.equals("2")) colgroup = Integer.parseInt(s); }

	/**
	 * Defaults to the table id plus "_content", e.g. "t1_content".
	 */
	public String getId() { return (id != null) ? id : table.getId() + "_content"; }
	public boolean isScrollable() { return bScrollable; }
	public boolean isGrouped() { return bGrouped; }
	public boolean hasReorderableRows() { return bReorderable; }
	public int getColgroupCount() { return colgroup; }
	public boolean hasTree() { return bTree; }

	/**
	 * Numbers the rows of each tree level; a row's id is its ancestors' numbers and its own,
	 * joined by dots: the second child of the third root row is "3.2". A new row at a level
	 * restarts the numbering of the levels below it.
	 */
	public String buildTreeId(int level) {
		treeCount[level]++;
		for (int i = level + 1; i < treeCount.length; i++) treeCount[i] = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= level; i++) sb.append((i == 0 ? "" : ".") + treeCount[i]);
		return sb.toString();
	}

	private void reset() {
		id = null;
		bScrollable = bReorderable = bTree = bGrouped = false;
		colgroup = 1;
		treeCount = new int[50];
	}

	public final int doStartTag() throws JspException {
		try {
			// A TableTag ancestor is required; without one the failure surfaces as a JspException.
			table = (TableTag) findAncestorWithClass(this, TableTag.class);
			String tableId = table.getId();
			table.setReorderable(bReorderable);
			table.setContainsTree(bTree);
			table.setGrouped(bGrouped);
			StringBuilder sb = new StringBuilder();
			if (bScrollable && !bGrouped) {
				sb.append("<div id=\"" + getId() + "\" class=\"cuesTableHeaderContainer\">");
				sb.append("<table id=\"" + tableId + ".th\" class=\"cuesTableHeader\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
				sb.append(table.emitColumnInfo(true, 0));
			} else {
				String suffix = bGrouped ? "_CG" + colgroup : "";
				sb.append("<div id=\"" + getId() + "\" class=\"cuesTableContentContainer\">");
				sb.append("<table id=\"" + tableId + ".td" + suffix + "\" class=\"cuesTableContent\" baseid=\"" + tableId +
				          "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" reorderable=\"" + bReorderable + "\" summary=\"" + table.getSummary() + "\">");
				sb.append("<caption style=\"display:none;\">" + table.getTitle() + "</caption>");
				sb.append(table.emitColumnInfo(false, bGrouped ? colgroup - 1 : 0));
			}
			pageContext.getOut().write(sb.toString());
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_BODY_INCLUDE;
	}

	public final int doEndTag() throws JspException {
		try {
			pageContext.getOut().write("</table></div>");
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}
		reset();
		return EVAL_PAGE;
	}
}
