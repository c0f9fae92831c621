package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <cues:contentTitle text="help" textaskey="true" helplink="/some/link"/>
 */
public class ContentTitleTag extends TagSupport
{
    String text = "";			// either a literal/plain string or a key into the specified bundle.properties file
    boolean bTextAsKey = false; // true: 'text' is used as key into 'bundle' properties file; otherwise use 'text' as is
    String locale = "";			// optionally set locale
    String bundlename = ""; 	// optional java <bundle>.properties file to use when textaskey=true
    String helplink = "";		// link url for the help link (if any); if blank, help link is not shown
    String helptarget = "helpwindow";	// target for 'helplink'
    
    /**
     * Attribute setters: the tag writes its title as a div, with an optional help link.
     */
    public void setText(String s) {text=s;}
    public void setSetLocale(String s) {locale=s;}
    public void setBundle(String s) {bundlename=s;}
    /**
     * Only "true" switches key mode on; any other value leaves the current setting, and reset() is
     * what turns it back off.
     */
    public void setTextaskey(String t) { if (t.equals("true")) bTextAsKey=true; }
    /**
     * The JSP container sets pageContext before calling attribute setters, so the link can be
     * URL-encoded through the response here.
     */
    public void setHelplink(String s) {
    	HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
    	helplink=response.encodeURL(s);
    	}
    public void setHelptarget(String s) { helptarget=s; }

    /**
     * Reset values 
     */
    protected void reset()
    {
       text = "";
       bTextAsKey = false;
       locale = "";
       bundlename = "";
       helplink = "";
       helptarget = "helpwindow";
    } //End Reset

    public final int doStartTag() throws JspException {
        try {
        	if (bTextAsKey) {
        		Locale l = pageContext.getRequest().getLocale(); // default browser/locale given in http request
        		if (!locale.equals("")) {
        			try {
        				// user has overridden locale
        				int i = locale.indexOf("_");
        				// "en_US" gives language "en" and country "US", while "fr" gives a
        				// language-only locale. Any parse failure keeps the request locale.
        				if (i == -1)
        					l = new Locale(locale);
        				else	// handle format en_US
        					l = new Locale(locale.substring(0,i),locale.substring(i+1));
        			} catch(Exception e) {}
        		}
        		if (l != null && !"".equals(bundlename)) {
        			try {
		        		ResourceBundle rb = ResourceBundle.getBundle(bundlename, l);
		        		// If the bundle or key is missing, the exception is swallowed and the key
		        		// itself is shown as the text.
		        		text = rb.getString(text); // use 'text' as key to retrieve string
        			} catch (Exception e) {}
        		}
        	}
        	// now 'text' is an I18N-ed value from the specified bundle properties file
        	StringBuilder s = new StringBuilder("");
        	// The div is left open here. doEndTag writes the closing tag, so the body lands inside
        	// it.
        	s.append("<div width=\"100%\" class=\"cuesContentTitle\">" + text);
        	
        	if (!helplink.equals("")) {
        		String helptext = CuesUtility.translateCUES("help", locale, (HttpServletRequest)pageContext.getRequest(), pageContext.getSession());
        		s.append("<span id=\"cuesContentTitleHelpLink\">");
        		s.append("<a class=\"cuesBreadcrumbLink\" target=\""+helptarget+"\" href=\""+helplink+"\">"+helptext+"</a>");
        		s.append("</span>");
        	}
            JspWriter out = pageContext.getOut();
            out.write(s.toString());
            
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }
        return EVAL_BODY_INCLUDE;
    }

    public final int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            out.write("</div>");
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }
        // Cleared after output so that a reused handler instance does not carry attributes into
        // its next use.
        reset();
        
        return EVAL_PAGE;
    }
    
}
