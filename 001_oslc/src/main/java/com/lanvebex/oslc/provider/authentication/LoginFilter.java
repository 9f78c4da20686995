package com.lanvebex.oslc.provider.authentication;

import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcCommonUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.matrixone.apps.domain.util.CASAuthentication;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.framework.ui.UIUtil;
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
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;

/**
 * We set the servlet context from a BASIC authentication header which must be manually built.
 */
public class LoginFilter implements Filter {
	private static final String SECURITY_CONTEXT_SEPARATOR = "@SC@";
	private static final String NO_VALID_CAS_SESSION = "Invalid, expired or missing authenticated session";
	private static final String NO_VALID_BASIC_AUTH  = "Invalid basic authentication header"; 
	public static final String OSLC_CATALOG_CTX = "$OSLC_CATALOG_CTX";
	public static Logger OSLCLogger = OslcLogger.logBack;
	
	/** Property that stores the URL patterns for which requests run with an anonymous context instead of an authenticated one.*/
	private String skipFilterUrlPatterns = "";
	
	/** Property that tells if the property skipFilterUrlPatterns defined*/
	private boolean skipFilterUrlPatternsDefined = false;
	
	private String DUIUrlPatterns = "";
	
	private boolean isDUIUrlPatternsDefined = false;
	
     public void destroy()
     {
     }

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest)request;
		Context contextToUnset = null;

		String servletPath = httpServletRequest.getServletPath()
				+ (httpServletRequest.getPathInfo() != null ? httpServletRequest.getPathInfo() : "");
		
        // Testing if the request should run with an anonymous context (configured URL patterns matched)
		if (testUrlMatchingSkipUrlPatterns(servletPath)) {
			try {
				Context userAgent = ContextUtil.getAnonymousContext();
				OSLCLogger.debug("LoginFilter> anonymous "+ userAgent.getSession());
	            ContextUtil.pushContext(userAgent);
	            
	            // user agent / anonymous user context
	            contextToUnset = userAgent;
	            OSLCLogger.debug("LoginFilter> user agent " + contextToUnset.getSession());
	            
	            // per request context 
	            Context ctx = userAgent.getFrameContext("LoginFilter");
	            
	            OSLCLogger.debug("LoginFilter> local context "+ ctx.getSession() + ":" + ctx.getSession().getSessionId() + "  thread: " + Thread.currentThread().getId()+":"+Thread.currentThread().getName());
		       
	            userAgent.printTrace("VERB", "local context: "+ ctx.getSession().getSessionId() + "  thread: " + Thread.currentThread().getId()+":"+Thread.currentThread().getName());
	            // Reserve the context in the request:
	            request.setAttribute( OSLC_CATALOG_CTX, ctx );
	            try {
	            	chain.doFilter(request, response);
	            } finally {
	            	OSLCLogger.debug("LoginFilter> local context shutdown "+ userAgent.getSession());
	            	ctx.shutdown();
	            }
	            return;
	        } catch(Exception e) {
				throw new ServletException(e);
			}finally {
				try {
		            ContextUtil.popContext(contextToUnset);
		            contextToUnset.shutdown();
		        } catch(Exception e) {
        			throw new ServletException(e);
		        }
			}

		}

        Context ctx = null;
        if( Framework.isLoggedIn( (HttpServletRequest)request ) ) {
            ctx = Framework.getContext( ((HttpServletRequest) request).getSession(false) );
        }

        Locale locale = Locale.forLanguageTag( "en-US" ); // use default locale
        String ftTransmittedLocale = ((HttpServletRequest)request).getHeader("Accept-Language");
        if (ftTransmittedLocale != null && !"".equals(ftTransmittedLocale)) {
        	locale = Locale.forLanguageTag(ftTransmittedLocale.split(",")[0]);
        }
		
		String authorization = ((HttpServletRequest)request).getHeader("authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String credentials = authorization.substring("Basic ".length());
			String usplit[] = null;

			try {
				usplit = new String(Base64.getDecoder().decode(credentials)).split(":", 2);
			} catch (final IllegalArgumentException e) {
				PrintWriter out = response.getWriter();
				((HttpServletResponse) response).setStatus(401); // SC_UNAUTHORIZED
				((HttpServletResponse) response).setContentType( "text/plain" );
				out.println( NO_VALID_BASIC_AUTH );
				out.close();
				return;
			}

			//userName is split on @SC@
			//username@SC@{securitycontext}

			String userNameData = usplit[0].replaceAll("%3A",":");
			String usplitColon[] = userNameData.split(SECURITY_CONTEXT_SEPARATOR);
			String user = usplitColon[0];
			String securityContext = "";
			if(usplitColon.length>1)
			{
				String securityContextFromHeader = usplitColon[1];
				securityContext = (securityContextFromHeader.startsWith("ctx::")? securityContextFromHeader : "ctx::" + securityContextFromHeader);
			}
			String password = "";
			if (usplit.length > 1) {
				password = usplit[1];
			}
			
			if ( ctx != null ){
                    if ( ! user.equals( ctx.getUser() ) ) {
                        try {
							ctx.shutdown();
						} catch (MatrixException e) {
							// ignored, the context is discarded anyway
						}
                        ctx = null;
                    }
	         }

			if (ctx == null) {
				try {
					if(isPassportAvailable()) {
						boolean isAuthntcted = checkPassword(user, password);
						if(!isAuthntcted) throw new MatrixException("Authentication Failed" );
					}

					ctx = new Context( "" );
					ctx.setUser(user);

					ctx.setLocale(locale);
	                ctx.setRole(securityContext);

	                if(isPassportAvailable()) {
	                	 Map<String,String> parameters = new HashMap<String, String>();
	 					 parameters.put( "HttpServletRequest.remoteUser", user ); // password already verified against 3DPassport
	 					 ctx.setCredentials( parameters );
	                }
	                else {
	                	ctx.setPassword(password); // direct password login
	                }

	                ctx.connect();
					Framework.setContext( ((HttpServletRequest) request).getSession(false), ctx );
				    
				} catch (MatrixException e) {
					// login failed
					ctx = null;
				}
			}
		}
		
        if (ctx == null) {
            //try oauth
            String authrization = MxUtils.getAuthorizationHeaderValue( (HttpServletRequest)request );
            OSLCLogger.debug("performOAuthProcess authorization header present: " + UIUtil.isNotNullAndNotEmpty(authrization));
            if( UIUtil.isNullOrEmpty(authrization) ) {
            	if( testUrlMatchingDUIUrlPatterns(servletPath) ) {
            		String baseUrl = MxUtils.getRealURl((HttpServletRequest)request);
            		String queryString = ((HttpServletRequest)request).getQueryString();
            		String url = baseUrl+"/oslc/SSO_emxSecurityContextSelection.jsp?redirectParam="+ URLEncoder.encode(baseUrl + ((HttpServletRequest)request).getServletPath() + (queryString != null ? "?" + queryString : ""), "UTF-8");
            		((HttpServletResponse) response).sendRedirect(url);
            		return;
            	}
            }
            else {
                String strAuthToken = MxUtils.getoAuthToken( authrization );
                OSLCLogger.debug( "performOAuthProcess auth token present: " + UIUtil.isNotNullAndNotEmpty(strAuthToken) );
                ctx = OslcFilter.getKeyToMatrixCache().get(strAuthToken);
                OSLCLogger.debug("ctx from cache: " + ctx );
                if (ctx != null) {
                	try {
						Framework.setContext(
						        ((HttpServletRequest) request).getSession(false),
						        ctx);
					} catch (MatrixException e) {
						// context get lost
						ctx = null;
					}
                }
            }
        }
        
		if (ctx == null) {
			// login failed
			String errorMessage = NO_VALID_CAS_SESSION;
			PrintWriter out = response.getWriter();
			((HttpServletResponse) response).setStatus(401); // SC_UNAUTHORIZED:
																		// OAuth
																		// authentication
																		// required
            ((HttpServletResponse) response).setHeader("WWW-Authenticate",
                    "OAuth realm=\""+URLEncoder.encode( MxUtils.getRealURl((HttpServletRequest)request),"ISO-8859-1")+"\", oauth_problem=\"invalid_expired_token\"");
			((HttpServletResponse) response).setContentType( "text/plain" );
			out.println( errorMessage );
			out.close();
			return;
		}
		
        // After this point in the filter chain, the context is always non-null and connected:
		chain.doFilter(request, response);
		return;
	}

	@Override
	public void init(FilterConfig config) throws ServletException {

		// init skipFilterUrlPatterns
		setSkipFilterUrlPatterns(getPropertyFromInitParams(config, "skipFilterUrlPatterns", skipFilterUrlPatterns));
		setSkipFilterUrlPatternsDefined(skipFilterUrlPatterns.length()>0);
		
		DUIUrlPatterns = getPropertyFromInitParams(config, "DUIUrlPatterns", DUIUrlPatterns);
		isDUIUrlPatternsDefined = DUIUrlPatterns.length() > 0;
	}
	
	/**
	 * <code>skipFilterUrlPatterns</code> PATTERN URL TO SKIP 
	 * 
	 * @return a comma separated list of url patterns for which requests run with an anonymous context.
	 * @see jakarta.servlet.FilterConfig#getInitParameter(String) . 
	 */
	public final String getSkipFilterUrlPatterns() {
		return skipFilterUrlPatterns;
	}
    public void setSkipFilterUrlPatterns(final String skipFilterUrlPatterns) {
    	this.skipFilterUrlPatterns = skipFilterUrlPatterns;
	}


	public boolean isSkipFilterUrlPatternsDefined() {
		return skipFilterUrlPatternsDefined;
	}


	public void setSkipFilterUrlPatternsDefined(boolean skipFilterUrlPatternsDefined) {
		this.skipFilterUrlPatternsDefined = skipFilterUrlPatternsDefined;
	}


    /**
     * Utility method to extract a property from initialization parameters. This method first search for the parameter into the <code>FilterConfig</code> object.
     * If not found, it search into the <code>ServletContext</code> object.
     *
     * @param config {@link FilterConfig} object provided by the init method.
     * @param propertyName {@link String} name of the property of interest.
     * @param defaultValue {@link String} default value of the property.
     *
     * @return a {@link String} object with the property inside initialization parameters, default value if no property found.
     */
    private final String getPropertyFromInitParams(final FilterConfig config, final String propertyName, final String defaultValue) {
        final String propertyFromFilterConfig =  config.getInitParameter(propertyName);
        if ((propertyFromFilterConfig != null) && (propertyFromFilterConfig.trim().length() > 0)) {
            return propertyFromFilterConfig;
        }

        final String propertyFromServletContext =  config.getServletContext().getInitParameter(propertyName);
        if ((propertyFromServletContext != null) && (propertyFromServletContext.trim().length() > 0)) {
            return propertyFromServletContext;
        }

        return defaultValue;
    }

    /**
     * Method that test if an URL path matching some of the patterns provided using the "skipFilterUrlPatterns" property.
     * The patterns are given as comma separated regular expressions.
     *
     * @param requestURL a {@link String} object with a URL to be tested with the different patters.
     *
     * @return <code>true</code> if the URL path provided matched some of the pattern provided or <code>false</code> otherwise.
     */
    protected boolean testUrlMatchingSkipUrlPatterns(final String requestURL) {
        if (this.isSkipFilterUrlPatternsDefined() && isUrlMatchingPatterns(requestURL, this.getSkipFilterUrlPatterns())) {
        	return true;
        }
        return false;
    }
    
    protected boolean testUrlMatchingDUIUrlPatterns(final String requestURL) {
        if( isDUIUrlPatternsDefined && isUrlMatchingPatterns(requestURL, DUIUrlPatterns) ) {
        	return true;
        }
        return false;
    }

    /**
     * Utility method checking if a URL matched at least one of the patterns provided.
     *
     * @param url a {@link String} object with a URL to be tested with the different patters.
     * @param patterns a {@link String} object with a comma separated list of regular expressions
     *
     * @return <code>true</code> if the URL path matched some of the patterns provided or <code>false</code> otherwise.
     */
    private boolean isUrlMatchingPatterns(final String url, final String patterns) {
        if ((patterns != null) && (patterns.trim().length() > 0) &&
            (url != null) && (url.trim().length() > 0)) {

            final String[] patternArray = patterns.split(",");
            for (int i = 0; i < patternArray.length; i++) {
            	if (url.matches(patternArray[i].replaceAll("\\*", "[\\\\w\\\\W]*"))) {
            		return true;
            	}
            }
        }
        return false;
    }

	private boolean isPassportAvailable() {
		String passportUrl = OslcCommonUtils.getPassportURL();
		if( UIUtil.isNotNullAndNotEmpty(passportUrl) )
			return true;

		return false;
	}
	
	private boolean checkPassword(String usr, String pwd) {
		try {
			String passportUrl = OslcCommonUtils.getPassportURL();

			if( UIUtil.isNullOrEmpty(passportUrl) )
				return false;
			String sBaseURl = passportUrl.endsWith("/") ? passportUrl.substring(0, passportUrl.length()-1) : passportUrl;
	
			CASAuthentication casAuthentication  =  new CASAuthentication(sBaseURl);
	        casAuthentication.authenticate(usr, pwd);
	        return true;
    	} catch(Exception e) {
        	e.printStackTrace();
        	return false;
        }
    }
}
