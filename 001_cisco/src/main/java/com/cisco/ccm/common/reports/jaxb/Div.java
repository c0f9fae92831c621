package com.cisco.ccm.common.reports.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>Div</code> class maps to the <code>div</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;div&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:choice maxOccurs=&quot;unbounded&quot;&gt;
 *             &lt;xsd:element ref=&quot;div&quot; /&gt;
 *             &lt;xsd:element ref=&quot;table&quot; /&gt;
 *             &lt;xsd:element ref=&quot;comment&quot; /&gt;
 *         &lt;/xsd:choice&gt;
 *         &lt;xsd:attribute name=&quot;id&quot; type=&quot;xsd:string&quot; /&gt;
 *         &lt;xsd:attribute name=&quot;style&quot; type=&quot;xsd:string&quot; default=&quot;detail&quot; /&gt;
 *         &lt;xsd:attribute name=&quot;summary&quot; type=&quot;xsd:string&quot; /&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "commentOrTableOrDiv" })
@XmlRootElement(name = "div")
public class Div {

    /**
     * Gets the value of the commentOrTableOrDiv property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the commentOrTableOrDiv property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCommentOrTableOrDiv().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Comment} {@link Table} {@link Div}
     */
    @XmlElements( { @XmlElement(name = "div", type = Div.class), @XmlElement(name = "table", type = Table.class),
            @XmlElement(name = "comment", type = Comment.class) })
    protected List<Object> commentOrTableOrDiv;
    @XmlAttribute
    protected String id;
    @XmlAttribute
    protected String style;
    @XmlAttribute
    protected String summary;

    /**
     * Gets the value of the commentOrTableOrDiv property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the commentOrTableOrDiv property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCommentOrTableOrDiv().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Comment} {@link Table} {@link Div}
     * 
     * 
     */
    public List<Object> getCommentOrTableOrDiv() {
        if (commentOrTableOrDiv == null) {
            commentOrTableOrDiv = new ArrayList<Object>();
        }
        return this.commentOrTableOrDiv;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the style property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStyle() {
        if (style == null) {
            return "detail";
        } else {
            return style;
        }
    }

    /**
     * Sets the value of the style property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setStyle(String value) {
        this.style = value;
    }

    /**
     * Gets the value of the summary property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Sets the value of the summary property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSummary(String value) {
        this.summary = value;
    }

}
