package com.matrixone.apps.domain.util;

import hoststub.Store;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/** Stand-in for the host platform's person helpers, reading the persons of the stand-in data. */
public class PersonUtil {

	private static Store.Person person(Context context, String name) throws FrameworkException {
		Store.Person person = Store.get().persons.get(name);
		if (person == null) {
			throw new FrameworkException("No person " + name);
		}
		return person;
	}

	public static String getDefaultSecurityContext(Context context) throws FrameworkException {
		return person(context, context.getUser()).defaultContext;
	}

	/** The user's security contexts (Role.Organization.Project) on this project, joined with "|". */
	public static String getSecurityContext(Context context, String project) throws FrameworkException {
		List<String> matching = new ArrayList<>();
		for (String sc : person(context, context.getUser()).contexts) {
			if (sc.endsWith("." + project)) {
				matching.add(sc);
			}
		}
		return String.join("|", matching);
	}

	/** "First Last" of the person; a name that is no person is returned as it is, no name as "". */
	public static String getFullName(Context context, String name) {
		Store.Person person = name == null ? null : Store.get().persons.get(name);
		return person == null ? (name == null ? "" : name) : (person.firstName + " " + person.lastName).trim();
	}
}
