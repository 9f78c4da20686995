/*
 * Registers a JAX-RS application at /resources/v1/modeler/oslc/rm whose getServices gives the
 * ModelerBase parent one resource class, RmRequirement, and logs a debug line.
 */
package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

@ApplicationPath("/resources/v1/modeler/oslc/rm")
public class OslcRmResourceModeler extends ModelerBase {
	/**
	 * Logger declaration
	 */
	public static Logger RMLogger = OslcLogger.logBack;
	
	@Override
	public Class<?>[] getServices() {
		RMLogger.debug("  Deploying OslcRmResourceModeler--- ");
		return new Class[] {RmRequirement.class };
	}
}
