/*
 * Handles the entry point for a delegated creation dialog. A GET carrying a domain and a
 * collaboration space authenticates the caller, runs a license check for a license set chosen by
 * domain, and then redirects the browser to a static HTML creation page. The steps run in a fixed
 * order: request attributes and response headers first, then authentication and the license check,
 * and only after both succeed the redirect. Authentication and license failures leave as HTTP 401
 * exceptions; any other failure is logged and the empty string is returned.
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

@Path("/create")
public class CmDelegatedUI extends OslcService{

	public static Logger CMLogger = OslcLogger.logBack;
	
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;
		
    /**
     * Maps the domain path segment to the creation page path that is appended to the client-side
     * server URL. Only changerequest, changeorder and changeaction are keys, so any other domain
     * gets null from the lookup.
     */
    public static final Map<String, String> htmlFile;
    
    static {
        Map<String,String> aMap = new HashMap<String,String>();  
        aMap.put("changerequest" , "/webapps/ENOChgOSLCProvider/ENOChangeRequestCreate.html");
        aMap.put("changeorder" , "/webapps/ENOChgOSLCProvider/ENOChangeOrderCreate.html");
        aMap.put("changeaction" , "/webapps/ENOChgOSLCProvider/ENOChangeActionCreate.html");
        
        htmlFile = Collections.unmodifiableMap(aMap);            
    }

	String str = null;

	@Path("/{strDomain}/{strCollabSpace}")
	@GET
	@Produces("text/html")
	public String getServiceProviderCreateDelegatedUI(@PathParam("strDomain") final String strDomain,@PathParam("strCollabSpace") final String strCollabSpace,
            @Context UriInfo info) throws Exception {
		
		String strServerURL = MxUtils.getRealURl(httpReq);
		String strResponseXML = "";
		matrix.db.Context context = null;
		CMLogger.debug("ACCEPT--"+httpReq.getHeader("Accept"));
		try {
				httpReq.setAttribute("collabSpace",strCollabSpace);
				httpReq.setAttribute("mode","createChangeRequest");
				httpRes.setHeader("OSLC-Core-Version","2.0");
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
					// A null context is turned into a WebApplicationException here so that it
					// takes the same 401 path as an authentication exception, through the first
					// catch below.
					context = performAuthentication(httpReq,httpRes,strCollabSpace);
					if(context == null) {
	            		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	            	}
					String[] productExtension = {};
					// Only the exact string changerequest selects the PCS set; every other domain
					// falls to the CHG set, so changeorder, for example, checks CHG and
					// ENO_ECM_TP.
					if(strDomain.equals("changerequest")) {
						// ProductExtenstion for Change Request
						productExtension = new String[] {"PCS", "ENO_BPS_TP"};
					}
					else {
						// ProductExtenstion for Change Action, Change Order
						productExtension = new String[] {"CHG","ENO_ECM_TP"};
					}
					
					FrameworkLicenseUtil.checkLicenseReserved(context, productExtension);
				}
				catch(WebApplicationException e) {
					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				}
				catch(FrameworkException e) {
					// Unlike the branch above, the servlet status is not set here; the 401 status
					// and the localized message travel inside the Response that
					// OslcExceptionManager builds.
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					throw new WebApplicationException(new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, e.getLocalizedMessage())));
				}
				String strFullServeURL = Framework.getFullClientSideURL(httpReq, httpRes, "");
				String forwardURLNew = strFullServeURL + htmlFile.get(strDomain);
				httpRes.sendRedirect(forwardURLNew + "?cspid=" + strCollabSpace);
			}catch (WebApplicationException e) {
				throw e;
			}catch (Exception e) {
				e.printStackTrace();
				CMLogger.error("\n Exception------------" + e)	;
			}
		return strResponseXML;
	}
 	
 	
}
