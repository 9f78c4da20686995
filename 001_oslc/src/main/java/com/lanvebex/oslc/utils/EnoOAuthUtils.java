package com.lanvebex.oslc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EnoOAuthUtils {
	private EnoOAuthUtils() {}
	

	public static String getNonce(){
	    return Long.toString(System.nanoTime());
	  }

	  /**
	   * Whole seconds since the epoch, e.g. 12345678 ms gives "12345".
	   */
	  public static String getTimestamp(){
	    return Long.toString(System.currentTimeMillis() / 1000);
	  }

	  /**
	   * Form a signature base string string given the provided parameters. This
	   * string is passed as a parameter to the generateSignature method.
	   *
	   * @param method
	   *            the HTTP Request type.
	   * @param parameters
	   *            a <code>Map</code> of the OAuth parameters.
	   */
	  public static String getSignatureBaseString(String url, String method, Map<String, String> parameters)
	      throws Exception{
	    // Each part is percent-encoded, so any '&' inside becomes %26 and only these two
	    // separators remain.
	    return encode(method.toUpperCase()) + '&' + encode(normalizeUrl(url)) + '&'
	        + encode(normalizeParameters(url, parameters));
	  }

	  /**
	   * Gets a normalized URL for a url given to, request() method of consumer.
	   */
	  private static String normalizeUrl(String u) throws Exception{
	    // A null or empty URL throws.
	    if (u == null || u.length() == 0)
	      throw new Exception("Request Url cannot be empty");
	    URI uri = null;
	    try{
	      uri = new URI(u);
	    } catch (URISyntaxException e){
	      throw new Exception(e);
	    }

	    String scheme = uri.getScheme();
	    String authority = uri.getAuthority();

	    String host = authority == null ? null : authority.toLowerCase();
	    scheme = scheme == null ? null : scheme.toLowerCase();

	    if (host != null && scheme != null){
	      if (scheme.equals("http") && uri.getPort() == 80
	          || scheme.equals("https") && uri.getPort() == 443){
	        // The port is removed only when it is the scheme default; other ports stay.
	        final int portOrSchemeIndex = host.lastIndexOf(':');
	        if (portOrSchemeIndex >= 0)
	          host = host.substring(0, portOrSchemeIndex);
	      }
	    } else
	      throw new Exception("Invalid Request Url");

	    // The raw path keeps its percent-encoding; query parameters are signed through
	    // normalizeParameters instead.
	    String path = uri.getRawPath();

	    return scheme + "://" + host + path;
	  }

	  /**
	   * Gets a normalized <code>Map</code> of request parameters
	   */
	  private static String normalizeParameters(String url, Map<String, String> parameters)
	      throws UnsupportedEncodingException{
	    // TreeMap sorts by raw key. Query parameters of the URL replace same-named entries, and a
	    // leading '?' at index 0 is ignored.
	    Map<String, String> theParams = new TreeMap<String, String>(parameters);
	    if (url.indexOf('?') > 0)
	      theParams.putAll(parseQuerystring(url.substring(url.indexOf('?') + 1)));

	    StringBuilder normalized = new StringBuilder();
	    for (Map.Entry<String, String> e : theParams.entrySet()){
	      // Parameters with empty values are left out entirely.
	      if (e.getValue().length() == 0)
	        continue;
	      if (normalized.length() > 0)
	        normalized.append('&');
	      normalized.append(EnoOAuthUtils.encode(e.getKey()));
	      normalized.append('=');
	      normalized.append(EnoOAuthUtils.encode(e.getValue()));
	    }
	    return normalized.toString();
	  }

	  /**
	   * Parses the query string of an URL. Parses the URL query string (the part
	   * after the ? character) into a <code>Map</code> object.
	   *
	   * @param queryString
	   *            the query string
	   * @return a <code>Map</code> with all query string parameters
	   *         (url-decoded)
	   */
	  private static Map<String, String> parseQuerystring(String queryString){
	    Map<String, String> params = new HashMap<String, String>();
	    if (queryString == null || queryString.equals(""))
	      return params;

	    String[] p = queryString.split("&");
	    for (String kv : p){
	      try{
	        // A key without '=' maps to ""; empty keys are dropped, and a later duplicate key
	        // overwrites an earlier one.
	        String[] temp = kv.split("=", 2);
	        String key = URLDecoder.decode(temp[0], "UTF-8");
	        if (!"".equals(key)){
	          params.put(key, temp.length > 1 ? URLDecoder.decode(temp[1], "UTF-8")
	              : "");
	        }
	      } catch (java.io.UnsupportedEncodingException uee){}
	    }
	    return params;
	  }

	  /**
	   * Encode for OAuth. Some of the OAuth parameters use percent encoding with some
	   * modifications - for example those that allow spaces to be encoded with + should
	   * probably be overridden.<br/>
	   * <br/>
	   * Consider the encode of the following <code>String</code>:<br/>
	   * <code>Ladies + Gentlemen</code><br/>
	   * In <code>String param</code> below, the <code>String</code> will be encoded with
	   * the '+' representing a space
	   */
	  private static String encode(String param) throws UnsupportedEncodingException{
	    // URLEncoder does form encoding; this turns it into percent-encoding, e.g. "a b*~" becomes
	    // "a%20b%2A~".
	    return URLEncoder.encode(param, "UTF-8").replace("+", "%20").replace("*", "%2A")
	        .replace("%7E", "~");
	  }
	  /**
	   * Percent-encodes the value character by character, using %20 for spaces,
	   * %2A for '*' and keeping '~' unescaped.
	   */
	  private static String encodeManually(String str){
		  // If encoding throws, the stack trace is printed and the result is "".
		  String eStr = "";
		  try {
			 eStr = URLEncoder.encode(str,"UTF-8");
		 } catch (Exception e) {
			e.printStackTrace();
		} 
	      String encodedStr = "";
	      for (int i = 0; i < eStr.length(); i++) {
	          char c = eStr.charAt(i);
	          if(c == '*') {
	        	  encodedStr += "%2A";
	        	  continue;
	          }
	          if (c == '+') {
	        	  encodedStr += "%20";
	        	  continue;
	          }
	          // Only checks for "%7E", relying on URLEncoder writing uppercase hex digits.
	          if(c == '%' && (i+2 < eStr.length()))
	          {
	        	  char c1 = eStr.charAt(i + 1);
	        	  char c2 = eStr.charAt(i + 2);
	        	  if (c1 == '7' && c2 == 'E') {
	        		  encodedStr += "~";
	        		  i+=2;
	        		  continue;
	        	  }
	          }
	          encodedStr += c;
	          
	      }
	      return encodedStr;
	   }
	  
	  /**
	   * The key is the encoded consumer secret, then '&', then the encoded token secret. A null
	   * token secret leaves the key ending in '&'. The result is HMAC-SHA1, Base64-encoded.
	   */
	  public static String generateSignature(String baseString, String consumersecret, String resourceownersecret){
		    byte[] signedBytes = null;	
		    try {
		    	Mac mac = Mac.getInstance("HmacSHA1");
				SecretKeySpec secretKeySpec  = null;
				if(null==resourceownersecret) {
					String key = EnoOAuthUtils.encodeManually(consumersecret) + "&";
					secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
				} else {
					String key = EnoOAuthUtils.encodeManually(consumersecret) + "&" + EnoOAuthUtils.encode(resourceownersecret);
					secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
				}
				mac.init(secretKeySpec);
				signedBytes = mac.doFinal(baseString.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Base64.getEncoder().encodeToString(signedBytes);
	  }
}
