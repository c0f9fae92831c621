package com.cisco.taglib.ui;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Inner tag for use inside the <cues:drawer2> tag block.
 * This tag displays the contents of a drawer item including text
 * and an optional icon.  An optional onclick attribute allows the
 * user to specify a URL which will be displayed in the data area. 
 * 
 * This inner tag supports the following attributes:
 * 
 * onclick  = the Url to invoke when the item is clicked
 * icon     = an optional URL for an image to display beside the text
 * target   = an optional target to used with the onclick URL
 * text     = a text string to display for the item
 * default  = if "true" then this item is the default item for the drawer
 * 
 *
 */

public class DrawerItem2Tag extends TagSupport {
	
  // -----------------------------------------------------------------------------
  // Private members
  // -----------------------------------------------------------------------------

  String onclick = "";
  boolean bContextmenu = false;
  String text = "";
  String defaultItem = "";
  String target = "";
  String icon = "";
  String appData = "";
  boolean bTextAsKey = false;
  DrawersTag  drawers;
  Drawer2Tag  drawer;
  DrawerItem2Tag parentItem;
  TreeDataTag treedata;
  boolean bFirstChild = true;
  int itemCnt = 0;
  StringBuilder result;
  StringBuilder leafResult;

  // -----------------------------------------------------------------------------
  // setOnclick                                                          
  // -----------------------------------------------------------------------------
  
  public void setOnclick(String url) {
	  // An empty URL leaves onclick empty, so no link is rendered. Other URLs pass through
	  // encodeURL.
	  if (!"".equals(url)) {
		  HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
		  onclick = response.encodeURL(url);
	  }
  }
  
  // -----------------------------------------------------------------------------
  // setContextmenu (obsolete)
  // -----------------------------------------------------------------------------
  
  public void setContextmenu(String value) {
	  if (value.toLowerCase().equals("true"))
		  bContextmenu = true;  	
  }
  
  // -----------------------------------------------------------------------------
  // setTarget                                                          
  // -----------------------------------------------------------------------------
  
  public void setTarget(String target) {
	  this.target = target;
  }
  
  // -----------------------------------------------------------------------------
  // setIcon                                                          
  // -----------------------------------------------------------------------------

  public void setIcon(String icon) {
	  this.icon = icon;	  
  }
  
  // -----------------------------------------------------------------------------
  // setText                                                        
  // -----------------------------------------------------------------------------
  
  public void setText(String text) {
	  this.text = text;
  }
  
  // -----------------------------------------------------------------------------
  // setDefault                                                          
  // -----------------------------------------------------------------------------
  
  public void setDefault(String defaultItem) {
	  this.defaultItem = defaultItem;
  }
  
  // -----------------------------------------------------------------------------
  // setTextaskey                                                           
  // -----------------------------------------------------------------------------

  public void setTextaskey(String value) {
	  // Only the exact lowercase "true" sets the flag, and nothing here clears it before reset.
	  if (value.equals("true")) 
		  bTextAsKey = true;
  }

  // -----------------------------------------------------------------------------
  // setAppdata                                                          
  // -----------------------------------------------------------------------------
  
  public void setAppdata(String appData) {
	  this.appData = appData;
  }
  
  // -----------------------------------------------------------------------------
  // isFirstChild  - is this the first chlid item of any level                                                          
  // -----------------------------------------------------------------------------
  
  public boolean isFirstChild() {
	  // True only on the first call after construction or reset.
	  if (bFirstChild) {
		  bFirstChild = false;
		  return(true);
	  }
	  return(false);	  
  }

  // -----------------------------------------------------------------------------
  // getItemId                                                             
  // -----------------------------------------------------------------------------
  
  public String getItemId(boolean increment) {
	// When increment is set, this item's child counter goes up before the ID is built. The result
	// is the parent's ID, requested without incrementing, plus "_" and the count. Example: parent
	// ID "d_1" and a count raised to 2 give "d_1_2".
	String itemId = "";
	if (increment)
		itemCnt++;
	if (parentItem == null)
		itemId = drawer.getItemId(false) + "_" + itemCnt;	
	else
		itemId = parentItem.getItemId(false) + "_" + itemCnt;
	return(itemId);	
  }

  // -----------------------------------------------------------------------------
  // getItemCount                                                             
  // -----------------------------------------------------------------------------
  
  public int getItemCount() {
	  return(itemCnt);
  }
  
  // -----------------------------------------------------------------------------
  // getItemDepth                                                             
  // -----------------------------------------------------------------------------
  
  public int getItemDepth() {
	  // Top-level items are depth 0, and each enclosing DrawerItem2Tag adds one.
	  int itemDepth = 0;
	  DrawerItem2Tag pItem = parentItem;
	  if (pItem == null)
		itemDepth = 0;
	  else
		itemDepth = pItem.getItemDepth() + 1;
	  return(itemDepth);
  }
  
  // -----------------------------------------------------------------------------
  // outputResult  - write out result if it is a root item                                                             
  // -----------------------------------------------------------------------------

  public void outputResult() {
	  // Writes the expandable row only while exactly one child has been counted, so later children
	  // never write it again. Write errors are ignored.
	  if (itemCnt == 1) {
		  try {
			  pageContext.getOut().write(result.toString());
		  } catch (Exception e) {
		  }
	  }	  
  }
  
  // -----------------------------------------------------------------------------
  // reset                                                              
  // -----------------------------------------------------------------------------
  
  protected void reset() {
	  // drawers, drawer, parentItem, result and leafResult are left as they are. doStartTag
	  // reassigns drawer and parentItem and rebuilds both buffers.
	  onclick = "";
	  bContextmenu = false;
	  text = "";
	  defaultItem = "";
	  target = "";
	  icon = "";
	  bFirstChild = true;
	  bTextAsKey = false;
	  treedata = null;
	  appData = "";
	  itemCnt = 0;
  }

  // -----------------------------------------------------------------------------
  // doStartTag
  // -----------------------------------------------------------------------------

  public final int doStartTag() throws JspException {
	try {

		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String contextPath = request.getContextPath();
		
		// support key string based text substitution
		if (bTextAsKey == true) {
			// Looked up only when text is a key. With no enclosing DrawersTag this fails, and the
			// failure is rethrown as a JspException.
			drawers = (DrawersTag) findAncestorWithClass(this, DrawersTag.class);
			ResourceBundle cuesResourceBundle = drawers.getResourceBundle();
			if (cuesResourceBundle != null) {
				try {
					// A missing key leaves the literal text in place.
					text = cuesResourceBundle.getString(text);
				} catch (Exception e) {
					// use default text
				}
			}
		}

		// NOTE: Match formatting below to doEndTag that outputs single leaf entries
		
		drawer = (Drawer2Tag) findAncestorWithClass(this, Drawer2Tag.class);
		parentItem = (DrawerItem2Tag) findAncestorWithClass(this, DrawerItem2Tag.class);
		int itemDepth = this.getItemDepth();
		String itemId = "";
		// Nested items ask the parent for an ID with increment set. This item's depth is always
		// the parent's depth plus one, so the parent's child counter always advances. The first
		// child takes it to 1, which is the count outputResult waits for.
		if (parentItem == null)
			itemId = drawer.getItemId(true);	
		else {
			
			// make sure any existing result is written to stream if we have any children
			itemId = parentItem.getItemId(itemDepth > parentItem.getItemDepth());
			// The parent's expandable row has to reach the stream before any child row. Only the
			// first child's call writes it, because the parent's count is exactly 1 at that point.
			parentItem.outputResult();
		}

		// save off the parent tree result while we compute children
		result = new StringBuilder("");
	    result.append("<tr id=\"" + itemId + "\">");
	    result.append("<td class=\"cuesDrawerItemLink\" nowrap=\"nowrap\">");
	    // Toggle indent is 2 + depth*20 px: 2px at depth 0, 42px at depth 2.
	    result.append("<a id=\"link" + itemId + "\" style=\"padding-left:" + (2+(itemDepth*20)) + "px;\" class=\"cuesDrawerItemLink\" href=\"javascript:icuesToggleDrawerItem(this)\">");
	    result.append("<img id=\"img" + itemId + "\" class=\"treeIcon\" src=\"" + contextPath + "/tigra/icons/rminus.gif\" border=\"0\">");
	    result.append("</a>");
	    result.append("<div style=\"display:inline;width:100%;\">");
	      if (!"".equals(onclick)) 
	    	result.append("<a class=\"cuesDrawerItemLink\" href=\"javascript:cuesInvokeDrawerURL('" + drawer.getId() + "','" + onclick + "','" + target + "','" + itemId + "')\">");
	      if (!"".equals(icon)) 
	    	result.append("<img alt=\"\" title=\"\" border='0' src='" + icon + "'/>&nbsp;");
	      result.append(text);
	      if (!"".equals(onclick)) 
	        result.append("</a>");
	    result.append("</div>");
	    result.append("</td>");
	    result.append("</tr>");
	    
	    // save off the leaf tree result as part the parent tree result
	    leafResult = new StringBuilder("");
	    leafResult.append("<tr id=\"" + itemId + "\">");
	    leafResult.append("<td class=\"cuesDrawerItemLink\" nowrap=\"nowrap\">");
	    // The leaf row has no toggle icon, so its text is indented one level deeper: 2 +
	    // (depth+1)*20, giving 22px at depth 0 and 42px at depth 1.
	    leafResult.append("<div style=\"padding-left:" + (2+(1+itemDepth)*20) + "px;display:inline;width:100%;\">");
	    if (!"".equals(onclick)) 
	      leafResult.append("<a class=\"cuesDrawerItemLink\" href=\"javascript:cuesInvokeDrawerURL('" + drawer.getId() + "','" + onclick + "','" + target + "','" + itemId + "')\">");
	    if (!"".equals(icon)) 
	      leafResult.append("<img alt=\"\" title=\"\" border='0' src='" + icon + "'/>&nbsp;");
	    leafResult.append(text);
	    if (!"".equals(onclick)) 
	      leafResult.append("</a>");
	    leafResult.append("</div>");
	    leafResult.append("</td>");
	    leafResult.append("</tr>");
	    
	    
		// Only an exact "true" marks the default, and a later default item in the same drawer
		// replaces the earlier one.
		if (defaultItem.equals("true")) {
			if (drawer != null)
				drawer.setDefaults(onclick, target, itemId);
		}
		
	} catch (Exception e) {
		// Only the message is carried over into the JspException; the original exception is not
		// attached as the cause.
		throw new JspException("Error: " + e.getMessage());
	}
    return EVAL_BODY_INCLUDE;
  }

  // -----------------------------------------------------------------------------
  // doEndTag
  // -----------------------------------------------------------------------------

  public final int doEndTag() throws JspException {
	// An item whose counter is still 0 never had a child start, so only the plain leaf row is
	// written. An item with children already had its expandable row flushed by its first child.
	try {
		// if no children then write out the leaf result
		if (itemCnt == 0) 
		  pageContext.getOut().write(leafResult.toString());
		reset();
		return EVAL_PAGE;
	} catch (Exception e) {
	  throw new JspException("Error: " + e.getMessage()); 
	} 
  }

}
