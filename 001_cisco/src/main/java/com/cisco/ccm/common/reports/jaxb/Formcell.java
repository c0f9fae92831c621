package com.cisco.ccm.common.reports.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <P>
 * Used for both usr and sp reports.
 * <P> The <code>Formcell</code> class maps to the <code>formcell</code> element
 * in GRT.xsd. It is described as follows:
 * 
 * <pre>
 * &lt;xsd:element name=&quot;formcell&quot;&gt;
 *     &lt;xsd:complexType&gt;
 *         &lt;xsd:choice&gt;
 *             &lt;xsd:element ref=&quot;button&quot; minOccurs=&quot;0&quot; /&gt;
 *             &lt;xsd:element ref=&quot;textbox&quot; minOccurs=&quot;0&quot; /&gt;
 *             &lt;xsd:element ref=&quot;checkbox&quot; minOccurs=&quot;0&quot; /&gt;
 *             &lt;xsd:element ref=&quot;listbox&quot; minOccurs=&quot;0&quot; /&gt;
 *         &lt;/xsd:choice&gt;
 *     &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "button", "textbox", "checkbox", "listbox" })
@XmlRootElement(name = "formcell")
public class Formcell {

    protected Button button;
    protected Textbox textbox;
    protected Checkbox checkbox;
    protected Listbox listbox;

    /**
     * Gets the value of the button property.
     * 
     * @return possible object is {@link Button }
     * 
     */
    public Button getButton() {
        return button;
    }

    /**
     * Sets the value of the button property.
     * 
     * @param value
     *            allowed object is {@link Button }
     * 
     */
    public void setButton(Button value) {
        this.button = value;
    }

    /**
     * Gets the value of the textbox property.
     * 
     * @return possible object is {@link Textbox }
     * 
     */
    public Textbox getTextbox() {
        return textbox;
    }

    /**
     * Sets the value of the textbox property.
     * 
     * @param value
     *            allowed object is {@link Textbox }
     * 
     */
    public void setTextbox(Textbox value) {
        this.textbox = value;
    }

    /**
     * Gets the value of the checkbox property.
     * 
     * @return possible object is {@link Checkbox }
     * 
     */
    public Checkbox getCheckbox() {
        return checkbox;
    }

    /**
     * Sets the value of the checkbox property.
     * 
     * @param value
     *            allowed object is {@link Checkbox }
     * 
     */
    public void setCheckbox(Checkbox value) {
        this.checkbox = value;
    }

    /**
     * Gets the value of the listbox property.
     * 
     * @return possible object is {@link Listbox }
     * 
     */
    public Listbox getListbox() {
        return listbox;
    }

    /**
     * Sets the value of the listbox property.
     * 
     * @param value
     *            allowed object is {@link Listbox }
     * 
     */
    public void setListbox(Listbox value) {
        this.listbox = value;
    }

}
