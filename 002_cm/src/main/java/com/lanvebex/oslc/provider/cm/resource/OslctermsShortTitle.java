/*
 * Binds the OSLC core shortTitle element for JAXB. The element's text is held in value, and an
 * optional parseType attribute in the same namespace is carried alongside it.
 */
package com.lanvebex.oslc.provider.cm.resource;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "shortTitle", namespace = "http://open-services.net/ns/core#")
public class OslctermsShortTitle {
    private String parseType;
    private String value;

    @XmlAttribute(namespace = "http://open-services.net/ns/core#", name = "parseType")
    public String getParseType() {
        return parseType;
    }

    public void setParseType(String parseType) {
        this.parseType = parseType;
    }

    @XmlValue
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
