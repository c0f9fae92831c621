/*
 * Round-trips a webpageinfo document through JAXB. element builds pages and form properties whose
 * every attribute holds its own name plus an id. The unmarshalled beans are then checked attribute
 * by attribute through getters found by reflection. Finally the marshalled result is compared with
 * the built document as DOM trees. The id ties each bean to the element it came from, so a page or
 * property read in the wrong order or under the wrong parent fails on its values.
 */
package com.cisco.ccm.common.jaxb;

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

class WebpageinfoTest {

    /**
     * Attribute names of page. assertAttributes calls get plus the name with its first letter
     * upper-cased, so each name needs exactly such a getter on Page, or getMethod throws
     * NoSuchMethodException.
     */
    private static final List<String> PAGE = List.of("pagename", "title", "bundle", "topicmarker", "findlisttopicmarker",
            "description", "formname", "index", "webapp");
    /**
     * Attribute names of formproperty, checked the same way against the type of each formproperty
     * entry.
     */
    private static final List<String> PROPERTY = List.of("property", "label", "length", "isclustered", "tkrelatedfieldinfo",
            "nullallowed", "iscascadedelete", "defaultvalue", "migrationsource", "tablename", "maxlength", "tktableinfo",
            "isunique", "index", "tkwebpageinfo", "dntype", "checkconstraint", "fieldname", "fieldtype", "validation",
            "notmodifiable", "tkfieldinfo", "isindexed", "tkadminfieldinfo", "propnotnull", "propnull", "overunique");

    @Test
    void documentUnmarshalsWithEveryAttributeAndMarshalsBack() throws Exception {
        // The second page's id has a leading space, so its attributes read, for example,
        // title="title 2" and pagename="pagename 2". That single-space form is what the unmarshal
        // input alters and what the marshalled output must match.
        String xml = "<webpageinfo>"
                + element("page", PAGE, "1", element("formproperty", PROPERTY, "1a", "") + element("formproperty", PROPERTY, "1b", ""))
                + element("page", PAGE, " 2", element("formproperty", PROPERTY, "2a", "")) + "</webpageinfo>";
        // newInstance with a package name finds the bound classes through that package's
        // ObjectFactory or jaxb.index.
        JAXBContext context = JAXBContext.newInstance("com.cisco.ccm.common.jaxb");

        // pagename is collapsed: trimmed, and each run of spaces inside made one
        Webpageinfo info = (Webpageinfo) context.createUnmarshaller().unmarshal(
                new StringReader(xml.replace("\"pagename 2\"", "\"  pagename   2 \"")));
        assertEquals(2, info.getPage().size());
        Page first = info.getPage().get(0);
        Page second = info.getPage().get(1);
        assertAttributes(first, PAGE, "1");
        // Expects pagename 2 with one space; the unaltered attributes, such as title 2, keep their
        // inner space as written.
        assertAttributes(second, PAGE, " 2");
        assertEquals(2, first.getFormproperty().size());
        assertAttributes(first.getFormproperty().get(0), PROPERTY, "1a");
        assertAttributes(first.getFormproperty().get(1), PROPERTY, "1b");
        assertEquals(1, second.getFormproperty().size());
        assertAttributes(second.getFormproperty().get(0), PROPERTY, "2a");

        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(info, out);
        // isEqualNode compares attributes regardless of their order, so the marshaller may write
        // them in any sequence; the marshalled text serves as the failure message.
        assertTrue(parse(xml).isEqualNode(parse(out.toString())), out.toString());
    }

    /** An element whose attributes each hold their own name followed by id. */
    private static String element(String name, List<String> attributes, String id, String content) {
        // Nothing is escaped, so id and content must hold no quotes or stray markup:
        // element("page", List.of("title"), "1", "") gives <page title="title1"></page>.
        StringBuilder xml = new StringBuilder("<").append(name);
        for (String attribute : attributes) {
            xml.append(' ').append(attribute).append("=\"").append(attribute).append(id).append('"');
        }
        return xml.append('>').append(content).append("</").append(name).append('>').toString();
    }

    private static void assertAttributes(Object bean, List<String> attributes, String id) throws Exception {
        for (String attribute : attributes) {
            // Only the first letter is upper-cased: isclustered becomes getIsclustered,
            // tkwebpageinfo becomes getTkwebpageinfo.
            String getter = "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
            assertEquals(attribute + id, bean.getClass().getMethod(getter).invoke(bean), attribute);
        }
    }

    private static Node parse(String xml) throws Exception {
        // Returns the root element, which keeps the XML declaration written by the marshaller out
        // of the comparison.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
    }

}
