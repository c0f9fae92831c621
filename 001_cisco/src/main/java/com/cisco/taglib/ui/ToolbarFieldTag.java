/*
 * Wraps the tag body in one table cell with the cuesToolbarField class. The cell opens in
 * doStartTag and closes in doEndTag, so the surrounding markup has to supply the table row.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ToolbarFieldTag extends TagSupport {
    /**
     * The tag holds no state, so there is nothing to clear between uses.
     */
    private void reset() {
    }

    public final int doStartTag() throws JspException {
        try {
            StringBuilder b = new StringBuilder("");
            b.append("<td class=\"cuesToolbarField\">");

            // emit it
            pageContext.getOut().write(b.toString());
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_BODY_INCLUDE;
    }

    public final int doEndTag() throws JspException {
        try {
            StringBuilder b = new StringBuilder("");
            b.append("</td>");

            // emit it
            pageContext.getOut().write(b.toString());

            reset();
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_PAGE;
    }
}
