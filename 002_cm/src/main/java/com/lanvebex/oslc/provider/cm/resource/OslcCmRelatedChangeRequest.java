/*
 * JAXB binding of an oslc_cm:relatedChangeRequest element. Its rdf:resource attribute holds the
 * URI of the related change, which the field maps turn into the from[Change Action].to
 * relationship.
 */
package com.lanvebex.oslc.provider.cm.resource;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "relatedChangeRequest", namespace = "http://open-services.net/ns/cm#")
public class OslcCmRelatedChangeRequest {
    private String resource;

    /**
     * Null when the element carries no rdf:resource attribute.
     */
    @XmlAttribute(namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#", name = "resource")
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
