package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Wraps a grid cell's content in a focusable anchor whose id encodes table id, row and column. The
 * closing anchor is written in doEndTag.
 */
public class TabularGridCellTag extends TagSupport {
    private void reset() {
    }

    public final int doStartTag() throws JspException {
        try {
            // acquire attribute values
            StringBuilder b = new StringBuilder("");
            int row = 0;
            int col = 0;
            String id = "table";

            TableTag containingTable =
                    (TableTag)findAncestorWithClass(this, TableTag.class);

            // Outside a TableTag every cell gets the id "table_0_0".
            if (containingTable != null) {
                // tell the containing table that it contains a tabular grid
                containingTable.setContainsTabularGrid(true);

                row = containingTable.getRowCount();
                // Each cell advances the table's column counter, but the row is only read, not
                // incremented. e.g. row 3, second cell of table "t1" gives id "t1_3_2".
                col = containingTable.incrColCount();
                id = containingTable.getId();
            }

            // create a clickable anchor tag for this cell that will act as the cell's focus proxy
            b.append("<a id=\"" + id + "_" + row + "_" + col +"\"");
            b.append(" href=\"javascript:void(0)\"");
            b.append(" style=\"text-decoration:none;color:black;\"");

            b.append(" onfocus=\"icuesTabularGridOnfocus(event,this)\"");
            b.append(" onblur=\"icuesTabularGridOnblur(event,this)\"");
            
            // formulate the table id that will be passed to the onkey function;
            // inside a model row the quote has to be escaped
            String c = "'";
            TableRowTag rowTag = (TableRowTag)findAncestorWithClass(this, TableRowTag.class);
            if(rowTag != null && rowTag.isModelRow()) c = "&amp;apos;";
            
            // Outside a model row this gives icuesTabularGridOnkey(event,this,'t1') for table
            // "t1".
            b.append(" onkeydown=\"return icuesTabularGridOnkey(event,this,"+c+id+c+")\"");
            
            b.append(" onclick=\"icuesTabularGridOnclick(event, this)\">");

            // the cell's contents are contained within the anchor tag
            // emit it
            pageContext.getOut().write(b.toString());
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_BODY_INCLUDE;
    }

    public final int doEndTag() throws JspException {
        try {
            StringBuilder b = new StringBuilder("</a>");

            // emit it
            pageContext.getOut().write(b.toString());

            // reset private properties for usage by future instances of this tag
            reset();
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_PAGE;
    }
}
