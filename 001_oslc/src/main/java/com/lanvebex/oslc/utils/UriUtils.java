package com.lanvebex.oslc.utils;

import jakarta.ws.rs.core.Response;

/**
 * URI and HTTP status helpers.
 */
public class UriUtils {

	/**
	 * Joins the parts with exactly one "/" between two parts, whether they end or start with "/"
	 * or not, e.g. ("http://h/a/", "/b", "c") gives "http://h/a/b/c".
	 */
	public static String join(String... parts) {
		StringBuilder uri = new StringBuilder();
		for (String part : parts) {
			if (uri.length() == 0) {
				uri.append(part);
				continue;
			}
			while (uri.length() > 0 && uri.charAt(uri.length() - 1) == '/') {
				uri.setLength(uri.length() - 1);
			}
			uri.append('/').append(part.replaceFirst("^/+", ""));
		}
		return uri.toString();
	}

	/**
	 * The reason text of an HTTP status, e.g. 404 gives "Not Found".
	 */
	public static String getMessage(int status) {
		Response.Status known = Response.Status.fromStatusCode(status);
		return known != null ? known.getReasonPhrase() : "HTTP status " + status;
	}
}
