/*
 * Wraps version info in a div inside a password change form, writing it only during the parent
 * tag's version info pass.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
*
* Version info section of the password change tag.
*
*/
public class PasswordChangeVersionInfoTag extends TagSupport 
{

/* properties */
    boolean bSkip=false;

    private void reset() 
    {
        bSkip=false;
    }
    
    public final int doStartTag() throws JspException 
    {
        // skip this tag when the parent password change tag is not in its version info pass
        PasswordChangeTag pTag=(PasswordChangeTag)findAncestorWithClass(this, PasswordChangeTag.class);
        // Outside any PasswordChangeTag the section always renders; inside one it renders only in
        // pass 2, when skipTag returns false.
        if (pTag!=null && pTag.skipTag("versioninfo")==true)
        {
            // Remembered so doEndTag does not write a closing div that was never opened.
            bSkip=true;
            return SKIP_BODY;
        }
        
        try 
        {
            StringBuilder o=new StringBuilder("");

            o.append("<div class=\"cuesLoginVersionInfo\">");

            pageContext.getOut().write(o.toString());
            return EVAL_BODY_INCLUDE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }

    public final int doEndTag() throws JspException 
    {
        try 
        {
            if (!bSkip)
                pageContext.getOut().write("</div>");
            // Clearing the flag lets the next use of this handler start as not skipped.
            reset();
            return EVAL_PAGE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }
}
