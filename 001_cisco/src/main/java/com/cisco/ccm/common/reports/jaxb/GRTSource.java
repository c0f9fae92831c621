package com.cisco.ccm.common.reports.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>GRTSource</code> class maps to the <code>GRTSource</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;GRTSource&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:choice maxOccurs=&quot;unbounded&quot;&gt;
 *             &lt;xsd:element ref=&quot;comment&quot; /&gt;
 *             &lt;xsd:element ref=&quot;form&quot; /&gt;
 *             &lt;xsd:element name=&quot;title&quot; type=&quot;xsd:string&quot; /&gt;
 *             &lt;xsd:element ref=&quot;div&quot; /&gt;
 *             &lt;xsd:element ref=&quot;table&quot; /&gt;
 *         &lt;/xsd:choice&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "titleOrCommentOrTable" })
@XmlRootElement(name = "GRTSource")
public class GRTSource {

    /**
     * Gets the value of the titleOrCommentOrTable property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the titleOrCommentOrTable property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTitleOrCommentOrTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Form} {@link Table} {@link String } {@link Comment} {@link Div }
     */
    @XmlElements( { @XmlElement(name = "comment", type = Comment.class), @XmlElement(name = "form", type = Form.class),
            @XmlElement(name = "title", type = String.class), @XmlElement(name = "div", type = Div.class),
            @XmlElement(name = "table", type = Table.class) })
    protected List<Object> titleOrCommentOrTable;

    /**
     * Gets the value of the titleOrCommentOrTable property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the titleOrCommentOrTable property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTitleOrCommentOrTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Form } {@link Table } {@link String } {@link Comment } {@link Div }
     * 
     * 
     */
    public List<Object> getTitleOrCommentOrTable() {
        if (titleOrCommentOrTable == null) {
            titleOrCommentOrTable = new ArrayList<Object>();
        }
        return this.titleOrCommentOrTable;
    }

}
