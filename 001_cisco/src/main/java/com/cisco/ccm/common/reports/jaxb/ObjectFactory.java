package com.cisco.ccm.common.reports.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 
 * <P>
 * Used for both usr and sp reports.
 * <P> This object contains factory methods for each Java content interface and Java
 * element interface in the com.cisco.ccm.common.reports.jaxb package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content can
 * consist of schema derived interfaces and classes representing the binding of schema
 * type definitions, element declarations and model groups. Factory methods for each
 * of these are provided in this class.
 * 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Title_QNAME = new QName("", "title");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.cisco.ccm.common.reports.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GRTSource }
     * 
     */
    public GRTSource createGRTSource() {
        return new GRTSource();
    }

    /**
     * Create an instance of {@link Row }
     * 
     */
    public Row createRow() {
        return new Row();
    }

    /**
     * Create an instance of {@link Form }
     * 
     */
    public Form createForm() {
        return new Form();
    }

    /**
     * Create an instance of {@link Formcell }
     * 
     */
    public Formcell createFormcell() {
        return new Formcell();
    }

    /**
     * Create an instance of {@link Button }
     * 
     */
    public Button createButton() {
        return new Button();
    }

    /**
     * Create an instance of {@link Cell }
     * 
     */
    public Cell createCell() {
        return new Cell();
    }

    /**
     * Create an instance of {@link Listitem }
     * 
     */
    public Listitem createListitem() {
        return new Listitem();
    }

    /**
     * Create an instance of {@link GRTReport }
     * 
     */
    public GRTReport createGRTReport() {
        return new GRTReport();
    }

    /**
     * Create an instance of {@link Table }
     * 
     */
    public Table createTable() {
        return new Table();
    }

    /**
     * Create an instance of {@link Listbox }
     * 
     */
    public Listbox createListbox() {
        return new Listbox();
    }

    /**
     * Create an instance of {@link Div }
     * 
     */
    public Div createDiv() {
        return new Div();
    }

    /**
     * Create an instance of {@link Comment }
     * 
     */
    public Comment createComment() {
        return new Comment();
    }

    /**
     * Create an instance of {@link Textbox }
     * 
     */
    public Textbox createTextbox() {
        return new Textbox();
    }

    /**
     * Create an instance of {@link Checkbox }
     * 
     */
    public Checkbox createCheckbox() {
        return new Checkbox();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "title")
    public JAXBElement<String> createTitle(String value) {
        return new JAXBElement<String>(_Title_QNAME, String.class, null, value);
    }

}
