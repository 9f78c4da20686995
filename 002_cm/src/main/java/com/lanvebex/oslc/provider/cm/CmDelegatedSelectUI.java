/*
 * Handles GET /changes/{strDomain}/{strCollabSpace} by authenticating the caller against the
 * collaborative space in the path, checking license reservations, storing the context in the HTTP
 * session and redirecting the browser to a data grid web page for the requested change type. It
 * returns an empty string because the redirect is the response. Authentication and redirect
 * failures surface as WebApplicationException statuses, while other failures are logged and also
 * yield an empty string.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.UriInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

@Path("/changes")

public class CmDelegatedSelectUI extends OslcService {

	public static Logger CMLogger = OslcLogger.logBack;
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;
	String strBaseUrlPath = null;
	/**
	 * Maps the strDomain path segment to a symbolic type name; the map is read-only, and a segment
	 * not in it yields null.
	 */
	@SuppressWarnings("unchecked")
	public static final Map<String, String> typeMap = Collections.unmodifiableMap(new HashMap<String , String>() {{
		put("changerequest","type_ChangeRequest");
		put("changeorder","type_ChangeOrder");
		put("changeaction","type_ChangeAction");
	}});
	
    @GET
    @Path("/{strDomain}/{strCollabSpace}")
    @Produces({"text/html", "application/xhtml+xml", "application/xml"})
    public String getServiceProviderSelectDelegatedUI(@PathParam("strDomain") String strType,
    			@PathParam("strCollabSpace") String strCollabSpace,
    			 @Context UriInfo uriInfo) throws Exception {
    	String strServerURL = MxUtils.getRealURl(httpReq);
  
        try {
        	
        	// The collaborative space and a fixed mode are stored as request attributes before
        	// authentication runs.
        	httpReq.setAttribute("collabSpace", strCollabSpace);
        	httpReq.setAttribute("mode", "createChangeRequest");
        	
	    	// With CORS support
        	httpRes.setHeader("OSLC-Core-Version", "2.0");
        	
	    	httpRes.setHeader("Access-Control-Allow-Origin", "*");
	    	httpRes.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
	    	httpRes.setHeader("Access-Control-Allow-Headers", "X-Custom-Header");
	        CMLogger.debug("\n getServiceProviderSelectDelegatedUI strServerURL::11"+strServerURL);
	        String strAuthorizationHeaderValue = MxUtils.getAuthorizationHeaderValue(httpReq);
	        MxUtils.getoAuthToken(strAuthorizationHeaderValue);
       	
	        matrix.db.Context ctx = null;
	        try {
	            ctx = performAuthentication(httpReq, httpRes, strCollabSpace);
	            if (ctx == null) {
	                // A null context is thrown as a 401 and caught at once below, where the status
	                // and WWW-Authenticate header are set before a new 401 is thrown.
	                throw new WebApplicationException(401);
	            }
	            // A FrameworkException from this license check or from authentication is answered
	            // with an OSLC 401 response wrapped in a WebApplicationException.
	            FrameworkLicenseUtil.checkLicenseReserved(ctx,new String[]{"PCS","ENO_BPS_TP"});
			} catch (WebApplicationException e) {
		         httpRes.setStatus(401);
		         httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
		         throw new WebApplicationException(401);
			} catch (FrameworkException e) {
		         httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
		         throw new WebApplicationException(new OslcExceptionManager().toResponse(new OslcException(401, e.getLocalizedMessage())));
			}
		 
			String strMyAppsURL = FrameworkUtil.getMyAppsURL(ctx,httpReq, httpRes);
			 
			// getSession(false) only returns a session that already exists; it never creates one.
			Framework.setContext(httpReq.getSession(false), ctx);
             try {

                 String strSymbolicType = typeMap.get(strType);

                 // For strType "changeorder" and space S, the query is
                 // cspid=S&type=type_ChangeOrder&domainPath=/cm/changeorder; a strType missing
                 // from typeMap puts the text null in the type parameter.
                 httpRes.sendRedirect(strMyAppsURL +"/webapps/ENOOSLCIssueProvider/ENODataGrid.html?cspid="+strCollabSpace+
                          "&type="+strSymbolicType+"&domainPath=/cm/"+strType);
            } catch (Exception e) {
            	 // Any redirect failure is replaced by a plain 500 without its cause.
            	 throw new WebApplicationException(500);
           }	            
        } catch (WebApplicationException e) {
            // WebApplicationException is rethrown unchanged so its status reaches the client; all
            // other exceptions are only printed and logged.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            CMLogger.error("\n Exception------------" + e);
            
        }
		return "";
    }

}
