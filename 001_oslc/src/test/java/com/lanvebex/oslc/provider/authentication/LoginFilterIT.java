/*
 * Runs sign-in against the deployed webapp. It covers a Basic header whose user part may carry
 * @SC@ and a role, and the session cookie that carries the context afterwards. It also covers the
 * 401 answers, the redirect of view pages to the security-context page, the catalog open to
 * callers without credentials, and OAuth tokens registered by that page.
 */
package com.lanvebex.oslc.provider.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.it.Http;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Sign-in through the filters as the container runs them. */
class LoginFilterIT {

	@Test
	void basicHeaderSignsInAndTheSessionKeepsTheContext() throws Exception {
		Http http = new Http();
		HttpResponse<String> first = http.get("/resources/v1/none", "Authorization", Http.basic("alice@SC@VPLMCreator.Company.Alpha", "alice-pw"));
		assertNotEquals(401, first.statusCode());
		assertTrue(first.headers().firstValue("Set-Cookie").orElse("").startsWith("JSESSIONID="));
		// Same client and no header: the JSESSIONID cookie kept by its cookie manager is what
		// signs this request in.
		assertNotEquals(401, http.get("/resources/v1/none").statusCode());
		// A password holding a colon still signs in, which needs the decoded header text split at
		// its first colon only.
		assertNotEquals(401, new Http().get("/resources/v1/none", "Authorization", Http.basic("dave", "dave:pw")).statusCode());
	}

	@Test
	void refusedSignInsAnswer401() throws Exception {
		HttpResponse<String> badHeader = new Http().get("/resources/v1/none", "Authorization", "Basic %%%");
		assertEquals(401, badHeader.statusCode());
		// A header that cannot be decoded gets this plain body text.
		assertEquals("Invalid basic authentication header", badHeader.body().trim());

		for (HttpResponse<String> refused : new HttpResponse[] {new Http().get("/resources/v1/none"),
				new Http().get("/resources/v1/none", "Authorization", Http.basic("alice", "wrong")),
				new Http().get("/resources/v1/none", "Authorization", Http.basic("alice@SC@VPLMCreator.Supplier.Beta", "alice-pw"))}) {
			assertEquals(401, refused.statusCode());
			assertTrue(refused.headers().firstValue("WWW-Authenticate").orElse("").startsWith("OAuth realm=\""));
		}
	}

	@Test
	void viewPathWithoutCredentialsRedirectsToTheSignInPage() throws Exception {
		HttpResponse<String> response = new Http().get("/view/v1/oslc/rm/requirements/X?a=b&c=d");
		assertEquals(302, response.statusCode());
		String signIn = Http.BASE + "/oslc/SSO_emxSecurityContextSelection.jsp?redirectParam=";
		// redirectParam carries the whole requested URL, query included, URL-encoded; without a
		// query no "?" is added.
		assertEquals(signIn + URLEncoder.encode(Http.BASE + "/view/v1/oslc/rm/requirements/X?a=b&c=d", StandardCharsets.UTF_8),
				response.headers().firstValue("Location").orElse(""));
		assertEquals(signIn + URLEncoder.encode(Http.BASE + "/view/v1/oslc/rm/requirements/X", StandardCharsets.UTF_8),
				new Http().get("/view/v1/oslc/rm/requirements/X").headers().firstValue("Location").orElse(""));
		// The sign-in page itself is reachable without credentials, so the redirect does not loop.
		assertEquals(200, new Http().get("/oslc/SSO_emxSecurityContextSelection.jsp?redirectParam=x").statusCode());
	}

	@Test
	void catalogRunsWithoutCredentials() throws Exception {
		assertNotEquals(401, new Http().get("/application/v1/oslc/rm/catalog").statusCode());
	}

	@Test
	void oauthTokenRegisteredByTheSecurityContextPageSignsInLaterRequests() throws Exception {
		// A fresh token per run, so a token registered by an earlier run on the same server cannot
		// make this pass.
		String token = "T" + System.nanoTime();
		assertEquals(200, Http.signedIn("bob", "bob-pw").get("/OAUTH_emxSecurityContextSelectionProcess.jsp?rToken=" + token).statusCode());
		assertNotEquals(401, new Http().get("/resources/v1/none", "Authorization", "OAuth oauth_token=\"" + token + "\"").statusCode());
		assertEquals(401, new Http().get("/resources/v1/none", "Authorization", "OAuth oauth_token=\"unknown\"").statusCode());
	}
}
