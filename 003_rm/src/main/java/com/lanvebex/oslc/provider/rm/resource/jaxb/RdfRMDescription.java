/*
 * Extends the rdf:Description binding with requirement-management children. These are an OSLC core
 * shortTitle, a dcterms:contributor, and repeated decomposedBy, satisfiedBy and affectedBy links
 * in the rm namespace. It declares the same root name and namespace as its parent, so instances
 * also marshal as rdf:Description.
 */
package com.lanvebex.oslc.provider.rm.resource.jaxb;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#", name = "Description")
public class RdfRMDescription extends RdfDescription{

	/**
	 * Starting null means each of these children is omitted on marshalling until a setter supplies
	 * a value.
	 */
	private OslctermsShortTitle shortTitle = null ;
	private DctermsContributor contributor = null ;
	/**
	 * Each of these lists maps to one repeated element per entry with no wrapper, so an element
	 * name such as decomposedBy can appear any number of times.
	 */
	private List<OslcRmDecomposedBy> decomposedByList = null ;
	private List<OslcRmSatisfiedBy> satisfiedByList = null ;
	private List<OslcRmAffectedBy> affectedByList = null ;
	
	
	
	@XmlElement(namespace = "http://open-services.net/ns/core#", name = "shortTitle")
	public OslctermsShortTitle getShortTitle() {
		return shortTitle;
	}
	public void setShortTitle(OslctermsShortTitle shortTitle) {
		this.shortTitle = shortTitle;
	}
	@XmlElement(namespace = "http://open-services.net/ns/rm#", name = "decomposedBy")
	public List<OslcRmDecomposedBy> getDecomposedByList() {
		return decomposedByList;
	}
	public void setDecomposedByList(List<OslcRmDecomposedBy> decomposedByList) {
		this.decomposedByList = decomposedByList;
	}
	@XmlElement(namespace = "http://open-services.net/ns/rm#", name = "satisfiedBy")
	public List<OslcRmSatisfiedBy> getSatisfiedByList() {
		return satisfiedByList;
	}
	public void setSatisfiedByList(List<OslcRmSatisfiedBy> satisfiedByList) {
		this.satisfiedByList = satisfiedByList;
	}
	
	@XmlElement(namespace = "http://open-services.net/ns/rm#", name = "affectedBy")
	public List<OslcRmAffectedBy> getAffectedByList() {
		return affectedByList;
	}
	public void setAffectedByList(List<OslcRmAffectedBy> affectedByList) {
		this.affectedByList = affectedByList;
	}
	/**
	 * Bound to the same dcterms:contributor element that the parent's serviceProvider code adds as
	 * an RDF property, here as its own element class.
	 */
	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "contributor")
	public DctermsContributor getContributor() {
		return contributor;
	}
	public void setContributor(DctermsContributor contributor) {
		this.contributor = contributor;
	}
	
}
