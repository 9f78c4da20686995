package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

/**
 * This class is used for defining the Application services.
 * This is mapped to rm application to deploy requirement service provider , RmQueryService, RmFactory
 * 
 */
@ApplicationPath("/application/v1/oslc/rm")
public class RmApplicationModeler extends ModelerBase {
	/**
	 * Logger declaration
	 */
	public static Logger RMLogger = OslcLogger.logBack;


	@Override
	public Class<?>[] getServices() {
		RMLogger.debug("  Deploying RmApplicationModeler  ");
		return new Class[] {RmCatalog.class, RmServiceProvider.class, RmCollabSpaceServiceProvider.class, RmQuery.class, RmFactory.class};
	}
}
