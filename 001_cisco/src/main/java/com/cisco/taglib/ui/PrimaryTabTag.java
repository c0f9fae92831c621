/*
 * Renders one tab of a primary tab set for style version 60. Inside an enclosing PrimaryTabsetTag
 * it takes the next tab index, lets the tab set decide whether this tab may be active, can
 * translate its title with the tab set's locale and bundle, and writes a table cell with a div and
 * link wired to cuesDrawnShape script handlers. For other style versions, or with no enclosing tab
 * set, it writes nothing but still includes its body. Fields are cleared in doEndTag.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
*
* 'primarytab' tag class implementation.
*
*/
public class PrimaryTabTag extends TagSupport 
{
    /* member variables */
    String active="false";
    String title="";
    /**
     * Set only by the exact string true, case-sensitive, unlike active, which is lowercased first.
     */
    boolean bTitleAsKey=false;
    String onclick="";
    String target="";
    String id="";

    public void setTitle(String s) { title=s; }
    /**
     * target and id hold whole attribute fragments; the id value is written as appid, while the
     * element id is built from the tab set id and index.
     */
    public void setTarget(String s) { target=" target = \"" + s + "\""; }
    public void setId(String s) { id=" appid = \"" + s + "\""; }
    public void setActive(String s) { active=s.toLowerCase(); } 
    /**
     * The onclick value is URL-encoded and becomes the link's href.
     */
    public void setOnclick(String s) { onclick=((HttpServletResponse)pageContext.getResponse()).encodeURL(s); } 
    public void setTitleaskey(String s) { bTitleAsKey=s.equals("true"); } 
    
    private void reset() 
    {
        active="false";
        title="";
        bTitleAsKey=false;
        onclick="";
        target="";
        id="";
    }
    
    public final int doStartTag() throws JspException 
    {
        try 
        {   
            StringBuilder o=new StringBuilder("");   
            
            HttpSession session=pageContext.getSession();
            String v=CuesSkin.getCuesStyleVersion(session);
                
            // For style versions other than 60 the empty buffer is written.
            if (v.equals("60"))
            {
                // collect info from parent tag and set for this tab
                HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
                PrimaryTabsetTag tabsetTag=(PrimaryTabsetTag)findAncestorWithClass(this, PrimaryTabsetTag.class);
                String tabsetId="";
                int tabIndex=0;
                // Without an enclosing tab set the tab gets no index, so nothing is written.
                if (tabsetTag!=null)
                { 
                    tabsetId=tabsetTag.getId();
                    // The index is read before informTabState increments the count, so tabs are
                    // numbered from 0: the third tab reads 2 and leaves the count at 3.
                    tabIndex=tabsetTag.getTabIndex(); // get tab index
                    // Only the first tab declared active stays active; later ones come back as
                    // false.
                    active=tabsetTag.informTabState(active); // inform parent there is a new tab and get processed state of active attribute
                    // With titleaskey, a non-empty title is treated as a key and replaced by its
                    // translation.
                    if (bTitleAsKey==true && title.equals("")==false) title=CuesUtility.translate(title, tabsetTag.getLocale(), tabsetTag.getBundle(), request, session);
                    
                    // generate tab content
                    o.append("<td nowrap=\"yes\">");
                    o.append("<div class=\"cuesPrimaryTab cuesPrimaryTabCaption" + ((active.equals("true"))?"Active":"Inactive") + "\"");
                    // For tab set cuesPrimaryTabset and index 0 this gives id
                    // cuesPrimaryTabset_0_tab, and the link below gets cuesid_cuesPrimaryTabset_0.
                    o.append(" id=\"" + tabsetId + "_" + tabIndex + "_tab\"");
                    o.append(id);
                    // The div and the link both call togglePrimaryTab with the same tab set and
                    // index, differing only in the third argument, true here and false on the
                    // link.
                    o.append(" onclick=\"return cuesDrawnShape.togglePrimaryTab('" + tabsetId + "'," + tabIndex + ",true,event)\"");
                    o.append(" onmouseover=\"cuesDrawnShape.primarytabMouseover('" + tabsetId + "'," + tabIndex + ")\"");
                    o.append(" onmouseout=\"cuesDrawnShape.primarytabMouseout('" + tabsetId + "'," + tabIndex + ")\"");
                    o.append(">");
                    o.append("<div class=\"cuesPrimaryTabCaption\">");
                    o.append("<a id=\"cuesid_" + tabsetId + "_" + tabIndex + "\"");
                    o.append(" onfocus=\"cuesDrawnShape.primarytabMouseover('" + tabsetId + "'," + tabIndex + ")\"");
                    o.append(" onblur=\"cuesDrawnShape.primarytabMouseout('" + tabsetId + "'," + tabIndex + ")\"");
                    o.append(" onclick=\"return cuesDrawnShape.togglePrimaryTab('" + tabsetId + "'," + tabIndex + ",false,event)\"");
                    o.append(" class=\"cuesPrimaryTabLink\"" + target + " href=\"" + onclick + "\"><span>");
                    o.append(title);
                    o.append("</span></a>");
                    o.append("</div>");
                    o.append("</div>");
                    o.append("</td>");
                }
            }
            pageContext.getOut().write(o.toString());
            return EVAL_BODY_INCLUDE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }

    public final int doEndTag() throws JspException 
    {
        // Fields are cleared so the next tab rendered by this handler starts from the defaults.
        reset();
        return EVAL_PAGE;
    }
}
