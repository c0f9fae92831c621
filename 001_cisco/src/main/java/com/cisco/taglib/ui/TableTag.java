package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * JSP tag that writes the title and paging container for a data table. It also holds per-table
 * state that nested row, column and cell tags read and update while the body runs. doEndTag clears
 * this state, so a pooled instance starts each use from the declared defaults.
 */
public class TableTag extends TagSupport {
    // store active table specific properties
    boolean bReorderable = false;
    String id = "";
    String title = "";
    String idText = "";
    String icon = "";
    String summary = "";
    String group = "";
    String rowSelection = "none";
    String rowSelectionName = "";
    String locale = "";
    String bundlename = "";
    int rowCount = 0;
    int rootCount = 0;
    int colCount = 0;
    int headerCount = 0;
    Locale cuesLocale = null;
    ResourceBundle cuesResourceBundle = null;
    /**
     * Indexed by tree level, with index 0 set to "" in doStartTag. Levels outside 0..49 throw
     * ArrayIndexOutOfBoundsException in the tree-state accessors.
     */
    String[] treeState = new String[50];  // display state per tree level
    /**
     * Two independent column definition buffers, chosen by the colID given to addColumnInfo and
     * emitColumnInfo; only 0 and 1 are valid.
     */
    StringBuilder[] columnInfo = {new StringBuilder(""), new StringBuilder("")};
    boolean[] bHasColumnInfo = {false, false};
    boolean bFirstNonheaderRow = true;   // indicates if the row being considered is the first non-header row in this table
    boolean bContainsTree = false;       // indicates if this table contains tree rows
    boolean bContainsTabularGrid = false;       // indicates whether the widget has a tabular grid behavior
    boolean bTitleAsKey = false;       // if true, indicates the title is resource bundle key
    boolean bSummaryAsKey = false;       // if true, indicates the summary is resource bundle key
    boolean bGrouped = false;       // if true, indicates the table contains a grouper column
    boolean bContainsAccessibility = false;       // indicates if the table contains accessibility support

    public void setTitle( String value) { title = value; }

    public String getTitle() { return title; }

    public void setSummary( String value) { summary = value; }

    public String getSummary() { return summary; }

    public void setId(String value) {
        id = value;
        // Ready-made attribute fragment for the container table, e.g. id "t1" gives ' id="t1"'.
        idText = " id=\"" + id + "\"";
    }

    @Override
    public String getId() { return id; }

    public void setRowSelection(String value) { rowSelection = value; }

    public String getRowSelection() { return rowSelection; }

    public void setRowSelectionName(String value) { rowSelectionName = value; }

    public void setIcon(String value) { icon = value; }

    /**
     * Defaults lazily to the table id plus "_row_selector", e.g. "t1_row_selector". The default is
     * stored, so a later id change does not alter it until reset.
     */
    public String getRowSelectionName() {
        if (rowSelectionName.equals("")) rowSelectionName = id + "_row_selector";

        return rowSelectionName;
    }

    public boolean bHasRowSelection() { return !rowSelection.equals("none"); }

    public void setTitleaskey(String value) {
        bTitleAsKey = value.equals("true");
    }

    public void setSummaryaskey(String value) {
        bSummaryAsKey = value.equals("true");
    }

    public void setSetLocale(String value) { locale = value; }

    public String getLocale() { return locale; }

    public void setBundle(String value) { bundlename = value; }

    public String getTreestate(int index) { return treeState[index]; }

    public void setTreestate(int index, String value) { treeState[index] = value; }

    /**
     * A row is visible only when no level from index down to 0 is "none". Every one of those
     * levels must have been set, because a null entry throws NullPointerException.
     */
    public boolean isTreeRowVisible(int index) {
        boolean b = true;

        for (int i = index; i >= 0; i--) {
            if (treeState[i].equals("none")) {
                b = false;
                break;
            }
        }

        return b;
    }

    /**
     * Expected once per row, in document order. It counts header rows and returns true only for
     * the first non-header row since the last reset.
     */
    public boolean isFirstNonheaderRow(boolean bHeaderRow) {
        boolean b = false;

        if (bHeaderRow)
            headerCount++;
        else if (bFirstNonheaderRow) {
            b = true;
            bFirstNonheaderRow = false;
        }

        return b;
    }

    public int getHeaderCount() { return headerCount; }

    public void setReorderable(boolean b) { bReorderable = b; }

    public boolean hasReorderableRows() { return bReorderable; }

    public void setContainsTree(boolean b) { bContainsTree = b; }

    public boolean hasTree() { return bContainsTree; }

    public void setGrouped(boolean b) { bGrouped = b; }

    public boolean isGrouped() { return bGrouped; }

    public void setGroup(String value) { group = value; }

    public boolean isGroupFixedLeft() { return group.equals("fs"); }

    public void setContainsTabularGrid(boolean b) { bContainsTabularGrid = b; }

    public boolean hasTabularGrid() { return bContainsTabularGrid; }

    public void addColumnInfo(String val, String className, boolean importantSize, String colID) {

        // convert strings with id values into int
        int colIDVal = 0;

        // A null or non-numeric colID leaves buffer 0; any number other than 0 or 1 fails in the
        // overload below.
        try {
            colIDVal = new Integer(colID).intValue();
        } catch (Exception e) {
        }

        addColumnInfo(val, className, importantSize, colIDVal);
    }

    public void addColumnInfo(String val, String className, boolean importantSize, int colID) {
        // Once any column with importantSize is added, the buffer stays flagged until reset.
        bHasColumnInfo[colID] |= importantSize;

        if (!className.equals("")) className = " class=\"" + className + "\"";

        // e.g. val "120", className "x", importantSize true gives <col suggested="120" width="120"
        // class="x"/>.
        columnInfo[colID].append("<col" +
                (importantSize ? " suggested=\"" + val + "\"" : "") +
                " width=\"" + val + "\"" + className + "/>");
    }

    /**
     * Returns "" when nothing important was recorded for this buffer and defaults were not
     * requested. Otherwise the output is an optional 40-wide column for reorderable rows, then the
     * recorded columns, then the padding columns.
     */
    public String emitColumnInfo(boolean useTableDefaultDefs, int colID) {
        int i;
        StringBuilder b = new StringBuilder("");

        if (!bHasColumnInfo[colID] && !useTableDefaultDefs)
            return "";

        if (bReorderable) b.append("<col width=\"40\"/>");

        b.append(columnInfo[colID]);

        // Exactly 20 star-width columns are always appended, however many were recorded.
        final int maxCols = 20;

        for (i = 0; i < maxCols; i++)
            b.append("<col width=\"*\" class=\"cuesNowrap\"/>");

        return b.toString();
    }

    public void containsAccessibility(boolean b) { bContainsAccessibility = b; }

    public boolean hasAccessibility() { return bContainsAccessibility; }

    /**
     * Restores every field to its declared initial value. The columnInfo buffers and treeState are
     * replaced rather than cleared.
     */
    private void reset() {
        // reset private properties for usage by future instances of this tag
        rowCount = rootCount = colCount = headerCount = 0;
        bFirstNonheaderRow = true;
        id = idText = title = rowSelectionName = icon = "";
        rowSelection = "none";
        bTitleAsKey = false;
        summary = "";
        bSummaryAsKey = false;
        locale = bundlename = "";
        cuesLocale = null;
        cuesResourceBundle = null;
        treeState = new String[50];
        bReorderable = bContainsTree = bContainsTabularGrid = false;
        bGrouped = false;
        group = "";
        columnInfo[0] = new StringBuilder("");
        columnInfo[1] = new StringBuilder("");
        bHasColumnInfo[0] = bHasColumnInfo[1] = false;
        bContainsAccessibility = false;
    }

    public final int doStartTag() throws JspException {
        StringBuilder b = new StringBuilder("");

        try {

            pageContext.getSession();

            // ensure that the [0] element of the array is a valid empty string
            treeState[0] = "";

            // Load the appropriate resource bundle
            if ((bTitleAsKey && !title.equals("")) || (bSummaryAsKey && !summary.equals(""))) {
                // The request locale is the default. A setLocale value "lang" or "lang_COUNTRY"
                // overrides it, e.g. "fr_CA" gives language "fr", country "CA". Everything after
                // the first underscore becomes the country, so "en_US_x" gives country "US_x".
                cuesLocale = pageContext.getRequest().getLocale();

                if (!locale.equals("")) {
                    try {
                        int idx = locale.indexOf("_");

                        if (idx == -1)
                            cuesLocale = new Locale(locale);
                        else
                            cuesLocale = new Locale(locale.substring(0, idx), locale.substring(idx + 1));
                    } catch (Exception e) {
                    }
                }

                // If the bundle cannot be loaded, cuesResourceBundle stays null and title and
                // summary are shown as the raw keys.
                if (cuesLocale != null && !"".equals(bundlename)) {
                    try {
                        cuesResourceBundle = ResourceBundle.getBundle(bundlename, cuesLocale);
                    } catch (Exception e) {
                        cuesResourceBundle = null;
                    }
                }

                // A key missing from the bundle leaves the key text itself as the displayed title
                // or summary.
                if (cuesResourceBundle != null) {
                    if (bTitleAsKey && !title.equals("")) {
                        try {
                            title = cuesResourceBundle.getString(title);
                        } catch (Exception e) {
                        }
                    }

                    if (bSummaryAsKey && !summary.equals("")) {
                        try {
                            summary = cuesResourceBundle.getString(summary);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // if row selection is enabled, add a col definition to the table to accommodate the radio or checkbox selection column
            if (!rowSelection.equals("none"))
                addColumnInfo("38", "", false, 0);

            // Must run before idText and the paging cell id are written. Without an id attribute
            // they become "cuesTable" and "paging_cuesTable".
            setDefaultId();

            String cuesTableContainerClass = (title.equals("") ? "cuesTableTitlelessContainer" : "cuesTableTitleContainer");

            // format the table container table for the table title (or lack thereof)
            // and paging area, which occupies the same screen real estate
            b.append("<table" + idText + " border=\"0\" cellspacing=\"0\" class=\"" + cuesTableContainerClass + "\">");

            // A titleless table still gets a 1px-high first cell so the paging cell has a row to
            // sit in.
            if (title.equals("")) {
                b.append("<tr style=\"line-height:1px\">");
                b.append("<td width=\"100%\">&nbsp;</td>");
            } else {
                b.append("<tr>");
                b.append("<td class=\"cuesTableTitle\" width=\"100%\"><nobr>");

                // prefix the title with an icon if specified by the user
                if (!icon.equals("")) b.append("<img alt=\"" + title + "\" title=\"" + title + "\" src=\"" + icon + "\"/>&nbsp;");

                b.append(title + "</nobr></td>");
            }

            // add in the container to align with the table's paging area
            b.append("<td class=\"cuesTablePagingArea\" id=\"paging_" + id + "\">&nbsp;&nbsp;</td>");

            b.append("</tr>");
            b.append("</table>");

            // emit it
            pageContext.getOut().write(b.toString());

            // initialize the number of rows contained by this table
            rowCount = 0;

            // rowCount is zeroed here so that nested rows number from 1 through incrCount.
            return EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }
    }

    /**
     * reset runs at every end tag so attribute values do not carry into the next use of a pooled
     * instance.
     */
    public final int doEndTag() throws JspException {
        try {
            // reset private property for usage by future instances of this tag
            reset();

            return EVAL_PAGE;
        } catch (Exception e) {
            throw new JspException("Error: " + e.getMessage());
        }
    }

    private void setDefaultId() {
        // set a default id if one not already set
        if (id.equals("")) setId("cuesTable");
    }

    /**
     * Returns the new count, so the first row gets 1.
     */
    public int incrCount() throws JspException {
        rowCount++;
        return rowCount;
    }

    public int getRowCount() throws JspException {
        return rowCount;
    }

    public int incrRootCount() throws JspException {
        rootCount++;
        return rootCount;
    }

    public int getRootCount() throws JspException {
        return rootCount;
    }

    public void resetColCount() throws JspException {
        colCount = 0;
    }

    public int getColCount() throws JspException {
        return colCount;
    }

    /**
     * Pre-increments, so the first cell after resetColCount gets column 1.
     */
    public int incrColCount() throws JspException {
        return ++colCount;
    }
}
