/*
 * Resolves the database context for a REST call and picks the security context it runs under.
 * authenticate tries, in order, a per-request context stored by the login filter, the HTTP
 * session's context, and a context found in OslcFilter's shared cache by OAuth token; finding none
 * gives 401. With an objectId, it picks among the user's roles on the object's project, favouring
 * write-capable roles for PUT, POST and DELETE, then resets the context role if it changed.
 * performAuthentication is the public entry point and delegates to it.
 */
package com.lanvebex.oslc.provider;

import com.lanvebex.oslc.provider.authentication.OslcFilter;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.function.Predicate;

import matrix.db.Context;

import org.slf4j.Logger;

/**
 * OSLC Oauth Authentication Service
 */
public class OslcService extends RestService { 

	/**
	 * Role strings carry this prefix. It is stripped from the current role before comparing it
	 * with project roles and is added back before resetRole.
	 */
	private static final String PREFIX_CONTEXT = "ctx::";
	public static Logger OSLCLogger = OslcLogger.logBack;

    protected Context authenticate(HttpServletRequest request, String objectId) {

    	// per-request context set by the login filter
    	if ( request.getAttribute( "$OSLC_CATALOG_CTX" ) != null) {
    		Context ctx = (Context)request.getAttribute("$OSLC_CATALOG_CTX");
    		OSLCLogger.debug( "OSLC> use local context "+ ctx.getSession() + ":" + ctx.getSession().getSessionId() + "  thread: " + Thread.currentThread().getId()+":"+Thread.currentThread().getName());
    		try {
    			ctx.printTrace("VERB", "local context: "+ ctx.getSession().getSessionId()  + "  thread: " + Thread.currentThread().getId()+":"+Thread.currentThread().getName());
    		} catch (Exception ex) {
    			// do nothing
    		}
    		// A per-request context is returned as it is, and role selection is skipped.
    		return (Context) request.getAttribute( "$OSLC_CATALOG_CTX" );
    	}

		// getSession(false) does not create a session, so a request with no session falls through
		// to the OAuth token lookup.
		Context ctx = Framework.getContext( request.getSession(false) );
		if (ctx == null) {
			// context based on session doesn't exists, lets check for oauth header based context
			String strAuthorizationHeader = MxUtils.getAuthorizationHeaderValue( request );
			OSLCLogger.debug("performOAuthProcess authorization header present: " + UIUtil.isNotNullAndNotEmpty(strAuthorizationHeader));
			String strAuthToken = MxUtils.getoAuthToken( strAuthorizationHeader );
			OSLCLogger.debug( "performOAuthProcess auth token present: " + UIUtil.isNotNullAndNotEmpty(strAuthToken) );
			// The cache key is the token string that OslcFilter stored when the security context
			// was selected.
			ctx = OslcFilter.getKeyToMatrixCache().get( strAuthToken );
			OSLCLogger.debug("ctx from cache: " + ctx );
		}
		if (ctx == null) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}


		try {
			 String currentRole = ctx.getRole();
			 // For example, "ctx::A.B" becomes "A.B", so it can match entries in the project role
			 // list.
			 if (UIUtil.isNotNullAndNotEmpty(currentRole) && currentRole.startsWith(PREFIX_CONTEXT)) {
				 currentRole = currentRole.substring(PREFIX_CONTEXT.length());
			 }
			 OSLCLogger.debug("current role:" + currentRole);
			 String defaultRole = PersonUtil.getDefaultSecurityContext(ctx);
			 OSLCLogger.debug("default role:" + defaultRole);
			 String secContext = null;

			 //transmitted objectId
			 if (UIUtil.isNotNullAndNotEmpty(objectId)) {
				 //check if object project role equals current role, use that if
				 //so, or use default role if current does not match project
				 DomainObject object = DomainObject.newInstance(ctx, objectId);
				 String objectName;
				 // A project object supplies its own name, and any other object supplies its
				 // project attribute. That value is the key for the role lookup below.
				 if (object.isKindOf(ctx, "PnOProject")) {
					 objectName = object.getInfo(ctx, "name");
				 } else {
					 objectName = object.getInfo(ctx, "project");
				 }
				 OSLCLogger.debug("object name:" + objectName);
				 boolean isWriteRequest = false;
				 String httpMethod = request.getMethod();
				 if ( "PUT".equalsIgnoreCase(httpMethod)
			              || "POST".equalsIgnoreCase(httpMethod)
			              || "DELETE".equalsIgnoreCase(httpMethod)) {
					 isWriteRequest = true;
				 }

				 String projectRoles = PersonUtil.getSecurityContext(ctx, objectName);
				 OSLCLogger.debug("matching roles:" + projectRoles);
				 //if there are matching roles
				 if (UIUtil.isNotNullAndNotEmpty(projectRoles)) {
					 // The matching roles arrive as one '|'-separated string.
					 String[] projectRolesArr = projectRoles.split("[|]");
					 Predicate<String> searchRole = role -> role.startsWith("VPLMProjectLeader")
								|| role.startsWith("VPLMCreator") || role.startsWith("VPLMExperimenter");

					 //if request is non-read (is write request) and object has valid roles for writing, use those roles
					 if (isWriteRequest && Arrays.stream(projectRolesArr).filter(searchRole).count() > 0) {
						 projectRolesArr = Arrays.stream(projectRolesArr)
								 .filter(searchRole).toArray(String[]::new);
					 }
					 // Preference order is the current role, then the default role, then the first
					 // candidate. Example: roles [V.X, VPLMCreator.X] with a POST and current role
					 // V.X narrow to [VPLMCreator.X]; unless the default matches, VPLMCreator.X is
					 // chosen.
					 if (Arrays.asList(projectRolesArr).contains(currentRole)) {
						 secContext = currentRole;
					 } else if (Arrays.asList(projectRolesArr).contains(defaultRole)) {
						 secContext = defaultRole;
					 } else {
						 secContext = projectRolesArr[0];
					 }
					 OSLCLogger.debug("selected role:" + secContext);
				 }
			 }
			 //if no security context has been selected
			 if (UIUtil.isNullOrEmpty(secContext)) {
				 if (UIUtil.isNotNullAndNotEmpty(currentRole)) {
					 secContext = currentRole;
					 OSLCLogger.debug("no matching role, use current role:" + secContext);
				 } else {
					 secContext = defaultRole;
					 OSLCLogger.debug("no matching role, use default role:" + secContext);
				 }
			 }

			 if (UIUtil.isNotNullAndNotEmpty(secContext)) {
				 if(!secContext.startsWith(PREFIX_CONTEXT))
					 secContext = PREFIX_CONTEXT + secContext;
				 // resetRole runs only when the prefixed choice differs from currentRole.
				 if (!secContext.equals(currentRole)) {
					 ctx.resetRole(secContext);
				 }
	
				 return ctx;
			 }
		 } catch (Exception ex) {
			 //ignore error, throw error if applicable below
			 ex.printStackTrace();
			 OSLCLogger.debug("exception when reset role: " + ex.getMessage());
		 }

		 // Reached when the role steps threw, or when the chosen security context was empty.
		 throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}

    public Context performAuthentication(HttpServletRequest request, HttpServletResponse response, String objectId) {
    	return authenticate(request, objectId);
    }

}
