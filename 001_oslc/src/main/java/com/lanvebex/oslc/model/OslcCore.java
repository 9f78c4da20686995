/*
 * Declares shared Jena Property constants for the OSLC core vocabulary, plus prefix and namespace
 * strings, which OslcModelUtils uses as predicates, rdf:type values and prefix registrations when
 * it builds service provider documents. Each constant joins a namespace string to a local name and
 * is created through one default model held in the interface. That model only makes the Property
 * objects and gets no statements from them. Capitalised names mostly denote OSLC classes used as
 * types and lower-case names denote predicates. The Java name does not always match the local
 * name, so check the string before reusing a constant.
 */
package com.lanvebex.oslc.model;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;

public interface OslcCore {
	/**
	 * Interface fields are implicitly public, static and final, so this one model is shared by
	 * every reader of these constants; createProperty adds no triples, so the model stays empty.
	 */
	static final Model model = ModelFactory.createDefaultModel();
	
	/**
	 * createEnoviaOslcModel registers this prefix for namespace, so writers that use prefixes can
	 * abbreviate these URIs as oslc terms.
	 */
	static final String				prefix 		= "oslc";
	static final String				namespace 	= "http://open-services.net/ns/core#";
	/**
	 * Names the namespace URI itself, ending in '#', not a term inside it.
	 */
	public static final Property	namespaceProp = model.createProperty(namespace);

	/**
	 * Only the prefix is held here; createEnoviaOslcModel pairs it with the namespace URI from
	 * Jena's DCTerms vocabulary.
	 */
	static final String				dcTermsPrefix 		= "dcterms";

	/**
	 * Separate attribute namespace; in this interface only modifiedOn is built from it.
	 */
	static final String				doorsAttrNamespace 	= "http://jazz.net/ns/rm/doors/attribute#";
	
	static final Property			satisfiedBy = model.createProperty(namespace+"satisfiedBy");
	static final Property			satisfies = model.createProperty(namespace+"satisfies");
	static final Property			instanceShape = model.createProperty(namespace+"instanceShape");
	static final Property			decomposedBy = model.createProperty(namespace+"decomposedBy");
	static final Property			decomposes = model.createProperty(namespace+"decomposes");

	/**
	 * These two differ only in case and swap the word order of the URI: ServiceCatalogProvider has
	 * the local name ServiceProviderCatalog, and serviceCatalogProvider has
	 * serviceProviderCatalog.
	 */
	static final Property			ServiceCatalogProvider =  model.createProperty(namespace+"ServiceProviderCatalog");
	static final Property			serviceCatalogProvider =  model.createProperty(namespace+"serviceProviderCatalog");
	/**
	 * createPublisherRdfResource uses this as the rdf:type of a new blank publisher node.
	 */
	static final Property			Publisher =  model.createProperty(namespace+"Publisher");
	static final Property			serviceProvider =  model.createProperty(namespace+"serviceProvider");
	/**
	 * The rdf:type that both provider header builders in OslcModelUtils put on the provider
	 * resource.
	 */
	static final Property			ServiceProvider =  model.createProperty(namespace+"ServiceProvider");
	static final Property			service =  model.createProperty(namespace+"service");
	static final Property			Service =  model.createProperty(namespace+"Service");
	static final Property			creationFactory =  model.createProperty(namespace+"creationFactory");
	static final Property			CreationFactory =  model.createProperty(namespace+"CreationFactory");
	static final Property			queryCapability =  model.createProperty(namespace+"queryCapability");
	static final Property			QueryCapability =  model.createProperty(namespace+"QueryCapability");
	static final Property			creation =  model.createProperty(namespace+"creation");
	
	/**
	 * The predicate that links a query capability or creation dialog to the caller-supplied
	 * resource type Property.
	 */
	static final Property			resourceType =  model.createProperty(namespace+"resourceType");
	static final Property			resourceShape =  model.createProperty(namespace+"resourceShape");
	static final Property			ResourceShape =  model.createProperty(namespace+"ResourceShape");
	static final Property			queryBase =  model.createProperty(namespace+"queryBase");
	static final Property			domain =  model.createProperty(namespace+"domain");
	static final Property			icon =  model.createProperty(namespace+"icon");
	static final Property			label =  model.createProperty(namespace+"label");
	static final Property			totalCount =  model.createProperty(namespace+"totalCount");

	/**
	 * Despite the lower-case Java name, the local name is capitalised as ResponseInfo.
	 */
	static final Property			responseInfo =  model.createProperty(namespace+"ResponseInfo");

	static final Property			Error =  model.createProperty(namespace+"Error");
	static final Property			statusCode =  model.createProperty(namespace+"statusCode");
	static final Property			message =  model.createProperty(namespace+"message");
	static final Property			extendedError =  model.createProperty(namespace+"extendedError");
	
	static final Property			Compact =  model.createProperty(namespace+"Compact");
	static final Property			largePreview =  model.createProperty(namespace+"largePreview");
	static final Property			smallPreview =  model.createProperty(namespace+"smallPreview");
	static final Property			Preview =  model.createProperty(namespace+"Preview");
	static final Property			document =  model.createProperty(namespace+"document");
	static final Property			hintWidth =  model.createProperty(namespace+"hintWidth");
	static final Property			hintHeight =  model.createProperty(namespace+"hintHeight");
	static final Property			initialHeight =  model.createProperty(namespace+"initialHeight");
	
	static final Property			selectionDialog =  model.createProperty(namespace+"selectionDialog");
	static final Property			creationDialog =  model.createProperty(namespace+"creationDialog");
	static final Property			Dialog =  model.createProperty(namespace+"Dialog");
	static final Property			dialog =  model.createProperty(namespace+"dialog");
	
	static final Property			oauthConfiguration =  model.createProperty(namespace+"oauthConfiguration");
	static final Property			OAuthConfiguration =  model.createProperty(namespace+"OAuthConfiguration");
	static final Property			oauthAccessTokenURI =  model.createProperty(namespace+"oauthAccessTokenURI");
	static final Property			authorizationURI =  model.createProperty(namespace+"authorizationURI");
	static final Property			oauthRequestTokenURI =  model.createProperty(namespace+"oauthRequestTokenURI");
	static final Property			usage =  model.createProperty(namespace+"usage");
	/**
	 * The field is named Default because default is a Java keyword; the URI keeps the lower-case
	 * local name, and OslcModelUtils writes it as the usage value on query capabilities and
	 * dialogs.
	 */
	static final Property			Default =  model.createProperty(namespace+"default");
	
	static final Property			prefixDefinition =  model.createProperty(namespace+"prefixDefinition");
	static final Property			PrefixDefinition =  model.createProperty(namespace+"PrefixDefinition");
	/**
	 * The one constant here built from a literal Dublin Core terms URI; dcTermsPrefix holds only a
	 * prefix, not this namespace.
	 */
	static final Property			defaultDCTerms =  model.createProperty("http://purl.org/dc/terms/default");
	/**
	 * Despite the rm in their Java names, these two live in the core namespace as prefixBase and
	 * prefix.
	 */
	static final Property			rmPrefixBase =  model.createProperty(namespace+"prefixBase");
	static final Property			rmPrefix =  model.createProperty(namespace+"prefix");

	/**
	 * propertyType and property both resolve to the same URI ending in property, and Jena compares
	 * properties by node URI, so either one matches statements made with the other.
	 */
	static final Property			propertyType =  model.createProperty(namespace+"property");
	/**
	 * The local name is Property, the class of property constraints in a shape, not the predicate
	 * above.
	 */
	static final Property			PropertyShape =  model.createProperty(namespace+"Property");
	static final Property			representation =  model.createProperty(namespace+"representation");
	static final Property			readOnly =  model.createProperty(namespace+"readOnly");
	static final Property			valueType =  model.createProperty(namespace+"valueType");
	static final Property			occurs =  model.createProperty(namespace+"occurs");
	static final Property			name =  model.createProperty(namespace+"name");

	static final Property			describes =  model.createProperty(namespace+"describes");
	static final Property			property =  model.createProperty(namespace+"property");
	static final Property			propertyDefinition =  model.createProperty(namespace+"propertyDefinition");
	
	/**
	 * Built from doorsAttrNamespace, for which createEnoviaOslcModel registers no prefix.
	 */
	static final Property			modifiedOn =  model.createProperty(doorsAttrNamespace+"modifiedOn");
	
	static final Property			details =  model.createProperty(namespace+"details");
	static final Property			requirement =  model.createProperty(namespace+"requirement");
	static final Property			shortTitle =  model.createProperty(namespace+"shortTitle");

}
