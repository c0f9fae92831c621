package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

/**
*
* Product banner tag class implementation.
*
*/
public class ProductBannerTag extends AboutTag 
{
    boolean skipTag(String name) 
    {
        boolean b=true;
        if (name=="productname" && pass==1) b=false;
        else if (name=="versioninfo" && pass==2) b=false;
        else if (name=="copyright" && pass==3) b=false;
        return b;
    }
    
    public final int doStartTag() throws JspException 
    {    
        try
        {
            HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
            HttpSession session=pageContext.getSession();
        
            StringBuilder o=new StringBuilder("");
            
            // A right-to-left locale swaps the side names, mirroring the padding below.
            if (CuesUtility.isRTL(locale, request, session)==true) { virtualLeft="right"; virtualRight="left"; }
            
            // open the banner table
            o.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
            o.append("<tr>");
            o.append("<td valign=\"top\" class=\"cuesAboutMainLeft\" style=\"width:100%;padding-" + virtualLeft + ":18px\">");
            
            pageContext.getOut().write(o.toString());
            
            return EVAL_BODY_INCLUDE;
        }
        
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }
    
    public final int doAfterBody() throws JspException 
    {
        try 
        {
            StringBuilder o=new StringBuilder("");
            if (bodyContent!=null) bodyContent.clearBody();

            if (pass==1)
            {  
                o.append("<br />");
                pageContext.getOut().write(o.toString());
            }
            else if (pass==2)
            {  
                o.append("</td>");
                o.append("<td valign=\"top\" class=\"cuesAboutMainRight\"><img title=\"\" alt=\"\" src=\"" + image + "\"/></td></tr>");
                o.append("<tr><td class=\"cuesAboutFooterLeft\" style=\"width:100%;\">&nbsp;</td><td class=\"cuesAboutFooterRight\">&nbsp;</td></tr></table>");
                pageContext.getOut().write(o.toString());
            }
            else if (pass==3)
            { 
                pageContext.getOut().write(o.toString());
            }
        }
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
      
        // The body repeats until pass reaches 4, giving three evaluations when pass starts at 1.
        pass++;
        if (pass==4) return SKIP_BODY;
        else return EVAL_BODY_AGAIN;
    }
}
