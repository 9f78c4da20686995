/*
 * Answers GET /catalog with an RDF service provider catalog for change management. The model and
 * catalog resource are built first; then the caller is authenticated, and the catalog gains an
 * OAuth resource when one is configured, plus one service provider entry per collaborative space.
 * Authentication failures return 401 with a WWW-Authenticate header, any other failure returns
 * 400, and success serialises the model with the catalog URI as subject. The request and response
 * come from the injected httpReq and httpRes fields.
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
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.slf4j.Logger;

@Path("/catalog")
public class CmCatalog extends OslcService {
    final String USER_AGENT = "User Agent";
    @Context
    private HttpServletRequest httpReq;
    @Context
    private HttpServletResponse httpRes;
    public static Logger CMLogger = OslcLogger.logBack;

    @GET
    @Produces({"application/rdf+xml", "application/xml"})
    public Response getRootCatalog(@Context UriInfo uriInfo)
            throws Exception {

        //Creates the Oslc Core Model
        Model mainModel = CmModelUtils.createOslcCatalogModel();

        // The request's real URL serves both as the catalog URI base, joined with the service
        // path, and as the details link given to every service provider.
        String strBaseUrlPath = MxUtils.getRealURl(httpReq);

        CMLogger.debug(" model.getNsPrefixMap()------" + mainModel.getNsPrefixMap());

        Resource catalogResource =
                CmModelUtils.createCatalogResource(mainModel,
                        UriUtils.join(new String[]{strBaseUrlPath, CmModelUtils.getServicePath(httpReq)}),
                        "3DSpace Change Management Catalog",
                        "3DSpace Change Management Catalog");
        //Adding the Attributes to the Catalog Resource
        catalogResource.addProperty(OslcCore.domain, mainModel.createResource("http://open-services.net/ns/cm#"));
        // Assigned only by performAuthentication, so it stays null if the try block fails before
        // that call.
        matrix.db.Context matrixContext = null;

        try {

            //Adding the Headers
            httpRes.setHeader("OSLC-Core-Version", "2.0");
            httpRes.setHeader("Access-Control-Allow-Origin", "*");

            try {
                // No collaborative space is passed here. A null context is turned into a
                // FrameworkException so that it takes the 401 branch below, carrying its message.
                matrixContext = performAuthentication(httpReq, httpRes, null);
                if (matrixContext == null) {
                    throw new FrameworkException("Invalid authentication: no matrix context");
                }
            } catch (WebApplicationException e) {
                httpRes.setStatus(401);
                httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
                // This branch returns a generic message, while the FrameworkException branch below
                // passes the exception's own message into the 401 response.
                return new OslcExceptionManager().toResponse(new OslcException(401, "Error in processing request"));
            } catch (FrameworkException e) {
                httpRes.setStatus(401);
                httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
                return new OslcExceptionManager().toResponse(new OslcException(401, e.getLocalizedMessage()));
            }

            CMLogger.debug("context---USER------" + matrixContext.getUser());

            //Adding the Oauth Resource
            String oSLCOAuthServerURL = OslcCommonUtils.getOSLCOAuthServerURL();

            // The OAuth resource is added only when the configured server URL is non-null and
            // non-empty.
            if (oSLCOAuthServerURL != null && oSLCOAuthServerURL.length() > 0) {

                OslcModelUtils.createOAuthRdfResource(catalogResource, oSLCOAuthServerURL);
            }

            //Adding the CollabList to the Catalog Resource
            MapList slCollabList = OslcCommonUtils.getAllCollabSpaces(matrixContext);
            CMLogger.debug("slCollabList--" + slCollabList);
            String strBaseUrI = uriInfo.getBaseUri().toString();
            CMLogger.debug("strBaseUrI-------" + strBaseUrI);
            strBaseUrI.substring(0, strBaseUrI.indexOf("application"));
            String strBaseUrISProvider = "";

            String strURI = catalogResource.getURI();
            // The provider base is the catalog URI cut before its last "catalog". A URI ending in
            // /cm/catalog therefore gives a base ending in /cm/, to which "services" and the
            // space's physical id are joined.
            strBaseUrISProvider = strURI.substring(0, strURI.lastIndexOf("catalog"));

            // With no collaborative spaces, the catalog is still returned, just without service
            // provider entries.
            if (slCollabList != null && slCollabList.size() > 0) {
                for (int i = 0; i < slCollabList.size(); i++) {
                    Map map = (HashMap) slCollabList.get(i);
                    String strName = (String) map.get("name");
                    String strId = (String) map.get("physicalid");
                    CMLogger.debug("strName  ---" + strName);
                    //Creates the service Provider Resource
                    Resource serviceProviderResource =
                            CmModelUtils.createCatalogResourceServiceProvider(mainModel,

                                    UriUtils.join(new String[]{strBaseUrISProvider,
                                            "services", strId}), strName, "");

                    serviceProviderResource.addProperty(OslcCore.details, mainModel.createResource(strBaseUrlPath));

                    //Adds the rdf resource (:ServiceProvider
                    catalogResource.addProperty(OslcCore.serviceProvider, serviceProviderResource);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            CMLogger.error("Exception---" + e.getMessage());
            // Errors after authentication, such as in the collaborative space query, become a 400
            // response with a fixed message.
            return new OslcExceptionManager().toResponse(new OslcException(400, "Error in processing request"));

        }
        return OslcProviderUtils.responseRdf(mainModel, catalogResource.getURI());
    }


}
