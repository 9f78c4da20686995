package com.lanvebex.oslc.provider.cm;

import com.lanvebex.enovia.oslc.provider.issue.rest.service.OslcIssueResource;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

/**
 * Resource Modeler Class for OSLC Change Management spec.
 * Contains the list of Web Services of the Change Management OSLC Provider
 */
@ApplicationPath(value = "/resources/v1/modeler/oslc/cm")
public class OslcCmResourceModeler extends ModelerBase{

	/**
	 * One static logger shared by every instance.
	 */
	public static Logger CMLogger = OslcLogger.logBack;

	/********************************************/
	/*Overridden Service						*/
	/********************************************/	
	public Class<?>[] getServices() {
		CMLogger.debug("  Deploying OslcCmResourceModeler--- ");
		// The resource classes published under this application path; a service class not listed
		// here is not deployed.
		return new Class[] { CmResource.class, OslcIssueResource.class, ChangeOrderWebServices.class, ChangeRequestWebServices.class, ChangeActionWebServices.class };
	}	
}
