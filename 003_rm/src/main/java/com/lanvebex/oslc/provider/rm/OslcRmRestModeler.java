/*
 * Registers a JAX-RS application at /resources/v1/bps/oslc/rm whose getServices gives the
 * ModelerBase parent one resource class, RmRest, and logs a debug line.
 */
package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

@ApplicationPath("/resources/v1/bps/oslc/rm")
public class OslcRmRestModeler extends ModelerBase {
	/**
	 * Logger declaration
	 */
	public static Logger VMCLogger = OslcLogger.logBack;
	
	@Override
	public Class<?>[] getServices() {
		VMCLogger.debug("  Deploying OslcRmRestModeler--- ");
		return new Class[] {RmRest.class };
	}
}
