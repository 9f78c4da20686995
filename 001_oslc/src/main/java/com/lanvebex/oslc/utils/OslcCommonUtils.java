/*
 * Helpers that link PLM database objects to the OSLC web layer. They query objects in a
 * collaborative space and build each object's OSLC resource URI, either from its type or, for
 * proxy objects, from the service root URL read out of a JSON config. They also normalize
 * application and service URLs. Passport cookies are obtained once per HTTP session through a
 * proxy ticket and cached in the session, so later calls reuse them.
 */
package com.lanvebex.oslc.utils;

import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.List;
import matrix.util.StringList;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;

public class OslcCommonUtils implements OslcConstants {

	public static Logger Logger = OslcLogger.logBack;
	private static final String PASSPORT_COOKIE = "passport_cookie";
	private static final String SLASH = "/";


	/**
	 * Any failure, including a bad space id, is logged and yields null rather than an exception.
	 */
	public static MapList getCollabSpaceObjects(Context ctx, String strType, String collabSpaceId, String whereExp, StringList objSelects)
  {
    MapList mlEntries = null;
    try {
      // Type, name, id, revision, title, physicalid and project are always selected, followed by
      // the caller's selects.
      StringList defaultNOSelects = new StringList();
      defaultNOSelects.addElement(DomainConstants.SELECT_TYPE);
      defaultNOSelects.addElement(DomainConstants.SELECT_NAME);
      defaultNOSelects.addElement(DomainConstants.SELECT_ID);
      defaultNOSelects.addElement(DomainConstants.SELECT_REVISION);
      defaultNOSelects.addElement(DomainConstants.SELECT_ATTRIBUTE_TITLE);
      defaultNOSelects.addElement("physicalid");
      defaultNOSelects.addElement("project");
      defaultNOSelects.addAll((List) objSelects);

      DomainObject doCollabSpace = new DomainObject(collabSpaceId);
      String strCollabSpaceName = doCollabSpace.getInfo(ctx, DomainConstants.SELECT_NAME);

      // The space's name, not its id, filters the query. A caller's where expression is ANDed on,
      // e.g. "project=='S' && current==Draft".
      String theWhere = "project=='" + strCollabSpaceName + "'";
      if(UIUtil.isNotNullAndNotEmpty(whereExp))
      {
        theWhere += " && " + whereExp;
      }

      mlEntries = DomainObject.findObjects(ctx, strType, "*", "*", "*", "*",
        theWhere, true, defaultNOSelects);
    } catch (Exception e) {
      Logger.error("Error in method getCollabSpaceRequirements", e);
    }
    return mlEntries;
  }

	public static MapList getAllCollabSpaces(Context ctx) throws FrameworkException {

		// Getting names and physical id to sort by name

		MapList mlProjects = new MapList();
		try {
			mlProjects = DomainObject.findObjects(
					ctx, 
					"PnOProject", 
					"*", 
					"*",
					"*", 
					"*",
					FrameworkUtil.getWhereExpressionForMql(ctx, EMPTY_STRING, "PnOProject"),
					true,
					MxUtils.stringList(DomainConstants.SELECT_NAME, "physicalid"));

			// Sorts in place by name in ascending String order, so callers get spaces
			// alphabetically.
			Collections.sort(mlProjects, Comparator.comparing(mProject -> (String) ((Map) mProject).get(DomainConstants.SELECT_NAME)));
		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}

		return mlProjects;
	}

	/**
	 * Proxy objects are checked first and take their base from the service config; other objects
	 * are matched by isKindOf in the listed order, and the first match wins. For example, an Issue
	 * with id "1.2" gives serverURL + "/resources/v1/modeler/oslc/cm/issue/1.2". Any other type
	 * throws.
	 */
	public static String getOSLCResourceURI(Context context, String objectId, HttpServletRequest request) throws Exception {
		String resourceURI = EMPTY_STRING;
		String serverURL = MxUtils.getRealURl(request);
		DomainObject dom = DomainObject.newInstance(context, objectId);
		StringList strlObjectSelects = new StringList();

		// Below selects are added for Proxy object
		String INTERFACE_PROXY = "interface[ProxyItem]";
		String PROXY_SERVICE_ATTR = "attribute[ProxyItem.Proxy_Service]";
		String PROXY_URL_ATTR = "attribute[ProxyItem.Proxy_URL]";

		strlObjectSelects.add(INTERFACE_PROXY);
		strlObjectSelects.add(PROXY_SERVICE_ATTR);
		strlObjectSelects.add(PROXY_URL_ATTR);


		Map<String,String> mp = dom.getInfo(context, strlObjectSelects);

		String strProxy = mp.get(INTERFACE_PROXY);

		if("TRUE".equalsIgnoreCase(strProxy)){
			String serviceRootURL = getOSLCServiceRootURL(request, mp.get(PROXY_SERVICE_ATTR));
			resourceURI = serviceRootURL + mp.get(PROXY_URL_ATTR);
		}else if(dom.isKindOf(context, "Requirement")){
			resourceURI = serverURL + RESOURCES_REQUIREMENT + objectId;
		}else if(dom.isKindOf(context, "Issue")){
			resourceURI = serverURL + RESOURCES_ISSUE + objectId;
		}else if(dom.isKindOf(context, "Change Request")){
			resourceURI = serverURL + RESOURCES_CHANGEREQUEST + objectId;
		}else if(dom.isKindOf(context, "Change Order")){
			resourceURI = serverURL + RESOURCES_URL_CHANGEORDER + objectId;
		}else if(dom.isKindOf(context, "Change Action")){
			resourceURI = serverURL + RESOURCES_URL_CHANGEACTION + objectId;
		}else{
			throw new Exception("not supported.");
		}
		return resourceURI;
	}

	/**
	 * Needs an existing session, since none is created here. Ids are compared after trimming, and
	 * the first matching repository's rootUrl is returned. A missing config file or an unmatched
	 * id ends in the exception below.
	 */
	public static String getOSLCServiceRootURL(HttpServletRequest request, String serviceId) throws Exception {

		HttpSession session = request.getSession(false);
		ServletContext context = session.getServletContext();
		InputStream is =  context.getResourceAsStream("/webapps/OSLCConsumer/assets/OSLCConfig.json");

		if(is != null) {
			JsonReader reader = Json.createReader(is);
			JsonObject jsonConfig = reader.readObject();

			// The reader is closed as soon as the object is read; the loop then works only on the
			// parsed JSON.
			reader.close();

			JsonArray jsonRepositories = jsonConfig.getJsonArray(OSLC_CONFIG_REPOSITORIES);
			for(int i=0;i<jsonRepositories.size();i++) {

				JsonObject jsonRepository = jsonRepositories.getJsonObject(i);
				String serviceIdActual = jsonRepository.getString(OSLC_CONFIG_ID);

				if(serviceIdActual.trim().equals(serviceId.trim())) {
					return jsonRepository.getString(OSLC_CONFIG_ROOT_URL);
				}
			}
		} 
		throw new Exception("OSLC service not found.");
	}

	public static boolean isOSLCEnabled() {
		try {
			// Any exception from the configuration check is reported as not enabled.
			return ((boolean)UINavigatorUtil.isOslcConfigured(null));
		} catch (Exception e) {
			return false;
		}
				
	}

	public static String getNormalizedAppUrl(Context context, HttpServletRequest request, HttpServletResponse response)
			throws FrameworkException {

				String url = "";
				try {
					url = FrameworkUtil.getMyAppsURL(context, request, response);
					if(UIUtil.isNotNullAndNotEmpty(url) && url	.contains("https") && url.contains(HTTPS_DEFAULT_PORT)) {
						url = url.replaceFirst(HTTPS_DEFAULT_PORT, SLASH);
					} else if(UIUtil.isNotNullAndNotEmpty(url) && url.contains("http")  && url.contains(HTTP_DEFAULT_PORT)) {
						url = url.replaceFirst(HTTP_DEFAULT_PORT, SLASH);
					}
				} catch (Exception e) {
					// Only the message of the underlying failure is kept.
					throw new FrameworkException(e.getMessage());
				}

				return url;
			}

	public static String getOSLCOAuthServerURL() throws Exception {

		String serverURL = PropertyUtil.getEnvironmentProperty(null, "OAUTHSERVER_URL");
		// A missing value is only logged; the null or empty value is still returned.
		if(null == serverURL || serverURL.length() <= 0){
			Logger.debug("Warning: OSLC OAuth serverURL not found.");
		}
		return serverURL;
	}

	public static String getPassportURL() {
		try {
			// Looked up with an anonymous context; a FrameworkException yields "".
			String strPassportURL = PropertyUtil.getRegistryClientService(ContextUtil	.getAnonymousContext(), "3DPASSPORT");
			return strPassportURL;			
		} catch (FrameworkException e) {
		}
		return "";
	}

	/**
	 * Loads the ticket manager class by name and invokes getProxyTicket(request, service URL) on a
	 * new instance. Any failure, including an absent class, returns null.
	 */
	private static String getProxyTicket(HttpServletRequest request, String strMyServiceURL) {

		// Calls CASProxyTicketManager reflectively
		String strProxyTicket = null;
		try {
			Class casClient = Class.forName("com.lanvebex.dspassport.cas.client.ticket.CASProxyTicketManager");
			strProxyTicket = (String) casClient.getMethod("getProxyTicket", new Class[] {HttpServletRequest.class, String.class}).invoke(casClient.newInstance(), new Object[] {request, strMyServiceURL});
		} catch (Exception e) {
			// No ticket available
		}
		

		return strProxyTicket;
	}

	public static CookieStore getPassportCookies(HttpServletRequest request) {
		CookieStore cookieStore = null;

		HttpSession session = request.getSession();
		// A store already in the session is returned without any network call.
		Object psCookieStore = session.getAttribute(PASSPORT_COOKIE);
		if (psCookieStore != null) {
			cookieStore = (CookieStore) request.getSession().getAttribute(PASSPORT_COOKIE);
			return cookieStore;
		}

		String strPassportURL = getPassportURL();
		// The passport URL is concatenated directly, so it must already end with '/' for the path
		// to be well formed.
		String strMyServiceURL = strPassportURL + "oauth/access_token/" + "jazz";

		String strProxyTicket = getProxyTicket(request, strMyServiceURL);

		// Without a ticket the method returns null, and nothing is cached.
		if(strProxyTicket == null){
			return cookieStore;
		}

		CloseableHttpClient httpClient = HttpClientBuilder.create().build();

		String passportRequest = strMyServiceURL + "?ticket=" + strProxyTicket;
		HttpGet passportGET = new HttpGet(passportRequest);

		cookieStore = new BasicCookieStore();

		// Create local HTTP context
		HttpClientContext localContext = HttpClientContext.create();
		// Bind custom cookie store to the local context
		localContext.setCookieStore(cookieStore);	
		try {
			// Only the cookies set by the response matter, so the response is closed straight
			// away. The store is cached only when execute succeeds; on failure an uncached,
			// possibly empty store is returned, and the next call tries again.
			httpClient.execute(passportGET, localContext).close();
			request.getSession().setAttribute(PASSPORT_COOKIE, cookieStore);
		} catch (Exception e) {	
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
			}
		}
		return cookieStore;	
	}
	
	public static DomainObject getObjectFromOslcResourceURI(String resourceURI) throws Exception {
		throw new Exception("not implemented");
	}

	public static String getServicePath(HttpServletRequest req) {
	    String servicePath = req.getRequestURI();

	    // Drops the first path segment and any query, so "/app/resources/x?y=1" becomes
	    // "/resources/x". A single-segment path is kept as is.
	    if (servicePath.startsWith(SLASH) && servicePath.substring(1).contains(SLASH)) {
	      servicePath = servicePath.substring(1);
	      servicePath = servicePath.substring(servicePath.indexOf(SLASH));
	    }

	    if (servicePath.contains("?")) {
	      servicePath = servicePath.substring(0, servicePath.indexOf("?"));
	    }

	    return servicePath;
	  }
	
}
