/*
 * Wraps a group of drawers in a container div, so nested DrawerTag output lands inside it, and
 * adds optional up and down scroller controls on either side. doStartTag resolves a locale from
 * the setLocale attribute or the request and loads the named resource bundle. Nested tags read
 * that bundle through getResourceBundle for key-based text. Nested drawers call allowOpenState
 * while rendering, which counts open drawers so that "single" mode keeps only the first one open.
 * reset restores every field once doEndTag has closed the container.
 */
package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Outter tag for use to manage a set of drawers.
 * This tag provides support for controlling the external layout.
 * Once a set of drawers has been created, this provides
 * support for Navigational trees inside the same drawers to
 * be opened and closed.
 * 
 * This tag supports the following attributes:
 * 
 * id       = a required ID to associate with the drawers.
 * mode     = the drawers mode, in "single" mode only one drawer starts open, default=single
 * scrollers= do drawers present scrollers when more drawers exist, (true | false)  default=false
 * connectors = do tree items support connectors, (true | false)  default=false
 * setLocale= an optional locale
 * bundle   = the optional resource bundle to use
 * 
 *
 */

public class DrawersTag extends TagSupport {

  // -----------------------------------------------------------------------------
  // Private members
  // -----------------------------------------------------------------------------

  String id = "";
  /**
   * allowOpenState tests only for "single", so any other value lets every drawer start open.
   */
  String mode = "single";
  /**
   * doStartTag may force this to false, and doEndTag reads the same field, so the up and down
   * scrollers are written together or not at all.
   */
  boolean scrollers = false;
  boolean connectors = false;
  String locale = "";
  String bundlename = "";
  /**
   * Resolved in doStartTag; null before that and again after reset.
   */
  Locale cuesLocale = null;
  /**
   * Stays null when no bundle name is given, no locale is available, or loading fails. Nested tags
   * then show their text unchanged.
   */
  ResourceBundle cuesResourceBundle = null;
  /**
   * Number of allowOpenState calls since the last reset.
   */
  int openCount = 0;
  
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
  // setMode
  // -----------------------------------------------------------------------------

  public void setMode(String mode) {
	  this.mode = mode;
  }

  public String getMode() {
	  return(this.mode);
  }

  // -----------------------------------------------------------------------------
  // setScrolers
  // -----------------------------------------------------------------------------

  public void setScrollers(final String value) {
	  if (value.toLowerCase().equals("true"))
		  scrollers = true;
  }

  // -----------------------------------------------------------------------------
  // setConnectors
  // -----------------------------------------------------------------------------

  public void setConnectors(final String value) {
	  if (value.toLowerCase().equals("true"))
		  connectors = true;
  }

  // -----------------------------------------------------------------------------
  // setSetLocale
  // -----------------------------------------------------------------------------

  public void setSetLocale(String locale) {
	  this.locale = locale;
  }

  // -----------------------------------------------------------------------------
  // setBundle
  // -----------------------------------------------------------------------------

  public void setBundle(String bundlename) {
	  this.bundlename = bundlename;
  }
  
  // -----------------------------------------------------------------------------
  // getConnectorsMode                                                          
  // -----------------------------------------------------------------------------
  
  public String getConnectorsMode() {
	  // Returns the suffix that DrawerTag appends to its tree template name.
	  if (connectors == true)
		  return("with");
	  else
		  return("without");  
  }
  
  // -----------------------------------------------------------------------------
  // getLocale                                                          
  // -----------------------------------------------------------------------------
  
  public Locale getLocale() {
	  return(cuesLocale);
  }

  // -----------------------------------------------------------------------------
  // getResourceBundle                                                          
  // -----------------------------------------------------------------------------
  
  public ResourceBundle getResourceBundle() {
	  return(cuesResourceBundle);
  }

  // -----------------------------------------------------------------------------
  // allowOpenState                                                             
  // -----------------------------------------------------------------------------
  
  public boolean allowOpenState() {
	  // Counts every call, and DrawerTag calls it only for drawers requesting "open". In single
	  // mode, three open drawers get true, false, false, so only the first stays open.
	  openCount++;
	  if ((openCount > 1) && mode.equals("single"))
		  return(false);
	  else
	      return(true);
  }
  
  // -----------------------------------------------------------------------------
  // reset
  // -----------------------------------------------------------------------------

  protected void reset() {
	  // Clears all fields, including the open count, so a reused handler starts the next drawers
	  // group from scratch.
	  id = "";
	  mode = "single";
	  scrollers = false;
	  connectors = false;
	  locale = "";
	  bundlename = "";
	  cuesLocale = null;
	  cuesResourceBundle = null;
	  openCount = 0;
  }

  // -----------------------------------------------------------------------------
  // doStartTag
  // -----------------------------------------------------------------------------

  public final int doStartTag() throws JspException {
	try {
		
		HttpSession session = pageContext.getSession();
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String contextPath = request.getContextPath();
		String styleVersion = CuesSkin.getCuesStyleVersion(session);

		// the 6.0 style never shows the scrollers
		LayoutNavTag layoutNav = (LayoutNavTag)findAncestorWithClass(this, LayoutNavTag.class);
		// Scrollers are switched off here under style "60", before both the start markup and
		// doEndTag read the flag.
		if (styleVersion.equals("60")) 
			scrollers = false;
		
		// process supported locale string if any
		cuesLocale = request.getLocale();
		if (!"".equals(locale)) {
			try {
				// Text before the first underscore becomes the language and the rest the country,
				// so "fr_CA" gives language "fr" and country "CA", while "de" gives a
				// language-only locale.
				int underscore = locale.indexOf("_");
				if (underscore == -1)
					cuesLocale = new Locale(locale);
				else
					cuesLocale = new Locale(locale.substring(0,underscore),locale.substring(underscore+1));
			} catch (Exception e) {
				// use default
			}
		}
		
		// process supported message bundle if specified
		if ((cuesLocale != null) && (!"".equals(bundlename))) {
			try {
				// getBundle throws when no bundle is found, and the catch leaves the bundle null.
				cuesResourceBundle = ResourceBundle.getBundle(bundlename,cuesLocale);
			} catch (Exception e) {
				cuesResourceBundle = null;
			}
		}	
		
		StringBuilder result = new StringBuilder("");
		
		// Creates the shape object only when the page variable is still null, so several drawers
		// groups on one page share it.
		if (styleVersion.equals("60"))
			result.append("<script>if(cuesDrawnShape==null)cuesDrawnShape=new icuesDrawnShape();</script>");
		
		// The up scroller goes before the container div and its down counterpart after it in
		// doEndTag, so the two sit on either side of the drawers.
		if (scrollers == true) {
			result.append("<div id=\"DrawersScrollUp_" + this.id + "\" class=\"cuesDrawerScrollerUp\">");
			result.append("<center>");
			String altText = CuesUtility.translateCUES("scrollup", request, session);
			result.append("<img onMouseDown=\"cuesScrollDrawersUp('" + this.id + "',true)\" onMouseUp=\"cuesCancelScrollDrawers()\" onMouseOut=\"cuesCancelScrollDrawers()\" id=\"DrawersScrollUpImage_" + this.id + "\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/drawerScrollUp.gif\" border=\"0\" class=\"cuesDrawerIcon\" alt=\"" + altText + "\" title=\"" + altText + "\">");
			result.append("</center>");
			result.append("</div>");
		}
		
		// Inside a scrollable layout, the container scrolls itself with the layout's width and
		// reports scrollers="false" whatever the flag holds. Otherwise overflow is hidden and the
		// flag is written as is.
		if ((layoutNav != null) && layoutNav.isScrollable()) {
			result.append("<div class=\"cuesDrawersContainer\" style=\"overflow:auto;width:" + layoutNav.getWidth() + ";\" id=\"" + this.id + "\" scrollers=\"false\" mode=\"" + this.mode + "\" scrollingnav=\"true\">");
		}
		else
			result.append("<div class=\"cuesDrawersContainer\" style=\"overflow:hidden;\" id=\"" + this.id + "\" scrollers=\"" + scrollers + "\" mode=\"" + this.mode + "\" scrollingnav=\"false\">");
		
		if (styleVersion.equals("60"))
  		  result.append("<div id=\"cuesDrawersLayer\" class=\"cuesDrawersLayer\">&nbsp;</div>");
		
		// The container div is left open so the drawers written by the body land inside it.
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
		StringBuilder result = new StringBuilder("");
		// Closes the container div opened in doStartTag, ahead of the down scroller.
		result.append("</div>");		
		if (scrollers == true) {
			HttpSession session = pageContext.getSession();
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			String contextPath = request.getContextPath();
			result.append("<div id=\"DrawersScrollDown_" + this.id + "\" class=\"cuesDrawerScrollerDown\">");
			result.append("<center>");
			String altText = CuesUtility.translateCUES("scrolldown", request, session);
			result.append("<img onMouseDown=\"cuesScrollDrawersDown('" + this.id + "',true)\" onMouseUp=\"cuesCancelScrollDrawers()\" onMouseOut=\"cuesCancelScrollDrawers()\"  id=\"DrawersScrollDownImage_" + this.id + "\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/drawerScrollDown.gif\" border=\"0\" class=\"cuesDrawerIcon\" alt=\"" + altText + "\" title=\"" + altText + "\">");
			result.append("</center>");
			result.append("</div>");
		}
		pageContext.getOut().write(result.toString());
		// Runs only after the output has been written successfully.
		reset();
		return EVAL_PAGE;
	} catch (Exception e) {
	  throw new JspException("Error: " + e.getMessage()); 
	}  	
  }
}
