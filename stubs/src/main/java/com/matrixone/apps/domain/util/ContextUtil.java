package com.matrixone.apps.domain.util;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/** Stand-in for the host platform's context helpers: the guest context and transactions. */
public class ContextUtil {

	/** A connected context of the guest person of the stand-in data. */
	public static Context getAnonymousContext() throws FrameworkException {
		Context context = new Context("");
		context.setUser("guest");
		context.setCredentials(Map.of("HttpServletRequest.remoteUser", "guest"));
		try {
			context.connect();
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		return context;
	}

	/** The stand-in has no access control, so there is no super user to switch to. */
	public static void pushContext(Context context) {
	}

	public static void popContext(Context context) {
	}

	public static void startTransaction(Context context, boolean update) {
		context.start(update);
	}

	public static void commitTransaction(Context context) {
		context.commit();
	}

	public static void abortTransaction(Context context) {
		context.abort();
	}
}
