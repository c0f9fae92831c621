package com.cisco.ccm.common.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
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
 *       &lt;attribute name="property" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="length" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="isclustered" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="tkrelatedfieldinfo" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="nullallowed" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="iscascadedelete" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="defaultvalue" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="migrationsource" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="tablename" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="maxlength" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="tktableinfo" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="isunique" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="index" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="tkwebpageinfo" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="dntype" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="checkconstraint" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="fieldname" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="fieldtype" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="validation" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="notmodifiable" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="tkfieldinfo" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="isindexed" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="tkadminfieldinfo" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="propnotnull" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="propnull" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *       &lt;attribute name="overunique" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "formproperty")
public class Formproperty {

    /**
     * With FIELD access JAXB reads and writes these fields directly, so the getters and setters
     * below are not called during marshalling or unmarshalling. required = true is not enforced on
     * unmarshal unless a schema is set on the unmarshaller, so a missing attribute simply leaves
     * the field null.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String property;
    /**
     * NormalizedStringAdapter turns each tab, carriage return and line feed into a space on
     * unmarshal, but it does not trim or merge spaces. For example, "a\t\tb" becomes "a  b", with
     * two spaces.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String label;
    /**
     * Held as text like every attribute here. Callers that need a number must parse it and handle
     * a blank or non-numeric value themselves.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String length;
    /**
     * Flag kept as the raw attribute text; nothing in this class checks it against a fixed set of
     * values.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String isclustered;
    /**
     * Kept exactly as read after normalization; this class does not resolve or validate what it
     * refers to.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String tkrelatedfieldinfo;
    /**
     * Flag text only, never turned into a boolean here, so comparisons must match the exact text
     * used in the XML.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String nullallowed;
    /**
     * Flag text. An attribute present with no content gives an empty string, not null.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String iscascadedelete;
    /**
     * defaultvalue="" gives an empty string, while an absent attribute gives null. Callers that
     * treat both alike must check for both.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String defaultvalue;
    /**
     * Kept as read. Leading and trailing spaces survive because the adapter does not trim.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String migrationsource;
    /**
     * Spaces around the name in the XML are kept, so comparisons against it see them too.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String tablename;
    /**
     * Separate attribute from length; nothing here keeps the two consistent or checks that either
     * is numeric.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String maxlength;
    /**
     * Kept as text; no link to tablename is checked here.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String tktableinfo;
    /**
     * Flag text. It is not combined with overunique, which is a separate optional attribute.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String isunique;
    /**
     * Same attribute name as on page, but this value belongs to the property and is independent of
     * the page's index.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String index;
    /**
     * Kept as text; this class does not check it against any page.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String tkwebpageinfo;
    /**
     * Kept as text; no fixed set of values is checked.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String dntype;
    /**
     * May hold characters that XML must escape; JAXB escapes them on write and unescapes them on
     * read.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String checkconstraint;
    /**
     * Kept as read, including any spaces around the name.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String fieldname;
    /**
     * Kept as text; no link to validation or length is checked here.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String fieldtype;
    /**
     * Stored only; no validation is run from this value in this class.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String validation;
    /**
     * Flag text only; this class does not use it to block setters or any other change.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String notmodifiable;
    /**
     * Kept as text after tab and line-break normalization.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String tkfieldinfo;
    /**
     * Flag text. It is not checked against index or isunique.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String isindexed;
    /**
     * Last of the required attributes; the three below are optional in the schema.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String tkadminfieldinfo;
    /**
     * Optional, so this is null whenever the attribute is absent, even when a schema is used.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String propnotnull;
    /**
     * Optional; null when absent. It is not checked against propnotnull, so both may be set.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String propnull;
    /**
     * Optional; null when absent.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String overunique;

    /**
     * Gets the value of the property property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProperty() {
        // May be null if the attribute was missing and no schema validation ran.
        return property;
    }

    /**
     * Sets the value of the property property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProperty(String value) {
        // The adapter acts only on unmarshal input, so a value set here is marshalled unchanged,
        // tabs and line feeds included.
        this.property = value;
    }

    /**
     * Gets the value of the label property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the length property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLength() {
        return length;
    }

    /**
     * Sets the value of the length property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLength(String value) {
        this.length = value;
    }

    /**
     * Gets the value of the isclustered property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsclustered() {
        return isclustered;
    }

    /**
     * Sets the value of the isclustered property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsclustered(String value) {
        this.isclustered = value;
    }

    /**
     * Gets the value of the tkrelatedfieldinfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTkrelatedfieldinfo() {
        return tkrelatedfieldinfo;
    }

    /**
     * Sets the value of the tkrelatedfieldinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTkrelatedfieldinfo(String value) {
        this.tkrelatedfieldinfo = value;
    }

    /**
     * Gets the value of the nullallowed property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNullallowed() {
        return nullallowed;
    }

    /**
     * Sets the value of the nullallowed property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNullallowed(String value) {
        this.nullallowed = value;
    }

    /**
     * Gets the value of the iscascadedelete property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIscascadedelete() {
        return iscascadedelete;
    }

    /**
     * Sets the value of the iscascadedelete property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIscascadedelete(String value) {
        this.iscascadedelete = value;
    }

    /**
     * Gets the value of the defaultvalue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultvalue() {
        return defaultvalue;
    }

    /**
     * Sets the value of the defaultvalue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultvalue(String value) {
        // Setting null leaves the attribute out on marshal, while an empty string writes it with
        // no content.
        this.defaultvalue = value;
    }

    /**
     * Gets the value of the migrationsource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMigrationsource() {
        return migrationsource;
    }

    /**
     * Sets the value of the migrationsource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMigrationsource(String value) {
        this.migrationsource = value;
    }

    /**
     * Gets the value of the tablename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTablename() {
        return tablename;
    }

    /**
     * Sets the value of the tablename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTablename(String value) {
        this.tablename = value;
    }

    /**
     * Gets the value of the maxlength property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaxlength() {
        return maxlength;
    }

    /**
     * Sets the value of the maxlength property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaxlength(String value) {
        this.maxlength = value;
    }

    /**
     * Gets the value of the tktableinfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTktableinfo() {
        return tktableinfo;
    }

    /**
     * Sets the value of the tktableinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTktableinfo(String value) {
        this.tktableinfo = value;
    }

    /**
     * Gets the value of the isunique property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsunique() {
        return isunique;
    }

    /**
     * Sets the value of the isunique property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsunique(String value) {
        this.isunique = value;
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
     * Gets the value of the tkwebpageinfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTkwebpageinfo() {
        return tkwebpageinfo;
    }

    /**
     * Sets the value of the tkwebpageinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTkwebpageinfo(String value) {
        this.tkwebpageinfo = value;
    }

    /**
     * Gets the value of the dntype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDntype() {
        return dntype;
    }

    /**
     * Sets the value of the dntype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDntype(String value) {
        this.dntype = value;
    }

    /**
     * Gets the value of the checkconstraint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCheckconstraint() {
        return checkconstraint;
    }

    /**
     * Sets the value of the checkconstraint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCheckconstraint(String value) {
        this.checkconstraint = value;
    }

    /**
     * Gets the value of the fieldname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldname() {
        return fieldname;
    }

    /**
     * Sets the value of the fieldname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldname(String value) {
        this.fieldname = value;
    }

    /**
     * Gets the value of the fieldtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldtype() {
        return fieldtype;
    }

    /**
     * Sets the value of the fieldtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldtype(String value) {
        this.fieldtype = value;
    }

    /**
     * Gets the value of the validation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValidation() {
        return validation;
    }

    /**
     * Sets the value of the validation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValidation(String value) {
        this.validation = value;
    }

    /**
     * Gets the value of the notmodifiable property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotmodifiable() {
        return notmodifiable;
    }

    /**
     * Sets the value of the notmodifiable property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotmodifiable(String value) {
        this.notmodifiable = value;
    }

    /**
     * Gets the value of the tkfieldinfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTkfieldinfo() {
        return tkfieldinfo;
    }

    /**
     * Sets the value of the tkfieldinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTkfieldinfo(String value) {
        this.tkfieldinfo = value;
    }

    /**
     * Gets the value of the isindexed property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsindexed() {
        return isindexed;
    }

    /**
     * Sets the value of the isindexed property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsindexed(String value) {
        this.isindexed = value;
    }

    /**
     * Gets the value of the tkadminfieldinfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTkadminfieldinfo() {
        return tkadminfieldinfo;
    }

    /**
     * Sets the value of the tkadminfieldinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTkadminfieldinfo(String value) {
        this.tkadminfieldinfo = value;
    }

    /**
     * Gets the value of the propnotnull property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropnotnull() {
        return propnotnull;
    }

    /**
     * Sets the value of the propnotnull property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropnotnull(String value) {
        this.propnotnull = value;
    }

    /**
     * Gets the value of the propnull property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropnull() {
        return propnull;
    }

    /**
     * Sets the value of the propnull property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropnull(String value) {
        this.propnull = value;
    }

    /**
     * Gets the value of the overunique property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOverunique() {
        return overunique;
    }

    /**
     * Sets the value of the overunique property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOverunique(String value) {
        this.overunique = value;
    }

}
