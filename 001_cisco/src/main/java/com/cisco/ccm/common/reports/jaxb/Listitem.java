package com.cisco.ccm.common.reports.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>Listitem</code> class maps to the <code>listitem</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;listitem&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:attribute name=&quot;default&quot; type=&quot;xsd:string&quot; /&gt;
 *         &lt;xsd:attribute name=&quot;selected&quot; type=&quot;xsd:string&quot; /&gt;
 *         &lt;xsd:attribute name=&quot;value&quot; type=&quot;xsd:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "listitem")
public class Listitem {

    @XmlAttribute(name = "default")
    protected String _default;
    @XmlAttribute
    protected String selected;
    @XmlAttribute(required = true)
    protected String value;

    /**
     * Gets the value of the default property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Gets the value of the selected property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelected() {
        return selected;
    }

    /**
     * Sets the value of the selected property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSelected(String value) {
        this.selected = value;
    }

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
