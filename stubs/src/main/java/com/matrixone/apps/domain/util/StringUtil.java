package com.matrixone.apps.domain.util;

import matrix.util.StringList;

/** Stand-in for the host platform's string helpers. */
public class StringUtil {

	public static StringList split(String value, String separator) {
		return FrameworkUtil.split(value, separator);
	}
}
