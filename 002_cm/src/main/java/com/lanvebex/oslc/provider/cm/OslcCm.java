/*
 * Collects the names that the Change Management provider uses for RDF terms and HTTP paths. One
 * shared Jena Model acts as a factory: each Property is built by joining a namespace string with a
 * local name. The remaining constants are prefix/namespace pairs, HTML page paths, a
 * comma-separated predicate list and service URI fragments. All fields are interface constants, so
 * they are public, static and final, and they are set once when the interface is initialised.
 */
package com.lanvebex.oslc.provider.cm;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;

/**
 * This interface specifies the prefix and the namespace to use within the OSLC Change Management specification
 */
public interface OslcCm {
	/**
	 * Serves only as the factory for the Property constants below. Creating a property this way
	 * adds no statements to the model.
	 */
	public static final Model model = ModelFactory.createDefaultModel();
	
	public static final String prefix = "oslc_cm";
	public static final String namespace = "http://open-services.net/ns/cm#";
	
	public static final String prefixRDF = "rdf";
	
	/* Description */
	public static final String namespaceDescription = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	
	
	/* Jazz related */
	public static final String jfs = "jfs";
	/**
	 * Ends with "/", so appended names form path-like URIs. The OAuth local names differ from
	 * their field names: oauthUserAuthorizationUrl resolves to this namespace followed by
	 * "oauth-authorize".
	 */
	public static final String jfsNamespace = "http://jazz.net/xmlns/prod/jazz/jfs/1.0/";
	
	public static final String jd = "jd";
	public static final String jdNamespace = "http://jazz.net/xmlns/prod/jazz/discovery/1.0/";
	
	/* Query Related */
	public static final Property domain = model.createProperty(namespace + "domain"); 
	
	/* Project Area vs Catalog */
	public static final Property issue = model.createProperty(namespace + "defect"); 
	/**
	 * The field name reverses the words, but the URI ends in "ServiceProviderCatalog".
	 */
	public static final Property ServiceCatalogProvider = model.createProperty(namespace + "ServiceProviderCatalog"); 
	public static final Property serviceProvider = model.createProperty(namespace + "serviceProvider"); 
	public static final Property service = model.createProperty(namespace + "service");
	public static final Property ServiceProviders = model.createProperty(namespace + "cmServiceProviders");
	public static final Property changeRequest = model.createProperty(namespace + "ChangeRequest"); 


	public static final Property affectsRequirement = model.createProperty(namespace + "affectsRequirement"); 
	public static final Property relatedChangeRequest = model.createProperty(namespace + "relatedChangeRequest"); 
	public static final Property requirementsChangeRequest = model.createProperty(namespace + "requirementsChangeRequest"); 
	public static final Property affectedByDefect = model.createProperty(namespace + "affectedByDefect");
	/**
	 * Built from the full RDF namespace string, so it equals namespaceDescription + "Description".
	 * It is a different URI from the capitalised Description constant, which uses the cm
	 * namespace.
	 */
	public static final Property description = model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#Description"); 
	
	/* Change for Change Order */
	public static final Property change = model.createProperty(namespace + "Change");
	public static final Property implementedBy = model.createProperty(namespace + "implementedBy");
	public static final Property validatedBy = model.createProperty(namespace + "validatedBy");
	public static final Property uses = model.createProperty(namespace + "uses");

	/* Oauth Related */
	public static final Property oauthRequestTokenUrl = model.createProperty(jfsNamespace + "oauthRequestTokenUrl");
	public static final Property oauthUserAuthorizationUrl = model.createProperty(jfsNamespace + "oauth-authorize");
	public static final Property oauthAccessTokenUrl = model.createProperty(jfsNamespace + "oauth-access-token");
	public static final Property oauthRequestConsumerKeyUrl = model.createProperty(jfsNamespace + "oauth-consumer-key");
	public static final Property oauthRealmName = model.createProperty(jfsNamespace + "oauthRealmName");
	public static final Property oauthDomain = model.createProperty(jfsNamespace + "oauthDomain");
	public static final Property oslcCatalogs = model.createProperty(jfsNamespace + "oslcCatalogs");
	/**
	 * Uses the jd namespace, not jfs, even though it sits in the OAuth group.
	 */
	public static final Property registration = model.createProperty(jdNamespace + "registration");
	/**
	 * Uses the cm namespace, unlike the jfs-based properties around it.
	 */
	public static final Property home = model.createProperty(namespace + "home"); 
	
	/* Description & Selection Dialog */
	public static final Property rmPrefixBase = model.createProperty(namespace + "prefixBase");
	public static final Property rmPrefix = model.createProperty(namespace + "prefix");
	
	public static final String prefix_rdfs = "rdfs";
	public static final String namespace_rdfs = "http://www.w3.org/2000/01/rdf-schema#";
	/**
	 * Equals namespace_rdfs + "member", written out in full.
	 */
	public static final Property member = model.createProperty("http://www.w3.org/2000/01/rdf-schema#member"); 
	
	/* Common Properties */
	public static final Property responseInfo = model.createProperty(namespace + "ResponseInfo");
	/**
	 * Its local name matches the RDF Description term, but the namespace differs. The two
	 * constants therefore never compare equal.
	 */
	public static final Property Description = model.createProperty(namespace + "Description");

	
	/* Helps to select multiple resources */
	public static final Property selectionDialog = model.createProperty(namespace + "selectionDialog");
	/* This property details out how to create a change request  */
	public static final Property creationDialog = model.createProperty(namespace + "creationDialog");
	/* Parent Property for both creation and selection dialog */
	public static final Property Dialog = model.createProperty(namespace + "Dialog");
	/**
	 * URIs are case-sensitive, so "dialog" and "Dialog" are distinct properties. The same holds
	 * for resourceShape and ResourceShape.
	 */
	public static final Property dialog = model.createProperty(namespace + "dialog");
	public static final Property resourceType = model.createProperty(namespace + "resourceType");
	public static final Property resourceShape = model.createProperty(namespace + "resourceShape");
	public static final Property ResourceShape = model.createProperty(namespace + "ResourceShape");
	public static final Property queryBase = model.createProperty(namespace + "queryBase");
	
	/* Http related rendering information */
	public static final Property icon = model.createProperty(namespace + "icon");
	public static final Property label = model.createProperty(namespace + "label");
	public static final Property totalCount = model.createProperty(namespace + "totalCount");
	
	/* Hint related information. These hints are related to http selection Dialogs */
	public static final Property hintHeight = model.createProperty(namespace + "hintHeight");
	public static final Property initialHeight = model.createProperty(namespace + "initialHeight");
	public static final Property hintWidth = model.createProperty(namespace + "hintWidth");
	public static final Property usage = model.createProperty(namespace + "usage");

	/**
	 * Resolves to the same URI as issue. Jena properties with the same URI are equal, so the two
	 * constants can be used interchangeably in lookups.
	 */
	public static final Property defect = model.createProperty(namespace + "defect"); 
	
	/* Html Page */
	public static final String changeRequestCreateHtml = "/webapps/ENOChgOSLCProvider/ENOChangeRequestCreate.html";
	/**
	 * These page paths start with "/" and are absolute on the host, like changeRequestCreateHtml
	 * above.
	 */
	public static final String changeOrderCreateHtml = "/webapps/ENOChgOSLCProvider/ENOChangeOrderCreate.html";
	public static final String changeActionCreateHtml = "/webapps/ENOChgOSLCProvider/ENOChangeActionCreate.html";
	
	public static final String changeRequestPropertiesHtml = "/webapps/ENOChgOSLCProvider/ENOChangeRequestProperties.html";
	public static final String changeOrderPropertiesHtml = "/webapps/ENOChgOSLCProvider/ENOChangeOrderProperties.html";
	public static final String changeActionPropertiesHtml = "/webapps/ENOChgOSLCProvider/ENOChangeActionProperties.html";

	/* Parsing */
	public static final Property status = model.createProperty(namespace + "status");
	
	public static final Property closeDate = model.createProperty(namespace + "closeDate");
	
	/* Predicate List */
	public static final String predicateList =  "oslc_cm:inprogress,oslc_cm:fixed,oslc_cm:closed,oslc_cm:approved,oslc_cm:reviewed,oslc_cm:verified";
	
	/* Service URIs */
	public static final String cmCatalogURI = "/application/v1/oslc/cm/catalog/";
	/**
	 * Shares the "/application/v1/oslc/cm/" prefix with the catalog and query URIs. Only the last
	 * segment tells them apart.
	 */
	public static final String cmServiceURI = "/application/v1/oslc/cm/services/"; 
	
	/**
	 * The selection and creation URIs have no leading "/", unlike the catalog, service and query
	 * URIs. Callers joining them to a base must supply the separator themselves.
	 */
	public static final String cmIssueSelectURI = "view/v1/oslc/cm/changes/issue/";
	public static final String cmChangeRequestSelectURI = "view/v1/oslc/cm/changes/changerequest/";
	public static final String cmChangeOrderSelectURI = "view/v1/oslc/cm/changes/changeorder/";
	public static final String cmChangeActionSelectURI = "view/v1/oslc/cm/changes/changeaction/";
	
	
	/**
	 * Each creation URI mirrors its selection URI, with "create" in place of "changes". For
	 * example, the change order pair is view/v1/oslc/cm/changes/changeorder/ and
	 * view/v1/oslc/cm/create/changeorder/.
	 */
	public static final String cmIssueCreateURI = "view/v1/oslc/cm/create/issue/";
	public static final String cmChangeRequestCreateURI = "view/v1/oslc/cm/create/changerequest/";
	public static final String cmChangeOrderCreateURI = "view/v1/oslc/cm/create/changeorder/";
	public static final String cmChangeActionCreateURI = "view/v1/oslc/cm/create/changeaction/";
	
	/**
	 * Each query URI ends in "/". Appending an identifier directly yields a further path segment.
	 */
	public static final String cmIssueQueryURI = "/application/v1/oslc/cm/query/issue/";
	public static final String cmChangeRequestQueryURI = "/application/v1/oslc/cm/query/changerequest/";
	public static final String cmChangeOrderQueryURI = "/application/v1/oslc/cm/query/changeorder/";
	public static final String cmChangeActionQueryURI = "/application/v1/oslc/cm/query/changeaction/";
	
	/**
	 * OslcCmResourceModeler is mounted at this base followed by "/cm", so its services resolve
	 * under "/resources/v1/modeler/oslc/cm".
	 */
	public static final String cmResourceBaseURI = "/resources/v1/modeler/oslc";
}
