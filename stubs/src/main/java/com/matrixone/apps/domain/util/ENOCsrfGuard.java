package com.matrixone.apps.domain.util;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;

import java.util.UUID;

import matrix.db.Context;

/** Stand-in for the host's CSRF guard: one token per HTTP session. */
public class ENOCsrfGuard {

	private static final String NAME = "CSRF_TOKEN";

	/** {"csrfTokenName": NAME, NAME: token} with the session's token. */
	public static JsonObject getCSRFTokenJson_New(Context context, HttpSession session) {
		String token = (String) session.getAttribute(NAME);
		if (token == null) {
			token = UUID.randomUUID().toString();
			session.setAttribute(NAME, token);
		}
		return Json.createObjectBuilder().add("csrfTokenName", NAME).add(NAME, token).build();
	}

	public static void validateRequest(Context context, HttpSession session, String name, String value) throws FrameworkException {
		Object token = session.getAttribute(NAME);
		if (!NAME.equals(name) || token == null || !token.equals(value)) {
			throw new FrameworkException("Invalid CSRF token");
		}
	}
}
