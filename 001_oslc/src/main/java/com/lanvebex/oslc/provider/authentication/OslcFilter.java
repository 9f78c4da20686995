/*
 * Servlet filter that records contexts chosen during OAuth security-context selection. When a
 * request hits the selection process page, the session's context is stored under the rToken
 * request parameter, both in the shared bounded cache and as a session attribute. OslcService and
 * LoginFilter later read the cache by auth token. Other requests pass through unchanged, and
 * destroy empties the cache.
 */
package com.lanvebex.oslc.provider.authentication;

import com.lanvebex.oslc.utils.OslcLogger;
import com.matrixone.servlet.Framework;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;

/**
 * OSLC rest based filter :
 * Filtering REST call using OAUTH
 *
 */
public class OslcFilter implements Filter {

    public static Logger Logger = OslcLogger.logBack;
    /**
     * A synchronized wrapper is used because request threads share this cache. With the
     * OslcOAuthCache bound of 2000, adding the 2001st entry evicts the earliest-inserted one.
     */
    public static Map<String, Context> keyToMatrixCache = Collections.synchronizedMap(new OslcOAuthCache<String, Context>(2000));

    public static Map<String, Context> getKeyToMatrixCache() {
		return keyToMatrixCache;
	}

	public OslcFilter() {
    	Logger.debug( "OSLC NON CAS ----------------------- Filter : Deployed" );
    }

    @Override
    public void init(FilterConfig filterConfig) {
    	Logger.debug( "OSLC NON CAS  : Instantiated" );
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
        FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest =(HttpServletRequest) request;
		HttpServletResponse httpResponse =(HttpServletResponse) response;
		String servletPath = httpRequest.getServletPath();
        // Only the first parameter named rToken is read. If there is none, rToken stays empty.
        Enumeration<String> paramNameEnumeration = httpRequest.getParameterNames();
        String rToken="";
        if(paramNameEnumeration != null){
        	while(paramNameEnumeration.hasMoreElements()){
        		String paramName=paramNameEnumeration.nextElement();
        		if(paramName.equals("rToken")){
        			rToken=httpRequest.getParameter(paramName);
        			break;
        		}
        	}
        }

        // A contains test, so the page matches at any depth of the servlet path.
        if (servletPath.contains("/OAUTH_emxSecurityContextSelectionProcess.jsp")) {

            Logger.debug("Framework.getContext(request.getSession(false))--"+Framework.getContext( httpRequest.getSession(false) ));
            Logger.debug("Framework.getContext(request.getSession(true))--"+Framework.getContext( httpRequest.getSession(true) ));
            keyToMatrixCache.put(rToken,  Framework.getContext( httpRequest.getSession(false) ));

            // The context is also kept as a session attribute named by the token, alongside the
            // cache entry.
            httpRequest
                    .getSession().setAttribute(
                            rToken,
                            Framework.getContext(httpRequest.getSession(true)));
            chain.doFilter(httpRequest, httpResponse);
            return;

        } else {
            chain.doFilter(httpRequest, httpResponse);
        }
    }

    @Override
    public void destroy() {
    	// Clearing on destroy drops every cached context, so tokens stored earlier no longer
    	// resolve.
    	keyToMatrixCache.clear();
    }
}
