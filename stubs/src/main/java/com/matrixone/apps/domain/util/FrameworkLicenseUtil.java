package com.matrixone.apps.domain.util;

import matrix.db.Context;

/**
 * Stand-in for the host platform's licence check. There is no licence server here, so no licence
 * is ever reserved: the check always refuses.
 */
public class FrameworkLicenseUtil {

	public static void checkLicenseReserved(Context context, String[] products) throws FrameworkException {
		throw new FrameworkException("No licence reserved for " + String.join(", ", products) + " (no licence server)");
	}
}
