/*
 * JAXB root for an rdf:RDF document holding one rdf:Description, unmarshalled into the
 * RdfCMDescription that the field-map builders read.
 */
package com.lanvebex.oslc.provider.cm.resource;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RDF", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
public class CMResourceModel {
    /**
     * Null when the document has no rdf:Description.
     */
    private RdfCMDescription rd;

    @XmlElement(name = "Description", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
    public RdfCMDescription getRd() {
        return rd;
    }

    public void setRd(RdfCMDescription rd) {
        this.rd = rd;
    }
}
