/*
 * Extends the RDF Description element with change-management properties for JAXB: an OSLC core
 * shortTitle and two lists of links in the OSLC CM namespace. Marshalling writes whichever of
 * these properties are set as child elements of rdf:Description, and unmarshalling fills them back
 * through the setters.
 */
package com.lanvebex.oslc.provider.cm.resource;

import com.lanvebex.oslc.provider.rm.resource.jaxb.RdfDescription;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "Description", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
public class RdfCMDescription extends RdfDescription {

    private OslctermsShortTitle shortTitle;

    /**
     * Starts as null rather than empty, and a null list writes no relatedChangeRequest elements at
     * all.
     */
    private List<OslcCmRelatedChangeRequest> relatedChangeRequestList = null;

    private List<OslcCmAffectedByDefect> affectedByDefectList = null;

    @XmlElement(name = "shortTitle", namespace = "http://open-services.net/ns/core#")
    public OslctermsShortTitle getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(OslctermsShortTitle shortTitle) {
        this.shortTitle = shortTitle;
    }

    /**
     * No wrapper element is declared, so each list entry is written as its own sibling
     * relatedChangeRequest element.
     */
    @XmlElement(name = "relatedChangeRequest", namespace = "http://open-services.net/ns/cm#")
    public List<OslcCmRelatedChangeRequest> getRelatedChangeRequestList() {
        return relatedChangeRequestList;
    }

    public void setRelatedChangeRequestList(List<OslcCmRelatedChangeRequest> relatedChangeRequestList) {
        this.relatedChangeRequestList = relatedChangeRequestList;
    }

    /**
     * Like the related-change list, entries appear as repeated affectedByDefect elements with no
     * wrapper, and a null list emits none.
     */
    @XmlElement(name = "affectedByDefect", namespace = "http://open-services.net/ns/cm#")
    public List<OslcCmAffectedByDefect> getAffectedByDefectList() {
        return affectedByDefectList;
    }

    public void setAffectedByDefectList(List<OslcCmAffectedByDefect> affectedByDefectList) {
        this.affectedByDefectList = affectedByDefectList;
    }
}
