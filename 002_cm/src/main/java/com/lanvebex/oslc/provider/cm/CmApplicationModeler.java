/*
 * Registers the resources served under /application/v1/oslc/cm. getServices hands ModelerBase the
 * catalog, service provider, query and issue query classes, logging a debug line on each call.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.enovia.oslc.provider.issue.rest.service.OslcIssueQuery;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

import org.slf4j.Logger;

@ApplicationPath("/application/v1/oslc/cm")
public class CmApplicationModeler extends ModelerBase {

    public static Logger CMLogger = OslcLogger.logBack;

    @Override
    public Class<?>[] getServices() {
        CMLogger.debug("  Deploying CmApplicationModeler******* ");

        Class serviceClasses[] = {
                CmCatalog.class
                , CmServiceProvider.class
                , CmQuery.class
                , OslcIssueQuery.class
        };

        return serviceClasses;
    }

}
