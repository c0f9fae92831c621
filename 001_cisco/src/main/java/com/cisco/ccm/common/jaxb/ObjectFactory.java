package com.cisco.ccm.common.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.cisco.ccm.common.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.cisco.ccm.common.jaxb
     * 
     */
    public ObjectFactory() {}

    /**
     * Create an instance of {@link Page }
     * 
     */
    public Page createPage() {
        // JAXB finds this @XmlRegistry class when a context is built for the package. Each method
        // returns a new instance with every field null.
        return new Page();
    }

    /**
     * Create an instance of {@link Webpageinfo }
     * 
     */
    public Webpageinfo createWebpageinfo() {
        // Its page list is created on the first call to getPage.
        return new Webpageinfo();
    }

    /**
     * Create an instance of {@link Formproperty }
     * 
     */
    public Formproperty createFormproperty() {
        // All attributes stay null until they are set or unmarshalled.
        return new Formproperty();
    }

}
