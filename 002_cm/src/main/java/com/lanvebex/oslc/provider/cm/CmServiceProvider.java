/*
 * Builds the OSLC service provider document for one collaborative space as RDF/XML with Jena.
 * After authentication and a license check, it reads the space's name and adds four Service nodes,
 * for issues, change requests, change orders and change actions. Each service carries a query
 * capability aimed at the matching /query route, plus a selection dialog and a creation dialog
 * under the view path. An OAuth description is attached when a server URL is configured, and the
 * space name becomes a provider title. Authentication failures return 401; any other failure
 * returns 400.
 */
package com.lanvebex.oslc.provider.cm;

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
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;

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

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.DCTerms;
import org.slf4j.Logger;

/**
 * Routes under /services. The injected servlet request and response fields are used directly to
 * read headers and to write status and headers.
 */
@Path("/services")

/**
 * This class generates and returns the OSLC ServiceProvider function in OSLC Interaction
 * 
 * Takes in collaborative space as parameter and returs appropriate response
 *
 */

public class CmServiceProvider extends OslcService {

	public static Logger CMLogger = OslcLogger.logBack;
	
	@Context private HttpServletRequest		httpReq;
	@Context private HttpServletResponse	httpRes;
	
	/**
	 * strCollabSpace serves both as a path segment in every capability URL and as the object id
	 * used to read the space's name.
	 */
	@GET
	@Produces ({ "application/rdf+xml", "application/xml" })
	@Path("/{strCollabSpace}")
	public Response	getCatalogServiceProvider(@Context UriInfo			uriInfo,
											  @PathParam("strCollabSpace")    String   strCollabSpace) throws Exception {
		
		Resource reqServiceProvider      = null;
		
		
		
		matrix.db.Context context       = null;
		
		// Receives the provider, its services and all capability nodes; nothing is written until
		// every service is attached.
		Model  	catalogModel = CmModelUtils.createOslcModel();
		String strReqCreateDgUri = ""; 
		String strToken = "";
		String realURl = MxUtils.getRealURl(httpReq);
		// The provider resource is created before authentication, so its URI depends on the
		// request alone; every later URL is derived from that URI.
		reqServiceProvider = CmModelUtils.createServiceProviderResource(catalogModel, 
				UriUtils.join(new String[] { realURl,CmModelUtils.getServicePath(httpReq)}),
				"3DSpace Change Management Service Provider ", "3DSpace Change Management Service Provider ","http://open-services.net/ns/cm#");
		String strCollabName = "";
		try{
			httpRes.setHeader("OSLC-Core-Version", "2.0");
			httpRes.setHeader("Access-Control-Allow-Origin", "*");
			// The bearer token is extracted only so the log can record whether it is present; the
			// value itself is never logged.
			strToken = MxUtils.getoAuthToken(MxUtils.getAuthorizationHeaderValue(httpReq));
			CMLogger.debug("CmServiceProvider strAuthToken-----------"+(strToken != null && strToken.length() > 0 ? "[present]" : "[absent]"));
			try {
				// Same contract as the query handlers: a null context is converted to
				// FrameworkException, and both exception types map to 401 with a challenge header.
				context = performAuthentication(httpReq, httpRes, strCollabSpace);
				if (context==null)
					throw new FrameworkException("Invalid authentication: no matrix context");
				else
					FrameworkLicenseUtil.checkLicenseReserved(context, new String[] { "PCS", "ENO_BPS_TP" });

				}catch( WebApplicationException ex ) {
					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					OslcExceptionManager oslcExManager = new OslcExceptionManager();
					return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED,"Error in processing request"));

				}catch( FrameworkException ex ) {
					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					OslcExceptionManager oslcExManager = new OslcExceptionManager();
					return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, ex.getLocalizedMessage()));
				}
			// The path segment is treated as an object id. Any exception while reading the name
			// falls through to the outer catch and yields 400.
			DomainObject doCollabSpace = new DomainObject(strCollabSpace);
			strCollabName = doCollabSpace.getInfo(context, "name");
			CMLogger.debug("strCollabName--"+strCollabName);
			String strHeaderURI = reqServiceProvider.getURI();
			// Keeps everything before the last occurrence of services in the provider URI, so
			// query URLs become that base joined with query/<domain> and the space id.
			String strBaseURL   = strHeaderURI.substring(0,strHeaderURI.lastIndexOf("services") );
			CMLogger.debug("strBaseURL-CM--11-----------"+strBaseURL);
			
			// Takes the part before application/v1/oslc/cm. If that marker is absent, split
			// returns the whole URI as the first element and the dialog URLs are built on it
			// unchanged.
			String strApplicationBase = strHeaderURI.split("application/v1/oslc/cm")[0];
			
			
			CMLogger.debug("strCreateDgUri--"+strReqCreateDgUri);
            Resource reqService = null;

            /*******************   Query Support for Request  ****************************************/
           	 // create the basic single resource for the query capability
            /*******************************Defect Tracking *****************************************/
            
            reqService = catalogModel.createResource(OslcCore.Service);
            // Only the issue service is marked as default usage and given the defect domain; the
            // other three services all declare the ChangeRequest domain.
            reqService.addProperty(OslcCore.usage, OslcCore.Default);
    		reqService.addProperty(OslcCore.domain, catalogModel.createResource("http://open-services.net/ns/cm#defect"));
    		// Each service is attached to the provider as soon as it is created, and its
    		// capabilities are then added to it in place. The shape URL comes from the JAX-RS base
    		// URI, not from the trimmed base.
    		reqServiceProvider.addProperty(OslcCore.service,reqService);
            // create the basic single resource for the query capability
              CmModelUtils.createQueryRdfResource(reqService,
            		  			   UriUtils.join(new String[] { strBaseURL, "query/issue",strCollabSpace}),
            		  			   strCollabSpace,
            		  			   "Query Issue in "+strCollabName,
            		  			   UriUtils.join(new String[] { uriInfo.getBaseUri().toString(), "oslc/shape/issue/",strCollabSpace}),
            		  			   OslcCm.changeRequest);

        	      // Dialog URLs are plain string concatenation of the application base, a view
        	      // path and the space id, with no separator inserted.
        	      CmModelUtils.selectionDialogRdfResource(reqService,
        	    		  					 strApplicationBase + "view/v1/oslc/cm/changes/issue/"+strCollabSpace,
        	    		  					 OslcCm.defect,
        	    		  					 "Select Issue in "+strCollabName,
        	    		  					 "");
        	      CmModelUtils.creationDialogRdfResource(reqService,
        	    		  					strApplicationBase + "view/v1/oslc/cm/create/issue/"+strCollabSpace,
        	    		                    OslcCm.defect,
        	    		                    "Create Issue in "+strCollabName,
                                            "");	

    		/*******************************Change Requests*****************************************/
        	
        	reqService = catalogModel.createResource(OslcCore.Service);
         	reqService.addProperty(OslcCore.domain, catalogModel.createResource("http://open-services.net/ns/cm#ChangeRequest"));
         	reqServiceProvider.addProperty(OslcCore.service,reqService);

         	// Targets query/changerequest, the segment the query handlers map to the Change
         	// Request type.
         	CmModelUtils.createQueryRdfResource(reqService,
         			UriUtils.join(new String[] { strBaseURL, "query/changerequest",strCollabSpace}),
         			strCollabSpace,
         			"Query Change Request in "+strCollabName,
         			UriUtils.join(new String[] { uriInfo.getBaseUri().toString(), "oslc/shape/changerequest/",strCollabSpace}),
					OslcCm.changeRequest);  
                 
 
         	// Change requests and change actions use the change-request selection builder, while
         	// issues and change orders use the general one.
         	CmModelUtils.selectionChangeReqDialogRdfResource(reqService,
         			strApplicationBase + "view/v1/oslc/cm/changes/changerequest/"+strCollabSpace,
         			OslcCm.changeRequest,
         			"Select Change Request in "+strCollabName,
         			"");

        	CmModelUtils.creationDialogRdfResource(reqService,
        			strApplicationBase + "view/v1/oslc/cm/create/changerequest/"+strCollabSpace,
        			OslcCm.changeRequest,
        			"Create Change Request in "+strCollabName,
					"");
        	
        	
            /***************************Change Orders********************************************/
            reqService = catalogModel.createResource(OslcCore.Service);
          	reqService.addProperty(OslcCore.domain, catalogModel.createResource("http://open-services.net/ns/cm#ChangeRequest"));
          	reqServiceProvider.addProperty(OslcCore.service,reqService);

        	// Targets query/changeorder, which the query handlers map to the Change Order type.
        	CmModelUtils.createQueryRdfResource(reqService,
        			UriUtils.join(new String[] { strBaseURL, "query/changeorder",strCollabSpace}),
        			strCollabSpace,
        			"Query Change Order in "+strCollabName,
        			UriUtils.join(new String[] { uriInfo.getBaseUri().toString(), "oslc/shape/changeorder/",strCollabSpace}),
                    OslcCm.changeRequest);

        	CmModelUtils.selectionDialogRdfResource(reqService,
        			strApplicationBase + "view/v1/oslc/cm/changes/changeorder/"+strCollabSpace,
        			OslcCm.changeRequest,
        			"Select Change Order in "+strCollabName,
					"");
        	
        	CmModelUtils.creationDialogRdfResource(reqService,
        			strApplicationBase + "view/v1/oslc/cm/create/changeorder/"+strCollabSpace,
        			OslcCm.changeRequest,
        			"Create Change Order in "+strCollabName,
        			"");

             /***************************Change Actions********************************************/
                   			
             reqService = catalogModel.createResource(OslcCore.Service);
           	reqService.addProperty(OslcCore.domain, catalogModel.createResource("http://open-services.net/ns/cm#ChangeRequest"));
           	reqServiceProvider.addProperty(OslcCore.service,reqService);
           	
            // Targets query/changeaction, which the query handlers map to the Change Action type.
            CmModelUtils.createQueryRdfResource(reqService,
           			UriUtils.join(new String[] { strBaseURL, "query/changeaction",strCollabSpace}),
   					strCollabSpace,
   					"Query Chagne Action in "+strCollabName,
   					UriUtils.join(new String[] { uriInfo.getBaseUri().toString(), "oslc/shape/changeaction/",strCollabSpace}),
                    OslcCm.changeRequest);

         	CmModelUtils.selectionChangeReqDialogRdfResource(reqService,
         			strApplicationBase + "view/v1/oslc/cm/changes/changeaction/"+strCollabSpace,
         			OslcCm.changeRequest,
         			"Select Change Action in "+strCollabName,
         			"");

         	CmModelUtils.creationDialogRdfResource(reqService,
         			strApplicationBase + "view/v1/oslc/cm/create/changeaction/"+strCollabSpace,
         			OslcCm.changeRequest,
         			"Create Change Action in "+strCollabName,
         			"");
         	
         	

			
			// The OAuth description is added only when the configured server URL is non-null and
			// non-empty.
			String strServerURN = OslcCommonUtils.getOSLCOAuthServerURL();
			if(strServerURN != null && strServerURN.length() > 0) {
				OslcModelUtils.createOAuthRdfResource(reqServiceProvider,strServerURN);
			}
			

			// Adds the space name read earlier as a title on the provider.
			reqServiceProvider.addProperty(DCTerms.title, strCollabName);
			CMLogger.debug("uriInfo.getRequestUri()---"+uriInfo.getRequestUri());
			CMLogger.debug("Base URI ---"+uriInfo.getBaseUri().toString());
		}catch(Exception ex){
			// Any exception in the try other than the handled authentication cases returns 400
			// with a generic message; the detail goes only to the log and the error stream.
			ex.printStackTrace();
			CMLogger.error("Exception-----"+ex.getMessage());
			OslcExceptionManager oslcExManager = new OslcExceptionManager();
			return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_BAD_REQUEST,"Error in processing request"));
		}
		// Prints the abbreviated RDF/XML to standard output in addition to returning it in the
		// response.
		catalogModel.write(System.out, "RDF/XML-ABBREV");
		
		StringWriter sw = new StringWriter();
		catalogModel.write(sw, "RDF/XML-ABBREV");
		
		// The body is the model serialized with the provider URI identifying the document.
		return OslcProviderUtils.responseRdf(catalogModel, reqServiceProvider.getURI());
	}
}
