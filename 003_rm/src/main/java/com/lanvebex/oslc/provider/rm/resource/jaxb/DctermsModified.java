/*
 * Wraps the modified text as element content, with parseType as an optional attribute in the rdf
 * namespace. A null parseType is simply not written. Reading an element without that attribute
 * keeps parseType null.
 */
package com.lanvebex.oslc.provider.rm.resource.jaxb;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * JAXB text holder with an optional rdf:parseType attribute, written as dcterms modified.
 */
@XmlRootElement(namespace = "http://purl.org/dc/terms/", name = "modified")
public class DctermsModified {

	private String value;
	private String parseType;

	@XmlAttribute(name = "parseType", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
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
