package com.lanvebex.oslc.utils;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import matrix.db.Context;
import matrix.util.StringList;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Helper class which used to call any OSLC operations, helper methods for
 * OSLC proxy.
 */
public class OslcServiceInvokeHelper implements OslcConstants {

	/** oauth_consumer_secret **/
	private static final String OAUTH_CONSUMER_SECRET = "oauth_consumer_secret";
	/** oauth_consumer_key **/
	private static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	/** oauth_token_secret **/
	private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	/** oauth_token **/
	private static final String OAUTH_TOKEN = "oauth_token";
	/** Basic Auth **/
	private static final String BASIC_AUTH = "Basic Auth";
	/** PASSPORT_OAUTH_TOKEN_PATH **/
	private static final String PASSPORT_OAUTH_TOKEN_PATH = "oauth/access_token/";
	/** OAUTH **/
	private static final String OAUTH = "oauth";

	/**
	 * Method to connect to an external system with the given headers and read the given predicates
	 * @param serviceUrl
	 * @param method
	 * @param headerMap
	 * @param predicates
	 * @return Map<String, String>
	 * @throws FrameworkException
	 */
	private static Map<String, String> getAttributeValue(String serviceUrl, String method,
			Map<String, String> headerMap, StringList predicates) throws FrameworkException {
		Map<String, String> outputMap = new HashMap<>();
		InputStream inStream = null;

		try {
			URL url = new URL(serviceUrl);

			// Only https URLs work: an http URL fails this cast, and the failure is rethrown as a
			// FrameworkException.
			HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
			httpConn.setRequestMethod(method);

			updateConnectionHeaders(httpConn, headerMap);

			// If the first read fails, the first part of Set-Cookie is stored in headerMap and the
			// request is sent once more. For example, "JSESSIONID=abc; Path=/" becomes
			// "JSESSIONID=abc". The caller's map keeps this Cookie entry. If there is no
			// Set-Cookie header, the retry itself throws.
			try {
				inStream = httpConn.getInputStream();
			} catch (IOException ioe) {
				// fail-safe retry
				headerMap.put("Cookie", httpConn.getHeaderField("Set-Cookie").split(";")[0]);
				httpConn.disconnect();
				// A connection that has already been used cannot take new request headers, so the
				// retry opens a new one.
				httpConn = (HttpsURLConnection) url.openConnection();
				httpConn.setRequestMethod(method);
				updateConnectionHeaders(httpConn, headerMap);
				inStream = httpConn.getInputStream();
			}
			String response = getDataFromResponse(inStream);
			httpConn.disconnect();
			outputMap = getPredicateValue(response, predicates);
		} catch (Exception e) {
			// Only the message is kept; the cause and its stack trace are dropped.
			throw new FrameworkException(e.getMessage());
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}

		return outputMap;
	}
	/**
	 * Returns one entry per predicate, and duplicate predicates collapse into one key. If any tag
	 * is missing the whole parse fails, so a partial map is never returned.
	 */
	private static Map<String, String> getPredicateValue(String response, StringList predicates) throws FrameworkException{
		Map<String, String> resultMap = null;
		try{
			resultMap = new HashMap<>();
			Iterator<String> iterator = predicates.iterator();
			while(iterator.hasNext()){
				String predicate = iterator.next();
				String value = getTagValue(response, predicate);
				resultMap.put(predicate, value);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new FrameworkException("\nCould not parse the response sent by external server");
		}
		return resultMap;
	}

	/**
	 * Add the headers to the Http request
	 *
	 * @param httpConn
	 * @param headerMap
	 */
	private static void updateConnectionHeaders(HttpsURLConnection httpConn, Map<String, String> headerMap) {
		Set<String> headerKeySet = headerMap.keySet();
		for (String headerKey : headerKeySet) {
			// setRequestProperty replaces any earlier value with the same key.
			httpConn.setRequestProperty(headerKey, headerMap.get(headerKey));
		}
	}

	/**
	 * Method for getting data from the HTTP response
	 *
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String getDataFromResponse(InputStream in) throws IOException {
		String responseString = null;
		StringBuilder response = new StringBuilder();
		// Decodes with the platform default charset. Lines are joined without separators, which
		// getTagValue can handle because it searches by index.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
		while ((responseString = bufferedReader.readLine()) != null) {
			response.append(responseString);
		}
		return response.toString();
	}

	/**
	 * Get the value associated to a tag from the RDF/XML response
	 *
	 * @param xmlResponse
	 * @param tagName
	 * @return
	 */
	public static String getTagValue(String xmlResponse, String tagName) {
		// Takes the text between the first opening tag and its closing tag. For example,
		// "<dcterms:title x=\"y\">Pump</dcterms:title>" gives "Pump". If either tag is missing,
		// indexOf returns -1 and substring throws.
		String tagStart = xmlResponse.substring(xmlResponse.indexOf("<" + tagName), xmlResponse.indexOf("</" + tagName
				+ ">"));
		return tagStart.substring(tagStart.indexOf(">") + 1);
	}
	/**
	 * Used to create proxy for an external OSLC object based on its last modifed date and title attribute values
	 * 
	 * @param context user context object
	 * @param objectUri URI of the external object
	 * @param methodPropValue 
	 * @param objectConfig 
	 * @return
	 * @throws FrameworkException
	 */
	@Deprecated
	private static String createProxy(Context context, String objectUri, String methodPropValue,
			List<Map<String, String>> objectConfig) throws FrameworkException {
		String proxyObjId = "";
		try {
			//Pick the host string from URIs
			Map<String, String> restApiMap = getOslcConfig(objectUri, objectConfig);
			String uri = objectUri.replace(restApiMap.get("rootUrl"), "");
			String tenant = "OnPremise";
			String service = restApiMap.get("service");
			Map <String,String>headerMap = new HashMap<>();
			StringList predicates = new StringList();
			predicates.add("dcterms:modified");
			predicates.add("dcterms:title");

			//Get the modified date and title from the external resource
			headerMap.put("Authorization", restApiMap.get(BASIC_AUTH));
			headerMap.put("Accept", "application/rdf+xml");
			String modifiedString = "", dateString = "",title = "";

			// Any fetch or parse failure is swallowed, so the proxy is still created with the
			// current time and an empty title.
			try{
				Map<String, String> predicateValueMap = getAttributeValue(objectUri,"GET",headerMap,predicates);
				modifiedString = predicateValueMap.get("dcterms:modified");
				title = predicateValueMap.get("dcterms:title");
			}catch(Exception e){
				// fall back to the current date and an empty title
				modifiedString = "";
				title = "";
			}
			// With no modified date, the current time is used in the default zone, on a 12-hour
			// clock with an AM/PM marker. parseDate returns "" on failure, so Proxy_Modified may
			// be empty.
			if(UIUtil.isNullOrEmpty(modifiedString)){
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
				dateString = sdf.format(date);
			}else{
				dateString = parseDate(modifiedString);
			}
			//Create a proxy object holding the resource attributes
			Map<String, String> attributeValueMap = new HashMap<>(7);
			attributeValueMap.put("ProxyItem.Proxy_Service", service);
			attributeValueMap.put("ProxyItem.Proxy_Tenant", tenant);
			attributeValueMap.put("ProxyItem.Proxy_URL", uri);//URL without host URI
			attributeValueMap.put("ProxyItem.Proxy_Title", title);
			attributeValueMap.put("ProxyItem.Proxy_Modified", dateString);
			
			// Loaded by reflection, so there is no compile-time dependency on this class. A
			// missing class, or a missing static createProxy(Context, String, Map, String), only
			// fails at run time and comes back as a FrameworkException.
			Class<?> proxyObjectClass = Class.forName("com.lanvebex.enovia.e6wproxy.ProxyObject");
			Method proxyObjectCreate = proxyObjectClass.getMethod("createProxy", Context.class, String.class, Map.class, String.class);
			proxyObjId = (String) proxyObjectCreate.invoke(null, context, methodPropValue, attributeValueMap, service);
		}catch(Exception e){
			throw new FrameworkException(e.getMessage());
		}
		return proxyObjId;
	}
	/**
	 * Used to create proxy for an external OSLC object based on its last modifed date and title attribute values
	 * 
	 * @param request current HTTP request
	 * @param context user context object
	 * @param objectUri URI of the external object
	 * @param solManagerUri 
	 * @param methodPropValue 
	 * @param objectConfig 
	 * @return
	 * @throws FrameworkException
	 */
	private static String createProxy(HttpServletRequest request, Context context, String objectUri, String solManagerUri,
			String methodPropValue, List<Map<String, String>> objectConfig) throws FrameworkException {
		String proxyObjId = "";
		String uri = "";
		String service = "";
		String title = "";
		String modifiedString = null;
		try {
			//Pick the service from service URIs
			Map<String, String> restApiMap = getOslcConfig(objectUri, objectConfig);
			uri = objectUri.replace(restApiMap.get("rootUrl"), "");
			String tenant = "OnPremise";
			service = restApiMap.get("service");
			StringList predicates = new StringList();
			predicates.add("dcterms:modified");
			predicates.add("dcterms:title");
			//Get the modified date and title from the external resource
			if (restApiMap.containsKey(OAUTH) && UIUtil.isNotNullAndNotEmpty(restApiMap.get(OAUTH))) {
				// The registry base is joined directly to the token path, so it must end with '/'.
				String passportUri = PropertyUtil.getRegistryClientService(context, "3DPASSPORT") + PASSPORT_OAUTH_TOKEN_PATH
						+ restApiMap.get(OAUTH);
				Map<String, String> credentials = getTokensFromPassport(passportUri,
						OslcCommonUtils.getPassportCookies(request));
				String response = invokeServiceWithOauth(objectUri, credentials);
				Map<String, String> predicateValueMap = getPredicateValue(response, predicates);
				modifiedString = predicateValueMap.get("dcterms:modified");
				title = predicateValueMap.get("dcterms:title");
			} else if (restApiMap.containsKey(BASIC_AUTH)
					&& UIUtil.isNotNullAndNotEmpty(restApiMap.get(BASIC_AUTH))) {
				Map<String, String> headerMap = new HashMap<>();
				headerMap.put("Authorization", restApiMap.get(BASIC_AUTH));
				headerMap.put("Accept", "application/rdf+xml");
				// Unlike the deprecated overload, fetch errors are not swallowed here, so a failed
				// request aborts proxy creation.
				Map<String, String> predicateValueMap = getAttributeValue(objectUri, "GET", headerMap,
						predicates);
				modifiedString = predicateValueMap.containsKey("dcterms:modified")
						? predicateValueMap.get("dcterms:modified")
						: "";
				title = predicateValueMap.containsKey("dcterms:title") ? predicateValueMap.get("dcterms:title")
						: "";
			} else {
				// This is thrown inside the try, so the catch below rewraps it and keeps only its
				// message.
				throw new FrameworkException(
						"Could not connect to external system.\nNeither OAuth nor Basic authentication configuration found!!");
			}

			String dateString = "";
			if (UIUtil.isNullOrEmpty(modifiedString)) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
				dateString = sdf.format(date);
			} else {
				dateString = parseDate(modifiedString);
			}
			//Create a proxy object holding the resource attributes
			Map<String, String> attributeValueMap = new HashMap<>(7);
			attributeValueMap.put("ProxyItem.Proxy_Service", service);
			attributeValueMap.put("ProxyItem.Proxy_Tenant", tenant);
			attributeValueMap.put("ProxyItem.Proxy_URL", uri);
			attributeValueMap.put("ProxyItem.Proxy_Title", title);
			attributeValueMap.put("ProxyItem.Proxy_Modified", dateString);
			
			// Same reflective call as the deprecated overload; the same run-time failure rules
			// apply.
			Class<?> proxyObjectClass = Class.forName("com.lanvebex.enovia.e6wproxy.ProxyObject");
			Method proxyObjectCreate = proxyObjectClass.getMethod("createProxy", Context.class, String.class, Map.class, String.class);
			proxyObjId = (String) proxyObjectCreate.invoke(null, context, methodPropValue, attributeValueMap, service);
			
		}catch(Exception e){
			throw new FrameworkException(e.getMessage());
		}
		return proxyObjId;
	}
	


	/**
	 * Get the OAuth tokens necessary for the OAuth REST operations
	 *
	 * @param passportUrl
	 * @param cookieStore
	 * @return
	 */
	public static  Map<String, String> getTokensFromPassport(String passportUrl, CookieStore cookieStore) throws FrameworkException {
		Map<String, String> oauthRequestTokens = new HashMap<>();
		// Checked before connecting, so no token request is ever sent without cookies.
		if (cookieStore == null) {
			throw new FrameworkException("Failed to get OAuth token from 3dPassport.\nCookies not found");
		}
		try {
			URL url = new URL(passportUrl);
			HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			// No body is written, so the request stays a GET.
			httpConn.setDoOutput(true);

			List<Cookie> cookies = cookieStore.getCookies();
			for (Cookie cookie : cookies) {
				// A cookie is sent only if its path is "/" or a prefix of the URL path. For
				// example, a cookie with path /login reaches /login/oauth/access_token/x, but one
				// with path /other does not. Domain, expiry and secure flags are not checked.
				if (!url.getPath().startsWith(cookie.getPath()) && !"/".equals(cookie.getPath())) {
					continue;
				}
				// addRequestProperty keeps earlier values, so every matching cookie is sent.
				httpConn.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
			}
			// The JSON must contain all four token fields as strings. A missing or non-string
			// field throws, and that surfaces as the generic failure below.
			JsonReader jsonReader = Json.createReader(httpConn.getInputStream());
			JsonObject object = jsonReader.readObject();
			jsonReader.close();

			oauthRequestTokens.put(OAUTH_TOKEN,object.getString(OAUTH_TOKEN));
			oauthRequestTokens.put(OAUTH_TOKEN_SECRET,object.getString(OAUTH_TOKEN_SECRET));
			oauthRequestTokens.put(OAUTH_CONSUMER_KEY,object.getString(OAUTH_CONSUMER_KEY));
			oauthRequestTokens.put(OAUTH_CONSUMER_SECRET,object.getString(OAUTH_CONSUMER_SECRET));
		} catch (Exception e) {
			e.printStackTrace();
			throw new FrameworkException("Failed to get OAuth token from 3dPassport!");
		}
		return oauthRequestTokens;
	}

	/**
	 * Invoke an external REST service via OAuth authentication
	 *
	 * @param restURI
	 * @param oAuthKeys
	 * @return
	 * @throws FrameworkException
	 */
	public static String invokeServiceWithOauth(String restURI,Map<String, String> oAuthKeys) throws FrameworkException {
		CloseableHttpClient client = null;
		try {
			client = HttpClientBuilder
					.create()
					.build();
			HttpGet request = new HttpGet(restURI);

			// Generate the oauth headers
			StringBuilder authHeader = new StringBuilder();

			// oauthParams must mirror the header fields exactly, because the signature is computed
			// over this map. Any field added to one must be added to the other. oauth_signature
			// itself is not signed.
			Map<String, String> oauthParams = new HashMap<>();
			// The nonce and timestamp are fresh for each call, so a signed header cannot be
			// reused.
			String oauthNonce = EnoOAuthUtils.getNonce();
			String oauthTimestamp= EnoOAuthUtils.getTimestamp();
			String oAuthSigMethod = "HMAC-SHA1";
			String oAuthVersion = "1.0";

			authHeader.append("OAuth ");
			authHeader.append("oauth_consumer_key=\"" + oAuthKeys.get(OAUTH_CONSUMER_KEY) + "\",");
			oauthParams.put("oauth_consumer_key", oAuthKeys.get(OAUTH_CONSUMER_KEY));

			authHeader.append("oauth_token=\"").append(oAuthKeys.get(OAUTH_TOKEN)).append("\",");
			oauthParams.put("oauth_token", oAuthKeys.get(OAUTH_TOKEN));

			authHeader.append("oauth_signature_method=\"" + oAuthSigMethod + "\",");
			oauthParams.put("oauth_signature_method", oAuthSigMethod);

			authHeader.append("oauth_timestamp=\"" + oauthTimestamp + "\",");
			oauthParams.put("oauth_timestamp", oauthTimestamp);

			authHeader.append("oauth_nonce=\"" + oauthNonce + "\",");
			oauthParams.put("oauth_nonce", oauthNonce);

			authHeader.append("oauth_version=\"" + oAuthVersion + "\",");
			oauthParams.put("oauth_version", oAuthVersion);

			// sign the request
			String signatureBaseString = EnoOAuthUtils.getSignatureBaseString(restURI, "GET", oauthParams);
			// Both secrets go into signing only; neither appears in the header.
			String signature = EnoOAuthUtils.generateSignature(signatureBaseString, oAuthKeys.get(OAUTH_CONSUMER_SECRET), oAuthKeys.get(OAUTH_TOKEN_SECRET));

			authHeader.append("oauth_signature=\"").append(signature).append("\",");

			request.addHeader("Authorization", authHeader.toString());
			request.addHeader("Accept", "application/rdf+xml");
			request.addHeader("OSLC-Core-Version", "2.0");

			HttpResponse response = client.execute(request);
			// Any status other than 200 is treated as an error, including other 2xx codes. The
			// response body is put into the message, and the catch below wraps it.
			if (response.getStatusLine().getStatusCode() != 200) {
				String str = EntityUtils.toString(response.getEntity(), "UTF-8");
				throw new RuntimeException("Failed : HTTP error code : "
						+ response.getStatusLine().getStatusCode() + " and Response String is : " + str);
			}

			// Uses the platform default charset; line breaks in the body are dropped.
			BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			// Releases the entity before the client is closed in finally.
			EntityUtils.consume(response.getEntity());
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new FrameworkException("Could not invoke external service! " + e);
		} finally {
			if (client != null) {
				try {
					// A close failure throws from finally and replaces the return value or any
					// earlier exception.
					client.close();
				} catch (IOException ex) {
					throw new FrameworkException("Could not close connection: " + ex);
				}
			}
		}


	}
	/**
	 * Read the REST API config file for settings related to the URLs, method types and parameter types
	 * @return
	 * @throws FrameworkException
	 */
	public static List<Map<String, String>> readConfigFile()throws FrameworkException{
		List<Map<String, String>> objectConfigList = new ArrayList<>();
		InputStream in = null;
		// Resolved against the classpath root and climbs into the web app assets. A missing file
		// gives an empty list, not an error.
		try{
			in =  UINavigatorUtil.class.getResourceAsStream("/../../webapps/OSLCConsumer/assets/OSLCConfig.json");
			if (in != null) {
				JsonReader jsonReader = Json.createReader(in);
				JsonObject object = jsonReader.readObject();
				jsonReader.close();
				JsonArray repositories = object.getJsonArray("repositories");
				for (int i=0; i<repositories.size(); i++) {
					Map<String, String> objectConfig = new HashMap<>();
					JsonObject repo = repositories.getJsonObject(i);
					objectConfig.put("service", repo.getString("id"));
					objectConfig.put("rootUrl", repo.getString("rootUrl"));
					// Every repository must have an "oauth" string, possibly empty, or the read
					// fails.
					objectConfig.put(OAUTH, repo.getString(OAUTH));
					// The Basic Auth header is read only when oauth is empty, so each entry holds
					// one of the two schemes.
					if (UIUtil.isNullOrEmpty(repo.getString(OAUTH))) {
						JsonObject parameters = repo.getJsonObject("parameters");
						String authKey = "";
						try {
							authKey = parameters.getString("Authorization");
						} catch (Exception e) {
							// If neither spelling exists this throws a NullPointerException, which
							// the handler below matches by its message text.
							authKey = parameters.getString("authorization");
						}
						objectConfig.put(BASIC_AUTH, authKey);
					}
					objectConfigList.add(objectConfig);
				}
			}
		}catch(NullPointerException ne) {
			// Turns the missing-authorization case into a readable error; other
			// NullPointerExceptions keep their own message.
			if (ne.getMessage().contains("no mapping for authorization")) {
				throw new FrameworkException("Could not find 'authorization' field in OSLCConfig.json!");
			}
			throw new FrameworkException(ne.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new FrameworkException(e.getMessage());
		}

		return objectConfigList;
	}
	/** 
	 * Get OSLC configuration values associated with current object URL
	 * @param objectUrl Current Object URL
	 * @param objectConfig OSLC config values
	 * @return
	 * @throws FrameworkException
	 */
	public static Map<String, String> getOslcConfig(String objectUrl,List<Map<String, String>> objectConfig) throws FrameworkException{
		try{
			for(Map<String, String> map:objectConfig){
				String rootUrl = map.get("rootUrl");
				// The root must end at a path boundary, so "https://a.example" does not match "https://a.example.other.net/x".
				if((objectUrl + "/").startsWith(rootUrl.endsWith("/") ? rootUrl : rootUrl + "/")){
					return map;
				}
			}
		}catch(Exception exp){
			throw new FrameworkException(exp);
		}
		return new HashMap<>();
	}
	/**
	 * Method used to parse last modified date to locale date
	 * @param mqlDateText
	 * @return
	 */
	public static String parseDate(String mqlDateText){
		String dateOutput = "";
		try {
			Date date = null;
			// A '.' selects the millisecond pattern. Both inputs are read as UTC and written in
			// the server's default zone. Each call works on its own copies of the shared formats,
			// which are not safe across threads. Any failure, including null input, returns "".
			if (mqlDateText.indexOf(".") > -1) {
				SimpleDateFormat utcDateFormat = (SimpleDateFormat) UTC_DATE_FORMAT_WITH_MILLISECONDS.clone();
				utcDateFormat.setTimeZone(TimeZone
						.getTimeZone("UTC"));
				date = utcDateFormat.parse(mqlDateText);
			} else {
				SimpleDateFormat utcDateFormat = (SimpleDateFormat) UTC_DATE_FORMAT.clone();
				utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = utcDateFormat.parse(mqlDateText);
			}
			SimpleDateFormat mqlDateFormat = (SimpleDateFormat) MQL_DATE_FORMAT.clone();
			mqlDateFormat.setTimeZone(TimeZone
					.getDefault());
			dateOutput = mqlDateFormat.format(date);
		} catch (Exception e) {
			dateOutput = "";
		}
		return dateOutput;
	}
	
	/**
	 * Get physical ID of oslc object based on objectUri and configuration settings
	 * Proxy obj creation for non Enovia OSLC objects
	 * 
	 * @param context User context object
	 * @param objectUri OSLC object's service URI
	 * @param objectConfig OSLC config values
	 * @param solManagerUri 
	 * @param methodPropValue 
	 * @return Physical ID of OSLC target
	 * @throws FrameworkException
	 */
	@Deprecated
	public static String getPhysicalId(Context context, String objectUri ,
			List<Map<String, String>> objectConfig, String solManagerUri, String methodPropValue) throws FrameworkException {
		String physicalId = "";
		// A null or empty objectUri returns "" without any lookup.
		if(UIUtil.isNotNullAndNotEmpty(objectUri)){
			try{
				// split drops trailing empty strings, so "a/b/" yields "b", not "".
				String objectId = getLastToken(objectUri,"/");
				// A local resource returns its own id, and no proxy is created.
				if(isEnoviaOslcResource(context,objectUri,objectId,solManagerUri)){
					return objectId;
				}
				physicalId = createProxy(context,objectUri,methodPropValue,objectConfig);
			}catch(Exception e){
				throw new FrameworkException(e.getMessage());
			}
		}
		return physicalId;
	}
	/**
	 * Get physical ID of oslc object based on objectUri and configuration settings
	 * Proxy obj creation for non Enovia OSLC objects
	 * 
	 * @param request current HTTP request
	 * @param context User context object
	 * @param objectUri OSLC object's service URI
	 * @param objectConfig OSLC config values
	 * @param solManagerUri 
	 * @param methodPropValue 
	 * @return Physical ID of OSLC target
	 * @throws FrameworkException
	 */
	public static String getPhysicalId(HttpServletRequest request,Context context, String objectUri ,
			List<Map<String, String>> objectConfig, String solManagerUri, String methodPropValue) throws FrameworkException {
		String physicalId = "";
		// Unlike the deprecated overload, solManagerUri must also be non-empty, or "" is returned.
		if (UIUtil.isNotNullAndNotEmpty(objectUri) && UIUtil.isNotNullAndNotEmpty(solManagerUri)) {
			try {
				String objectId = getLastToken(objectUri, "/");
				if (isEnoviaOslcResource(context, objectUri, objectId, solManagerUri)) {
					return objectId;
				}
				physicalId = createProxy(request, context, objectUri, solManagerUri, methodPropValue, objectConfig);
			} catch (Exception e) {
				throw new FrameworkException(e.getMessage());
			}
		}
		return physicalId;
	}
	/**
	 * Check for Enovia OSLC resources. If the URL has domain of Enovia and valid objectId, it qualifies as Enovia OSLC resource.
	 * @param context
	 * @param url
	 * @param objectId
	 * @param solManagerUri
	 * @return
	 */
	private static boolean isEnoviaOslcResource(Context context, String url, String objectId, String solManagerUri) {
		boolean isOslcResource = false;
		try {
			// isObjectId runs first, and contains matches anywhere in the URL. Any exception
			// counts as not local, so the caller goes on to create a proxy.
			isOslcResource = FrameworkUtil.isObjectId(context, objectId) && url.contains(solManagerUri);
		}catch(Exception e) {
			isOslcResource = false;
		}
		return isOslcResource;
	}
	/**
	 * Splits the given value by regex and returns last value
	 * @param value
	 * @param regex
	 * @return
	 */
	private static String getLastToken(String value, String regex) {
		// The argument is a regex; "/" needs no escaping.
		String[] splitValues = value.split(regex);
		String lastToken = splitValues[splitValues.length - 1];
		return lastToken;
	}
}
