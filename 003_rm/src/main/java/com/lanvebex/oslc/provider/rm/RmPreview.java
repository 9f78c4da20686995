package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.utils.OslcLogger;
import com.matrixone.apps.domain.util.FrameworkUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

/**
 * RmPreview allows to render the HTML preview for small view/large view.
 *
 */
@Path("/requirement")
public class RmPreview extends OslcService {

	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;

	public static Logger RMLogger = OslcLogger.logBack;

	/**
	 * Render the HTML preview for small view page for requirement information
	 * based on Physical Id from the URL
	 * 
	 * @param uriInfo     - UriInfo object of requirement small preview
	 * @param strReqId - Physical Id from the URL
	 * @return Response holding the HTML page with its placeholders filled in
	 * @throws Exception
	 */
	@GET
	@Path("/smallView/{strReqId}")
	@Produces("text/html")
	public Response getResourceSmallPreview(@Context UriInfo uriInfo, @PathParam("strReqId") String strReqId) throws Exception {

		String strMode = "smallPreview";
		// The context is used only to compute the apps URL. The page itself is read from the
		// servlet context.
		matrix.db.Context context = performAuthentication(httpReq, httpRes, strReqId);

		String strRealURl = FrameworkUtil.getMyAppsURL(context, httpReq, httpRes)+"/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html";
		// A session must already exist, since getSession(false) returns null rather than creating
		// one. The file is read through its URL, which closes the stream, and decoded as UTF-8.
		String jspDelegateContent = IOUtils.toString(httpReq.getSession(false).getServletContext().getResource("/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html"), "UTF-8");

		// The directory URL is substituted, e.g. ".../ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html"
		// becomes ".../ReqOSLCDelegatedUI/". The pattern has no regex metacharacters, so it
		// matches literally.
		jspDelegateContent = jspDelegateContent.replaceAll("@BASEURL@", strRealURl.replace("/ReqOSLCDelegatedUI.html", "/"));
		jspDelegateContent = jspDelegateContent.replaceAll("@MODE@", strMode);
		// The id is the only value taken from the request, so it alone is escaped. Plain replace
		// inserts it with no regex or "$" handling.
		jspDelegateContent = jspDelegateContent.replace("@PHYSICALID@", escapeHtml(strReqId));

		return Response.ok(jspDelegateContent).build();

	}

	/**
	 * Render the HTML preview for large view page for requirement information
	 * based on Physical Id from the URL
	 * 
	 * @param uriInfo     - UriInfo object of requirement large preview
	 * @param strReqId - Physical Id from the URL
	 * @return Response holding the HTML page with its placeholders filled in
	 * @throws Exception
	 */
	@GET
	@Path("/largeView/{strReqId}")
	@Produces("text/html")
	public Response getResourceLargePreview(@Context UriInfo uriInfo, @PathParam("strReqId") String strReqId) throws Exception {

		String strMode = "largePreview";
		matrix.db.Context context = performAuthentication(httpReq, httpRes, strReqId);

		String strRealURl = FrameworkUtil.getMyAppsURL(context, httpReq, httpRes)+"/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html";
		// Same steps as the small view; only the mode differs.
		String jspDelegateContent = IOUtils.toString(httpReq.getSession(false).getServletContext().getResource("/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html"), "UTF-8");

		jspDelegateContent = jspDelegateContent.replaceAll("@BASEURL@", strRealURl.replace("/ReqOSLCDelegatedUI.html", "/"));
		jspDelegateContent = jspDelegateContent.replaceAll("@MODE@", strMode);
		jspDelegateContent = jspDelegateContent.replace("@PHYSICALID@", escapeHtml(strReqId));

		return Response.ok(jspDelegateContent).build();

	}

	/**
	 * Escapes the five characters significant in HTML text and quoted attributes, e.g. a<b"c gives
	 * a&lt;b&quot;c. All other characters are copied unchanged. value must not be null.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
