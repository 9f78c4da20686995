package com.lanvebex.oslc.provider.rm.resource.jaxb;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * JAXB link holder whose target URI is written as the rdf:resource attribute of rm affectedBy.
 */
@XmlRootElement(namespace = "http://open-services.net/ns/rm#", name = "affectedBy")
public class OslcRmAffectedBy {

	private String resource;

	@XmlAttribute(name = "resource", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

}
