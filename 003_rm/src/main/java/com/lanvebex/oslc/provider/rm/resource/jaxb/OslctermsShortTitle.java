/*
 * Binds the OSLC core shortTitle element, with its text content in value and its rdf:parseType
 * attribute in parseType. Unlike the Dublin Core siblings, it uses the open-services core
 * namespace.
 */
package com.lanvebex.oslc.provider.rm.resource.jaxb;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlValue;

@XmlRootElement(namespace = "http://open-services.net/ns/core#", name = "shortTitle")
public class OslctermsShortTitle {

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
