/*
 * Emits the HTML frame of a dashboard. The start tag writes a script include, an optional
 * drawn-shape initializer for style "60", a full-width table with numPhysCols columns and an open
 * first row, then lets the body render inside it. The end tag closes the last cell and row, adds a
 * spacer row and, when drag-and-drop is on, a pane mover div. Column count, colspan and prior-pane
 * fields hold layout state that callers can read and update while the body runs.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

// ------------------------------------------------------------------
//  CUESTagLib
// ------------------------------------------------------------------
public class DashboardTag extends TagSupport {
    int numcolumns = 1;             // logical number of columns
    int numPhysCols = 6;            // number of physical columns
    int paneSpacing = 0;            // space between panes
    int priorPaneColumn = 0;        // default pane column
    int priorPaneSpan = 0;          // auto set span
    String priorPaneId = "";        // keep track of prior pane id
    boolean bDND = false;
           
    public DashboardTag() { super(); }

    /**
     * Parses the text and hands it to the int setter; text that is not an integer is ignored, so
     * the current column count stays.
     */
    public void setNumcolumns   (String str         ) {try {setNumcolumns(new Integer(str).intValue()); }catch(Exception e) {}}
    /**
     * Clamps to 1..3, so 0 becomes 1 and 5 becomes 3; this also keeps getColspan from dividing by
     * zero.
     */
    public void setNumcolumns   ( int num           ) {numcolumns = Math.min(3, Math.max(1, num));}
    public int getNumcolumns() { return numcolumns; }
    /**
     * Integer math over six physical columns: with 2 logical columns a span of 1 gives 6 / 2 * 1 =
     * 3 cells, and with 3 columns a span of 2 gives 2 * 2 = 4.
     */
    public int getColspan(int span){ return numPhysCols / numcolumns * span; }
    public int getPriorPaneColumn(){ return priorPaneColumn;}
    public void setPriorPaneColumn(int num){ priorPaneColumn = num; }
    public int getPriorPaneSpan(){ return priorPaneSpan;}
    public void setPriorPaneSpan(int num){ priorPaneSpan = num; }
    public String getPriorPaneId(){ return priorPaneId;}
    public void setPriorPaneId(String str){ priorPaneId = str; }
    
    /**
     * Case-insensitive, so "TRUE" turns drag-and-drop on and any other text turns it off.
     */
    public void setDnd (String str) {bDND = str.toLowerCase().equals("true");}
    public boolean hasDND() {return bDND;}
    
    /**
     * Called after the end tag writes its markup; it restores the column count, prior column and
     * prior span to their starting values.
     */
    protected void reset(){
        priorPaneColumn = 0;
        priorPaneSpan = 0;
        numcolumns = 1;
    }

    public final int doStartTag() throws JspException {
        try {
            HttpSession session = pageContext.getSession();
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            String contextPath = request.getContextPath();
            String style = CuesSkin.getCuesStyleVersion(session);
           
            StringBuilder retVal = new StringBuilder("");
            
            // Import javascript
            retVal.append("<script src=\"" + contextPath + "/cues_utility/cues_taglib_dashboard.js\" language=\"JavaScript\"></script>");
            
            // Instantiate CUES 6.0 content pass
            if (style.equals("60"))
                retVal.append("<script>if(cuesDrawnShape==null)cuesDrawnShape=new icuesDrawnShape();</script>");
            
            // Open dashboard and defined columns
            retVal.append("<table id=\"cuesDashboard\" cellpadding=\"0\" cellspacing=\"" + paneSpacing + "\" width=\"100%\"");
            // With drag-and-drop, the table blocks text selection and routes mouse-over to
            // cuesPaneOver.
            if (bDND)
            {
                retVal.append(" onselectstart=\"return false\"");
                retVal.append(" onmouseover=\"return cuesPaneOver(event, false, this)\"");
            }
            retVal.append(">");
            // 100 / numPhysCols is integer division, so six columns each get 16; Math.floor
            // returns a double, so the attribute reads "16.0%".
            for (int i=0; i < numPhysCols; i++)
                retVal.append("<col width=\"" + Math.floor(100 / numPhysCols) +"%\"/>");
            
            // Open first row
            retVal.append("<tr>");
            
            // The first row is left open with no cell, so the body must supply the cells.
            pageContext.getOut().write(retVal.toString());
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }      
        return EVAL_BODY_INCLUDE;
    }
       
    public final int doEndTag() throws JspException {
        try {
            // The leading </td> closes the last cell the body opened, because the start tag opened
            // only the row.
            StringBuilder retVal = new StringBuilder("");
            
             // Close last pane's row
            retVal.append("</td></tr>");
            
            // Widen last row with spacers
            retVal.append("<tr style=\"line-height:1px;\">");
            // Writes one empty cell per physical column in a 1px-high row.
            for (int i=0; i < numPhysCols; i++)
                retVal.append("<td>&nbsp;</td>");
            retVal.append("</tr>");
            
            // Close dashboard
            retVal.append("</table>");
            
            // Add the pane mover object
            if (bDND)
                retVal.append("<div id=\"cuesDashboardPaneMover\">&nbsp;</div>");
            
            pageContext.getOut().write(retVal.toString());
            
            reset();
         }catch(Exception e){throw new JspException("Error: " + e.getMessage());}
        return EVAL_PAGE;
    }
}
