package com.matrixone.apps.domain.util;

/** Stand-in for the host platform's date format (12-hour clock with an AM/PM marker). */
public class eMatrixDateFormat {

	public static String getEMatrixDateFormat() {
		return "MM/dd/yyyy hh:mm:ss a";
	}

	public static String getInputDateFormat() {
		return getEMatrixDateFormat();
	}
}
