package com.matrixone.apps.domain.util;

import hoststub.Store;

import matrix.db.Context;

/**
 * Stand-in for the host platform's settings: symbolic schema names come from the stand-in data,
 * the environment settings from system properties (see the README).
 */
public class PropertyUtil {

	/** The admin name of a symbolic name such as type_ChangeOrder, or "" if unknown. */
	public static String getSchemaProperty(Context context, String symbolicName) {
		return Store.get().symbolic.getOrDefault(symbolicName, "");
	}

	/** OAUTHSERVER_URL: the system property oslc.oauthServerUrl. */
	public static String getEnvironmentProperty(Context context, String name) {
		return "OAUTHSERVER_URL".equals(name) ? System.getProperty("oslc.oauthServerUrl", "http://localhost:8080/plm/oauth") : "";
	}

	/** 3DPASSPORT: the system property oslc.passportUrl (empty: passwords are checked here). */
	public static String getRegistryClientService(Context context, String service) throws FrameworkException {
		if ("3DPASSPORT".equals(service)) {
			return System.getProperty("oslc.passportUrl", "");
		}
		throw new FrameworkException("Unknown service " + service);
	}
}
