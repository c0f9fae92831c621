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
 * 
 * <P> The <code>GRTReport</code> class maps to the <code>GRTReport</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;GRTReport&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:sequence&gt;
 *             &lt;xsd:element name=&quot;title&quot; type=&quot;xsd:string&quot; /&gt;
 *             &lt;xsd:choice maxOccurs=&quot;unbounded&quot;&gt;
 *                 &lt;xsd:element ref=&quot;comment&quot; /&gt;
 *                 &lt;xsd:element ref=&quot;GRTSource&quot; /&gt;
 *             &lt;/xsd:choice&gt;
 *         &lt;/xsd:sequence&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "title", "commentOrGRTSource" })
@XmlRootElement(name = "GRTReport")
public class GRTReport {

    @XmlElement(required = true)
    protected String title;

    /**
     * Gets the value of the commentOrGRTSource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the commentOrGRTSource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCommentOrGRTSource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Comment} {@link GRTSource}
     */
    @XmlElements( { @XmlElement(name = "comment", type = Comment.class), @XmlElement(name = "GRTSource", type = GRTSource.class) })
    protected List<Object> commentOrGRTSource;

    /**
     * Gets the value of the title property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the commentOrGRTSource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the commentOrGRTSource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCommentOrGRTSource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Comment} {@link GRTSource }
     * 
     * 
     */
    public List<Object> getCommentOrGRTSource() {
        if (commentOrGRTSource == null) {
            commentOrGRTSource = new ArrayList<Object>();
        }
        return this.commentOrGRTSource;
    }

}
