package com.cisco.ccm.common.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}formproperty" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="pagename" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *       &lt;attribute name="title" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="bundle" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="topicmarker" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="findlisttopicmarker" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="description" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="formname" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="index" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="webapp" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "formproperty"
})
@XmlRootElement(name = "page")
public class Page {

    // Has no annotation, so under FIELD access it maps to the child formproperty elements in
    // document order, as propOrder names it. It is null until getFormproperty or unmarshalling
    // fills it.
    protected List<Formproperty> formproperty;
    // CollapsedStringAdapter trims the value and merges whitespace runs into one space on
    // unmarshal, so "  main   page " becomes "main page". As an xs:ID, the value must be unique
    // within the document.
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    protected String pagename;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String title;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String bundle;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String topicmarker;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String findlisttopicmarker;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String description;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String formname;
    // Text only, and independent of the index attribute on each formproperty.
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String index;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String webapp;

    /**
     * Gets the value of the formproperty property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the formproperty property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFormproperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Formproperty }
     * 
     * 
     */
    public List<Formproperty> getFormproperty() {
        // Created lazily, so this never returns null. A page with no formproperty children and a
        // fresh Page both give an empty list.
        if (formproperty == null) {
            formproperty = new ArrayList<Formproperty>();
        }
        // Returns the live list, not a copy. Adding to it is the only way to add properties, since
        // there is no setter.
        return this.formproperty;
    }

    /**
     * Gets the value of the pagename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPagename() {
        return pagename;
    }

    /**
     * Sets the value of the pagename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPagename(String value) {
        // Bypasses the collapse adapter, so setPagename(" a ") keeps the spaces and is marshalled
        // as " a ". Nothing here checks that the ID is unique.
        this.pagename = value;
    }

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the bundle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBundle() {
        return bundle;
    }

    /**
     * Sets the value of the bundle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBundle(String value) {
        this.bundle = value;
    }

    /**
     * Gets the value of the topicmarker property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTopicmarker() {
        return topicmarker;
    }

    /**
     * Sets the value of the topicmarker property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTopicmarker(String value) {
        this.topicmarker = value;
    }

    /**
     * Gets the value of the findlisttopicmarker property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFindlisttopicmarker() {
        return findlisttopicmarker;
    }

    /**
     * Sets the value of the findlisttopicmarker property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFindlisttopicmarker(String value) {
        this.findlisttopicmarker = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the formname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormname() {
        return formname;
    }

    /**
     * Sets the value of the formname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormname(String value) {
        this.formname = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * Gets the value of the webapp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWebapp() {
        return webapp;
    }

    /**
     * Sets the value of the webapp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWebapp(String value) {
        // Set as given; like the other attributes, a null value is left out on marshal.
        this.webapp = value;
    }

}
