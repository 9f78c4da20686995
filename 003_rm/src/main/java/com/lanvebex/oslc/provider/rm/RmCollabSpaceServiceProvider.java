/*
 * Builds the OSLC requirements-management service provider document for one collaborative space
 * and returns it as RDF. A GET request is authenticated first, then the space's name, title,
 * description, physical id and creation date are read and turned into a Jena resource with OSLC
 * and Dublin Core properties. Prefix definitions, a creation dialog, a selection dialog and a
 * query capability are then added to that resource. The request and response injected into the
 * fields are used both for authentication and for deriving the base URLs.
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
 * RmCollabSpaceServiceProvider allows to retrieve OSLC ServiceProvider Information for requirement,
 * Oslc Model for rdf is maintained using jena libraries
 *
 */

@Path("/services")
public class RmCollabSpaceServiceProvider extends OslcService {

	/**
	 * Injected by JAX-RS for each request; used to authenticate and to derive the base URL and
	 * service path.
	 */
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;

	public static Logger RMLogger = OslcLogger.logBack;

	/**
	 * Get ServiceProvider Information for requirement based on Collaborative Space Id provided
	 *
	 * @param strCollabSpace - Collaborative Space Id from the URL
	 * @return responseRdf object having Service Provider information in XML
	 * @throws Exception
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml" })
	@Path("/{strCollabSpace}")
	public Response getServiceProviderRDF(@Context UriInfo uriInfo, @PathParam("strCollabSpace") String strCollabSpace) throws Exception {

		matrix.db.Context context = null;
		Model oslcModel = OslcModelUtils.createEnoviaOslcModel();
		oslcModel.setNsPrefix("oslc_rm", "http://open-services.net/ns/rm#");
		// Set before authentication, so the version header is present on the 401 response as well.
		httpRes.setHeader("OSLC-Core-Version", "2.0");
		try {
			context = performAuthentication(httpReq, httpRes, strCollabSpace);
		} catch (WebApplicationException wae) {
			// Only a WebApplicationException from authentication becomes a 401 with an OAuth
			// challenge; other exceptions leave the method unhandled.
			httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
			return new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request"));
		}
		new MxUtils(context, null);

		String realBaseUrl = MxUtils.getRealURl(httpReq);

		DomainObject dmClbSpcObj = new DomainObject(strCollabSpace);
		StringList busSelect = new StringList();

		busSelect.add("name");
		busSelect.add("description");
		busSelect.add("physicalid");
		busSelect.add("originated");
		busSelect.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);

		// This lookup sits outside the try below, so a bad or unknown id fails the request instead
		// of producing the 400 response.
		Map<?,?> mpClbSpInfo = dmClbSpcObj.getInfo(context, busSelect);
		RMLogger.debug("NAME-----" + mpClbSpInfo);
		Resource serviceProviderResource = null;
		String strName = (String) mpClbSpInfo.get("name");
		// A null or empty name becomes "", so later string use such as "Query in " + strName never
		// sees null.
		strName = (UIUtil.isNotNullAndNotEmpty(strName)) ? strName : "";
		// Title falls back to the name when no title attribute is set
		String strTitle = strName;
		if(mpClbSpInfo.get(DomainConstants.SELECT_ATTRIBUTE_TITLE)!=null) {
			// Example: a title attribute of "" keeps strTitle equal to the name, while "Spec A"
			// makes strTitle "Spec A".
			strTitle = (UIUtil.isNotNullAndNotEmpty((String) mpClbSpInfo.get(DomainConstants.SELECT_ATTRIBUTE_TITLE))) ? (String) mpClbSpInfo.get(DomainConstants.SELECT_ATTRIBUTE_TITLE) : strName;
		}
		try {


			// The provider's URI is the real base URL joined with this request's service path; the
			// description is passed as read and may be null.
			serviceProviderResource = OslcModelUtils.createServiceProviderRdfResource(oslcModel, UriUtils.join(realBaseUrl, OslcCommonUtils.getServicePath(httpReq)), strTitle, (String) mpClbSpInfo.get("description"),
					"http://open-services.net/ns/rm#");
			serviceProviderResource.addProperty(OslcCore.details, oslcModel.createResource(realBaseUrl));

			serviceProviderResource.addProperty(DCTerms.created, (String) mpClbSpInfo.get("originated"));
			serviceProviderResource.addProperty(DCTerms.identifier, (String) mpClbSpInfo.get("physicalid"));
			// The second argument marks the escaped name as well-formed XML (rdf:XMLLiteral) rather
			// than a plain string.
			serviceProviderResource.addProperty(OslcCore.shortTitle, oslcModel.createLiteral(Util.substituteEntitiesInElementContent(strName),true));

			String uri = serviceProviderResource.getURI();
			String strSPRBaseUrl = uri.substring(0, uri.lastIndexOf("services"));
			OslcModelUtils.createOAuthRdfResource(serviceProviderResource, OslcCommonUtils.getOSLCOAuthServerURL());

			// Adding prefixDefinition to service provider
			Resource prefixDefinition = oslcModel.createResource(OslcCore.PrefixDefinition);
			// Each of the three definitions is a new resource attached before the variable is
			// reused, so reassigning it loses nothing.
			prefixDefinition.addProperty(OslcCore.rmPrefixBase, OslcCore.namespaceProp);
			prefixDefinition.addProperty(OslcCore.rmPrefix, "oslc");
			serviceProviderResource.addProperty(OslcCore.prefixDefinition, prefixDefinition);

			prefixDefinition = oslcModel.createResource(OslcCore.PrefixDefinition);
			prefixDefinition.addProperty(OslcCore.rmPrefixBase, OslcRm.namespaceProp);
			prefixDefinition.addProperty(OslcCore.rmPrefix, "oslc_rm");
			serviceProviderResource.addProperty(OslcCore.prefixDefinition, prefixDefinition);

			prefixDefinition = oslcModel.createResource(OslcCore.PrefixDefinition);
			prefixDefinition.addProperty(OslcCore.rmPrefixBase, OslcCore.defaultDCTerms);
			prefixDefinition.addProperty(OslcCore.rmPrefix, "dcterms");
			serviceProviderResource.addProperty(OslcCore.prefixDefinition, prefixDefinition);

			// Dialog URIs
			String strOSLCIssueCSCreationURL = "";
			// The creation and selection dialog URLs both sit under the real base URL and end with
			// the space id, so each dialog is scoped to this space.
			String strCreateDgUri = UriUtils.join(realBaseUrl, "view/v1/oslc/rm/create/requirement", strCollabSpace);
			RMLogger.debug("strCreateDgUri--" + strCreateDgUri);
			String strQueryCapUri = UriUtils.join(realBaseUrl, "view/v1/oslc/rm/requirements", strCollabSpace);

			// Create CreationDialog
			OslcModelUtils.creationDialogRdfResource(serviceProviderResource, strCreateDgUri, strTitle, "Create requirement in " + strTitle, strOSLCIssueCSCreationURL, OslcRm.Requirement);

			// Create SelectionDialog
			RmModelUtils.selectionDialogRdfResource(serviceProviderResource, strQueryCapUri, strTitle, "Select requirement in " + strTitle, strOSLCIssueCSCreationURL, OslcRm.Requirement);

			// Create QueryCapability

			OslcModelUtils.createQueryRdfResource(serviceProviderResource, UriUtils.join(strSPRBaseUrl, "query/requirement", strCollabSpace), strName, "Query in " + strName,
					UriUtils.join(new String[] { uriInfo.getBaseUri().toString(), "rm/oslc/shape/requirement/", strCollabSpace }), OslcRm.Requirement);



		} catch (Exception ex) {
			// Any failure while building the resource, including from the helper calls, is logged
			// and replaced by a generic 400 response, and the partial model is dropped.
			RMLogger.error("Exception----------" + ex);
			OslcException oslcException = new OslcException(HttpServletResponse.SC_BAD_REQUEST, "Error in processing request");
			return new OslcExceptionManager().toResponse(oslcException);

		}
		// serviceProviderResource is never null here, because the try either assigns it or returns
		// early.
		return OslcProviderUtils.responseRdf(oslcModel, serviceProviderResource.getURI());
	}

}
