package com.matrixone.apps.domain.util;

import hoststub.Store;

/**
 * Stand-in for the client of the host's sign-in server. There is no such server here: the
 * password is checked against the persons of the stand-in data, as that server would.
 */
public class CASAuthentication {

	public CASAuthentication(String baseUrl) {
	}

	public void authenticate(String user, String password) throws Exception {
		Store.Person person = Store.get().persons.get(user);
		if (person == null || !person.password.equals(password)) {
			throw new Exception("Authentication failed for " + user);
		}
	}
}
