/*
 * Serves small and large preview pages for a change object. Each GET authenticates the caller
 * without a collaboration space and runs the license check for the change request set. It then
 * redirects the browser to a static properties page for the domain, with the object id and preview
 * size as query parameters. Both handlers run the same steps in the same order (headers, then
 * authentication and license check, then the redirect) and differ only in the preview value and in
 * debug logging. Authentication and license failures leave as HTTP 401 exceptions; other failures
 * are logged and the empty string is returned.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.servlet.Framework;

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

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * The class path supplies the domain segment to both handlers, so a path ending in
 * changeorder/largeView/{id} reaches the large preview with domain changeorder.
 */
@Path("/{strDomain}/")
public class CmPreview extends OslcService {

	
	public static Logger CMLogger = OslcLogger.logBack;
	
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;
		
    /**
     * Maps the domain to a properties page path; only changerequest, changeorder and changeaction
     * are keys, so any other domain gets null from the lookup.
     */
    public static final Map<String, String> htmlFile;
    
    static {
        Map<String,String> aMap = new HashMap<String,String>();
        aMap.put("changerequest" , "/webapps/ENOChgOSLCProvider/ENOChangeRequestProperties.html");
        aMap.put("changeorder" , "/webapps/ENOChgOSLCProvider/ENOChangeOrderProperties.html");
        aMap.put("changeaction" , "/webapps/ENOChgOSLCProvider/ENOChangeActionProperties.html");
        htmlFile = Collections.unmodifiableMap(aMap);            
    }
	
	
	@GET
	@Path("smallView/{strChangeId}")
	@Produces("text/html")
	public String getCMResourceSmallPreview(@PathParam("strDomain") final String strDomain,@PathParam("strChangeId") final String strChangeId,
            @Context UriInfo info) throws Exception {
		
		String strXML = "";
		String strServerURL = MxUtils.getRealURl(httpReq);
		matrix.db.Context context = null;
		try {
			
				// The change id and a fixed mode of create are stored on the request before
				// authentication runs.
				httpReq.setAttribute("objectId",strChangeId);
				httpReq.setAttribute("mode","create");
				
				httpRes.setHeader("OSLC-Core-Version","2.0");
				httpRes.setHeader("Access-Control-Allow-Origin", "*");
				httpRes.setHeader("Access-Control-Allow-Origin", "*");
				httpRes.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
				httpRes.setHeader("Access-Control-Allow-Headers", "X-Custom-Header");
				
				CMLogger.debug("\n strServerURL::11" + strServerURL);
				
				
				String authORization = MxUtils.getAuthorizationHeaderValue(httpReq);
				CMLogger.debug("getServiceProviderCreateDelegatedUI strAuthToken present---"+(authORization != null));
				String strAuthToken = MxUtils.getoAuthToken(authORization);
				CMLogger.debug("getServiceProviderCreateDelegatedUI strAuthToken present-----------"+(strAuthToken != null));
				CMLogger.debug("strDomain-----------"+strDomain);
				
				try {
					// Passes null where the creation handler passes a collaboration space. The
					// license set below is the change request set for every domain, including
					// changeorder and changeaction.
					context = performAuthentication(httpReq,httpRes,null);
					if(context == null) {
	            		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	            	}
					String[] productExtension = {};
					// ProductExtenstion for Change Request
					productExtension = new String[] {"PCS", "ENO_BPS_TP"};
					
					FrameworkLicenseUtil.checkLicenseReserved(context, productExtension);
				}
				catch(WebApplicationException e) {
					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				}
				catch(FrameworkException e) {
					// The 401 status and localized message travel in the Response built by
					// OslcExceptionManager, instead of being set on the servlet response as in the
					// branch above.
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					throw new WebApplicationException(new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, e.getLocalizedMessage())));
				}
				
				String strFullServeURL = Framework.getFullClientSideURL(httpReq, httpRes, "");
					
				String forwardURLNew = strFullServeURL + htmlFile.get(strDomain);
				// For domain changerequest and id X, this redirects to the client-side URL
				// followed by the ENOChangeRequestProperties page path with id=X and
				// preview=small.
				httpRes.sendRedirect(forwardURLNew + "?id="+strChangeId+"&preview=small");
			}catch (WebApplicationException e) {
				throw e;
			}catch (Exception e) {
				e.printStackTrace();
				CMLogger.error("\n Exception------------" + e)	;
			}
		return strXML;
	}
 	/**
 	 * Follows the same flow as the small preview; the redirect differs only by preview=large, and
 	 * fewer debug lines are written.
 	 */
 	@GET
 	@Path("largeView/{strChangeId}")
 	@Produces("text/html")
 	public String getCMResourceLargePreview(@PathParam("strDomain") final String strDomain,@PathParam("strChangeId") final String strChangeId,
            @Context UriInfo info) throws Exception {
 		
 		String strResponseXML = "";
 		MxUtils.getRealURl(httpReq);
 		matrix.db.Context context = null;
 		try {
 				
 				httpReq.setAttribute("objectId",strChangeId);
 				httpReq.setAttribute("mode","create");
 				
 				httpRes.setHeader("OSLC-Core-Version","2.0");
 				httpRes.setHeader("Access-Control-Allow-Origin", "*");
 				httpRes.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
 				httpRes.setHeader("Access-Control-Allow-Headers", "X-Custom-Header");
 				
 				String authORization = MxUtils.getAuthorizationHeaderValue(httpReq);
 				String strAuthToken = MxUtils.getoAuthToken(authORization);
 				CMLogger.debug("getServiceProviderCreateDelegatedUI strAuthToken present-----------"+(strAuthToken != null));
 				
 				try {
 					context = performAuthentication(httpReq,httpRes,null);
 					if(context == null) {
 	            		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
 	            	}
 					String[] productExtension = {};
 					// ProductExtenstion for Change Request
 					productExtension = new String[] {"PCS", "ENO_BPS_TP"};
 					
 					FrameworkLicenseUtil.checkLicenseReserved(context, productExtension);
 				}
 				catch(WebApplicationException e) {
 					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
 					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
 					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
 				}
 				catch(FrameworkException e) {
 					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
 					throw new WebApplicationException(new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, e.getLocalizedMessage())));
 				}
 								
 				String strFullServeURL = Framework.getFullClientSideURL(httpReq, httpRes, "");
 				String forwardURLNew = strFullServeURL + htmlFile.get(strDomain);
 				httpRes.sendRedirect(forwardURLNew + "?id="+strChangeId+"&preview=large");
 			}catch (WebApplicationException e) {
 				throw e;
 			}catch (Exception e) {
 				e.printStackTrace();
 				CMLogger.error("\n Exception------------" + e);
 			}
 		return strResponseXML;
 	}
 	 
}
