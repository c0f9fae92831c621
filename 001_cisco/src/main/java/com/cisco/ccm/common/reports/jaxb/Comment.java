package com.cisco.ccm.common.reports.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>Comment</code> class maps to the <code>comment</code> element
 * in GRT.xsd. It holds the text of a comment. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;comment&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:simpleContent&gt;
 *             &lt;xsd:extension base=&quot;xsd:string&quot; /&gt;
 *         &lt;/xsd:simpleContent&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "comment")
public class Comment {

    @XmlValue
    protected String value;

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

}
