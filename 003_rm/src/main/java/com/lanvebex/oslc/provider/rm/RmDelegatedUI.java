package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.OslcLogger;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;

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

import java.net.URLEncoder;

import org.slf4j.Logger;

/**
 * RmDelegatedUI Class extends OslcService.
 * It takes request from end-user and it redirects to a delegated UI Webapp page based on its Request Type.
 */
@Path("/")
public class RmDelegatedUI extends OslcService {

    @Context
    private HttpServletRequest httpReq;
    @Context
    private HttpServletResponse httpRes;

    public static Logger RMLogger = OslcLogger.logBack;

    /**
     * This Method apply GET method if Servlet URL ends with "/create/rs_requirement" with extraPath.
     * This Method authenticates the User, checks the license and, if it is success, redirects to ReqOSLCDelegatedUI Html Page.
     * @param uriInfo     - UriInfo object of SPR Create Dialog
     * @param strSPRId - Service Provider Id from the Create Dialog URL
     * @return null after the redirect, or an error response if authentication or the license check fails
     * @throws Exception
     */
    @GET
    @Path("create/rs_requirement/{strRSPId}")
    @Produces("text/html")
    public Response getServiceProviderCreateDelegatedUI(@Context UriInfo uriInfo, @PathParam("strRSPId") String strSPRId) throws Exception {

        matrix.db.Context context = null;
        try {
            // A null context is turned into a FrameworkException so that it takes the same 401
            // path as a failed license check.
            context = performAuthentication(httpReq, httpRes, strSPRId);
            if (context == null) {
                throw new FrameworkException("Invalid authentication: no matrix context");
            }
            // Any FrameworkException raised here is answered by the second catch below.
            FrameworkLicenseUtil.checkLicenseReserved(context, new String[]{"TRM", "ENO_RMF_TP"});
        } catch (WebApplicationException wae) {
            httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
            return new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request"));
        } catch (FrameworkException fe) {
            httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
            return new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, fe.getLocalizedMessage()));
        }
        String strRealURl = FrameworkUtil.getMyAppsURL(context, httpReq, httpRes);
        // mode selects the dialog the page shows, and id carries the path segment as received.
        String strReqURl = strRealURl + "/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html?mode=rspcreate&id=" + strSPRId;

        httpRes.sendRedirect(strReqURl);

        // The redirect has already committed the response, so null is returned and JAX-RS writes
        // no entity.
        return null;

    }

    /**
     * This Method apply GET method if Servlet URL ends with "/create/requirement" with extraPath.
     * This Method authenticates the User, checks the license and, if it is success, redirects to ReqOSLCDelegatedUI Html Page.
     * @param uriInfo     - UriInfo object of Collab Space Create Dialog
     * @param strCollabSpace - Collab Space Id from the Create Dialog URL
     * @return null after the redirect, or an error response if authentication or the license check fails
     * @throws Exception
     */
    @GET
    @Path("create/requirement/{strCollabSpace}")
    @Produces("text/html")
    public Response getCollabSpaceCreateDelegatedUI(@Context UriInfo uriInfo, @PathParam("strCollabSpace") String strCollabSpace) throws Exception {

        matrix.db.Context context = null;
        try {
            context = performAuthentication(httpReq, httpRes, strCollabSpace);
            if (context == null) {
                throw new FrameworkException("Invalid authentication: no matrix context");
            }
            // Same license check as the service provider variant, on the same two license names.
            FrameworkLicenseUtil.checkLicenseReserved(context, new String[]{"TRM", "ENO_RMF_TP"});
        } catch (WebApplicationException wae) {
            httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
            return new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request"));
        } catch (FrameworkException fe) {
            httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
            return new OslcExceptionManager().toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, fe.getLocalizedMessage()));
        }
        String strRealURl = FrameworkUtil.getMyAppsURL(context, httpReq, httpRes);
        // Differs from the service provider variant only in mode=cspcreate.
        String strReqURl = strRealURl + "/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html?mode=cspcreate&id=" + strCollabSpace;

        httpRes.sendRedirect(strReqURl);

        return null;

    }

    /**
     * This Method apply GET method if Servlet URL ends with "/rs_requirements" with extraPath.
     * This Method authenticates the User and redirects to ReqOSLCDelegatedUI Html Page.
     * @param uriInfo     - UriInfo object of SPR Select Dialog
     * @param strSPRId - Service Provider Id from the Select Dialog URL
     * @throws Exception
     */
    @GET
    @Path("rs_requirements/{strRSPId}")
    @Produces("text/html")
    public void getServiceProviderSelectDelegatedUI(@Context UriInfo uriInfo, @PathParam("strRSPId") String strSPRId) throws Exception {
        matrix.db.Context context = null;

        // Select dialogs do no null-context or license check. A WebApplicationException from
        // authentication propagates to JAX-RS instead of producing the 401 built by the create
        // methods.
        context = performAuthentication(httpReq, httpRes, strSPRId);
        String strRealURl = FrameworkUtil.getMyAppsURL(context, httpReq, httpRes);

        // Differs from the create variant only in mode=rspselect.
        String strReqURl = strRealURl + "/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html?mode=rspselect&id=" + strSPRId;

        httpRes.sendRedirect(strReqURl);
    }

    /**
     * This Method apply GET method if Servlet URL ends with "/requirements" with extraPath.
     * This Method authenticates the User and redirects to the ENODataGrid Html Page.
     * @param uriInfo     - UriInfo object of Collab Space Select Dialog
     * @param strCollabSpace - Collab Space Id from the Select Dialog URL
     * @throws Exception
     */
    @GET
    @Path("requirements/{strCollabSpace}")
    @Produces("text/html")
    public void getCollabSpaceSelectDelegatedUI(@Context UriInfo uriInfo, @PathParam("strCollabSpace") String strCollabSpace) throws Exception {
        matrix.db.Context context = null;

        context = performAuthentication(httpReq, httpRes, strCollabSpace);
        String strRealURl = FrameworkUtil.getMyAppsURL(context, httpReq, httpRes);

        // This dialog is served by a different web app. Type, domain path and display flags are
        // fixed, and only cspid, URL-encoded, varies with the request.
        String strReqURl = strRealURl + "/webapps/ENOOSLCIssueProvider/ENODataGrid.html?cspid="+URLEncoder.encode(strCollabSpace, "UTF-8")+"&type=type_Requirement&domainPath=/rm/requirement&showDesc=N&showTitle=Y";

        httpRes.sendRedirect(strReqURl);
    }

}
