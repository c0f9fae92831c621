package com.cisco.ccm.common.reports.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>Listbox</code> class maps to the <code>listbox</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;listbox&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:sequence&gt;
 *             &lt;xsd:element ref=&quot;listitem&quot; maxOccurs=&quot;unbounded&quot; /&gt;
 *         &lt;/xsd:sequence&gt;
 *         &lt;xsd:attribute name=&quot;name&quot; type=&quot;xsd:string&quot; use=&quot;required&quot; /&gt;
 *         &lt;xsd:attribute name=&quot;size&quot; type=&quot;xsd:string&quot; /&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "listitem" })
@XmlRootElement(name = "listbox")
public class Listbox {

    @XmlElement(required = true)
    protected List<Listitem> listitem;
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute
    protected String size;

    /**
     * Gets the value of the listitem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the listitem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getListitem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Listitem }
     * 
     * 
     */
    public List<Listitem> getListitem() {
        if (listitem == null) {
            listitem = new ArrayList<Listitem>();
        }
        return this.listitem;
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

    /**
     * Gets the value of the size property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSize(String value) {
        this.size = value;
    }

}
