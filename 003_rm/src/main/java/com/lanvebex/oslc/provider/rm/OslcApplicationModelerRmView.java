package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

/**
 * This class is used for defining the View Services.
 * It deploys the delegated UI and preview services of the rm application.
 *
 */
@ApplicationPath("/view/v1/oslc/rm")
public class OslcApplicationModelerRmView extends ModelerBase {
	/**
	 * Logger declaration
	 */
	public static Logger RMLogger = OslcLogger.logBack;


	@Override
	public Class<?>[] getServices() {
		RMLogger.debug("  Deploying *OslcApplicationModelerCmView*** ");
		return new Class[] {RmDelegatedUI.class, RmPreview.class};

	}
}
