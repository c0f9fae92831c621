/*
 * Renders one drawer inside an enclosing DrawersTag. The start tag writes a header div with a
 * toggle image, or a spacer, and a title link. The parent's id is passed as the mode argument to
 * every script call, and the parent can forbid the open state or supply the bundle for title keys.
 * With no onclick, the start tag also opens a content div and an items table for the body, and
 * doEndTag closes both. With onclick set, the drawer is a leaf whose link opens that URL. Item
 * numbering and first-item state live in fields that reset clears after the end tag.
 */
package com.cisco.taglib.ui;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Drawer2Tag extends TagSupport {
	String id = "";
	String title = "";
	/**
	 * Holds only "open" or "closed"; setState ignores any other value.
	 */
	String state = "closed";
    String onclick = "";
    String icon = "";
    String target = "";
	String mode = "tree";// other modes use the same tag but must be overridden for special functionality
	String defaultURL = "";
    String defaultTarget = "";
    String defaultItemId = "";
   boolean bTitleAsKey = false;
    boolean bFirstItem = true;
    int itemCnt = 0;
           
	public Drawer2Tag() {
		super();
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {return id;}
	
    /**
     * Ignores its argument, so mode stays "tree" whatever the page sets.
     */
    public void setMode(String mode)
    {
        // the mode of this tag is fixed and cannot be changed
    }
    public String getMode() {return mode;}
    
	public void setTitle(String title) { this.title = title;}
	public void setState(String state) { if (state.equals("open") || state.equals("closed")) this.state = state; }
	
	public void setOnclick(String url) {
      // Encodes the URL through the response, which can add session information, before it is
      // placed in script calls.
      this.onclick = ((HttpServletResponse)pageContext.getResponse()).encodeURL(url);
    }
	public void setIcon(String path) {icon = path;}
    public void setTarget(String target) {this.target = target;}
	/**
	 * Only the exact text "true" enables key lookup, and nothing but reset turns it back off.
	 */
	public void setTitleaskey(String bval) {if (bval.equals("true")) bTitleAsKey = true;}
	
    /**
     * Returns true on the first call only, then false until reset.
     */
    public boolean isFirstItem() {if (bFirstItem) {bFirstItem = false;return true;} return false;}
    /**
     * The count goes up before the id is built. With id "nav", getItemId(true) returns "nav_1", a
     * following getItemId(false) also returns "nav_1", and the next getItemId(true) returns
     * "nav_2".
     */
    public String getItemId(boolean bNew){if (bNew) itemCnt++;return id + "_" + itemCnt;}
    public int getItemCount(){return itemCnt;}
    public void setDefaults(String url, String target, String itemId) {this.defaultURL = url;this.defaultTarget = target;this.defaultItemId = itemId;}
    
    /**
     * Clear the local variable state
     */
     protected void reset()
     {
        this.id = "";
        this.title = "";
        this.state = "closed";
        this.onclick = "";
        this.icon = "";
        this.target = "";
        // Restores mode too, although setMode never changes it.
        this.mode = "tree";// other modes use the same tag but must be overridden for special functionality
        this.defaultURL = "";
        this.defaultTarget = "";
        this.defaultItemId = "";
        this.bFirstItem = true;
      this.bTitleAsKey = false;
       this.itemCnt = 0;
     }

	public final int doStartTag() throws JspException {
		try {
            HttpSession session = pageContext.getSession();
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			String contextPath = request.getContextPath();
      		
			StringBuilder retVal = new StringBuilder("");
		
			// The enclosing DrawersTag supplies the mode string, the open-state rule and the
			// resource bundle.
			DrawersTag parent =(DrawersTag)findAncestorWithClass(this, DrawersTag.class);
			String strMode = new String(parent.getId());
            
            //Never allow open state when the parent drawers forbid it
            if (state.equals("open") && !parent.allowOpenState())
               state = "closed";
            
            //Draw drawer handler
			retVal.append("<div state=\"" + state + "\" class=\"cuesDrawer\" id=\"" + this.id + "\"");
            retVal.append(" onClick=\"cuesClickDrawer(event,'" + this.id + "','" + strMode + "')\"");
            retVal.append(" onMouseOver=\"cuesMouseOverDrawer(event,'" + this.id + "');\"");
            retVal.append(" onMouseout=\"cuesMouseOutDrawer(event,'" + this.id + "');\"");
            
          if (bTitleAsKey)
         {
            // The lookup runs only when the parent provides a bundle. A missing key leaves the key
            // itself as the title.
            ResourceBundle rb = parent.getResourceBundle();
            if (rb != null){
            try{  this.title = rb.getString(this.title); }
            catch(Exception e) {}
            }
         }
         retVal.append(" title=\"" + this.title + "\">");

            // Toggleable drawers get a triangle image that matches the current state, with a
            // translated tooltip. Leaf drawers get a spacer of the same 15 by 27 size instead.
            if ("".equals(onclick))
            {
               retVal.append("<a href=\"javascript:cuesToggleDrawer('" + this.id + "','" + strMode + "');\">");
               if (state.equals("closed"))
               {
                  String tip = CuesUtility.translateCUES("expanddrawer", request, session);
                  retVal.append("<img id=\"" + this.id + "Toggler\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/drawerTriangleCollapsed.gif\" border=\"0\" width=\"15\" height=\"27\" class=\"cuesDrawerIcon\" alt=\"" + tip + "\" title=\"" + tip + "\">");
               }
               else
               {
                  String tip = CuesUtility.translateCUES("collapsedrawer", request, session);
                  retVal.append("<img id=\"" + this.id + "Toggler\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/drawerTriangleOpen.gif\" border=\"0\" width=\"15\" height=\"27\" class=\"cuesDrawerIcon\" alt=\"" + tip + "\" title=\"" + tip + "\">");
               }
               retVal.append("</a>");
            }
            else
               retVal.append("<img src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/spacer.gif\" border=\"0\" width=\"15\" height=\"27\" class=\"cuesDrawerIcon\" alt=\"\" title=\"\">");
            
            // Without onclick, the link runs the drawer's default item. With onclick, it opens
            // that URL in the given target.
            if ("".equals(onclick))
               retVal.append("<a class=\"cuesDrawerLink\" href=\"javascript:cuesInvokeDrawerDefaultItem('" + this.id + "','" + strMode + "')\" >");
      else
      {
         // In Firefox the link also stops the click from bubbling, so the div's own
         // cuesClickDrawer handler does not run as well.
         if (CuesUtility.isFF(request))
               retVal.append("<a class=\"cuesDrawerLink\" onclick=\"cuesStopEventBubble(event)\" href=\"javascript:cuesInvokeChildlessDrawerURL('" + this.id + "','" + this.onclick + "','" + target + "','" + strMode + "')\" >");
         else
            retVal.append("<a class=\"cuesDrawerLink\" href=\"javascript:cuesInvokeChildlessDrawerURL('" + this.id + "','" + this.onclick + "','" + target + "','" + strMode + "')\" >");
      }
        
        if (!"".equals(this.icon))
            retVal.append("<img src=\""+ this.icon + "\" border=\"0\" width=\"16\" height=\"16\" class=\"cuesDrawerIcon\" alt=\"\" title=\"\"/>");
      
         retVal.append(this.title);
            retVal.append("</a>");
            
            retVal.append("</div>");// close the drawer

      // if this drawer is a leaf clicking just invokes the url, no content or draw items to  display
        if ("".equals(onclick))
        {
           // A closed drawer is hidden at 0px height, using visibility in Firefox and display
           // elsewhere. An open drawer is visible at a fixed 160px height.
           String hide = CuesUtility.isFF(request) ? "visibility:hidden;" : "display:none;";
            if (state.equals("closed"))
                retVal.append("<div id=\"" + this.id + "Content\" class=\"cuesDrawerContent\" style=\"" + hide + "width:100%;height:0px;\">");
            else
                retVal.append("<div id=\"" + this.id + "Content\" class=\"cuesDrawerContent\" style=\"visibility:visible;width:100%;height:160px;\">");
            
            // The body renders the drawer items into this table. The table is left open for
            // doEndTag to close.
            retVal.append("<table id=\"" + this.id + "DrawerItems\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
      }
            
			pageContext.getOut().write(retVal.toString());
		} catch (Exception e) {
			throw new JspException("Error: " + e.getMessage());
		}

		return EVAL_BODY_INCLUDE;
	}
	
	   
	public final int doEndTag() throws JspException {
		try {
         String contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
			DrawersTag parent =(DrawersTag)findAncestorWithClass( this, DrawersTag.class );

         StringBuilder retVal = new StringBuilder("");
            
            // This checks the same onclick condition as the start tag, so it closes exactly the
            // content div and table that were opened. If onclick changed in between, the markup
            // would not balance.
            if ("".equals(onclick))
            {
                retVal.append("</table>");// close the drawer contents table
                retVal.append("</div>");// close the drawer
          }
            
			pageContext.getOut().write(retVal.toString());
			// Runs only after a successful write, so the next use starts from the default field
			// values.
			reset();
		 }catch(Exception e){throw new JspException("Error: " + e.getMessage());}
		
      return EVAL_PAGE;
	}
	
   
}
