/*
 * Writes a link that calls cuesTearoffTaskPanel in the parent window. The link wraps a new-window
 * icon from the skin's image folder under the request's context path. The "newwindow" translation
 * serves as the link title and as the image's alt and title.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TaskPanelTearoffTag extends TagSupport {
    public final int doStartTag() throws JspException {
        try {
            HttpSession s = pageContext.getSession();
            HttpServletRequest r = (HttpServletRequest) pageContext.getRequest();
            String contextPath = r.getContextPath();
            String ver = CuesSkin.getCuesStyleVersion(s);
            // Version "60" uses TearOffT.gif, and any other version string uses
            // new-window_icon.gif.
            String i = ver.equals("60") ? "TearOffT.gif" : "new-window_icon.gif";

            StringBuilder b = new StringBuilder("");

            String text = CuesUtility.translateCUES("newwindow", r, s);

            b.append("<a id=\"cuesTaskPanelTearoff\" title=\"" + text + "\" href=\"javascript:parent.cuesTearoffTaskPanel()\">");
            b.append("<img src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(s) + "/" + i + "\"");
            // Only version "60" adds mouse handlers that toggle the icon's hover state.
            if(ver.equals("60"))
                b.append(" onmouseout=\"return icuesSetIconHoverState(this,false)\" onmouseover=\"return icuesSetIconHoverState(this,true)\"");
            
            b.append(" alt=\"" + text + "\" title=\"" + text + "\"/>");
            b.append("</a>");

            // emit it
            pageContext.getOut().write(b.toString());
        } catch (Exception e) {
            // Failures from the session, the translation or the write surface as a JspException
            // that carries only the original message.
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_BODY_INCLUDE;
    }

    public final int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
