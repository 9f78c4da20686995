/*
 * Shared string keys, HTTP header names, URL paths and date formats for the OSLC layer.
 * OslcCommonUtils implements this interface so it can use the names unqualified. All fields are
 * implicitly public, static and final, so the three date format fields are fixed references to
 * mutable SimpleDateFormat objects shared by every user.
 */
package com.lanvebex.oslc.utils;

import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.text.SimpleDateFormat;

public interface OslcConstants {
	
	/**
	 * A 12-hour pattern, so the trailing 'a' marker is needed to tell morning from afternoon.
	 */
	public static final String KERNAL_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
	
	public final static String HEADER_COOKIE = "Cookie";
	public final static String HEADER_SET_COOKIE = "Set-Cookie";
	public final static String HEADER_ETAG = "ETag";
	/**
	 * Each resource path ends with '/', because getOSLCResourceURI appends the object id directly.
	 */
	public static final String RESOURCES_URL_CHANGEACTION = "/resources/v1/modeler/oslc/cm/changeaction/";
	public static final String RESOURCES_URL_CHANGEORDER = "/resources/v1/modeler/oslc/cm/changeorder/";
	public static final String RESOURCES_CHANGEREQUEST = "/resources/v1/modeler/oslc/cm/changerequest/";
	public static final String RESOURCES_ISSUE = "/resources/v1/modeler/oslc/cm/issue/";
	public static final String RESOURCES_REQUIREMENT =  "/resources/v1/modeler/oslc/rm/requirement/";
	public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
	/**
	 * Joined with PLM_REALM as OAuth realm="<PLM_REALM>" for the WWW-Authenticate header set in
	 * MxUtils.
	 */
	public static final String OAUTH_REALM = "OAuth realm";
	public static final String PLM_REALM = "3DEXP_Realm";
	public static final String OSLC_CORE_VERSION = "OSLC-Core-Version";
	public static final String VERSION = "2.0";
	public static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    public static final String ACCESS_CONTROL_ALLOW_METHOD = "Access-Control-Allow-Methods";
    public static final String ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
	public static final String ACCESS_CONTROL_ALLOW_METHOD_VALUE = "POST, GET, OPTIONS";
	public static final String ACCESS_CONTROL_ALLOW_HEADERS_VALUE = "X-Custom-Header";
	public static final String ACCEPT = "Accept";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String OSLCCOMPACT = "oslcCompact";
	public static final String ICON = "icon";
	public static final String SHORTTITTLE = "shorttitle";
	public static final String TITLE = "title";
	public static final String TYPE_HD_SPECIFICATIONANDCHARACTERISTICITEM = "HD_SpecificationAndCharacteristicItem";
	
	/**
	 * Keys looked up in the OSLC JSON config; repositories holds the entries scanned by id and
	 * rootUrl in getOSLCServiceRootURL.
	 */
	public static final String OSLC_CONFIG_PARAMETERS = "parameters";
	public static final String OSLC_CONFIG_REPOSITORIES = "repositories";
	
	public static final String OSLC_CONFIG_JSON_PATH = "/../../webapps/OSLCConsumer/assets/OSLCConfig.json";
	public static final String CREATE_PROXY_API = "createProxy";
	public static final String COM_LANVEBEX_ENOVIA_E6WPROXY_PROXY_OBJECT = "com.lanvebex.enovia.e6wproxy.ProxyObject";
	
	public static final String GET = "GET";
	public final static String APPLICATION_RDF_XML = "application/rdf+xml";
	public final static String AUTHORIZATION = "Authorization";
	public static final String DCTERMS_TITLE = "dcterms:title";
	public static final String DCTERMS_MODIFIED = "dcterms:modified";
	public final static String PROXY_ITEM_PROXY_MODIFIED = "ProxyItem.Proxy_Modified";
	public final static String PROXY_ITEM_PROXY_TITLE = "ProxyItem.Proxy_Title";
	public final static String PROXY_ITEM_PROXY_URL = "ProxyItem.Proxy_URL";
	public final static String PROXY_ITEM_PROXY_TENANT = "ProxyItem.Proxy_Tenant";
	public final static String PROXY_ITEM_PROXY_SERVICE = "ProxyItem.Proxy_Service";
	public static final String OSLC_CONFIG_BASIC_AUTH = "Basic Auth";
	
	/**
	 * Matched against the trimmed service id of a proxy object.
	 */
	public static final String OSLC_CONFIG_ID = "id";
	public static final String OSLC_CONFIG_ROOT_URL = "rootUrl";
	public static final String OSLC_CONFIG_SERVICE = "service";
	
	/**
	 * Takes its pattern from the PLM input date format when this interface is initialized.
	 */
	public static SimpleDateFormat MQL_DATE_FORMAT =  new SimpleDateFormat(eMatrixDateFormat.getInputDateFormat());
	/**
	 * 'Z' is a quoted literal, so no zone is applied by the pattern; times are shown in the
	 * formatter's own time zone with a Z appended.
	 */
	public static SimpleDateFormat UTC_DATE_FORMAT =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static SimpleDateFormat UTC_DATE_FORMAT_WITH_MILLISECONDS =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	public static final String HTTP_DEFAULT_PORT = ":80/";
	public static final String HTTPS_DEFAULT_PORT = ":443/";
	
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	
	/**
	 * Used as the empty where argument when listing all collaborative spaces and as the initial
	 * resource URI.
	 */
	public static final String EMPTY_STRING = "";
	public static final String SLASH = "/";
}
