/*
 * Builds OSLC service provider descriptions in Jena models. createEnoviaOslcModel makes a model
 * with the needed prefixes, and createServiceProviderRdfResource adds the provider node with a
 * publisher and a blank oslc:Service node. The query, creation-dialog, preview and OAuth helpers
 * hang further blank nodes off a given resource and add them to that resource's model. The query
 * and dialog helpers need the resource to carry an oslc:service statement already, so build the
 * provider first. The getStatements overloads read statements back by Property, or by prefix and
 * local name.
 */
package com.lanvebex.oslc.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

public class OslcModelUtils {
	
	public static Model createEnoviaOslcModel() {
		Model model = ModelFactory.createDefaultModel();

		// Prefix mappings only affect serialisation and add no triples.
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix(OslcCore.dcTermsPrefix, DCTerms.getURI());
		model.setNsPrefix(OslcEnovia.DS_PREFIX, OslcEnovia.DS_NAMESPACE);
		model.setNsPrefix(OslcCore.prefix, OslcCore.namespace);

		return model;
	}

	/**
	 * Types the resource as oslc:ServiceProvider and gives it a title;
	 * createServiceProviderRdfResource adds the description afterwards.
	 */
	public static Resource createServiceProviderRdfResourceHeader(Model oslcModel, String uri, String title, String description) {

		Resource rdfHeader = oslcModel.createResource(uri);

		rdfHeader.addProperty(RDF.type, OslcCore.ServiceProvider);

		rdfHeader.addProperty(DCTerms.title, title);

		return rdfHeader;
	}

	public static Resource createServiceProviderCMRdfResourceHeader(Model oslcModel, String uri, String title, String description) {

		Resource rdfHeader = oslcModel.createResource(uri);

		rdfHeader.addProperty(RDF.type, OslcCore.ServiceProvider);

		rdfHeader.addProperty(DCTerms.title, title);

		return rdfHeader;
	}
	
	/**
	 * createResource with a URI reuses the node already in the model, and a model holds each
	 * triple once, so repeat calls add the Compact type only once.
	 */
	public static Resource createCompactRdfResource(Model oslcModel, String uri) {
		Resource res = oslcModel.createResource(uri);
		res.addProperty(RDF.type, OslcCore.Compact);
		return res;
	}
	/**
	 * Adds no statement; the resource shows up in output only once it is the subject or object of
	 * some triple.
	 */
	public static Resource createRdfResourceHeader(Model oslcModel, String uri) {
		Resource rdfHeader = oslcModel.createResource(uri);
		return rdfHeader;
	}
	
	public static Resource createServiceProviderRdfResource(Model oslcModel, String uri, String title, String description,
			String domain) {

		Resource rdfHeader = createServiceProviderRdfResourceHeader(oslcModel, uri, title, description);

		rdfHeader.addProperty(DCTerms.description, description);

		rdfHeader.addProperty(DCTerms.publisher, createPublisherRdfResource(oslcModel));

		// createResource with a type makes a fresh blank node of that type, so each call yields a
		// separate service node.
		Resource service = oslcModel.createResource(OslcCore.Service);
		service.addProperty(OslcCore.domain, oslcModel.createResource(domain));

		rdfHeader.addProperty(OslcCore.service, service);

		return rdfHeader;
	}

	public static Resource createPublisherRdfResource(Model oslcModel) {
		// Each call creates a new blank publisher node, so two calls give the provider two
		// publishers.
		Resource publisher = oslcModel.createResource(OslcCore.Publisher);
		publisher.addProperty(DCTerms.identifier, OslcEnovia.PublisherIdentifier);
		publisher.addProperty(DCTerms.title, OslcEnovia.PublisherTitle);
		if (OslcEnovia.PublisherIconUri != null) {
			publisher.addProperty(OslcCore.icon, oslcModel.createResource(OslcEnovia.PublisherIconUri));
		}
		return publisher;
	}
	
	public static Resource createQueryRdfResource(Resource  resService, String queryUri, String label, String title, String description, Property resourceType) {
		Model oslcModel = resService.getModel();
		
		Resource resQuery = oslcModel.createResource(OslcCore.QueryCapability);
		
		resQuery.addProperty(OslcCore.queryBase, oslcModel.createResource(queryUri));
		resQuery.addProperty(OslcCore.usage, OslcCore.Default);
		resQuery.addProperty(OslcCore.label, label);
		resQuery.addProperty(DCTerms.title, title);
		// The resource type is written as a resource object, so pass a Property built from the
		// type's URI.
		resQuery.addProperty(OslcCore.resourceType, resourceType);
		
		// getProperty returns null when resService has no oslc:service statement, which causes a
		// NullPointerException here; if it has several, Jena picks an arbitrary one.
		Resource rdfService = resService.getProperty(OslcCore.service).getResource();
		rdfService.addProperty(OslcCore.queryCapability, resQuery);

		return resQuery;
	}
	
	public static Resource creationDialogRdfResource(Resource  resService, String dialogUri, String uri, String title, String label, Property resourceType) {
		Model oslcModel = resService.getModel();
		
		Resource resDialog = oslcModel.createResource(OslcCore.Dialog);
		
		resDialog.addProperty(OslcCore.dialog, oslcModel.createResource(dialogUri));
		// Dialog sizes are string literals with a px unit, unlike the unitless preview sizes
		// below.
		resDialog.addProperty(OslcCore.hintHeight, "500px");
		resDialog.addProperty(OslcCore.hintWidth, "600px");
		resDialog.addProperty(OslcCore.usage, OslcCore.Default);
		resDialog.addProperty(DCTerms.title, title);
		resDialog.addProperty(OslcCore.resourceType, resourceType);
		
		Resource rdfService = resService.getProperty(OslcCore.service).getResource();
		rdfService.addProperty(OslcCore.creationDialog, resDialog);

		return resDialog;
	}
	
	/**
	 * Attaches the preview directly to resService, not to its service node; the large preview uses
	 * 500 for initial and hint height, and the small one uses 350, both 600 wide.
	 */
	public static Resource createLargePreviewRdfResource(Resource resService, String documentUri) {
		Model oslcModel = resService.getModel();

		Resource resPreview = oslcModel.createResource(OslcCore.Preview);
		resPreview.addProperty(OslcCore.initialHeight, "500");
		resPreview.addProperty(OslcCore.hintHeight, "500");
		resPreview.addProperty(OslcCore.hintWidth, "600");
		resPreview.addProperty(OslcCore.document, oslcModel.createResource(documentUri));
		
		resService.addProperty(OslcCore.largePreview, resPreview);

		return resPreview;
	}
	
	public static Resource createSmallPreviewRdfResource(Resource resService, String documentUri) {
		Model oslcModel = resService.getModel();

		Resource resPreview = oslcModel.createResource(OslcCore.Preview);
		resPreview.addProperty(OslcCore.initialHeight, "350");
		resPreview.addProperty(OslcCore.hintHeight, "350");
		resPreview.addProperty(OslcCore.hintWidth, "600");
		resPreview.addProperty(OslcCore.document, oslcModel.createResource(documentUri));
		
		resService.addProperty(OslcCore.smallPreview, resPreview);

		return resPreview;
	}


	public static List<Statement> getStatements(Resource theResource, Property theProp) {
		
		List<Statement> statements = new ArrayList<Statement>();
		
		StmtIterator it = theResource.listProperties(theProp);
		while(it.hasNext()) {
			statements.add(it.next());
		}
		
		return statements;
	}
	
	/**
	 * A statement matches when prefix is null, equals the prefix the model registers for the
	 * predicate's namespace, or equals that namespace URI itself; an unregistered namespace gives
	 * a null prefix and so never matches the first test. A null localName matches any local name,
	 * so prefix oslc with null localName returns every core-namespace statement in a model built
	 * by createEnoviaOslcModel.
	 */
	public static List<Statement> getStatements(Resource theResource, String prefix, String localName) {
		
		List<Statement> statements = new ArrayList<Statement>();
		
		StmtIterator it = theResource.listProperties();
		while(it.hasNext()) {
			Statement stmt = it.next();
			
		    Property theProp = stmt.getPredicate();
			if (prefix == null || prefix.equals(theResource.getModel().getNsURIPrefix(theProp.getNameSpace())) || 
					prefix.equals(theProp.getNameSpace())) {
				if (localName == null || localName.equals(theProp.getLocalName())) {
					statements.add(stmt);
				}
			}
		}

		return statements;
	}

	public static Resource createOAuthRdfResource(Resource resService, String baseServices) {
		Model oslcModel = resService.getModel();
		
		// Reads oslc:catalog and the oslc_rm rmServiceProviders statements only to print their
		// object URIs; Jena's getResource throws if an object is a literal.
		List<Statement> catalogs = getStatements(resService, oslcModel.createProperty(OslcCore.namespace + "catalog"));
		for (Statement stmt : catalogs) {
			String uri = stmt.getResource().getURI();
			System.out.println("   serviceProviderCatalog: uri=" + uri);
		}
		// Given no namespace string, this matches only when the model registers the oslc_rm prefix
		// or a namespace is literally that text.
		List<Statement> serviceProviders = getStatements(resService, "oslc_rm", "rmServiceProviders");
		for (Statement stmt : serviceProviders) {
			String uri = stmt.getResource().getURI();
			System.out.println("   RM serviceProviders: uri=" + uri);
		}

		
		Resource oauthConfig = oslcModel.createResource(OslcCore.OAuthConfiguration);

		// The endpoints are plain concatenations, so the base svc gives svc/AccessToken,
		// svc/AuthorizeToken and svc/RequestToken; a base ending in a slash produces a double
		// slash.
		oauthConfig.addProperty(OslcCore.oauthAccessTokenURI, oslcModel.createResource(baseServices + "/AccessToken"));
		oauthConfig.addProperty(OslcCore.authorizationURI, oslcModel.createResource(baseServices + "/AuthorizeToken"));
		oauthConfig.addProperty(OslcCore.oauthRequestTokenURI, oslcModel.createResource(baseServices + "/RequestToken"));

		resService.addProperty(OslcCore.oauthConfiguration, oauthConfig);
		return oauthConfig;
	}

}
