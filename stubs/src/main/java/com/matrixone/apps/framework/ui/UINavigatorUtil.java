package com.matrixone.apps.framework.ui;

import matrix.db.Context;

/** Stand-in for the host platform's navigator settings. */
public class UINavigatorUtil {

	/** Whether OSLC is configured: the system property oslc.configured (default true). */
	public static boolean isOslcConfigured(Context context) {
		return Boolean.parseBoolean(System.getProperty("oslc.configured", "true"));
	}
}
