package com.lanvebex.requirements.rest.util;

import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;
import matrix.util.MatrixException;

/** Stand-in for the host's requirements REST helpers. There is no licence server: its check always refuses. */
public class RequirementUtilities {

	/** A JSON answer, 200 on success and 400 otherwise, not to be cached. */
	public static Response.ResponseBuilder buildResponseWithNoCache(boolean success, String json) {
		CacheControl noCache = new CacheControl();
		noCache.setNoCache(true);
		noCache.setNoStore(true);
		return Response.status(success ? 200 : 400).type(MediaType.APPLICATION_JSON).cacheControl(noCache).entity(json);
	}

	public static void checkLicenseRequirements(Context context) throws FrameworkException {
		throw new FrameworkException("No licence reserved for the requirements application (no licence server)");
	}

	/** Ends what the request left open on the context. */
	public static void shutdownContext(Context context) {
		try {
			context.shutdown();
		} catch (MatrixException e) {
			// nothing left to end
		}
	}
}
