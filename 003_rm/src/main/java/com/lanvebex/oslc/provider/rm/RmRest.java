/*
 * Provides requirement authoring and browsing over REST by delegating to TRMAuthoring, TRMBrowsing
 * and TRMGetAttributes. Every endpoint except GetCSRFToken sets OSLC-Core-Version and echoes the
 * request Origin in Access-Control-Allow-Origin. Each obtains a matrix.db.Context by
 * authenticating and shuts it down in a finally block after the delegate returns. The create and
 * insertnew writes go through authenticateAndValidate, which also checks licences and validates a
 * CSRF token that a client gets from GetCSRFToken. Errors return as JSON status/message bodies,
 * except authentication failures in info, content and custom, which return an OSLC 401.
 */
package com.lanvebex.oslc.provider.rm;

import com.lanvebex.enovia.webapps.richeditor.util.JsonUtil;
import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.requirements.rest.authoring.TRMAuthoring;
import com.lanvebex.requirements.rest.browsing.TRMBrowsing;
import com.lanvebex.requirements.rest.browsing.TRMGetAttributes;
import com.lanvebex.requirements.rest.util.RequirementUtilities;
import com.matrixone.apps.domain.util.ENOCsrfGuard;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;

import org.slf4j.Logger;

@Path("/")
public class RmRest extends OslcService {

	public static Logger VMCLogger =OslcLogger.logBack;
	
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;
	
	/**
	 * These constants serve as the JSON keys and the 401 status text of generateErrorMessage
	 * bodies.
	 */
	private final String AUTHEN_FAILURE = "Failed to authenticate the request";
	private final String STATUS = "status";
	private final String MESSAGE = "message";
	
	/**
	 * Returns the CSRF token JSON that ENOCsrfGuard binds to the HTTP session; POST bodies later
	 * send it back in their "csrf" member. Any failure gives a no-cache JSON error, and the
	 * context is shut down even after success.
	 */
	@Path("/GetCSRFToken")
	@GET
	public Response getCSRFTokens(@Context HttpServletRequest httpServletRequest, @Context HttpServletResponse response) throws Exception {
		JsonObjectBuilder job = Json.createObjectBuilder();	
        matrix.db.Context context = null;
        try {
        	context = authenticate(httpServletRequest, null);
        	job.add("csrf", ENOCsrfGuard.getCSRFTokenJson_New(context, httpServletRequest.getSession()));
            return Response.status(200).entity(job.build().toString()).build();
    	} catch(Exception e){
    		return RequirementUtilities.buildResponseWithNoCache(false, generateErrorMessage("error", e.getMessage())).build();
    	}
    	finally {
          if(context!=null) {
          	RequirementUtilities.shutdownContext(context);
          }
      } 	
	}
	
	/**
	 * On authentication, licence or CSRF failure the reply is 401 with AUTHEN_FAILURE as status.
	 * authenticateAndValidate has already shut down its own context then, so context stays null
	 * and the finally does nothing.
	 */
	@POST
	@Path("/{type}/create")
	public Response createObject(@Context HttpServletRequest httpServletRequest, @Context HttpServletResponse response,
			@PathParam(value = "type") String type, String bodyParams) throws Exception {
		String language = "en";
		httpRes.setHeader("OSLC-Core-Version", "2.0");
	    httpRes.setHeader("Access-Control-Allow-Origin", httpReq.getHeader("Origin"));
		TRMAuthoring vmcAuthoring = new TRMAuthoring();
		String status =null;
		String message=null;
        matrix.db.Context context = null;
        try {
        	Map apiRequestInfo = null;
  		  	try {
  			  apiRequestInfo = authenticateAndValidate(bodyParams);
  		  	}catch(Exception e){
  		  		return Response.status(Response.Status.UNAUTHORIZED).entity(generateErrorMessage(AUTHEN_FAILURE, e.getMessage())).build();
  		  	}
  		  	context = (matrix.db.Context) apiRequestInfo.get("context");
        	// The body passed on is the parsed JSON object, its csrf member included; the language
        	// is fixed to "en".
        	return vmcAuthoring.createFunction(context, type, (JsonObject) apiRequestInfo.get("body"), language);
    	} catch(Exception e){
    		return RequirementUtilities.buildResponseWithNoCache(false, generateErrorMessage("error", e.getMessage())).build();
    	}
    	finally {
          if(context!=null) {
          	RequirementUtilities.shutdownContext(context);
          }
      }
	}
	
	/**
	 * Same path as createObject, but the parsed body goes to insertNewFunction.
	 */
	@POST
	@Path("/{type}/insertnew")
	public Response insertNewObject(@Context HttpServletRequest httpServletRequest, @Context HttpServletResponse response,
			@PathParam(value = "type") String type, String bodyParams) throws Exception {
		String language = "en";
		httpRes.setHeader("OSLC-Core-Version", "2.0");
	    httpRes.setHeader("Access-Control-Allow-Origin", httpReq.getHeader("Origin"));
		TRMAuthoring vmcAuthoring = new TRMAuthoring();
		String status =null;
		String message=null;
        matrix.db.Context context = null;
        try {
        	Map apiRequestInfo = null;
  		  	try {
  			  apiRequestInfo = authenticateAndValidate(bodyParams);
  		  	}catch(Exception e){
  		  		return Response.status(Response.Status.UNAUTHORIZED).entity(generateErrorMessage(AUTHEN_FAILURE, e.getMessage())).build();
  		  	}
  		  	context = (matrix.db.Context) apiRequestInfo.get("context");
        	return vmcAuthoring.insertNewFunction(context, type, (JsonObject) apiRequestInfo.get("body"), language);
    	} catch(Exception e){
    		return RequirementUtilities.buildResponseWithNoCache(false, generateErrorMessage("error", e.getMessage())).build();
    	}
    	finally {
          if(context!=null) {
          	RequirementUtilities.shutdownContext(context);
          }
      }
	}
	
	
	/**
	 * Unlike info, content and custom, an authentication failure here falls into the generic catch
	 * and becomes a JSON error, not an OSLC 401.
	 */
	@Path("/expand")
	@POST
    public Response expandStructure(@Context HttpServletRequest httpServletRequest,String jo) throws Exception
	{
		String language = "en";
		httpRes.setHeader("OSLC-Core-Version", "2.0");
	    httpRes.setHeader("Access-Control-Allow-Origin", httpReq.getHeader("Origin"));
		TRMBrowsing vmcBrowsing = new TRMBrowsing();
		matrix.db.Context context = null;
	    try {
	    	context = performAuthentication(httpReq,httpRes, null);
			return vmcBrowsing.getExpandData(context,jo,httpReq.getHeader("Accept-Language"));
	    } catch(Exception e){
	    	return RequirementUtilities.buildResponseWithNoCache(false, generateErrorMessage("error", e.getMessage())).build();
	    }
	    finally {
	    	if(context!=null) {
	    		RequirementUtilities.shutdownContext(context);
	    	}
	    }
	}
	
	/**
	 * pid and select default to empty strings when absent.
	 */
	@Path("/info")
	@GET
	public Response getInfo(
			@Context HttpServletRequest httpServletRequest,
			@Context HttpServletResponse httpServletResponse,
			@DefaultValue("") @QueryParam("pid") String pid,
			@DefaultValue("") @QueryParam("select") String select)
	{
		String language = "en";
		httpRes.setHeader("OSLC-Core-Version", "2.0");
	    httpRes.setHeader("Access-Control-Allow-Origin", httpServletRequest.getHeader("Origin"));
		TRMGetAttributes vmcBrowsing = new TRMGetAttributes();
		matrix.db.Context c = null;
		String acceptLanguage = null;
	    try
	    {
	    	c = performAuthentication(httpServletRequest,httpRes, null);
	    	acceptLanguage = httpServletRequest.getHeader("Accept-Language");
	    }
	    catch(WebApplicationException e)
	  	{
	  	    httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	  	    httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	  	    OslcExceptionManager oslcExMng=new OslcExceptionManager();
	  	    OslcException ex =new OslcException(HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request");
	  	    
	  	    return oslcExMng.toResponse(ex);
	  	}
	    // The delegate call sits in a try with only finally, so its unchecked exceptions reach the
	    // JAX-RS runtime while the context is still shut down.
	    try {
	    	return vmcBrowsing.fetchObjects(c, pid, select,acceptLanguage);
	    }
	    finally {
	    	if(c!=null) {
	    		RequirementUtilities.shutdownContext(c);
	    	}
	    }
	}
	
	@Path("/content")
	@GET
	public Response getContent(
			@Context HttpServletRequest httpServletRequest,
			@Context HttpServletResponse httpServletResponse,
			@DefaultValue("") @QueryParam("pid") String pid) throws Exception
	{
		String language = "en";
		httpRes.setHeader("OSLC-Core-Version", "2.0");
	    httpRes.setHeader("Access-Control-Allow-Origin", httpServletRequest.getHeader("Origin"));
		TRMBrowsing vmcBrowsing = new TRMBrowsing();
		matrix.db.Context c = null;
		String acceptLanguage = null;
		try
	    {
	    	c = performAuthentication(httpServletRequest,httpRes, null);
	    	acceptLanguage = httpServletRequest.getHeader("Accept-Language");
	    }
	    catch(WebApplicationException e)
	  	{
	  	    httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	  	    httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	  	    OslcExceptionManager oslcExMng=new OslcExceptionManager();
	  	    OslcException ex =new OslcException(HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request");
	  	    
	  	    return oslcExMng.toResponse(ex);
	  	}
		try {
			return vmcBrowsing.getContentFunction(c, pid,acceptLanguage);
		}
		finally {
			if(c!=null) {
				RequirementUtilities.shutdownContext(c);
			}
		}
	}
	
	/**
	 * The delegate gets the servlet request itself along with the context and type.
	 */
	@Path("/custom/{type}")
	@GET
	public Response getCustomTypes(
			@Context HttpServletRequest httpServletRequest,
			@Context HttpServletResponse httpServletResponse,
			@PathParam(value = "type") String type) throws Exception
	{
		String language = "en";
		httpRes.setHeader("OSLC-Core-Version", "2.0");
	    httpRes.setHeader("Access-Control-Allow-Origin", httpServletRequest.getHeader("Origin"));
		TRMBrowsing vmcBrowsing = new TRMBrowsing();
		matrix.db.Context c = null;
	    try
	    {
	    	c = performAuthentication(httpServletRequest,httpRes, null);
	    	httpServletRequest.getHeader("Accept-Language");
	    }
	    catch(WebApplicationException e)
	  	{
	  	    httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	  	    httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	  	    OslcExceptionManager oslcExMng=new OslcExceptionManager();
	  	    OslcException ex =new OslcException(HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request");
	  	    
	  	    return oslcExMng.toResponse(ex);
	  	}
		
		try {
			return vmcBrowsing.getCustomTypesFunction(httpServletRequest,c,type);
		}
		finally {
			if(c!=null) {
				RequirementUtilities.shutdownContext(c);
			}
		}
	}
	
	
	/**
	 * Steps run in a fixed order: authenticate, check licences, parse the body, validate CSRF. Any
	 * failure shuts down the context and rethrows, so a caller never gets an open context from a
	 * failed call. On success it returns a map holding "context" and "body".
	 */
	private Map authenticateAndValidate(String input)
            throws Exception {
		Map request = new HashMap();
        JsonObject jo = null;
        matrix.db.Context context = null;
        
        try{
			context = performAuthentication(httpReq,httpRes, null);
        	// Check licences
        	RequirementUtilities.checkLicenseRequirements(context);
        	
        	jo = JsonUtil.buildJsonObj(input);
        	String csrfTokenName = "";
        	String csrfTokenValue = "";
        	// A body token names its own key: {"csrf":{"csrfTokenName":"X","X":"abc"}} gives name
        	// X and value abc. Otherwise both come from request parameters, and a missing
        	// csrfTokenName parameter leaves the name null and the value empty.
        	if(jo.containsKey("csrf")){
        		JsonObject csrfObj = jo.getJsonObject("csrf");
        		csrfTokenName = csrfObj.getString("csrfTokenName");
        		csrfTokenValue = csrfObj.getString(csrfTokenName);
        	} else {
        		csrfTokenName = httpReq.getParameter("csrfTokenName") ;
        		if (csrfTokenName != null) {
        			csrfTokenValue = httpReq.getParameter(csrfTokenName);
        		}
        	}
        	ENOCsrfGuard.validateRequest(context,httpReq.getSession(), csrfTokenName, csrfTokenValue);
        	
        	request.put("context", context);
        	request.put("body", jo);

		} catch(Exception e){
			if(context!=null) {
				RequirementUtilities.shutdownContext(context);
			}
			throw e;
		} 
        return request;
    }
	
	/**
	 * String.valueOf turns a null message into the text "null", because the jakarta.json builder
	 * rejects a null string value; generateErrorMessage("error", null) gives
	 * {"status":"error","message":"null"}.
	 */
	private String generateErrorMessage(String status, String message) throws MatrixException {
		JsonObjectBuilder jBuilderPlainText = Json.createObjectBuilder();
		jBuilderPlainText.add(STATUS, status);
		jBuilderPlainText.add(MESSAGE, String.valueOf(message));	
		return jBuilderPlainText.build().toString();
	}
}
