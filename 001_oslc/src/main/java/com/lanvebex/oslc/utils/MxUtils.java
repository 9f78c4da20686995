/*
 * Static helpers for the web layer. They view matrix collections as standard Java types and
 * rebuild the externally visible base URL of a request from forwarded headers. They also pull the
 * OAuth token out of an Authorization header: getAuthorizationHeaderValue finds the token pair,
 * which getoAuthToken then reduces to its bare value.
 */
package com.lanvebex.oslc.utils;

import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class MxUtils {

	public String PLM_OAUTH_URL = "http://localhost:8080";
	
	public MxUtils(Context context, String args[]) throws Exception {
		
  }
	
	public static StringList stringList(String ... selectables) {
		return new StringList(selectables);
	}
	
	/**
	 * Returns the same MapList instance typed as a list of maps, without copying.
	 */
	public static List<Map<String, Object>> mapList(MapList mapList) {
		return mapList;
	}
	
	/**
	 * Unchecked cast of the same instance; a non-String key only fails later, where it is read as
	 * a String.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Map<?,?> map) {
		return (Map<String, Object>) map;
	}
	
	public static String getRealURl(HttpServletRequest inRequest) {

        String protocol = "";
        String port = "";
        String hostname = "";
        String pathInfo = "";
        String urlStr = "";
        // Each forwarded header, when present, wins over the connection's own value, and each
        // falls back independently.
        protocol = inRequest.getHeader("X-Forwarded-Proto");
        port = inRequest.getHeader("X-Forwarded-Port");
        hostname = inRequest.getHeader("X-Forwarded-Host");
        if (protocol == null) {
            // access directly
            protocol = inRequest.getScheme();
        }
        if (port == null) {
            // access directly
            port = "" + inRequest.getLocalPort();
        }
        if (hostname == null) {
            // access directly
            hostname = inRequest.getServerName();
        } else {
            // A port written in the forwarded host, as in "h:8443", overrides X-Forwarded-Port.
            int index = hostname.indexOf(':');
            if (index != -1) {
                port = hostname.substring(index + 1);
                hostname = hostname.substring(0, index);
            }
        }
        String context = inRequest.getContextPath();

        String url = protocol + "://" + hostname;
        if (port.length() > 0) {
            if ((!OslcConstants.HTTP.equalsIgnoreCase(protocol) || !"80".equals(port))
                    && (!OslcConstants.HTTPS.equalsIgnoreCase(protocol) || !"443".equals(port)))
            {
                url += ":" + port;
            }
        }
        url += context;
        return url;
    }
	
	public static void setRealmAuthenticateHeader(HttpServletResponse response) {
		
		response.setHeader(OslcConstants.HEADER_WWW_AUTHENTICATE, OslcConstants.OAUTH_REALM + "=" + "\""+ OslcConstants.PLM_REALM +"\"");
	}
	
	public static String getAuthorizationHeaderValue(HttpServletRequest request) {
		String token = "";
		// Splits the header at commas and keeps the first piece containing "oauth_token", or ""
		// when none does.
		StringList stringlist = FrameworkUtil.split(request.getHeader("authorization"), ",");
		for(int i=0; i<stringlist.size();i++) {
			String _token = (String) stringlist.getElement(i);
			  if(_token.contains("oauth_token")) {
				  token = _token;
				  break;
			  }
		  }
		return token;
	}
	
	public static  String getoAuthToken(String tokenStr) {
	    if (UIUtil.isNullOrEmpty(tokenStr))
	      return "";
	    // Removes quotes and spaces, then keeps the text after the first '=', so `
	    // oauth_token="abc"` gives "abc". With no '=', indexOf gives -1, so the whole cleaned
	    // string is returned.
	    tokenStr = tokenStr.replace("\"", "").replace(" ", "");
	    return tokenStr.substring(tokenStr.indexOf("=") + 1, tokenStr.length());
	  }
}
