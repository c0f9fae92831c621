/*
 * Writes the opening of one table row and its leading reorder and selection cells, then includes
 * the body; doEndTag writes the closing tags. Inside a TableTag plus a TableContentTag it builds a
 * header, accessibility, model or content row. It reads and advances counters and tree state kept
 * on the ancestor TableTag, so rows must be processed in page order. A model row is not written as
 * a live row but as a script string assigned into cuesModelRow, and doEndTag closes that string.
 * Inside a TableTag plus a TableSpecialTag it writes a special row instead; otherwise it writes a
 * bare <tr>.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TableRowTag extends TagSupport {
	/**
	 * Both ancestors are looked up again on each doStartTag and then used for the rest of that
	 * call.
	 */
	TableTag table;
	TableContentTag tableContent;
	boolean bHeader = false;
	boolean bModel = false;
	boolean bAccessibility = false;
	String id = "";
	String selectionValue = "";
	/**
	 * Level 0 marks a root row in a tree table; deeper levels are children.
	 */
	int treeLevel = 0;
	/**
	 * Defaults to true, so a row whose expanded attribute is not set counts as expanded.
	 */
	boolean bExpanded = true;
	boolean bSelected = false;
	boolean bErrored = false;
	boolean bLeaf = false;
	boolean bDisabled = false;
		
	private void reset() {
		bHeader = false;
		bModel = false;
		bAccessibility = false;
		id = "";
		selectionValue = "";
		treeLevel = 0;
		bExpanded = true;
		bLeaf = false;
		bDisabled = false;
		bSelected = false;
		bErrored = false;
	}
	
	public void setTreelevel(String value) {
		try {
			// A non-numeric value falls back to level 0, so "abc" becomes 0 while "2" becomes 2.
			treeLevel = Integer.parseInt(value);
		}
		catch (Exception e) {
			treeLevel = 0;
		}					
	}
	
	public void setHeader(String header) {
		// These boolean setters compare the lowercased value with "true", so any other value
		// clears the flag rather than keeping it.
		bHeader = header.toLowerCase().equals("true");
	}
		
	public void setModel(String isModel) {
		bModel = isModel.toLowerCase().equals("true");
	}
	
	public void setAccessibility(String isAccessibility) {
		bAccessibility = isAccessibility.toLowerCase().equals("true");
	}
		
	public boolean isModelRow() {
		return bModel;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setSelectionValue(String selectionValue) {
		this.selectionValue = selectionValue;
	}

	public void setSelectionDisabled(String value) {
		bDisabled = value.toLowerCase().equals("true");		
	}

	public void setExpanded(String expanded) {
		bExpanded = expanded.toLowerCase().equals("true");
	}
	
	public void setSelected(String selected) {
		bSelected = selected.toLowerCase().equals("true");
	}

	public void setErrored(String errored) {
		bErrored = errored.toLowerCase().equals("true");
	}
	
	public void setLeafnode(String leaf) {
		bLeaf = leaf.toLowerCase().equals("true");
	}
	
	public boolean isRowExpanded() {
		return bExpanded;
	}
	
	public int getLevel() {
		return treeLevel;
	}
	
	public boolean isLeaf() {
		return bLeaf;
	}
	
	/**
	 * Escapes the five HTML-special characters, and null becomes "". For example, a"b becomes
	 * a&quot;b.
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void buildSelectionValue(int count) {
		// An explicit selection value wins, then the row id, then the count passed in; with
		// neither set and a count of 4, the value becomes "4". Because reset empties the field
		// after each row, every row recomputes it.
		if (selectionValue.equals("")) {
			if (id.equals("")) {
				selectionValue = count + "";
			}
			else {
				selectionValue = id;
			}
		}		
	}
	
	public final int doStartTag() throws JspException {
		try {
			HttpSession session = pageContext.getSession();
		    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();			
			StringBuilder sb = new StringBuilder("");
			// A model row ends up inside a single-quoted script string, so a literal ' in an
			// onclick would end that string early; the escaped form is written instead.
			String singlequote = (bModel ? "&amp;apos;" : "'");
			table = (TableTag)findAncestorWithClass(this, TableTag.class);
			tableContent = (TableContentTag)findAncestorWithClass(this, TableContentTag.class);
			if ((table != null) && (tableContent != null)) {
				// Without an explicit id, table "t1" at row count 3 gives "t1.R3". The id is built
				// before incrCount runs for this row.
				String rowId = " id=\"" + escapeAttribute(id.equals("") ? table.getId() + ".R" + table.getRowCount() : id) + "\"";
			    // Stays 0 for header, accessibility and model rows; only content rows take a value
			    // from incrCount.
			    int rowCount = 0;
				// reset column ids
				table.resetColCount();	
				// check if we need to close off scrollable table and start regular table
				if (!bModel && table.isFirstNonheaderRow(bHeader)) {
					// the row tag implicitly indicates that we are no longer in the table header
					// so if we are scrollable, start the regular table					
					if (tableContent.isScrollable() && !tableContent.isGrouped()) {
						// Ends the header's table and its wrapper div. The remaining rows then go
						// into a separate scrolling container "<id>.dd" and a table "<id>.td" that
						// repeats the summary, a hidden caption and the column info. Model rows
						// never trigger this switch.
						sb.append("</table>");
						sb.append("</div>"); // end outer div						
						sb.append("<div id=\"" + table.getId() + ".dd\" class=\"cuesTableContentContainer\" onscroll=\"return cuesScrollHandler('" + table.getId() + "')\">");
						sb.append("<table id=\"" + table.getId() + ".td\" class=\"cuesTableContent\" baseid=\"" + table.getId() + 
						          "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" reorderable=\"" + tableContent.hasReorderableRows() + 
						          "\" summary=\"" + table.getSummary() + "\">");
						sb.append("<caption style=\"display:none;\">" + table.getTitle() + "</caption>");
						sb.append(table.emitColumnInfo(true, 0));
					}
				}
				if (bHeader) {
					sb.append("<tr>");
				}
				else if (bAccessibility) {
					sb.append("<tr class=\"cuesTableRowAccessibility\">");
					// flag that at least one row has been added containing accessibility info
					table.containsAccessibility(true);
				}
				else {
					// add content row					
					if (bModel) {
				    	// if grouped, differentiate model rows
						if (tableContent.isGrouped()) {
							// In grouped tables each column group gets its own model entry, for
							// example "t1_CG2"; otherwise the key is just the table id.
							sb.append("<script>cuesModelRow['"+ table.getId() + "_CG" + tableContent.getColgroupCount() + "']='");
						}
						else {
							sb.append("<script>cuesModelRow['"+ table.getId() + "']='");
						}
				    	// The string starts with three flag letters: reorderable T/F, scrollable
				    	// T/F, then the first letter of the row selection mode, uppercased. For
				    	// example, a reorderable, non-scrollable table with "single" selection
				    	// gives "TFS". The selection mode must be a non-empty string for
				    	// substring(0, 1) to work.
				    	sb.append(tableContent.hasReorderableRows() ? "T" : "F");
				    	sb.append(tableContent.isScrollable() ? "T" : "F");
				    	sb.append(table.getRowSelection().substring(0, 1).toUpperCase());
						// Wrapping the row in its own <table> keeps the stored fragment a complete
						// table, which doEndTag closes.
						sb.append("<table>");
					}
					else {
						// get current row count; incr for next row
						rowCount = table.incrCount();
					}
					sb.append("<tr"+ rowId);	
					if (tableContent.hasReorderableRows()) {
						// Records the row's count at render time as its original position.
						sb.append(" origposition=\"" + rowCount + "\"");
					}
					if (tableContent.hasTree()) {
						// keep track of rootcount for root rows
						if (treeLevel==0) {
							// Only level-0 rows add to the root count.
							table.incrRootCount();
						}
						else {
							table.getRootCount();
						}
						// For example, a collapsed row at level 1 writes "none" into the slot for
						// level 2.
						table.setTreestate(treeLevel + 1, (bExpanded ? "" : "none")); // save expand state of this row for next level rows to check
						
						// is this row visible?
						if (!table.isTreeRowVisible(treeLevel)) {
							sb.append(" style=\"display:none\"");
						}
						sb.append(" treeexpanded=\"" + bExpanded + "\"");
						sb.append(" treelevel=\"" + treeLevel + "\"");
						sb.append(" treeid=\"" + tableContent.buildTreeId(treeLevel) + "\"");
						// The class joins parity, error and selection parts; for example, count 3,
						// errored and selected gives "cuesTableRowOddErroredSelected", and count 0
						// gives "cuesTableRowEven".
						sb.append(" class=\"cuesTableRow" + ((rowCount % 2 == 0) ? "Even" : "Odd") + (bErrored ? "Errored" : "") + (bSelected ? "Selected" : "") + "\">");
					}
					else {
						sb.append(" class=\"cuesTableRow" + ((rowCount % 2 == 0) ? "Even" : "Odd") + (bErrored ? "Errored" : "") + (bSelected ? "Selected" : "") + "\">");
					}
				}				
				// if there are reorderable rows, then show a reorder column
				// not supported if grouped where more than one column group exists
				if (tableContent.hasReorderableRows() && (!tableContent.isGrouped() || (tableContent.getColgroupCount() <= 1))) {
					if (bHeader) {
						if (tableContent.isScrollable()) {
							sb.append("<td class=\"cuesTableReorderColumn\">&nbsp;</td>");
						}
						else {
							sb.append("<th class=\"cuesTableReorderColumn\">&nbsp;</th>");
						}
					}
					else if (bAccessibility) {
						sb.append("<th scope=\"col\">&nbsp;</th>");
					}
					else {
						// Content rows show their row count in the reorder column; model rows show
						// 0 there.
						sb.append("<td class=\"cuesTableReorderColumn\">" + rowCount + "</td>");
					}
				}
				
				// see if there is row selection
				// if grouped where more than one column group exists, selection is not supported
				String rowSelection = table.getRowSelection();
				if (tableContent.isGrouped() && (tableContent.getColgroupCount() > 1)) {
					rowSelection = "none";
				}
				// Radios that share the table's row selection name form one group in the browser,
				// so only one row can be checked at a time.
				if (rowSelection.equals("single")) {
					if (bHeader) {
						if (tableContent.isScrollable()) {
							sb.append("<td selectable=\"true\" width=\"20\">&nbsp;</td>");
						}
						else {
							sb.append("<th selectable=\"true\" width=\"20\">&nbsp;</th>");
						}
					}
					else if (bAccessibility) {
						sb.append("<th scope=\"col\">&nbsp;</th>");
					}
					else {
						buildSelectionValue(rowCount);
						String translatedString = CuesUtility.translateCUES("singlerowselection", request, session);
						// The selection value is escaped for the attribute. The click handler
						// receives the table id and the table content id, quoted with singlequote
						// so the markup also works inside a model row.
						sb.append("<td width=\"20\"><input " + (bSelected ? "checked=\"true\"" : "") + (bDisabled ? "disabled=\"true\"" : "") + " value=\"" + escapeAttribute(selectionValue) + "\" name=\"" + table.getRowSelectionName() + "\" alt=\"" + translatedString + "\" title=\"" + translatedString + "\" type=\"radio\" onclick=\"icuesSelectTableRow(this," + singlequote + table.getId() + singlequote + "," + singlequote + tableContent.getId() + singlequote + ")\"></td>");
					}
				}
				else if (rowSelection.equals("multiple")) {	
					// In the header, the cell holds a select-all checkbox wired to
					// icuesToggleAllTableRows; content rows get their own checkbox.
					String translatedString = CuesUtility.translateCUES("multiplerowselection", request, session);
					if (bHeader) {
						if (tableContent.isScrollable()) {
							sb.append("<td selectable=\"true\" class=\"cuesTableSelectionColumn\" width=\"20\"><input type=\"checkbox\" alt=\"" + translatedString + "\" title=\"" + translatedString + "\" onclick=\"icuesToggleAllTableRows(this,'" + table.getId() + "','" + tableContent.getId() + "')\"></td>");
						}
						else {
							sb.append("<th selectable=\"true\" class=\"cuesTableSelectionColumn\" width=\"20\"><input type=\"checkbox\" alt=\"" + translatedString + "\" title=\"" + translatedString + "\" onclick=\"icuesToggleAllTableRows(this,'" + table.getId() + "','" + tableContent.getId() + "')\"></th>");
						}						
					}
					else if (bAccessibility) {
						sb.append("<th scope=\"col\">&nbsp;</th>");
					}	
					else {
						buildSelectionValue(rowCount);
						sb.append("<td width=\"20\" class=\"cuesTableSelectionColumn\"><input " + (bSelected ? "checked=\"true\"" : "") + (bDisabled ? "disabled=\"true\"" : "") + " value=\"" + escapeAttribute(selectionValue) + "\" name=\"" + table.getRowSelectionName() + "\" alt=\"" + translatedString + "\" title=\"" + translatedString + "\" type=\"checkbox\" onclick=\"icuesToggleTableRowSelection(this," + singlequote + table.getId() + singlequote + "," + singlequote + tableContent.getId() + singlequote + ")\"></td>");						
					}
				}
			}
			else {
				// This is reached only when a TableTag and a TableContentTag are not both
				// ancestors; a special row still needs the TableTag.
				TableSpecialTag tableSpecial = (TableSpecialTag)findAncestorWithClass(this, TableSpecialTag.class);
				if ((table != null) && (tableSpecial != null)) {					
					// Uses ".RS" plus the current row count, for example "t1.RS3", and does not
					// advance the count.
					String rowId = " id=\"" + escapeAttribute(id.equals("") ? table.getId() + ".RS" + table.getRowCount() : id) + "\"";
					sb.append("<tr" + rowId + " class=\"cuesTableRowSpecial\">");
					// if there are reorderable rows in the main table, then show a reorder column
					if (table.hasReorderableRows()) {						
						// The reorder column shows "**" in place of a position number.
						sb.append("<td class=\"cuesTableReorderColumn\">**</td>");
					}	
					// if row selection in main table, then show selection column
					if (table.bHasRowSelection()) {
						String translatedString = CuesUtility.translateCUES("singlerowselection", request, session);
						// The checkbox uses a fixed id of the table id plus "SpecialCheckbox", so
						// each table has one such id.
						sb.append("<td width=\"20\" class=\"cuesTableSelectionColumn\"><input " + (bSelected ? "checked=\"true\"" : "") + " id=\"" + table.getId() + "SpecialCheckbox\" alt=\"" + translatedString + "\" title=\"" + translatedString + "\" type=\"checkbox\" onclick=\"cuesSelectTableSpecialRow(this," + singlequote + table.getId() + singlequote + ")\"></td>");
					}					
				}
				else sb.append("<tr>");
			}	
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
			StringBuilder sb = new StringBuilder("</tr>");
			// bModel is still set at this point because reset runs later, so a model row's string
			// and script get closed here to match what doStartTag opened.
			if (bModel) sb.append("</table>';</script>");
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
