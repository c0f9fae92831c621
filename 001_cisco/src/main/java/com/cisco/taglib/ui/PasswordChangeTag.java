/*
 * Renders a password change form as HTML, spread over several evaluations of the tag body.
 * doStartTag opens the form and a layout table, then the body is included once per pass while
 * doAfterBody writes the piece for that pass: a line break, the three password fields, the Save,
 * Reset and Cancel buttons, and finally the closing cells, a footer message area, the form end and
 * a focus script. Nested tags call skipTag to learn whether the current pass is theirs, so product
 * name content belongs to pass 1 and version info to pass 2. Locale, right-to-left layout and
 * style version are worked out in doStartTag and kept in fields for the later passes, and doEndTag
 * clears all of it.
 */
package com.cisco.taglib.ui;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
*
* 'passwordchange' tag class implementation.
*
*/
public class PasswordChangeTag extends BodyTagSupport 
{
    /* member variables */
    String action="";
    /**
     * Holds a ready-made attribute fragment such as onsubmit="...", so the empty default adds
     * nothing to the form tag; onreset and method follow the same pattern.
     */
    String onsubmit="";
    String onreset="";
    String oncancel="";
    String method="";
    String locale="";
    String image="";
    String currentpasswordid="";
    String newpasswordid="";
    String confirmpasswordid="";
    /**
     * Locale for the prompts and button labels; it starts as the request locale and is replaced
     * when the setLocale attribute parses.
     */
    Locale cuesLocale=null; 
    /**
     * Body pass counter, running from 1 to 4 while the body repeats; nested tags read it through
     * skipTag.
     */
    int pass=1;
    /**
     * Side names used in padding and align values; doStartTag swaps them for a right-to-left
     * locale so the whole layout mirrors.
     */
    String virtualLeft="left";
    String virtualRight="right";
    /**
     * Style version read from the session in doStartTag: 50 adds two banner rows, and 60 drops the
     * side image cell and the footer right cell in pass 4.
     */
    String version="";
    
    
/* properties */
    public void setAction(String s) { action=((HttpServletResponse)pageContext.getResponse()).encodeURL(s); }
    public void setOnsubmit(String s) { onsubmit=" onsubmit=\"" + s + "\" "; }
    public void setOnreset(String s) { onreset=" onreset=\"" + s + "\" "; }
    /**
     * Kept as raw script text and placed into the Cancel button's onclick in pass 3.
     */
    public void setOncancel(String s) { oncancel=s; }
    /**
     * Backs the setLocale attribute; a value such as fr_CA is split at its first underscore in
     * doStartTag.
     */
    public void setSetLocale(String s) { locale=s; }
    public void setMethod(String s) { method=" method=\"" + s + "\" "; }
    public void setImage(String s) { image=s; }
    public void setCurrentpasswordid(String s) { currentpasswordid=s; }
    public void setNewpasswordid(String s) { newpasswordid=s; }
    public void setConfirmpasswordid(String s) { confirmpasswordid=s; }
   
    /**
     * Restores every field to its starting value after the tag ends, so a reused handler carries
     * no attributes or pass state into its next use.
     */
    private void reset() 
    {
        action="";
        onsubmit="";
        onreset="";
        oncancel="";
        method="";
        locale="";
        image="";
        currentpasswordid="";
        newpasswordid="";
        confirmpasswordid="";
        cuesLocale=null;
        pass=1;  
        virtualLeft="left";
        virtualRight="right";
        version="";  
    }
    
    /**
     * Returns false only when the named child is due in the current pass: productname in pass 1
     * and versioninfo in pass 2. Every other name or pass yields true. Names are compared with ==,
     * so callers must pass the same string literals, which Java interns.
     */
    boolean skipTag(String name) 
    {
        boolean b=true;
        if (name=="productname" && pass==1) b=false;
        else if (name=="versioninfo" && pass==2) b=false;
        return b;
    }
    
    public final int doStartTag() throws JspException 
    {
        try 
        {
            String contextPath=((HttpServletRequest)pageContext.getRequest()).getContextPath();
            
            StringBuilder o=new StringBuilder("");
            String rtlIndicator="";
            
            // get the locale
            cuesLocale=pageContext.getRequest().getLocale();
            // An empty setLocale keeps the request locale; otherwise it overrides it, e.g. he_IL
            // splits at index 2 into language he and country IL, while ar becomes new
            // Locale("ar").
            if (!"".equals(locale))
            {
                try
                {
                    int i=locale.indexOf("_");
                    if (i==-1) cuesLocale=new Locale(locale);
                    else cuesLocale=new Locale(locale.substring(0, i), locale.substring(i+1));
                    // ComponentOrientation reports RIGHT_TO_LEFT for languages such as Arabic or
                    // Hebrew; then image names get the RTL suffix and left and right swap for the
                    // rest of the tag.
                    ComponentOrientation orientation=ComponentOrientation.getOrientation(cuesLocale);
                    if (orientation.isLeftToRight()==false || orientation.equals(ComponentOrientation.RIGHT_TO_LEFT)) { rtlIndicator="RTL"; virtualLeft="right"; virtualRight="left"; }
                }
                catch(Exception e) {} // fail silently
            }

            // The form opens here and closes only in pass 4 of doAfterBody, so everything the body
            // passes write lands inside it.
            o.append("<form id=\"cuesPasswordChangeForm\"" + method + onsubmit + onreset + " action=\"" + action + "\">");
            o.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
            version=CuesSkin.getCuesStyleVersion(pageContext.getSession());
            if (version.equals("50"))
            {
                // The bevel image name takes the RTL suffix, giving login-bevelRTL.gif for a
                // right-to-left locale.
                o.append("<tr><td class=\"cuesLoginBanner1Left\" width=\"100%\">&nbsp;</td><td class=\"cuesLoginBanner1Left\">&nbsp;</td><td class=\"cuesLoginBanner1Right\"><img alt=\"\" title=\"\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/login-bevel" + rtlIndicator + ".gif\"/></td></tr>");
                o.append("<tr><td class=\"cuesLoginBanner2Left\" width=\"100%\">&nbsp;</td><td class=\"cuesLoginBanner2Left\">&nbsp;</td><td class=\"cuesLoginBanner2Right\">&nbsp;</td></tr>");
            }
            o.append("<tr>");
            // This left cell stays open through the first two body passes, so product name and
            // version info are written inside it.
            o.append("<td class=\"cuesLoginMainLeft\" style=\"padding-" + virtualLeft + ":18px\" width=\"100%\">");
            
            pageContext.getOut().write(o.toString());
            // EVAL_BODY_INCLUDE writes the body straight to the page; doAfterBody then decides
            // whether to repeat it.
            return EVAL_BODY_INCLUDE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }

    public void setBodyContent(BodyContent b) 
    {
        bodyContent=b;
    }

    public final void doInitBody() throws JspException 
    {
        pass=1;
    }
    
    public final int doAfterBody() throws JspException 
    {
        try 
        {
            StringBuilder o=new StringBuilder("");
            // bodyContent is null unless the container buffered the body, and the guard avoids a
            // NullPointerException when the body is written directly.
            if (bodyContent!=null) bodyContent.clearBody();

            // Pass 1 puts a line break between the product name and the version info that the next
            // pass writes.
            if (pass==1) 
            {   
                o.append("<br />");
                pageContext.getOut().write(o.toString());
            }    
            else if (pass==2)
            {    
                // Pass 2 closes the left cell that held product name and version info, then opens
                // the right cell with an inner table for the fields.
                o.append("</td>");
                o.append("<td class=\"cuesLoginMainLeft\" align=\"" + virtualRight + "\" style=\"padding-" + virtualLeft + ":64px;padding-" + virtualRight + ":18px;padding-top:18px;padding-bottom:18px;\"><table>");
                // English defaults stay when no cuesStrings bundle is found; since keys are read
                // in order, a missing key keeps its own default and those after it, while earlier
                // ones stay localized.
                String currentpasswordprompt="Enter Current Password";
                String newpasswordprompt="Enter New Password";
                String confirmpasswordprompt="Re-Enter New Password";
                if (cuesLocale!=null)
                {
                    try
                    {
                        // get the localized strings from the resource bundle
                        ResourceBundle rb=ResourceBundle.getBundle("cuesStrings", cuesLocale);
                        currentpasswordprompt=rb.getString("currentpasswordprompt");
                        newpasswordprompt=rb.getString("newpasswordprompt");
                        confirmpasswordprompt=rb.getString("confirmpasswordprompt");
                    }
                    catch(Exception localeErr) { System.out.println("passwordchange localeErr=" + localeErr.getMessage()); } // log the exception and fail silently
                }
                o.append("<tr><td class=\"cuesLoginField\" align=\"" + virtualRight + "\"><label for=\"" + currentpasswordid + "\"><nobr>");
                o.append(currentpasswordprompt + ":</nobr></label></td>");
                // Each input uses the configured value for both id and name, and its label's for
                // attribute points at it; an unset id leaves these attributes empty.
                o.append("<td><input size=\"10\" id=\"" + currentpasswordid + "\" name=\"" + currentpasswordid + "\" type=\"password\"/></td></tr>");

                o.append("<tr><td class=\"cuesLoginField\" align=\"" + virtualRight + "\"><label for=\"" + newpasswordid + "\"><nobr>");
                o.append(newpasswordprompt + ":</nobr></label></td>");
                o.append("<td><input size=\"10\" id=\"" + newpasswordid + "\" name=\"" + newpasswordid + "\" type=\"password\"/></td></tr>");

                o.append("<tr><td class=\"cuesLoginField\" align=\"" + virtualRight + "\"><label for=\"" + confirmpasswordid + "\"><nobr>");
                o.append(confirmpasswordprompt + ":</nobr></label></td>");
                o.append("<td><input size=\"10\" id=\"" + confirmpasswordid + "\" name=\"" + confirmpasswordid + "\" type=\"password\"/></td></tr>");
                    
                pageContext.getOut().write(o.toString());
            }    
            else if (pass==3)
            {
                // Same fallback as pass 2: English labels unless the bundle supplies save, reset
                // and cancel.
                String savemsg="Save";
                String resetmsg="Reset";
                String cancelmsg="Cancel";
                if (cuesLocale!=null)
                {
                    try
                    {
                        // get the localized strings from the resource bundle
                        ResourceBundle rb=ResourceBundle.getBundle("cuesStrings", cuesLocale);
                        savemsg=rb.getString("save");
                        resetmsg=rb.getString("reset");  
                        cancelmsg=rb.getString("cancel");
                    }
                    catch(Exception localeErr) { System.out.println("passwordchange localeErr=" + localeErr.getMessage()); } // log the exception and fail silently
                }   
                o.append("<tr><td colspan=\"2\" class=\"cuesLoginGap\">&nbsp;</td></tr>");
                o.append("<tr><td colspan=\"2\" class=\"cuesLoginMainLeft\" align=\"" + virtualRight + "\">");
                o.append("<button id=\"cuesLoginSubmitButton\" type=\"submit\" class=\"cuesLoginButton\">" + savemsg + "</button>");
                // Reset clears the inputs as a normal reset button and also calls
                // cuesResetFormFocus, which the page's scripts must define.
                o.append("&nbsp;&nbsp;<button id=\"cuesResetButton\" type=\"reset\" class=\"cuesLoginButton\" onclick=\"cuesResetFormFocus(this)\">" + resetmsg + "</button>");
                // Type button means Cancel never submits the form; the oncancel text is its only
                // action.
                o.append("&nbsp;&nbsp;<button id=\"cuesCancelButton\" type=\"button\" class=\"cuesLoginButton\" onclick=\"" + oncancel + "\">" + cancelmsg + "</button>");
                o.append("</td></tr>");
                pageContext.getOut().write(o.toString());
            }   
            else if (pass==4)
            {
                // Pass 4 closes the inner field table and the right cell opened in pass 2.
                o.append("</table></td>");
                // For style version 60 the side image cell is left out, and the footer right cell
                // below is dropped to match, keeping both rows the same width.
                if (!version.equals("60")) o.append("<td valign=\"top\" class=\"cuesLoginMainRight\"><img alt=\"\" title=\"\" src=\"" + image + "\"/></td>");
                o.append("</tr>");
                
                HttpSession session=pageContext.getSession();
                HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
                o.append("<tr>");
                o.append("<td colspan=\"2\" class=\"cuesLoginFooterLeft\" style=\"text-align:center;\">");
                // An empty placeholder with a fixed id sits in the footer for messages.
                o.append("<div id=\"cuesPasswordChangeMessage\">&nbsp;</div>");
                o.append("</td>");
                if (!version.equals("60")) o.append("<td class=\"cuesLoginFooterRight\">&nbsp;</td>");
                o.append("</tr>");
                o.append("</table>");
                // close the form
                o.append("</form>");
                // set focus
                o.append("<script>try{document.getElementById('" + currentpasswordid + "').focus();}catch(e){}</script>");
            
                pageContext.getOut().write(o.toString());
            }
        }
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
      
        // The counter advances after every pass, and reaching 5 after pass 4 stops the body, so it
        // is evaluated four times.
        pass++;
        if (pass==5) return SKIP_BODY;
        else return EVAL_BODY_AGAIN;
        
    }

    public final int doEndTag() throws JspException 
    {
        try 
        {   
            // Fields are cleared on each normal end of the tag, after all four passes are written.
            reset();
            return EVAL_PAGE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }
}
