/*
 * Serves the RM root catalog and one catalog per collaborative space as OSLC RDF. Both GET
 * handlers follow the same path: build an empty Jena model, set the OSLC version and CORS headers
 * on the injected response, authenticate, then add catalog and service-provider resources and
 * return the model through OslcProviderUtils.responseRdf. The root catalog links each listed
 * collaborative space to an rs_catalog/{physicalid} URL, which the second handler answers by
 * listing that space's non-version Requirement Specifications as service providers. An
 * authentication failure becomes 401, and a later exception becomes 400.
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
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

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

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.slf4j.Logger;

/**
 * This class is RmCatalog which is provided for the RM application.
 * This provide the RM root catalog and coolab service provider for the RM.
 * Context gets created using authentication.
 *
 */

@Path("/")
public class RmCatalog  extends OslcService{

	/**
	 * Declaration of the Objects to get the Authenticated Context
	 */
	@Context
	private HttpServletRequest httpReq;

	/**
	 * Injected response; the handlers write headers and the 401 status onto it directly, alongside
	 * the Response object they return.
	 */
	@Context
	private HttpServletResponse httpRes;
	
	/**
	 * Logger declaration for debugging
	 */
	public static Logger RMLogger = OslcLogger.logBack;
	
	/**
	 * Method to get the RM Root catalog.
	 * @param uriInfo
	 * @return Response
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	@GET
	@Path("catalog")
	@Produces({"application/rdf+xml", "application/xml"})
	public Response getRootCatalog(@Context UriInfo uriInfo) throws Exception {
		// Every resource added below goes into this model, and the whole model is handed to
		// responseRdf together with the catalog URI.
		Model O_RDF_Model = RmModelUtils.createOslcModel();
		httpRes.setHeader("OSLC-Core-Version", "2.0");
		//CORS header taken from the request origin
		String strOrigin = httpReq.getHeader("Origin");
		// Echoes the caller's Origin value back as the allowed origin; when the request has no
		// Origin header the value passed is null.
		httpRes.setHeader("Access-Control-Allow-Origin", strOrigin);		
		matrix.db.Context context = null;

		try {
			// A null collaborative space is passed since the root catalog is not tied to one
			// space; a WebApplicationException from authentication is turned into a 401 with an
			// OAuth challenge header instead of propagating.
			context = performAuthentication(httpReq, httpRes, null);
		} catch(WebApplicationException e) {
			httpRes.setStatus(401);
			httpRes.setHeader( "WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
			return new OslcExceptionManager().toResponse(new OslcException(401, "Error in processing request"));
		}
		MxUtils utils = new MxUtils(context, null);
		String strBaseURL = MxUtils.getRealURl(httpReq);
		// The root catalog URI is the real base URL joined with the servlet path, and it is this
		// URI that is trimmed later to build the child links.
		Resource catalogResource = RmModelUtils.createCatalogResource(O_RDF_Model, 
				UriUtils.join(new String[] { strBaseURL,
						httpReq.getServletPath()
				}),
				"3DSpace Requirement Root Catalog", "Requirement  Root Catalog"
				);
		OslcModelUtils.createOAuthRdfResource(catalogResource, OslcCommonUtils.getOSLCOAuthServerURL());
		String result = "";
		try{

			RMLogger.debug("context---USER------"+context.getUser());
			MapList slCollabList = OslcCommonUtils.getAllCollabSpaces(context);
			RMLogger.debug("slCollabList--"+slCollabList);
			RMLogger.debug("uriInfo.getRequestUri()--11-"+uriInfo.getRequestUri().toString());
			String strRmBaseURL = catalogResource.getURI();
			// Drops the last path segment of the catalog URI, so a URI ending in
			// .../oslc/rm/catalog leaves .../oslc/rm, to which the rs_catalog and services
			// segments are joined.
			strRmBaseURL = strRmBaseURL.substring(0, strRmBaseURL.lastIndexOf("/"));
			RMLogger.debug("strBaseURL--------11-------"+strRmBaseURL);
			// A null or empty list skips the loop, giving a root catalog with no providers rather
			// than an error.
			if (slCollabList != null && slCollabList.size() > 0) {
				for(int i=0;i<slCollabList.size();i++){
					Map mCollabSpace = (Map)slCollabList.get(i);
					String strCollabName = (String)mCollabSpace.get("name");
					String strCollabSpaceId = (String)mCollabSpace.get("physicalid");
					// Each space yields two linked resources keyed by its physical id: a nested
					// catalog that getCatalogServiceProvider answers, and a service provider under
					// services/; the space name becomes the title and the description is empty.
					Resource providerCatalogResource = RmModelUtils.createCatalogResource(O_RDF_Model, 
							UriUtils.join(new String[] {  strRmBaseURL,"rs_catalog",
									strCollabSpaceId
							}),
							strCollabName,"");
					catalogResource.addProperty(OslcCore.serviceCatalogProvider, providerCatalogResource);
					Resource serviceProvider = OslcModelUtils.createServiceProviderRdfResourceHeader(O_RDF_Model, 
							UriUtils.join(new String[] {  strRmBaseURL,"services",
									strCollabSpaceId
							}),
							strCollabName,"");
					serviceProvider.addProperty(OslcCore.details,O_RDF_Model.createResource(strBaseURL));
					catalogResource.addProperty(OslcCore.serviceProvider, serviceProvider);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			RMLogger.error("Excpeion---"+ex.getMessage());

			return new OslcExceptionManager().toResponse(new OslcException(400, "Error in processing request"));
		}


		return OslcProviderUtils.responseRdf(O_RDF_Model, catalogResource.getURI());
	}

	/** 
	 * Method to get the collaboration space information which contain Requirement Specification. 
	 * Collaboration space provide the information of the Service provider for the 
	 * Requirement Specification
	 * URL - .../oslc/rm/rs_catalog/{strCollabSpace - physical id} 
	 * @param uriInfo
	 * @param strCollabSpace
	 * @return Response
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	@GET
	@Path("rs_catalog/{strCollabSpace}")
	@Produces({"application/rdf+xml", "application/xml"})
	public Response getCatalogServiceProvider(@Context UriInfo uriInfo, @PathParam("strCollabSpace") String strCollabSpace) throws Exception {
		Model O_RDF_Model = RmModelUtils.createOslcModel();
		httpRes.setHeader("OSLC-Core-Version", "2.0");
		//CORS header taken from the request origin
		String strOrigin = httpReq.getHeader("Origin");
		httpRes.setHeader("Access-Control-Allow-Origin", strOrigin);

		matrix.db.Context context = null;
		try {
			// Here the path parameter is passed to authentication as the collaborative space,
			// unlike the null used for the root catalog.
			context = performAuthentication(httpReq, httpRes, strCollabSpace);
		} catch(WebApplicationException e) {
			httpRes.setStatus(401);
			httpRes.setHeader( "WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
			return new OslcExceptionManager().toResponse(new OslcException(401, "Error in processing request"));
		}

		// All database reads and model building for this request run while holding the context
		// object's monitor, so other code synchronizing on the same context waits until the
		// response is built.
		synchronized (context) {
			MxUtils utils = new MxUtils(context, null);
			// The path parameter is used directly as the object id of the collaborative space; its
			// name is then the value matched against each specification's project.
			DomainObject domcollabSpace = new DomainObject(strCollabSpace);
			String strCollabName = domcollabSpace.getInfo(context, "name");
			RMLogger.debug("strCollabName--"+strCollabName);
			String strBaseURL = MxUtils.getRealURl(httpReq);
			Resource catalogResource = RmModelUtils.createCatalogResource(O_RDF_Model, 
					UriUtils.join(new String[] { strBaseURL,
							OslcCommonUtils.getServicePath(httpReq)
					}),
					strCollabName,"Requirement Catalog Service Provider");
			OslcModelUtils.createOAuthRdfResource(catalogResource, OslcCommonUtils.getOSLCOAuthServerURL());
			String result = "";
			try{
				RMLogger.debug("Context -USR-111-"+context.getUser());
				String strRmBaseURL = uriInfo.getBaseUri().toString();
				RMLogger.debug("Base URI ---"+strRmBaseURL);
				/**
				 * Each Requirement Specification of the collaborative space is exposed
				 * as a service provider in the Catalog Provider.
				 */
				

				//ADDING CATALOG INFORMATION WITH RS 
				
				//return RS of the collaborative space which is not a version
				String SEARCH_OBJ_WHR_CLAUSE = "project=='"+strCollabName+"' && policy!='Version'";
				RMLogger.debug("SEARCH_OBJ_WHR_CLAUSE="+SEARCH_OBJ_WHR_CLAUSE);
						MapList relBusinessObjectList = new MapList();

				// Queries Requirement Specifications of any name and revision whose project equals
				// the space name and whose policy is not Version, one '|'-separated line per
				// object; type, name and revision come first in each line, so the six selected
				// values land at indexes 3 to 8.
				String strCollabDataMQL = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 $6 $7 $8 $9 $10 dump $11", new String[] {"Requirement Specification", "*", "*",
						SEARCH_OBJ_WHR_CLAUSE,"id" ,"type", "physicalid", DomainConstants.SELECT_ATTRIBUTE_TITLE,  "description", "project","|"});
				StringList dataList = FrameworkUtil.split(strCollabDataMQL, "\n");
				RMLogger.debug("strCollabData----" + strCollabDataMQL);

				String strObjId = "", strPhyId = "", strType = "", strTitle = "", strDesc = "", strProject = "";
				Iterator dataItr = dataList.iterator();
				while (dataItr.hasNext()) {
					StringList objData = FrameworkUtil.split((String) dataItr.next(), "|");
					Map objMap = new HashMap();
					// Each field is read only if the line is long enough: a line of seven fields,
					// for example, yields id, type, physicalid and title but no description or
					// project key in the map.
					if (objData.size() > 3) {
						strObjId = (String) objData.get(3);
						objMap.put("id", strObjId);
					}
					if (objData.size() > 4) {
						strType = (String) objData.get(4);
						objMap.put("type", strType);
					}
					if (objData.size() > 5) {
						strPhyId = (String) objData.get(5);
						objMap.put("physicalid", strPhyId);
					}
					
					if (objData.size() > 6) {
						strTitle = (String) objData.get(6);
						objMap.put(DomainConstants.SELECT_ATTRIBUTE_TITLE, strTitle);
					}
					if (objData.size() > 7) {
						strDesc = (String) objData.get(7);
						objMap.put("description", strDesc);
					}
					RMLogger.debug("dataList.size()--------22-------"+objData.size());
					if (objData.size() > 8) {
						strProject = (String) objData.get(8);
						objMap.put("project", strProject);
					}
					relBusinessObjectList.add(objMap);
				}

				String strCatalogURI = catalogResource.getURI();
				RMLogger.debug("strCatalogURI--------22-------"+strCatalogURI);

				// Cuts the catalog URI at its last rs_catalog segment, so
				// .../oslc/rm/rs_catalog/abc becomes .../oslc/rm/; if the URI has no such segment
				// the index is -1, substring throws, and the catch below returns 400.
				strRmBaseURL = strCatalogURI.substring(0, strCatalogURI.lastIndexOf("rs_catalog"));
				RMLogger.debug("strBaseURL--------33-------"+strRmBaseURL);

				Iterator objItr = MxUtils.mapList(relBusinessObjectList).iterator();
				while(objItr.hasNext()){
					Map objMap = (Map) objItr.next();
					String strRSObjectId= (String) objMap.get("id");
					String strRSPhyId= (String) objMap.get("physicalid");
					String strRSTitle = (String) objMap.get("type") + " : " + (String) objMap.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
					String strRSDesc = (String) objMap.get("description");
				
					// Each specification becomes a service provider at rs_services/{physicalid}
					// under the trimmed base, titled 'type : title' and carrying its description.
					Resource rsResour =OslcModelUtils.createServiceProviderRdfResourceHeader(O_RDF_Model, 
							UriUtils.join(new String[] { strRmBaseURL,"rs_services/",  strRSPhyId 
							}),strRSTitle,strRSDesc);
					rsResour.addProperty(OslcCore.details,O_RDF_Model.createResource(strBaseURL));
					catalogResource.addProperty(OslcCore.serviceProvider, rsResour);
				}

			}catch(Exception ex){
				ex.printStackTrace();
				RMLogger.error("Exception-----"+ex.getMessage());

				return new OslcExceptionManager().toResponse(new OslcException(400, "Error in processing request"));
			}
			// This serialization only feeds the debug log; the response body is produced
			// separately by responseRdf.
			StringWriter sWriter = new StringWriter();
			O_RDF_Model.write(sWriter, "RDF/XML-ABBREV");
			result = sWriter.toString();
			RMLogger.debug("result----COOLAB----"+result);
			httpRes.setHeader("OSLC-Core-Version", "2.0");
			return OslcProviderUtils.responseRdf(O_RDF_Model, catalogResource.getURI());
		}
	}
}
