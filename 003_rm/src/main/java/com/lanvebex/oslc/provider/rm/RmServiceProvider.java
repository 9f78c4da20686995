/*
 * Answers a GET on rs_services/{strRSPId} with an RDF description of that stored object as an OSLC
 * requirements-management service provider. The request is authenticated first to get a database
 * context. That context is used to read the object's basic fields and title. A Jena model is then
 * filled with the provider resource, its Dublin Core properties, a requirement query capability,
 * an OAuth resource, three prefix definitions, and creation and selection dialogs. The model goes
 * to OslcProviderUtils.responseRdf, while authentication failure and model-building failure each
 * return an error response instead.
 */
package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.model.OslcModelUtils;
import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcProviderUtils;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcCommonUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.oslc.utils.UriUtils;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.util.Map;

import matrix.util.StringList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.impl.Util;
import org.apache.jena.vocabulary.DCTerms;
import org.slf4j.Logger;

/**
 * Entry point for the RM
 * 
 */
@Path("/rs_services")
public class RmServiceProvider extends OslcService {

	
	/**
	 * Injected per request by JAX-RS, so the header, status and authentication calls below act on
	 * the current request and response.
	 */
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;

	public static Logger RMLogger = OslcLogger.logBack;
	String placeholder = null;

	/**
	 * Produces the RM Service Provider document in RDF/XML format
	 * 
	 * @param uriInfo
	 * @param strRSPId
	 * @return
	 * @throws Exception
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml" })
	@Path("/{strRSPId}")
	public Response getServiceProviderRDF(@Context UriInfo uriInfo, @PathParam("strRSPId") String strRSPId)
			throws Exception {

		Model model = OslcModelUtils.createEnoviaOslcModel();
		model.setNsPrefix("oslc_rm", "http://open-services.net/ns/rm#");

		// Set before authentication so the header is already on the servlet response whichever
		// path returns.
		httpRes.setHeader("OSLC-Core-Version", "2.0");

		matrix.db.Context context = null;

		try {
			// Any WebApplicationException from authentication becomes a 401 with an OAuth
			// challenge header, set directly on the servlet response before the error Response is
			// returned.
			context = performAuthentication(httpReq, httpRes, strRSPId);
		} catch (WebApplicationException e) {
			httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			// WWW-Authenticate oslc_OAuthentication
			httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
			return new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED,
					"Error in processing request"));
		}

		// The instance is not kept; only the construction with the authenticated context matters
		// here.
		new MxUtils(context, null);

		// The lines from here down to the title lookup sit outside the try block, so an exception
		// in them propagates from the method instead of becoming the 400 response below.
		String strMxServerName = MxUtils.getRealURl(httpReq);
		DomainObject domainObject = new DomainObject(strRSPId);
		StringList slSelects = new StringList();
		slSelects.add("type");
		slSelects.add("name");
		slSelects.add("revision");
		slSelects.add("current");
		slSelects.add("description");
		slSelects.add("physicalid");
		slSelects.add("owner");
		slSelects.add("modified");
		slSelects.add("originated");

		slSelects.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);

		// The returned map is keyed by the select strings themselves, so every get below must use
		// exactly the string that was added to slSelects.
		Map mpItemInfo = domainObject.getInfo(context, slSelects);
		RMLogger.debug("NAME-----" + mpItemInfo);
		String strServiceProviderName = (String) mpItemInfo.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
		// A null or empty title becomes "", so the labels built later read e.g. "Query in " rather
		// than "Query in null".
		strServiceProviderName = (UIUtil.isNotNullAndNotEmpty(strServiceProviderName)) ? strServiceProviderName : "";

		Resource serviceProvider = null;
		try {

			serviceProvider = OslcModelUtils.createServiceProviderRdfResource(model,
					UriUtils.join(new String[] { strMxServerName, OslcCommonUtils.getServicePath(httpReq) }),
					strServiceProviderName, "3DSPACE REQUIREMENT  SERVICE Provider ",
					"http://open-services.net/ns/rm#");

			// Add details property
			serviceProvider.addProperty(OslcCore.details, model.createResource(strMxServerName));

			// Add RDF Dcterm Properties

			serviceProvider.addProperty(DCTerms.description, (String) mpItemInfo.get("description"));
			serviceProvider.addProperty(DCTerms.created, (String) mpItemInfo.get("originated"));
			serviceProvider.addProperty(DCTerms.contributor, (String) mpItemInfo.get("owner"));
			serviceProvider.addProperty(DCTerms.modified, (String) mpItemInfo.get("modified"));
			serviceProvider.addProperty(DCTerms.identifier, (String) mpItemInfo.get("physicalid"));
			// The name is escaped, and the true argument makes Jena treat it as a well-formed XML literal.
			serviceProvider.addProperty(OslcCore.shortTitle, model.createLiteral(Util.substituteEntitiesInElementContent((String) mpItemInfo.get("name")), true));

			String strServicePUrl = serviceProvider.getURI();
			// Keeps everything before the last "rs_services" in the provider URI, e.g.
			// ".../oslc/rs_services/123" gives ".../oslc/". If the URI lacks that segment,
			// lastIndexOf returns -1, substring throws, and the catch below answers 400.
			strServicePUrl = strServicePUrl.substring(0, strServicePUrl.lastIndexOf("rs_services"));

			// Requirement Query Capability
			String strQueryURL = UriUtils.join(new String[] { strServicePUrl, "query/rs_requirement", strRSPId });
			// The shape URL is built from the JAX-RS base URI, whereas the query, dialog and
			// details URLs use strMxServerName.
			OslcModelUtils.createQueryRdfResource(serviceProvider, strQueryURL, strServiceProviderName,
					"Query in " + strServiceProviderName, UriUtils.join(new String[] {
							uriInfo.getBaseUri().toString(), "rm/oslc/shape/requirement/", strRSPId }),
					OslcRm.Requirement);

			// Service Provider OAuth Resource
			OslcModelUtils.createOAuthRdfResource(serviceProvider, OslcCommonUtils.getOSLCOAuthServerURL());

			// Create Prefix oslc Definition Resource
			Resource prefixDefinition = model.createResource(OslcCore.PrefixDefinition);
			// Each model.createResource(type) call makes a fresh anonymous resource typed
			// PrefixDefinition, so reusing the variable for the next two is harmless once each is
			// attached.
			prefixDefinition.addProperty(OslcCore.rmPrefixBase, OslcCore.namespaceProp);
			prefixDefinition.addProperty(OslcCore.rmPrefix, "oslc");
			serviceProvider.addProperty(OslcCore.prefixDefinition, prefixDefinition);

			// Create Prefix oslc_rm Definition Resource
			prefixDefinition = model.createResource(OslcCore.PrefixDefinition);
			prefixDefinition.addProperty(OslcCore.rmPrefixBase, OslcRm.namespaceProp);
			prefixDefinition.addProperty(OslcCore.rmPrefix, "oslc_rm");
			serviceProvider.addProperty(OslcCore.prefixDefinition, prefixDefinition);

			// Create Prefix dcterms Definition Resource
			prefixDefinition = model.createResource(OslcCore.PrefixDefinition);
			prefixDefinition.addProperty(OslcCore.rmPrefixBase, OslcCore.defaultDCTerms);
			prefixDefinition.addProperty(OslcCore.rmPrefix, "dcterms");
			serviceProvider.addProperty(OslcCore.prefixDefinition, prefixDefinition);

			String strCreateDgUri = "";

			strCreateDgUri = UriUtils.join(new String[] { strMxServerName, "view/v1/oslc/rm/create/rs_requirement",
					strRSPId });
			RMLogger.debug("strCreateDgUri--" + strCreateDgUri);
			// Creation Dialog Resource and Selection Resource
			String strSelectionDgUri = UriUtils.join(new String[] { strMxServerName,
					"view/v1/oslc/rm/rs_requirements", strRSPId });

			// Creation goes through OslcModelUtils but selection through RmModelUtils; both pass
			// an empty fifth argument and the requirement type.
			OslcModelUtils.creationDialogRdfResource(serviceProvider, strCreateDgUri, strServiceProviderName,
					"Create requirement in " + strServiceProviderName, "", OslcRm.Requirement);

			RmModelUtils.selectionDialogRdfResource(serviceProvider, strSelectionDgUri, strServiceProviderName,
					"Select requirement in " + strServiceProviderName, "", OslcRm.Requirement);

		} catch (Exception ex) {
			// Any failure while building the model, such as a null fetched field or the substring
			// case above, is logged and answered with a 400.
			RMLogger.error("Exception----------" + ex);
			return new OslcExceptionManager().toResponse(
					new OslcException(HttpServletResponse.SC_BAD_REQUEST, "Error in processing request"));
		}

		// serviceProvider cannot be null here, because every exception after it is assigned has
		// already returned.
		return OslcProviderUtils.responseRdf(model, serviceProvider.getURI());
	}

}
