/*
 * Writes a required-field marker: a div holding either an empty span, when required is false, or
 * an image whose alt and title carry the translated msgRequiredField text. The image file depends
 * on the style version, and initial set to false renders it hidden. State is cleared at the end of
 * doStartTag.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
*
* 'requiredfield' tag class implementation.
*
*/
public class RequiredFieldTag extends TagSupport 
{
    /* member variables */
    boolean bInitial=true;
    boolean bRequired=true;
    String id="";

    /**
     * Any value other than true, in any case, turns the flag off; both flags default to true.
     */
    public void setInitial(String s) { bInitial=s.toLowerCase().equals("true"); }
    public void setRequired(String s) { bRequired=s.toLowerCase().equals("true"); }
    /**
     * Example: setId("email") gives the attribute id="emailRequiredHint"; with no id the image has
     * none.
     */
    public void setId(String s) { id=" id=\"" + s + "RequiredHint\""; }
    
    private void reset() 
    {
        bInitial=true;
        bRequired=true;
        id="";
    }
    
    public final int doStartTag() throws JspException 
    {
        try 
        {
            HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
            HttpSession session=pageContext.getSession();
            String contextPath=request.getContextPath();
        
            String v=CuesSkin.getCuesStyleVersion(session);
            String src="required-fields.gif";
            // Style version 60 uses RequiredFieldT.gif and every other version
            // required-fields.gif, both under the session's image folder.
            if (v.equals("60")) src="RequiredFieldT.gif";

            StringBuilder o=new StringBuilder("<div class=\"cuesRequiredField\">");
            if (!bRequired) o.append("<span></span>");
            else
            {
                String msg=CuesUtility.translateCUES("msgRequiredField", request, session);
                // initial set to false adds visibility:hidden, which keeps the image's space in
                // the layout while hiding it.
                o.append("<img " + id + " src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/" + src + "\" alt=\"" + msg + "\" title=\"" + msg + "\"" + ((bInitial)?"":" style=\"visibility:hidden\"") + "/>");
            }
            o.append("</div>");

            pageContext.getOut().write(o.toString());           
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
        
        // Reset runs here because this tag has no doEndTag of its own.
        reset();
        return EVAL_BODY_INCLUDE;
    }    
}
