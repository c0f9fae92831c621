/*
 * Opens and closes the hidden container of a popup button menu. doStartTag picks a resource bundle
 * for the menu's locale, then writes a div hidden by display:none and positioned absolutely, whose
 * id is the tag id plus menu, and opens a list whose classes add cuesButtonMenuIE when
 * CuesUtility.isIE is true and a direction class from CuesUtility.isRTL. The body supplies the
 * items, and doEndTag closes the list and div and clears the fields through reset.
 */
package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
*
* 'popupmenu' tag class implementation.
*
*/
public class PopupMenuTag extends MenuTag 
{
    /* member variables */
    String id="";
        
    /* properties */
    public void setId(String s) { id=s; }
    
    protected void reset() 
    {
        // The parent's fields are cleared first, then the id held here.
        super.reset();
        id="";
    }

    public final int doStartTag() throws JspException 
    {   
        try 
        {   
            HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
            
            // load the resource bundle
            if (!"".equals(bundlename))
            {
                // The bundle loads only when a bundle name is set; the locale starts from the
                // request, and a setLocale value such as de_AT replaces it, split at the first
                // underscore.
                Locale l=request.getLocale();
                if (!"".equals(locale))
                {
                    try
                    {
                        int i=locale.indexOf("_");
                        if (i==-1) l=new Locale(locale);
                        else l=new Locale(locale.substring(0, i), locale.substring(i+1));
                    }
                    catch(Exception e) {} // fail silently
                }
                if (l!=null)
                {
                    // A missing bundle raises no error and leaves cuesResourceBundle as it was.
                    try { cuesResourceBundle=ResourceBundle.getBundle(bundlename, l); } catch(Exception e) {} // fail silently
                }
            }        
            
            
            StringBuilder o=new StringBuilder("");
            String ieIndicator="";
            if (CuesUtility.isIE(request)) ieIndicator=" cuesButtonMenuIE";       
            boolean bRTL=CuesUtility.isRTL(locale, request, pageContext.getSession());
            // Example: an IE request with a left-to-right locale gives the class list
            // cuesButtonMenu cuesButtonMenuIE cuesButtonMenuLTR.
            String rtlIndicator=" cuesButtonMenu" + (bRTL==true?"RTL":"LTR");
            // With id file the container gets id filemenu.
            o.append("<div id=\"" + id + "menu\"");
            o.append(" style=\"display:none;position:absolute;\">");
            o.append("<ul class=\"cuesButtonMenu" + ieIndicator + rtlIndicator + "\">");
            pageContext.getOut().write(o.toString());
            return EVAL_BODY_INCLUDE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }

    public final int doEndTag() throws JspException 
    {
        try 
        {   
            StringBuilder o=new StringBuilder("");
            o.append("</ul></div>");
            pageContext.getOut().write(o.toString());
            reset();
            return EVAL_PAGE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }
}
