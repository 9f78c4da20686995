package com.matrixone.apps.domain.util;

import hoststub.Store;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/** Stand-in for the host platform's framework helpers. */
public class FrameworkUtil {

	/** Splits on the separator taken literally; null or empty text gives an empty list. */
	public static StringList split(String value, String separator) {
		StringList list = new StringList();
		if (value != null && !value.isEmpty()) {
			int start = 0;
			for (int at; (at = value.indexOf(separator, start)) >= 0; start = at + separator.length()) {
				list.add(value.substring(start, at));
			}
			list.add(value.substring(start));
		}
		return list;
	}

	/** The stand-in has no access rules to add to a where clause. */
	public static String getWhereExpressionForMql(Context context, String where, String type) {
		return where;
	}

	/** Scheme, host, port and context path of the request. */
	public static String getMyAppsURL(Context context, HttpServletRequest request, HttpServletResponse response) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
	}

	public static boolean isObjectId(Context context, String id) {
		return Store.get().find(id) != null;
	}

	/** The symbolic name (type_X, policy_Y) of an admin object. */
	public static String getAliasForAdmin(Context context, String adminType, String name, boolean cached) throws FrameworkException {
		for (Map.Entry<String, String> e : Store.get().symbolic.entrySet()) {
			if (e.getKey().startsWith(adminType + "_") && e.getValue().equals(name)) {
				return e.getKey();
			}
		}
		throw new FrameworkException("No symbolic name for " + adminType + " " + name);
	}

	/**
	 * Creates an object of the symbolic type and policy with a fresh name and returns its id. It
	 * starts in the policy's first state, owned by the user, in the project of the user's role.
	 */
	public static String autoName(Context context, String symbolicType, String revision, String symbolicPolicy,
			String vault, String nameSeries, boolean uniqueName, boolean useSuperUser) throws FrameworkException {
		Store store = Store.get();
		String type = store.symbolic.get(symbolicType), policy = store.symbolic.get(symbolicPolicy);
		if (type == null || policy == null) {
			throw new FrameworkException("Unknown type or policy: " + symbolicType + ", " + symbolicPolicy);
		}
		StringBuilder prefix = new StringBuilder();
		for (String word : type.split(" ")) {
			prefix.append(word.charAt(0));
		}
		String name = prefix + "-" + String.format("%07d", store.objects.size() + 1);
		return store.create(context, type, name, revision.isEmpty() ? "-" : revision, policy, vault).id;
	}
}
