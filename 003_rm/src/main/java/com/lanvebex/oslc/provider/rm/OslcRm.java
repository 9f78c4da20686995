package com.lanvebex.oslc.provider.rm;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;

/**
 * This interface is to contain all the constants related to RM domain.
 *
 */


public interface OslcRm {
	/**
	 * Model object for the OSLC RM
	 */
	public static Model model = ModelFactory.createDefaultModel();

	/**
	 * Namespace for RDF syntax descriptions
	 */
	public static final String namespaceDescription = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";	

	/**
	 * prefix for RM. Used to realize vocabulary terms
	 */
	public static final String prefix = "oslc_rm";
	
	/**
	 * Namespace for RM. Used to realize vocabulary terms
	 */
	public static final String namespace = "http://open-services.net/ns/rm#";
	
	
	/**
	 * Namespace property for RM. This is equivalent string of namespace
	 */
	public static final Property namespaceProp = model.createProperty(namespace);
	/**
	 * Namespace for JAZZ. Used to realize vocabulary terms
	 */
	public static final String jfs = "jfs";
	public static final String jfsNamespace = "http://jazz.net/xmlns/prod/jazz/jfs/1.0/";

	
	public static final String jd = "jd";
	public static final String jdNamespace = "http://jazz.net/xmlns/prod/jazz/discovery/1.0/";
	
	public static final String domain = "http://open-services.net/ns/rm#";
	
	/**
	 * Resource identifier for Requirement. Used to realize vocabulary terms
	 */
	public static final String typeRequirement = domain+"Requirement";
	/**
	 * Resource identifier for RequirementCollection. Used to realize vocabulary terms
	 */
	public static final String typeRequirementCollection = domain+"RequirementCollection";

	public static final Property ServiceProviders = model.createProperty(namespace + "rmServiceProviders");

	/**
	 * Property identifier for Requirement. Used to realize vocabulary terms
	 */
	public static final Property Requirement = model.createProperty(namespace + "Requirement");

	/**
	 * Property identifier for RequirementCollection. Used to realize vocabulary terms
	 */
	public static final Property RequirementCollection = model.createProperty(namespace + "RequirementCollection");
	
	/**
	 * Property identifier for implementedBy. Used to realize vocabulary terms
	 */
	public static final Property implementedBy = model.createProperty(namespace + "implementedBy");

	/**
	 * Property identifier for validatedBy. Used to realize vocabulary terms
	 */
	public static final Property validatedBy = model.createProperty(namespace + "validatedBy");

	/**
	 * Property identifier for uses. Used to realize vocabulary terms
	 */
	public static final Property uses = model.createProperty(namespace + "uses");

	/**
	 * Property identifier for satisfiedBy. Used to realize vocabulary terms
	 */
	public static final Property satisfiedBy = model.createProperty(namespace + "satisfiedBy");

	/**
	 * Property identifier for satisfies. Used to realize vocabulary terms
	 */
	public static final Property satisfies = model.createProperty(namespace + "satisfies");

	/**
	 * Property identifier for decomposedBy. Used to realize vocabulary terms
	 */
	public static final Property decomposedBy = model.createProperty(namespace + "decomposedBy");

	/**
	 * Property identifier for decomposes. Used to realize vocabulary terms
	 */
	public static final Property decomposes = model.createProperty(namespace + "decomposes");

	/**
	 * Property identifier for Default. Used to realize vocabulary terms
	 */
	public static final Property Default = model.createProperty(namespace + "default");

	/**
	 * Property identifier for affectedBy. Used to realize vocabulary terms
	 */
	public static final Property affectedBy = model.createProperty(namespace + "affectedBy");

	public static final Property oauthRequestTokenUrl = model.createProperty(jfsNamespace + "oauthRequestTokenUrl"); //$NON-NLS-1$
	public static final Property oauthUserAuthorizationUrl = model.createProperty(jfsNamespace + "oauth-authorize"); //$NON-NLS-1$
	public static final Property oauthAccessTokenUrl = model.createProperty(jfsNamespace + "oauth-access-token"); //$NON-NLS-1$
	public static final Property oauthRequestConsumerKeyUrl = model.createProperty(jfsNamespace + "oauth-consumer-key");  //$NON-NLS-1$
	public static final Property oauthRealmName  = model.createProperty(jfsNamespace + "oauthRealmName"); //$NON-NLS-1$
	public static final Property oauthDomain  = model.createProperty(jfsNamespace + "oauthDomain"); //$NON-NLS-1$
	public static final Property oslcCatalogs  = model.createProperty(jfsNamespace + "oslcCatalogs"); //$NON-NLS-1$

	public static final Property registration  = model.createProperty(jdNamespace + "registration"); //$NON-NLS-1$
	public static final Property home = model.createProperty("http://open-services.net/ns/rm#" + "home");
	public static final Property rmPrefixBase = model.createProperty("http://open-services.net/ns/rm#" + "prefixBase");
	public static final Property rmPrefix  = model.createProperty(namespace + "prefix"); //$NON-NLS-1$
	
	/**   For QueryCapability RDF  */
	
	public static final String prefix_rdfs = "rdfs";
	public static final String namespace_rdfs = "http://www.w3.org/2000/01/rdf-schema#";
	public static final Property member = model.createProperty(namespace_rdfs + "member");
	public static final Property responseInfo = model.createProperty("http://open-services.net/ns/rm#ResponseInfo");
	
	public static final String TYPE_REQSPEC = "Requirement Specification";
	public static final String TYPE_HD_SPECIFICATIONANDCHARACTERISTICITEM = "HD_SpecificationAndCharacteristicItem";
	public static final String TYPE_HD_SPECSUMMARY = "HD_SpecSummary";
	public static final String TYPE_REQUIREMENT = "Requirement";
	
	/* Matrix-ONE select clauses */
	public static final String SELECT_ATTRIBUTE_REQ_CATEGORY =  "attribute [Requirement Category]";
	public static final String SELECT_ATTRIBUTE_DIIFICULTY  = "attribute [Difficulty]";
	public static final String SELECT_ATTRIBUTE_REQ_CLASSIFICATION =  "attribute [Requirement Classification]";
}
