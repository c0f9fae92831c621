/*
 * Wraps the tag body in a non-wrapping title div. doStartTag opens the div and nobr, and doEndTag
 * closes both and then appends scripts, so the two must run as a pair around the body.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TaskPanelHeaderTag extends TagSupport {
    public final int doStartTag() throws JspException {
        try {
            StringBuilder b = new StringBuilder("");

            // The fixed id is the one that makePanel targets in doEndTag under style version "60".
            b.append("<div class=\"cuesTaskPanel\" id=\"cuesTaskPanelTitle\">");
            b.append("<nobr>");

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

            b.append("&nbsp;</nobr></div>");
            
            // This script is emitted for every style version, after the title markup is closed.
            b.append("<script>cuesSetTaskPanelState();</script>");
            
            // style version 60 draws the panel title shape with script
            String ver = CuesSkin.getCuesStyleVersion(pageContext.getSession());

            if(ver.equals("60")) {
                b.append("<script>");
                // Creates the shared shape drawer only when the page has none yet.
                b.append("if(cuesDrawnShape==null)cuesDrawnShape=new icuesDrawnShape();");
                b.append("cuesDrawnShape.makePanel('cuesTaskPanelTitle');");
                b.append("</script>");
            }

            // emit it
            pageContext.getOut().write(b.toString());
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_PAGE;
    }
}
