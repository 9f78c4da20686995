package com.lanvebex.oslc.provider.rm.resource.jaxb;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * JAXB mapping of the rdf:RDF root that wraps one RM rdf:Description.
 */
@XmlRootElement(namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#", name = "RDF")
public class RMResourceModel {

	private RdfRMDescription rd;

	@XmlElement(namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#", name = "Description")
	public RdfRMDescription getRd() {
		return rd;
	}

	public void setRd(RdfRMDescription rd) {
		this.rd = rd;
	}

}
