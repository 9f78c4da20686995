/*
 * Declares the JAX-RS application mounted at /view/v1/oslc/cm and lists its resource classes:
 * three change-management view classes and three issue classes.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.enovia.oslc.provider.issue.rest.service.OslcIssueDUICreate;
import com.lanvebex.enovia.oslc.provider.issue.rest.service.OslcIssueDUIPreview;
import com.lanvebex.enovia.oslc.provider.issue.rest.service.OslcIssueDUISelect;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

@ApplicationPath("/view/v1/oslc/cm")
public class OslcApplicationModelerCmView	extends ModelerBase {

	public static Logger CMCLogger = OslcLogger.logBack;
	
	/**
	 * Logs at debug level and builds a fresh array on every call.
	 */
	public Class<?>[] getServices() {

		CMCLogger.debug("  Deploying *OslcApplicationModelerCmView*** ");


	    return new Class[] {
	        CmDelegatedUI.class,
	        CmPreview.class,
	        CmDelegatedSelectUI.class,
	        //Add the below items required for Issue
	        OslcIssueDUICreate.class,
	        OslcIssueDUIPreview.class,
	        OslcIssueDUISelect.class
	    };
	}
	

}
