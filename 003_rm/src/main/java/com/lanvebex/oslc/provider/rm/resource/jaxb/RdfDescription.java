/*
 * JAXB root binding for an rdf:Description element that carries an rdf:about attribute plus
 * optional child elements. The children are Dublin Core properties, an OSLC change-management
 * service provider and repeated affectsRequirement links. Every binding is declared on a getter,
 * so JAXB reads and writes through the getter and setter pairs, and the XML names and namespaces
 * come only from the annotations. A property left null is omitted when marshalling.
 */
package com.lanvebex.oslc.provider.rm.resource.jaxb;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#", name = "Description")
public class RdfDescription {

	private String about;

	private DctermsModified modified;

	/**
	 * Bound to dcterms:created by the annotation on getCteated, so the Java property name has no
	 * effect on the XML.
	 */
	private DctermsCreated cteated;

	/**
	 * Bound in the change-management namespace, unlike the Dublin Core children around it.
	 */
	private OslcCmServiceProvider serviceProvider;

	private DctermsIdentifier identifier;

	private DctermsTitle title;

	private DctermsCreator creator;

	private DctermsDescription description;

	private DctermsSubject subject;
	
	/**
	 * Marshals as one affectsRequirement element per list entry with no wrapper element. A null or
	 * empty list emits none, and unmarshalling collects the repeated elements back into this list.
	 */
	private List<OslcCmAffectsRequirement> affectsReqList;
	
	
	@XmlElement(name="affectsRequirement",namespace="http://open-services.net/ns/cm#")
	public List<OslcCmAffectsRequirement> getAffectsReqList() {
		return affectsReqList;
	}
	
	public void setAffectsReqList(List<OslcCmAffectsRequirement> affectsReqList) {
		this.affectsReqList = affectsReqList;
	}

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "creator")
	public DctermsCreator getCreator() {
		return creator;
	}
	

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "subject")
	public DctermsSubject getSubject() {
		return subject;
	}

	public void setSubject(DctermsSubject subject) {
		this.subject = subject;
	}

	public void setCreator(DctermsCreator creator) {
		this.creator = creator;
	}

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "description")
	public DctermsDescription getDescription() {
		return description;
	}

	public void setDescription(DctermsDescription description) {
		this.description = description;
	}

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "title")
	public DctermsTitle getTitle() {
		return title;
	}

	public void setTitle(DctermsTitle title) {
		this.title = title;
	}

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "identifier")
	public DctermsIdentifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(DctermsIdentifier identifier) {
		this.identifier = identifier;
	}

	@XmlElement(namespace = "http://open-services.net/ns/cm#", name = "serviceProvider")
	public OslcCmServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(OslcCmServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "created")
	public DctermsCreated getCteated() {
		return cteated;
	}

	public void setCteated(DctermsCreated cteated) {
		this.cteated = cteated;
	}

	/**
	 * Written as the rdf:about attribute on the Description element itself, not as a child
	 * element.
	 */
	@XmlAttribute(name = "about", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	@XmlElement(namespace = "http://purl.org/dc/terms/", name = "modified")
	public DctermsModified getModified() {
		return modified;
	}

	public void setModified(DctermsModified modified) {
		this.modified = modified;
	}

}
