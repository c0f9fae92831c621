package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Body tag that renders a row of tabs, evaluating its body three times. pass (1..3) selects the
 * tabIndex slot in use. tabCount grows only on pass 1, so later passes know the total.
 */
public class TabsetTag extends BodyTagSupport {
    // store active tabset table specific properties
    String id = "";
    String height = "";
    boolean bProcessedActive = false;
    boolean bFirstNonActive = false;
    boolean bNavAreaUse = false;   // indicates if this tabset is used within a cuesLayoutNav container
    boolean bNavTreeUse = false;   // indicates if this tabset is used within a cuesLayoutNav container that contains a cuesLayoutNavTree
    int tabCount = 0;
    /**
     * -2 means no active tab has been reported. Then isLastNonActiveBeforeActive needs index -3
     * and the makeTab test needs tab -1, so neither matches any tab.
     */
    int activeTabIndex = -2;
    int pass = 1;
    /**
     * Slots 1..3 are per-pass tab counters and slot 0 is unused. doStartTag sets them to -1 so the
     * first incrTabCount of each pass yields index 0.
     */
    int tabIndex[] = new int[4];
    String locale = "";
    String bundlename = "";
    Locale cuesLocale = null;
    ResourceBundle cuesResourceBundle = null;
    String version = "";
    BodyContent bodyContent = null;

    public void setId(String value) {
        pass = 1;
        id = value;
    }

    public void setNavarea(String value) {
        if (value.toLowerCase().equals("true")) bNavAreaUse = true;
    }

    public void setNavtree(String value) {
        if (value.toLowerCase().equals("true")) bNavTreeUse = true;
    }

    public void setHeight(String value) {
        height = value;
    }

    public boolean isWithinNavArea() {
        return bNavAreaUse;
    }

    public boolean hasNavTree() {
        return bNavTreeUse;
    }

    public String getId() {
        return id;
    }

    /**
     * e.g. id "tabs" and the third tab of the current pass gives "tabs_2".
     */
    public String getTabId() {
        return id + "_" + tabIndex[pass];
    }

    /**
     * During pass 1 tabCount grows with each tab, so this holds for every tab; only passes 2 and 3
     * see the full count.
     */
    public boolean isLastTab() {
        return (tabIndex[pass] == tabCount - 1);
    }

    public boolean isFirstNonActiveAfterActive() {
        return bFirstNonActive;
    }

    public boolean isLastNonActiveBeforeActive() {
        return (tabIndex[pass] == activeTabIndex - 1);
    }

    /**
     * Expects incrTabCount to have run for this tab first, so tabIndex[pass] is the tab's own
     * index. bFirstNonActive stays true only until the next tab reports.
     */
    public void informTabState(String bActive) {
        // remember the index of the tab that has the active property
        if ("true".equals(bActive)) {
            activeTabIndex = tabIndex[pass];
            bProcessedActive = true;
            bFirstNonActive = true;
        } else
            bFirstNonActive = false;
    }

    public int getPass() {
        return pass;
    }

    public void incrTabCount() {
        if (pass == 1) tabCount++;

        tabIndex[pass]++;
    }

    public int getTabIndex() {
        return tabIndex[pass];
    }

    /**
     * Inside a nav area no height is emitted; otherwise e.g. height "30px" gives "height:30px;".
     */
    public String getHeightStyle() {
        return (bNavAreaUse ? "" : (!height.equals("") ? "height:" + height + ";" : ""));
    }

    public void setSetLocale(String value) {
        locale = value;
    }

    public void setBundle(String value) {
        bundlename = value;
    }

    public ResourceBundle getResourceBundle() {
        return cuesResourceBundle;
    }

    public String getLocale() {
        return locale;
    }

    private void reset() {
        // reset private properties for usage by future instances of this tag
        bProcessedActive = bFirstNonActive = false;
        pass = 1;
        tabCount = 0;
        id = "";
        tabIndex = new int[4];
        bNavAreaUse = bNavTreeUse = false;
        height = "";
        locale = bundlename = "";
        cuesLocale = null;
        cuesResourceBundle = null;
        activeTabIndex = -2;
        version = "";
    }

    public final int doStartTag() throws JspException {
        StringBuilder b = new StringBuilder("");

        try {
            pass = 1;
            tabIndex[1] = tabIndex[2] = tabIndex[3] = -1;
            tabCount = 0;

            // cuesTabset changes its behavior based on the current version of the UX style
            version = CuesSkin.getCuesStyleVersion(pageContext.getSession());

            // Load the appropriate resource bundle
            cuesLocale = pageContext.getRequest().getLocale();

            // Same parsing as the table tag: "lang" or "lang_COUNTRY", split at the first
            // underscore.
            if (!"".equals(locale)) {
                try {
                    int idx = locale.indexOf("_");

                    if (idx == -1)
                        cuesLocale = new Locale(locale);
                    else
                        cuesLocale = new Locale(locale.substring(0, idx), locale.substring(idx + 1));
                } catch (Exception e) {
                }
            }

            // A bundle that cannot be loaded leaves getResourceBundle returning null.
            if (cuesLocale != null && !"".equals(bundlename)) {
                try {
                    cuesResourceBundle = ResourceBundle.getBundle(bundlename, cuesLocale);
                } catch (Exception e) {
                    cuesResourceBundle = null;
                }
            }

            // style version 60 draws the tab shapes with script
            if(version.equals("60"))
                b.append("<script>if(cuesDrawnShape==null)cuesDrawnShape=new icuesDrawnShape();</script>");
            
            b.append("<div ");

            // if the tabset is used inside a navarea, ask the navarea whether it has a navtree
            LayoutNavTag parentNavArea = (LayoutNavTag) findAncestorWithClass(this, LayoutNavTag.class);

            // A LayoutNavTag ancestor forces nav-area mode even without the navarea attribute. The
            // nav tree flag is true if either the attribute or the ancestor reports one.
            if (parentNavArea != null) {
                bNavAreaUse = true;
                bNavTreeUse |= parentNavArea.hasNavTree();
            }

            if (bNavAreaUse)
                b.append("class=\"cuesTabNavRowBg\"");
            else
                b.append("class=\"cuesTabContentRowBg\"");

            b.append("><table id=\"" + id + "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" " +
                    (version.equals("61") ? " width=\"100%\" " : "") + "><tbody><tr>");

            // emit it
            pageContext.getOut().write(b.toString());
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        return EVAL_BODY_INCLUDE;
    }

    public void setBodyContent(BodyContent bc) {
        bodyContent = bc;
    }

    public final void doInitBody() throws JspException {
        pass = 1;
    }

    public final int doAfterBody() throws JspException {
        try {
            StringBuilder b = new StringBuilder("");

            // Runs only when the container has supplied buffered body content. With
            // EVAL_BODY_INCLUDE the body is written straight to the page.
            if (bodyContent != null) {
                b.append(bodyContent.getString());
                bodyContent.writeOut(pageContext.getOut());
                bodyContent.flush();
                bodyContent.clearBody();
            }

            // Pass 1 output lands inside the tab row, and so does pass 2 output, after which the
            // row is closed here. Pass 3 output follows the closed div.
            if (pass == 2) {
                if(version.equals("60")) {
                    // make a filler cell in the table that fills any remaining space between
                    // the end of the tabs and the right side of the drawn shape container
                    b.append("<td class=\"cuesTabFiller\">&nbsp;</td>");
                }
                
                // close the table and the div that wrap all tabs
                b.append("</tr></tbody></table></div>");
                
                if (version.equals("60")) {
                    {
                        // make the outlines behind the tabs
                        b.append("<script>");
                        for(int tab=0; tab < tabCount; tab++)
                            b.append("cuesDrawnShape.makeTab('" + id + "',"+tab+","+(tab == (activeTabIndex+1))+");");
                        b.append("</script>");
                    }
                }

                pageContext.getOut().write(b.toString());
            }
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }

        pass++;

        // pass reaches 4 only after the third body evaluation, which ends the loop.
        if (pass == 4) return SKIP_BODY;

        return EVAL_BODY_AGAIN;
    }

    public final int doEndTag() throws JspException {
        try {
            // reset private properties for usage by future instances of this tag
            reset();

            return EVAL_PAGE;
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }
    }
}
