/*
 * Renders a page header as HTML around nested JSP content, picking one of three layouts from the
 * style version stored in the session. The attribute setters fill shared fields. doStartTag works
 * out the locale, the text direction and the localized title and labels, then writes the opening
 * markup and leaves some elements open. doAfterBody evaluates the body twice and closes the
 * navigation select after the first pass. doEndTag writes the logout, about and help links, closes
 * what is still open and calls reset, so a reused handler starts from the defaults again.
 */
package com.cisco.taglib.ui;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PageHeaderTag extends BodyTagSupport {
    String logoutLink = "";
    String aboutLink = "";
    String helpLink = "";
    String navLink = "";
    String navLabel = "";
    String title = "";
    String subtitle = "";
    String logoURL = "http://www.vendor.example";
    boolean bLogo = true;
    boolean bAbbreviated = false;
    boolean bPublic = false;
    boolean bTitleAsKey = false;
    boolean bSubtitleAsKey = false;
    String bundlename = "";
    String locale = "";
    /**
     * The target fields hold either an empty string or a complete ` target="..."` fragment, so the
     * links that use them gain an attribute only when one was set.
     */
    String logoutTarget = "";
    String aboutTarget = "";
    String helpTarget = "";
    Locale cuesLocale = null;
    /**
     * Counts body evaluations: 1 during the first pass and 2 during the second; doAfterBody stops
     * the body once it reaches 3.
     */
    int pass = 1;
    String version = "";
    /**
     * Either empty or "RTL". It is appended to CSS class and image file names and decides which
     * side the navigation block floats to.
     */
    String suffix = "";
    /**
     * Returns false only for the "nav" literal during pass 1 or the "link" literal during pass 2,
     * compared by reference; every other combination returns true.
     */
    boolean skipTag(String tag) {
        boolean bSkip = true;
        if (tag == "nav" && pass == 1) {
            bSkip = false;
        } else if (tag == "link" && pass == 2) {
            bSkip = false;        
        }
        return bSkip;
    }
 
    public void setTitle (String s) {
        title = s;
    }
    
    public void setSubtitle (String s) {
        subtitle = s;
    }

    /**
     * Can only switch the logo off; any other value leaves the current setting, so only reset
     * turns it back on.
     */
    public void setLogo (String s) {
        if (s.toLowerCase().equals("false")) {
            // hide logo
            bLogo = false;
        }
    }

    public void setLogourl (String s) {
        logoURL = s;
    }

    /**
     * Compared case-insensitively; any value other than "true" gives false.
     */
    public void setAbbreviated (String s) {
        bAbbreviated = s.toLowerCase().equals("true");
    }

    public void setPublic (String s) {
        bPublic = s.toLowerCase().equals("true");
    }

    public void setLogoutlink (String s) {
        // encodeURL may add session tracking to the URL. The container sets pageContext before it
        // calls attribute setters, so the response is available here.
        logoutLink = ((HttpServletResponse)pageContext.getResponse()).encodeURL(s);
    }

    public void setAboutlink (String s) {
        aboutLink = ((HttpServletResponse)pageContext.getResponse()).encodeURL(s);
    }

    public void setNavlink (String s) {
        navLink = ((HttpServletResponse)pageContext.getResponse()).encodeURL(s);
    }

    public void setNavlabel (String s) {
        navLabel = s;
    }

    public void setHelplink (String s) {
        helpLink = ((HttpServletResponse)pageContext.getResponse()).encodeURL(s);
    }

    public void setSetLocale (String s) {
        locale = s;
    }

    public void setLogouttarget (String s) {
        // Stores the finished attribute fragment, not the bare target name.
        logoutTarget = " target=\"" + s + "\"";
    }

    public void setAbouttarget (String s) {
        aboutTarget = " target=\"" + s + "\"";
    }

    public void setHelptarget (String s) {
        helpTarget = " target=\"" + s + "\"";
    }

    /**
     * Compared case-sensitively, unlike setAbbreviated, so "True" gives false.
     */
    public void setTitleaskey (String s) {
        bTitleAsKey = s.equals("true");
    }

    public void setSubtitleaskey (String s) {
        bSubtitleAsKey = s.equals("true");
    }

    public void setBundle (String s) {
        bundlename = s;
    }

    /**
     * Attributes left out on the next use of a pooled handler are not set again, so every field
     * has to return to its declared default here. Without this, a title or link from one page
     * could appear on another.
     */
    private void reset() {
        title = "";
        subtitle = "";
        logoutLink = "";
        aboutLink = "";
        helpLink = "";
        navLink = "";
        bLogo = true;
        locale = "";
        logoutTarget = "";
        aboutTarget = "";
        helpTarget = "";
        cuesLocale = null;
        pass = 1;
        bAbbreviated = false;
        bPublic = false;
        bTitleAsKey = false;
        bSubtitleAsKey = false;
        bundlename = "";
        navLabel = "";
        suffix = "";
        logoURL = "http://www.vendor.example";
    }

    @Override
    public final int doStartTag () throws JspException {
        try {
            HttpSession session = pageContext.getSession();
            version = CuesSkin.getCuesStyleVersion(session);
            HttpServletRequest req = ((HttpServletRequest)pageContext.getRequest());
            String context = req.getContextPath();
            // The header is taller when a navigation select is present, 54 against 45; only the
            // "51" layout uses this height.
            int titleHeight = ("".equals(navLink)) ? 45 : 54;
            StringBuilder sb = new StringBuilder("");
            suffix = "";
            // Starts from the request locale. Only an explicit setLocale value can change it and
            // switch to right-to-left layout.
            cuesLocale = req.getLocale();
            if (!locale.equals("")) {
                // parse the passed in locale and switch to right-to-left layout if needed
                try {
                    // Example: "ar_EG" has '_' at index 2 and becomes new Locale("ar","EG"), while
                    // "ar" alone becomes new Locale("ar").
                    int i = locale.indexOf("_");
                    if (i == -1) {
                        // country is not present
                        cuesLocale = new Locale(locale);
                    } else {
                        cuesLocale = new Locale(locale.substring(0,i),locale.substring(i+1));
                    }
                    // A right-to-left orientation, as for Arabic, sets suffix to "RTL". Any
                    // exception in this block is ignored, which keeps the request locale and the
                    // empty suffix.
                    ComponentOrientation comp = ComponentOrientation.getOrientation(cuesLocale);
                    if (!comp.isLeftToRight() || comp.equals(comp.RIGHT_TO_LEFT)){
                       suffix = "RTL";
                    }
                } catch (Exception ex) {
                }
                
            }
            String htmlNavText = "Navigation";
            // An explicit navLabel wins. Otherwise "navigation" is looked up in the cuesStrings
            // bundle, only when a nav link exists; on failure the error is printed and
            // "Navigation" is kept.
            if (navLabel.equals("")) {
                if (cuesLocale != null && !navLink.equals("")) {
                    try {
                        ResourceBundle bundle = ResourceBundle.getBundle("cuesStrings", cuesLocale);
                        htmlNavText = bundle.getString("navigation");
                    } catch (Exception ex) {
                        System.out.println("pageheader localeErr="+ex.getMessage());
                    }
                }
            } else {
                htmlNavText=navLabel;
            }
            // With the askey flags set, title and subtitle are treated as bundle keys. The bundle
            // is loaded only when a bundle name was given, and a missing bundle or key leaves the
            // original text.
            if ((bTitleAsKey && !title.equals("")) || (bSubtitleAsKey && !subtitle.equals(""))) {
                // replace title and/or subtitle with value from bundle (if available)
                ResourceBundle bundle = null;
                if (cuesLocale != null && !"".equals(bundlename)) {
                    try {
                        bundle = ResourceBundle.getBundle(bundlename, cuesLocale);
                    } catch (Exception ex) {
                        bundle = null;
                    }
                } 
                if (bundle != null) {
                    if (bTitleAsKey && !title.equals("")) {
                        try {
                            title = bundle.getString(title);
                        } catch (Exception e) {
                            // fail silently
                        }
                    }
                    if (bSubtitleAsKey && !subtitle.equals("")) {
                        try {
                            subtitle = bundle.getString(subtitle);
                        } catch (Exception e) {
                            // fail silently
                        }
                    }
                }
            }
            // Layout for style version "50": one table with the accent row, title cell and spacer.
            // The subtitle is not shown in this layout.
            if (version.equals("50")) {
                // The header table is 67 high with the logo and 39 without it.
                int height = bLogo ? 67 : 39;
                sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"cuesHeaderBg" + suffix + "\" height=\"" + height + "\">");
                sb.append("<tr><td colspan=\"3\" class=\"cuesHeaderAccent\"></td></tr>");
                sb.append("<tr>");
                if (bLogo) {
                    sb.append("<td class=\"cuesHeaderTitleLogo\"><nobr>");
                    sb.append("<img onload=\"cuesFixPNG(null,this)\" id=\"cuesHeaderLogoImage\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/" + CuesSkin.getCuesHeaderImage(pageContext.getSession()) + "\" align=\"absmiddle\" title=\"vendor.example\" alt=\"vendor.example\"/>");
                    sb.append("&nbsp;&nbsp;");
                    sb.append(title);
                    sb.append("</nobr></td>");
                } else {
                    sb.append("<td class=\"cuesHeaderTitleChromelessNoLogo\"><nobr>");
                    sb.append(title);
                    sb.append("</nobr></td>");
                }
                sb.append("<td width=\"100%\">&nbsp;</td>"); 
                // The cell and div opened here are left open for the body and the trailing links,
                // and doAfterBody and doEndTag close them.
                if ("".equals(navLink)) {
                    sb.append("<td nowrap=\"yes\"><div class=\"cuesHeaderText\" ><nobr>");
                } else {
                    sb.append("<td valign=\"top\">");
                    // Left-to-right pages float the navigation block right, and right-to-left
                    // pages float it left.
                    if (suffix.equals("")) {
                        sb.append("<div style=\"float:right;\">");
                    } else {
                        sb.append("<div style=\"float:left;\">");
                    }
                    sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>");
                    sb.append("<td><img title=\"\" alt=\"\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/bevel"+suffix+".gif\"/></td>");
                    sb.append("<td class=\"cuesHeaderNavArea\"><nobr>");
                    // Abbreviated mode puts the label and the select on separate lines instead of
                    // "Label:". The select stays open so the first body pass can write its
                    // options.
                    sb.append("&nbsp;" + htmlNavText + (bAbbreviated ? "</nobr><br /><nobr>" : ":") + "&nbsp;<select title=\"" + htmlNavText + "\" id=\"cuesHeaderNavLink\">");                    
                }
            } else if (version.equals("51")) {
                // Layout for style version "51": a strip of three 1-pixel header images, then a
                // relatively positioned data div that holds the real header table.
                sb.append("<div id=\"cuesPageHeader\" style=\"width:100%\">");
                sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
                sb.append("<tr>");
                if (version.equals("51")) {
                    // Each image is stretched to titleHeight and picks its RTL variant through the
                    // suffix.
                    sb.append("<td><img title=\"\" alt=\"\" width=\"1\" height=\"" + titleHeight + "\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/HeaderBeg"+suffix+".gif\"/></td>");
                    sb.append("<td><img title=\"\" alt=\"\" width=\"1\" height=\"" + titleHeight + "\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/HeaderMid"+suffix+".gif\"/></td>");
                    sb.append("<td><img title=\"\" alt=\"\" width=\"1\" height=\"" + titleHeight + "\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/HeaderEnd"+suffix+".gif\"/></td>");
                } else {
                    sb.append("<td>&nbsp;</td>");
                    sb.append("<td>&nbsp;</td>");
                    sb.append("<td>&nbsp;</td>");
                }
                sb.append("</tr>");
                sb.append("</table>");
                sb.append("<div id=\"cuesPageHeaderData\" style=\"position:relative;z-index:1;\">");
                // When the table is resized it calls cuesAlignPageHeader; doEndTag also calls it
                // once after the header is closed.
                sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" height=\"" + titleHeight + "\" onresize=\"cuesAlignPageHeader(event)\" >");
                sb.append("<tr>");
                if (bLogo) {
                    // The logo's title and alt text come from the translation helper under the key
                    // "companylogo".
                    String tr = CuesUtility.translateCUES("companylogo",locale,req,session);
                    sb.append("<td>");
                    sb.append("<img");
                    // The logo is clickable, opening logoURL in a new window, only when logoURL is
                    // non-empty.
                    if (!logoURL.equals("")) {
                        sb.append(" onmouseover=\"this.style.cursor='pointer'\" onclick=\"window.open('" + logoURL + "')\"");
                    }
                    sb.append(" onload=\"cuesFixPNG(null,this)\" id=\"cuesHeaderLogoImage\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/" + CuesSkin.getCuesHeaderImage(pageContext.getSession()) + "\" align=\"absmiddle\" title=\"" + tr + "\" alt=\"" + tr + "\"/>");
                    sb.append("</td>");
                    sb.append("<td class=\"cuesHeaderTitleLogo\"><nobr>");
                    sb.append(title);
                    if (!subtitle.equals("")) {
                        sb.append("<br /><div class=\"cuesHeaderSubtitle\">" + subtitle + "</div>");
                    }
                    sb.append("</nobr></td>");
                } else {
                    sb.append("<td class=\"cuesHeaderTitleChromelessNoLogo\"><nobr>");
                    sb.append(title);
                    if (!subtitle.equals("")) {
                        sb.append("<br /><span class=\"cuesHeaderSubtitleNoLogo\">" + subtitle + "</span>");
                    }
                    sb.append("</nobr></td>");
                }
                sb.append("<td width=\"100%\">&nbsp;</td>"); 
                if ("".equals(navLink)) {
                    sb.append("<td nowrap=\"yes\"><div class=\"cuesHeaderTextArea\"><nobr>");
                } else {
                    sb.append("<td valign=\"top\">");
                    if (suffix.equals("")) {
                        sb.append("<div style=\"float:right;\">");
                    } else {
                        sb.append("<div style=\"float:left;\">");
                    }
                    sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>");
                    sb.append("<td class=\"cuesHeaderNavArea\"><nobr>");
                    sb.append("&nbsp;" + htmlNavText + (bAbbreviated ? "</nobr><br /><nobr>" : ":") + "&nbsp;<select id=\"cuesHeaderNavLink\">");
                }

            } else {
                // Layout for every other style version, including "60": a single table inside the
                // cuesPageHeader div, with the title and subtitle aligned to the bottom.
                sb.append("<div id=\"cuesPageHeader\" style=\"width:100%\">");
                sb.append("<table class=\"cuesHeaderTable\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
                sb.append("<tr>");
                if (bLogo) {
                    String tr = CuesUtility.translateCUES("companylogo", locale, req, session);
                    sb.append("<td valign=\"bottom\" style=\"padding-bottom:4px;padding-right:15px;\">");
                    sb.append("<img");
                    if (!logoURL.equals("")) {
                        sb.append(" onmouseover=\"this.style.cursor='pointer'\" onclick=\"window.open('" + logoURL + "')\"");
                    }
                    sb.append(" onload=\"cuesFixPNG(null,this)\" id=\"cuesHeaderLogoImage\" src=\"" + context + "/" + CuesSkin.getCuesImageFolder(pageContext.getSession()) + "/" + CuesSkin.getCuesHeaderImage(pageContext.getSession()) + "\" align=\"absmiddle\" title=\"" + tr + "\" alt=\"" + tr + "\"/>");
                    sb.append("</td>");
                }
                sb.append("<td valign=\"bottom\" class=\"" + ((bLogo) ? "cuesHeaderTitleLogo" : "cuesHeaderTitleNoLogo") + "\"><nobr>");
                sb.append(title);
                if (!subtitle.equals("")) {
                    sb.append("<br /><div class=\"cuesHeaderSubtitle\">" + subtitle + "</div>");
                }
                sb.append("</nobr></td>");
                sb.append("<td width=\"100%\">&nbsp;</td>"); 
                sb.append("<td valign=\"top\">");
                // With no nav link the text area div opens here directly. With one, doAfterBody
                // opens it after the select is closed.
                if (navLink.equals("")) {
                    sb.append("<div class=\"cuesHeaderTextArea\"><nobr>");
                } else {
                    if (suffix.equals("")) {
                        sb.append("<div style=\"float:right;padding-bottom:8px;\">");
                    } else {
                        sb.append("<div style=\"float:left;padding-bottom:8px;\">");
                    }
                    sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>");
                    sb.append("<td class=\"cuesHeaderNavArea\"><nobr>");
                    sb.append("&nbsp;" + htmlNavText + (bAbbreviated ? "</nobr><br /><nobr>" : ":") + "&nbsp;<select id=\"cuesHeaderNavLink\">");
                }
            }
            // All the opening markup is written in one call, after every branch has finished.
            pageContext.getOut().write(sb.toString());
        } catch (Exception ex) {
            // Any failure is rethrown as a JspException that carries only the message text.
            throw new JspException("Error: " + ex.getMessage());
        }
        // EVAL_BODY_INCLUDE writes the body straight to the page output without buffering, so the
        // container does not call setBodyContent or doInitBody for this tag.
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public void setBodyContent(BodyContent bodyContent) {
        this.bodyContent = bodyContent;
    }
    
    @Override
    public final void doInitBody() throws JspException {
        pass = 1;
    }
    
    @Override
    public final int doAfterBody() throws JspException {
        try {
            StringBuilder sb = new StringBuilder("");
            // A body buffer exists only if the container supplied one. When it does, its text is
            // written out and cleared.
            if (bodyContent != null) {
                sb.append(bodyContent.getString());
                bodyContent.writeOut(pageContext.getOut());
                bodyContent.flush();
                bodyContent.clearBody();
            }
            // Only after the first pass and only when a nav link exists: closes the select, adds
            // the localized "go" button that runs navLink on click, and closes the navigation
            // table and div.
            if (pass == 1 && !navLink.equals("")) {
                HttpSession session = pageContext.getSession();
                HttpServletRequest req = ((HttpServletRequest)pageContext.getRequest());
                sb.append("</select>&nbsp;<button type=\"button\" onclick=\"" + navLink + "\">" + CuesUtility.translateCUES("go",locale,req,session) + "</button>");
                sb.append("</nobr></td></tr></table></div>");
                // Opens the text area for the second pass and the trailing links. Abbreviated mode
                // shows no links, so nothing is opened.
                if (!bAbbreviated) {
                    sb.append("<div class=\"cuesHeaderTextArea\">");
                    sb.append("<nobr>");
                }
                pageContext.getOut().write(sb.toString());
            }   
        } catch (Exception ex) {
            throw new JspException("Error: " + ex.getMessage());
        }
        // Trace: pass 1 becomes 2 and the body runs again; pass 2 becomes 3 and the body stops.
        // Nested content therefore appears once inside the select and once after it.
        pass++;
        if (pass == 3) {
            return SKIP_BODY;
        } else {
            return EVAL_BODY_AGAIN;
        }
    }
    @Override    
    public final int doEndTag() throws JspException {
        try {
            StringBuilder sb = new StringBuilder("");
            String htmlLogoutText = "Logout";
            String htmlAboutText = "About";
            String htmlHelpText = "Help";
            // Link labels default to English. They are replaced from the cuesStrings bundle when
            // cuesLocale is set, and a lookup failure only prints an error.
            if(cuesLocale != null) {
                // by this point the locale should be detected properly
                try {
                    ResourceBundle bundle = ResourceBundle.getBundle("cuesStrings", cuesLocale);
                    htmlLogoutText = bundle.getString("logout");
                    htmlAboutText = bundle.getString("about");
                    htmlHelpText = bundle.getString("help");
                } catch (Exception ex) {
                    System.out.println("pageheader localeErr="+ex.getMessage());
                }
            }
            // Matches doAfterBody, which opens the text area only when not abbreviated; here the
            // links fill it and then its nobr and div are closed.
            if (!bAbbreviated) {
                // Public pages leave out the logout link and its divider.
                if (!bPublic) {
                    sb.append("<a " + logoutTarget + " href=\"" + logoutLink + "\" class=\"cuesHeaderLink\">" + htmlLogoutText + "</a>");
                    // Version "60" places the links without the "|" divider spans.
                    if (!version.equals("60")) {
                        sb.append("<span class=\"cuesHeaderDivider\">|</span>");
                    }
                }
                sb.append("<a " + aboutTarget + " href=\"" + aboutLink + "\" class=\"cuesHeaderLink\">" + htmlAboutText + "</a>");
                // The help link and the divider before it appear only when a help link was given.
                if (!helpLink.equals("")) {
                    if (!version.equals("60")) {
                        sb.append("<span class=\"cuesHeaderDivider\">|</span>");
                    }
                    sb.append("<a " + helpTarget + " href=\"" + helpLink + "\" class=\"cuesHeaderLink\">" + htmlHelpText  + "</a>");
                }
                sb.append("</nobr>");
                sb.append("</div>");
            }
            // Closes the cell, row and table that doStartTag left open for the header.
            sb.append("</td>");
            sb.append("</tr>");
            sb.append("</table>");
            // The style version is read from the session again here. "51" opened two wrapper divs
            // and "60" opened one, so that many are closed before the alignment script runs.
            String version = CuesSkin.getCuesStyleVersion(pageContext.getSession());
            if (version.equals("51")) {
                sb.append("</div>");
                sb.append("</div>");
                sb.append("<script>cuesAlignPageHeader(null);</script>");
            } else if (version.equals("60")) {
                sb.append("</div>");
                sb.append("<script>cuesAlignPageHeader(null);</script>");
            }
            pageContext.getOut().write(sb.toString());
            // Runs only after the output was written successfully, leaving the handler ready for
            // its next use.
            reset();
        } catch (Exception ex) {
            throw new JspException("Error: " + ex.getMessage());
        }
        return EVAL_PAGE;
    }
}
