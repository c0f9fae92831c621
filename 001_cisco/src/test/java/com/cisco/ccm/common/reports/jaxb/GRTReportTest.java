/*
 * Unmarshals one report that uses every content form of the report binding: form controls, a
 * nested div, and a row mixing plain and form cells. It walks the result through the generated
 * getters, checking both the Java type and the position of each entry in the mixed lists. It then
 * marshals the report back and compares the two documents as DOM trees.
 */
package com.cisco.ccm.common.reports.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class GRTReportTest {

    /**
     * Written with no whitespace between elements, so neither side of the final DOM comparison
     * holds whitespace text nodes; the inner div carries no style attribute.
     */
    private static final String REPORT = "<GRTReport><title>Users</title><comment>2 users</comment><GRTSource>"
            + "<title>Local</title><comment>editable</comment>"
            + "<form name=\"users\"><table id=\"t1\" summary=\"edit\"><row>"
            + "<formcell><button name=\"save\" value=\"Save\"/></formcell>"
            + "<formcell><textbox name=\"user\" value=\"ann\"/></formcell>"
            + "<formcell><checkbox name=\"pick\" value=\"1\"/></formcell>"
            + "<formcell><listbox name=\"role\" size=\"1\"><listitem default=\"no\" selected=\"yes\" value=\"admin\"/></listbox></formcell>"
            + "</row></table></form>"
            + "<div id=\"d1\" style=\"summary\" summary=\"all\"><comment>total</comment>"
            + "<div><table id=\"t2\" summary=\"nested\" height=\"10\" width=\"20\"><row><cell>a</cell><cell>b</cell></row></table></div>"
            + "</div>"
            + "<table id=\"t3\" summary=\"plain\"><row><cell>ann</cell><formcell><textbox name=\"bob\"/></formcell></row></table>"
            + "</GRTSource></GRTReport>";

    @Test
    void reportUnmarshalsAndMarshalsBack() throws Exception {
        JAXBContext context = JAXBContext.newInstance("com.cisco.ccm.common.reports.jaxb");
        GRTReport report = (GRTReport) context.createUnmarshaller().unmarshal(new StringReader(REPORT));

        assertEquals("Users", report.getTitle());
        // Holds comment and GRTSource in document order; title has its own getter, which is why
        // the list has 2 entries.
        List<Object> top = report.getCommentOrGRTSource();
        assertEquals(2, top.size());
        assertEquals("2 users", ((Comment) top.get(0)).getValue());
        // Five entries in document order: title, comment, form, div and table.
        List<Object> source = ((GRTSource) top.get(1)).getTitleOrCommentOrTable();
        assertEquals(5, source.size());
        // The title arrives as a plain String, since "Local".equals only matches a String, while
        // comments come as Comment objects read through getValue.
        assertEquals("Local", source.get(0));
        assertEquals("editable", ((Comment) source.get(1)).getValue());

        Form form = (Form) source.get(2);
        assertEquals("users", form.getName());
        // The form has a single table reached without an index, while rows and cells are lists;
        // each control sits behind its own Formcell getter.
        List<Object> cells = form.getTable().getRow().get(0).getCellOrFormcell();
        assertEquals(4, cells.size());
        Button button = ((Formcell) cells.get(0)).getButton();
        assertEquals("save", button.getName());
        assertEquals("Save", button.getValue());
        Textbox textbox = ((Formcell) cells.get(1)).getTextbox();
        assertEquals("user", textbox.getName());
        assertEquals("ann", textbox.getValue());
        Checkbox checkbox = ((Formcell) cells.get(2)).getCheckbox();
        assertEquals("pick", checkbox.getName());
        assertEquals("1", checkbox.getValue());
        Listbox listbox = ((Formcell) cells.get(3)).getListbox();
        assertEquals("role", listbox.getName());
        assertEquals("admin", listbox.getListitem().get(0).getValue());
        assertEquals("yes", listbox.getListitem().get(0).getSelected());

        Div div = (Div) source.get(3);
        assertEquals("summary", div.getStyle());
        assertEquals("total", ((Comment) div.getCommentOrTableOrDiv().get(0)).getValue());
        Div inner = (Div) div.getCommentOrTableOrDiv().get(1);
        // The inner div has no style attribute in REPORT, so detail is a default supplied by the
        // binding.
        assertEquals("detail", inner.getStyle());
        Table nested = (Table) inner.getCommentOrTableOrDiv().get(0);
        assertEquals("10", nested.getHeight());
        assertEquals("20", nested.getWidth());
        List<Object> row = nested.getRow().get(0).getCellOrFormcell();
        assertEquals("a", ((Cell) row.get(0)).getValue());
        assertEquals("b", ((Cell) row.get(1)).getValue());

        // Table t3's row keeps a Cell and a Formcell in document order within one list; the
        // textbox there has only a name.
        List<Object> mixed = ((Table) source.get(4)).getRow().get(0).getCellOrFormcell();
        assertEquals("ann", ((Cell) mixed.get(0)).getValue());
        assertEquals("bob", ((Formcell) mixed.get(1)).getTextbox().getName());

        // the default style of the inner div is not written out
        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(report, out);
        // Parsing both sides makes the comparison independent of attribute order and of the XML
        // declaration.
        assertTrue(parse(REPORT).isEqualNode(parse(out.toString())), out.toString());
    }

    private static Node parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
    }

}
