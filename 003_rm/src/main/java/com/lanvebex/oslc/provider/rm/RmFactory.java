package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.OslcLogger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import org.slf4j.Logger;

/**
 * RmFactory exposes the OSLC creation factory endpoints for Requirement,
 * by Service provider or Collaborative Space Id from the URL
 *
 */
@Path("/factory")
public class RmFactory extends OslcService {

    public static Logger RMLogger = OslcLogger.logBack;

    @Context
    private HttpServletRequest httpReq;
    @Context
    private HttpServletResponse httpRes;

    /**
     * Requirement creation by Service Provider Id from the URL; not implemented.
     *
     * @param uriInfo     - UriInfo object of Requirement
     * @param strSPRId - Service Provider Id from the URL
     * @return never returns normally
     * @throws Exception always
     */
    @POST
    @Produces({"application/rdf+xml", "application/xml"})
    @Path("rs_requirement/{strRSPId}")
    public Response rmFactoryByRSP(@Context UriInfo uriInfo, @PathParam("strRSPId") String strSPRId) throws Exception {
        // Both creation endpoints always throw. The reply is whatever the JAX-RS runtime maps a
        // plain Exception to, with no OSLC error body.
        throw new Exception("Not implemented");
    }

    /**
     * Requirement creation by Collaborative Space Id from the URL; not implemented.
     *
     * @param uriInfo     - UriInfo object of Requirement
     * @param strCollabSpace - Collaborative Space Id from the URL
     * @return never returns normally
     * @throws Exception always
     */
    @POST
    @Produces({"application/rdf+xml", "application/xml"})
    @Path("requirement/{strCollabSpace}")
    public Response rmFactorybyCollabSpace(@Context UriInfo uriInfo, @Context HttpServletResponse httpRes, @PathParam("strCollabSpace") String strCollabSpace) throws Exception {
        // The httpRes parameter here shadows the injected field of the same name.
        throw new Exception("Not implemented");
    }
}
