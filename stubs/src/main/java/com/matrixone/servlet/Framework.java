package com.matrixone.servlet;

import com.matrixone.apps.domain.util.FrameworkUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.MatrixException;

/** Stand-in for the host platform's login layer: the signed-in context is kept in the HTTP session. */
public class Framework {

	private static final String CONTEXT = "hoststub.context";

	/** Opens the HTTP session, as the login layer does, and tells whether it holds a context. */
	public static boolean isLoggedIn(HttpServletRequest request) {
		return request.getSession(true).getAttribute(CONTEXT) != null;
	}

	public static Context getContext(HttpSession session) {
		return session == null ? null : (Context) session.getAttribute(CONTEXT);
	}

	public static void setContext(HttpSession session, Context context) throws MatrixException {
		if (session == null) {
			throw new MatrixException("No HTTP session");
		}
		session.setAttribute(CONTEXT, context);
	}

	/** Scheme, host, port and context path of the request, followed by path. */
	public static String getFullClientSideURL(HttpServletRequest request, HttpServletResponse response, String path) {
		return FrameworkUtil.getMyAppsURL(null, request, response) + path;
	}
}
