/*
 * Groups primary tabs for style version 60 and builds the script that sets them up. doStartTag
 * opens a div and a one-row table; each nested PrimaryTabTag reads getTabIndex and then calls
 * informTabState, which counts the tabs and records which one is active. doEndTag closes the
 * markup and emits one makePrimaryTabset call plus one makePrimaryTab call per counted tab, then
 * resets.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
*
* 'primarytabset' tag class implementation.
*
*/
public class PrimaryTabsetTag extends TagSupport 
{
    /* member variables */
    String id="cuesPrimaryTabset";
    boolean bProcessedActive=false;
    int tabCount=0;
    int activeTabIndex=0;
    String locale="";
    String bundlename="";
    String version="";
    
    /* properties */
    @Override
    public String getId() { return id; }
    /**
     * Setting the id stores it both here and in TagSupport's own id field, since this class
     * declares an id field that hides the inherited one.
     */
    @Override
    public void setId(String s) { id=s; super.setId(s); }
    /**
     * Example: with id tabs after two tabs have registered, this returns tabs_2.
     */
    public String getTabId() { return id + "_" + tabCount; }
    /**
     * Example: tabs declared false, true, true get back false, true, false, and activeTabIndex
     * becomes 1. If no tab asks to be active, activeTabIndex stays 0.
     */
    public String informTabState(String active) 
    {
        tabCount++; 
        if (active.equals("true")) 
        { 
            if (bProcessedActive) active="false"; else activeTabIndex=tabCount-1; 
            bProcessedActive=true; 
        } 
        return active;
    }
    public int getTabIndex() { return tabCount; }
    public void setSetLocale(String s) { locale=s; }
    public void setBundle(String s) { bundlename=s; }
    public String getLocale() { return locale; }
    public String getBundle() { return bundlename; }
    
    private void reset() 
    {
        id="cuesPrimaryTabset";
        bProcessedActive=false;
        tabCount=0;
        locale="";
        bundlename="";
        version="";
        activeTabIndex=0;
    }
    
    public final int doStartTag() throws JspException 
    {
        try 
        {   
            StringBuilder o=new StringBuilder("");         
            // The version is kept in a field so doEndTag closes exactly the markup opened here.
            version=CuesSkin.getCuesStyleVersion(pageContext.getSession());
            if (version.equals("60"))
            {
                // The script creates the shared cuesDrawnShape object only when the page does not
                // have one yet.
                o.append("<script>if(cuesDrawnShape==null)cuesDrawnShape=new icuesDrawnShape();</script>");
                o.append("<div id=\"" + id + "\">");
                o.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr>");
            }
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
            if (version.equals("60"))
            {
                o.append("</tr></tbody></table></div>");

                // create primarytabset object with child tabs
                o.append("<script>");
                o.append("cuesDrawnShape.makePrimaryTabset('" + id + "');");
                // Example: three tabs with activeTabIndex 1 emit makePrimaryTab calls with false,
                // true, false; with no active tab, tab 0 is passed true.
                for(int i=0;i<tabCount;i++)
                {
                    o.append("cuesDrawnShape.makePrimaryTab('" + id + "'," + i + "," + ((i==activeTabIndex)) + ");");
                }
                o.append("</script>");
            }
            pageContext.getOut().write(o.toString());         
            // Reset runs after the script is written, so tab counts never leak into the next tab
            // set.
            reset();           
            return EVAL_PAGE;
        } 
        catch(Exception e) { throw new JspException("Error: " + e.getMessage()); }
    }
}
