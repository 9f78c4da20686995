/*
 * Holds the publisher identity strings that createPublisherRdfResource writes, and Property
 * constants for the dsx namespace. The constants are created the same way as in OslcCore, through
 * a model kept only for that purpose.
 */
package com.lanvebex.oslc.model;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;

public interface OslcEnovia {
	static final String 	PublisherIdentifier			= "http://publisher.example/";
	static final String 	PublisherTitle				= "Example Publisher";
	/**
	 * While this is null, createPublisherRdfResource skips the icon; a URI here adds an oslc:icon
	 * link to the publisher node.
	 */
	static final String 	PublisherIconUri			= null;
	
	static final Model		model = ModelFactory.createDefaultModel();
	
	/**
	 * createEnoviaOslcModel registers this prefix for DS_NAMESPACE.
	 */
	static final String		DS_PREFIX					= "dsx";
	static final String		DS_NAMESPACE				= "http://www.3ds.com/ns/oslc#";
	
	static final Property	TYPE = model.createProperty(DS_NAMESPACE+"type");
	static final Property	NAME= model.createProperty(DS_NAMESPACE+"name");
	static final Property	REVISION = model.createProperty(DS_NAMESPACE+"revision");
	/**
	 * The Java name current maps to the local name state.
	 */
	static final Property	current= model.createProperty(DS_NAMESPACE+"state");
	static final Property	priority = model.createProperty(DS_NAMESPACE+"priority");
	static final Property	difficulty = model.createProperty(DS_NAMESPACE+"difficulty");
	static final Property	category = model.createProperty(DS_NAMESPACE+"category");
	static final Property	classification = model.createProperty(DS_NAMESPACE+"classification");
	static final Property	oauthDomain = model.createProperty(DS_NAMESPACE+"oauthDomain");
	static final Property	severity = model.createProperty(DS_NAMESPACE+"severity");

}
