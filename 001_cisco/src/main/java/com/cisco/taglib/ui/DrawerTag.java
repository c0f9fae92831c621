/*
 * Renders one collapsible drawer as HTML inside an enclosing DrawersTag. doStartTag writes a
 * header div with a toggler or spacer image, the title link and an optional icon. For drawers that
 * have items or no onclick URL, it also opens a content div and a tree script, which the tag body
 * fills and doEndTag closes. The enclosing DrawersTag decides whether an "open" state is kept, and
 * it supplies the resource bundle for key-based titles and the connectors mode for the tree
 * template. Nested items can record a default through setDefaults, which doEndTag emits as script
 * before reset restores every attribute.
 */
package com.cisco.taglib.ui;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Inner tag for use inside the <cues:drawers> tag block.
 * This tag displays the contents of a drawer including
 * outer DIV wrapper, title text, an optional icon, and
 * an optional onclick attribute where the user can have
 * the drawer open into a URL within the drawers data area.
 * 
 * This inner tag supports the following attributes:
 * 
 * id       = a required ID for the drawer
 * title    = a title for the drawer 
 * onclick  = an optional onclick Url for the drawer title
 * state    = the initial state of the drawer, (open | closed) default=closed
 * icon     = an optional icon display next to the title
 * target   = the optional target where to display the onclick url
 *
 */

public class DrawerTag extends TagSupport {
  
  // -----------------------------------------------------------------------------
  // Private members
  // -----------------------------------------------------------------------------
	
  String id = "";               
  String title = "";            
  /**
   * Only "open" or "closed" are kept by setState. doStartTag may still downgrade "open" to
   * "closed" when the enclosing drawers refuse another open drawer.
   */
  String state = "closed";      
  String onclick = "";          
  String icon = "";             
  String target = ""; 
  /**
   * setMode ignores its argument and reset restores "tree", so this holds "tree".
   */
  String mode = "tree";
  /**
   * Filled by setDefaults and emitted by doEndTag only when the drawer has no onclick URL of its
   * own.
   */
  String defaultURL = "";              // saved default URL
  String defaultTarget = "";           // saved default Target
  String defaultItemId = "";           // saved default item ID
  boolean bHasitems = false;            
  boolean bTitleAsKey = false;
  boolean bFirstItem = true;
  
  /**
   * Counter behind getItemId: the number of ids handed out since the last reset.
   */
  int itemCnt = 0;
	  
  // -----------------------------------------------------------------------------
  // setId                                                          
  // -----------------------------------------------------------------------------
  
  public void setId(String id) {
    this.id = id;
  }
  
  public String getId() {
	  return(id);
  }
  // -----------------------------------------------------------------------------
  // setMode (obsolete)                                                        
  // -----------------------------------------------------------------------------
  
  public void setMode(String value) {
  }
 
  public String getMode() {
	  return(this.mode);
  }

  // -----------------------------------------------------------------------------
  // setTitle                                                         
  // -----------------------------------------------------------------------------
  
  public void setTitle(String title) {
	  this.title = title;
  }

  // -----------------------------------------------------------------------------
  // setState                                                          
  // -----------------------------------------------------------------------------
  
  public void setState(String state) {
	  // The comparison is case-sensitive, so "Open" or any other value leaves the current state
	  // unchanged, which is "closed" by default.
	  if ((state.equals("open")) || (state.equals("closed")))
	    this.state = state;
  }

  // -----------------------------------------------------------------------------
  // setOnclick                                                            
  // -----------------------------------------------------------------------------
  
  public void setOnclick(String url) {
	  // encodeURL lets the servlet container add session information to the URL when needed. The
	  // encoded value is later placed inside the generated script calls.
	  HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
	  this.onclick = response.encodeURL(url);
  }
 
  // -----------------------------------------------------------------------------
  // setIcon                                                          
  // -----------------------------------------------------------------------------
  
  public void setIcon(String icon) {
	  this.icon = icon;
  }
  
  // -----------------------------------------------------------------------------
  // setTarget                                                        
  // -----------------------------------------------------------------------------

  public void setTarget(String target) {
	this.target = target;  
  }
  
  // -----------------------------------------------------------------------------
  // setTitleaskey                                                          
  // -----------------------------------------------------------------------------
  
  public void setTitleaskey(String value) {
	  // Only the exact string "true" turns title key lookup on. Other values leave the current
	  // setting, and reset turns it off again.
	  if (value.equals("true")) 
		  bTitleAsKey = true;
  }

  // -----------------------------------------------------------------------------
  // setHasitems                                                          
  // -----------------------------------------------------------------------------
  
  public void setHasitems(String value) {
    // Any value other than exactly "true" clears the flag. When it is set, a drawer that also has
    // an onclick URL still gets a toggler and a content area.
    bHasitems = value.equals("true");
  }

  // -----------------------------------------------------------------------------
  // isFirstItem                                                         
  // -----------------------------------------------------------------------------
  
  public boolean isFirstItem() {
	  // Returns true on the first call only, then false until reset restores the flag.
	  if (bFirstItem == true) {
		  bFirstItem = false;
		  return(true);
	  }
	  else
		  return(false);
  }
  
  // -----------------------------------------------------------------------------
  // getItemId                                                         
  // -----------------------------------------------------------------------------
  
  public String getItemId() {
	// Builds the id from the current count before incrementing, so a drawer "nav" hands out
	// "nav_0", then "nav_1", and so on.
	String itemId = id + "_" + itemCnt;
	itemCnt++;
	return(itemId);  
  }
  
  // -----------------------------------------------------------------------------
  // getItemCount                                                             
  // -----------------------------------------------------------------------------
  
  public int getItemCount() {
	  return(itemCnt);
  }

  // -----------------------------------------------------------------------------
  // setDefaults                                                           
  // -----------------------------------------------------------------------------
  
  public void setDefaults(String defaultURL, String defaultTarget, String defaultItemId) {
	  // Each call overwrites the previous values, so when several items record a default, the last
	  // one wins.
	  this.defaultURL = defaultURL;
	  this.defaultTarget = defaultTarget;
	  this.defaultItemId = defaultItemId;
  }
  
  // -----------------------------------------------------------------------------
  // reset                                                              
  // -----------------------------------------------------------------------------
  
  protected void reset() {
	  // Restores every attribute and counter after the end tag has written its output, so a reused
	  // handler carries no state into the next drawer.
	  id = "";               
	  title = "";            
	  state = "closed";      
	  onclick = "";          
	  icon = "";             
	  target = ""; 
	  mode = "tree";
	  defaultURL = "";
	  defaultTarget = "";
	  defaultItemId = "";
	  bFirstItem = true;
	  bTitleAsKey = false;
	  itemCnt = 0;
	  bHasitems = false;
  }
  
  // -----------------------------------------------------------------------------
  // doStartTag
  // -----------------------------------------------------------------------------
  
  public final int doStartTag() throws JspException {
	try {

		HttpSession session = pageContext.getSession();
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String contextPath = request.getContextPath();
		StringBuilder result = new StringBuilder("");
		
		// The style version "60" switches on the "T" toggler images, the nobr wrapper, the shape
		// script and the content re-tile handler below.
		String styleVersion = CuesSkin.getCuesStyleVersion(session);
		boolean isSingleTileScrollingMode = false;
		
		// An enclosing LayoutNavTag whose isScrollable is true puts the drawer in single tile
		// scrolling mode. That mode passes true to the toggle script and drops the size and
		// overflow settings from the content div.
		LayoutNavTag layoutNav = (LayoutNavTag)findAncestorWithClass(this, LayoutNavTag.class);
		if (layoutNav != null)
			isSingleTileScrollingMode = layoutNav.isScrollable();
			
	    // A DrawersTag ancestor is required; without one, getId throws and the failure surfaces as
	    // a JspException.
	    DrawersTag drawers = (DrawersTag) findAncestorWithClass(this, DrawersTag.class);
	    String drawersId = drawers.getId();
		
	    // ensure that we do not open multiple drawers in single mode
	    if (state.equals("open") && (drawers.allowOpenState() == false))
	    	state = "closed";
	    
		// By now state reflects the drawers' decision. allowOpenState is only consulted for an
		// "open" drawer, so closed drawers never use up the single open slot.
		result.append("<div state=\"" + state +"\" class=\"cuesDrawer\" id=\"" + this.id + "\"");
		result.append(" onClick=\"cuesClickDrawer(event,'" + this.id + "','" + drawersId + "')\"");
		result.append(" onMouseOver=\"cuesMouseOverDrawer(event,'" + this.id + "');\"");
		result.append(" onMouseout=\"cuesMouseOutDrawer(event,'" + this.id + "');\"");
		
		// support key string based text substitution
		if (bTitleAsKey == true) {
			ResourceBundle cuesResourceBundle = drawers.getResourceBundle();
			if (cuesResourceBundle != null) {
				try {
					// getString throws when the key is missing, and the catch keeps the raw title
					// as the displayed text.
					title = cuesResourceBundle.getString(title);
				} catch (Exception e) {
					// use default text
				}
			}
		}
		result.append(" title=\"" + title + "\">");

		// drawers with items or without an onclick URL get a toggler, others a spacer image
		if ((onclick.equals("")) || (bHasitems == true)) {
			result.append("<a class=\"cuesDrawerToggler\" href=\"javascript:cuesToggleDrawer('" + this.id + "','" + drawersId + "'," + isSingleTileScrollingMode + ");\">");
			// The image matches the initial state: closed shows the collapsed triangle with
			// "expanddrawer" alt text, and open shows the open triangle. In style "60" a "T" is
			// appended, giving drawerTriangleCollapsedT.gif.
			if (state.equals("closed")) {	
				String altText = CuesUtility.translateCUES("expanddrawer", request, session);
				result.append("<img id=\"" + this.id + "Toggler\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/drawerTriangleCollapsed" + (styleVersion.equals("60") ? "T" : "") + ".gif\" border=\"0\" alt=\"" + altText + "\" title=\"" + altText + "\">");
			}
			else {
				String altText = CuesUtility.translateCUES("collapsedrawer", request, session);
				result.append("<img id=\"" + this.id + "Toggler\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/drawerTriangleOpen" + (styleVersion.equals("60") ? "T" : "") + ".gif\" border=\"0\" alt=\"" + altText + "\" title=\"" + altText + "\">");
			}
			
			// support proper vertical alignment on IE
			if (CuesUtility.isIE(request)) 
				result.append("<span class=\"cuesDrawerVerticalAlign\"></span>");
			
			result.append("</a>");
			
		}
		else {
			// A childless drawer with its own URL has nothing to expand, so a spacer image takes
			// the toggler's place.
			result.append("<img src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/spacer.gif\" border=\"0\" class=\"cuesDrawerNonToggler\" alt=\"\" title=\"\">");
		}
		
		// in 6.0 style the title link is kept on one line
		if (styleVersion.equals("60"))
			result.append("<nobr>");
		
		// Without an onclick URL, the title link invokes the drawer's default item, whose URL,
		// target and id are written as script in doEndTag.
		if (onclick.equals("")) 
			result.append("<a class=\"cuesDrawerLink\" href=\"javascript:cuesInvokeDrawerDefaultItem('" + this.id + "','" + drawersId + "')\" >");
		else { 
			// When isFF is true, the link also gets an onclick handler taking the event. In the
			// other branch, the vertical align span is added only when isIE is true.
			if (CuesUtility.isFF(request)) {
				result.append("<a class=\"cuesDrawerLink\" onclick=\"cuesStopEventBubble(event)\" href=\"javascript:cuesInvokeChildlessDrawerURL('" + this.id + "','" + onclick + "','" + target + "','" + drawersId + "')\" >");				  
			}
			else {
				result.append("<a class=\"cuesDrawerLink\" href=\"javascript:cuesInvokeChildlessDrawerURL('" + this.id + "','" + onclick + "','" + target + "','" + drawersId + "')\" >");
				if (CuesUtility.isIE(request)) 
					result.append("<span class=\"cuesDrawerVerticalAlign\"></span>");
			}
				
		}
		
		// support 16 x 16 icon
		if (!"".equals(icon))
			result.append("<img src=\"" + icon + "\" border=\"0\" width=\"16\" height=\"16\" class=\"cuesDrawerIcon\" alt=\"\" title=\"\"/>");
		
		// append title text
		result.append(title);

		// Closes the title link, so each branch above must open exactly one anchor.
		result.append("</a>");
		if (styleVersion.equals("60"))
			result.append("</nobr>");
		
		result.append("</div>");

		// in 6.0 style the drawer shape is set up by script
		if (styleVersion.equals("60"))
			result.append("<script>cuesDrawnShape.makeDrawer('" + this.id + "');</script>");
		
		// Same test as the toggler branch and doEndTag. The content div and tree script opened
		// here are closed only there, so the three tests must stay identical.
		if ((onclick.equals("")) || (bHasitems == true)) {
			String overflowSetting = isSingleTileScrollingMode ? "" : "overflow:auto;";
			// Outside scrolling mode, a closed drawer starts hidden at height 0px and an open one
			// at 160px. In scrolling mode the width, height and overflow strings are all empty.
			String heightSetting = isSingleTileScrollingMode ? "" : "height:" + (state.equals("closed") ? "0px;" : "160px;");
			String widthSetting = isSingleTileScrollingMode ? "" : "width:100%;";
			
			if (state.equals("closed"))
				result.append("<div id=\"" + this.id + "Content\" class=\"cuesDrawerContent\" style=\"display:none;" + widthSetting + heightSetting + overflowSetting + "\"");
			else
				result.append("<div id=\"" + this.id + "Content\" class=\"cuesDrawerContent\" style=\""+ widthSetting + heightSetting + overflowSetting + "\"");
		
			// The re-tile handler is added only in style "60", and only when the drawers mode is
			// "single" or scrolling mode is on; it runs 50 ms after a click. &quot; is used
			// because the call sits inside a double-quoted attribute.
			if (styleVersion.equals("60") && (drawers.getMode().equals("single") || isSingleTileScrollingMode)) 
				// re-tile the drawers shortly after a click on the content
				result.append(" onclick=\"setTimeout('cuesTileDrawers(&quot;" + drawers.getId() + "&quot;)',50)\"");
			
			result.append(">");
			  
			// start tree creation
			if (mode.equals("tree")) {
				// The array literal is left open, so everything the tag body writes lands inside
				// it until doEndTag appends "];".
				result.append("<script>" + "var " + this.id + "_TREE_ITEMS=[");
			}
			else
				result.append("<ul class=\"cuesNavTree\" id=\"Tree1\">");
		}
		// All header markup goes out in one write; EVAL_BODY_INCLUDE then renders the body after
		// it.
		pageContext.getOut().write(result.toString());
	} catch (Exception e) {
		throw new JspException("Error: " + e.getMessage());
	}
    return EVAL_BODY_INCLUDE;
  }

  // -----------------------------------------------------------------------------
  // doEndTag
  // -----------------------------------------------------------------------------
  
  public final int doEndTag() throws JspException {
	  try {
		  String contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
		  DrawersTag drawers = (DrawersTag) findAncestorWithClass(this, DrawersTag.class);
		  StringBuilder result = new StringBuilder("");
		  if ((onclick.equals("")) || (bHasitems == true)) {
			if (mode.equals("tree")) {
				// Closes the item array and builds the tree with a template name ending in "_with"
				// or "_without", taken from the drawers' connectors mode, and passes the context
				// path with a trailing slash.
				result.append("];new tree(" + id + "_TREE_ITEMS,cuesDrawer_tree_tpl_" + drawers.getConnectorsMode() + ",'" + this.id + "','" + contextPath + "/');");
				result.append("cuesInitNavTree('" + this.id + "','" + this.id + "Content');</script>");
			}
			else 
				result.append("</ul>");
			result.append("</div>");
			
			// Default item URL, target and id are published only for drawers without an onclick
			// URL. They are empty strings when no item called setDefaults.
			if (onclick.equals(""))
				result.append("<script>drawerDefaultItemURL['" + this.id + "']=\"" + defaultURL 
								   +  "\";drawerDefaultItemTarget['" + this.id + "']=\"" + defaultTarget 
								   +  "\";drawerDefaultItemId['" + this.id + "']=\"" + defaultItemId + "\";</script>");
		  }
		  pageContext.getOut().write(result.toString());
		  // Runs only after a successful write; if writing throws, the fields keep their values.
		  reset();
		  return EVAL_PAGE;
	  } catch (Exception e) {
		  throw new JspException("Error: " + e.getMessage());  
	  }
  }
}
