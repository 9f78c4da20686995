/*
 * Holds one shared SLF4J logger named OSLCLogger and the prefixes used for method entry and exit
 * log lines.
 */
package com.lanvebex.oslc.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OslcLogger {

	public static Logger logBack = LoggerFactory.getLogger("OSLCLogger");

	public static final String ENTER_METHOD = "Entering method : ";
	public static final String EXIT_METHOD = "Exiting method : ";
}
