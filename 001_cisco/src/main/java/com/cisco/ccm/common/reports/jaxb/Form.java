package com.cisco.ccm.common.reports.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>Form</code> class maps to the <code>form</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;form&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:sequence&gt;
 *             &lt;xsd:element ref=&quot;table&quot; /&gt;
 *         &lt;/xsd:sequence&gt;
 *         &lt;xsd:attribute name=&quot;name&quot; type=&quot;xsd:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "table" })
@XmlRootElement(name = "form")
public class Form {

    @XmlElement(required = true)
    protected Table table;
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the table property.
     * 
     * @return possible object is {@link Table }
     * 
     */
    public Table getTable() {
        return table;
    }

    /**
     * Sets the value of the table property.
     * 
     * @param value
     *            allowed object is {@link Table }
     * 
     */
    public void setTable(Table value) {
        this.table = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

}
