/*
 * Calls the Change Management endpoints of the deployed webapp: the catalog open without sign-in,
 * and the OSLC services and dialogs that refuse with 401 when no licence is reserved. It also
 * calls the modeler JSON services that read, create and refuse changes. Each JSON answer wraps the
 * change in an object named after its kind, which json() parses before the field checks.
 */
package com.lanvebex.oslc.provider.cm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.it.Http;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The Change Management services as a client calls them. */
class CmProviderIT {

	/**
	 * Two collaborative space ids plus one change request, change order and change action; the
	 * reading tests expect these links between them.
	 */
	static final String ALPHA = "AA000000000000000000000000000001", BETA = "BB000000000000000000000000000001",
			CR = "E1000000000000000000000000000001", CO = "E2000000000000000000000000000001", CA = "E3000000000000000000000000000001";
	/**
	 * JSON services for changes, reached after sign-in; unlike the OSLC paths they answer without
	 * a reserved licence.
	 */
	static final String SERVICES = "/resources/v1/modeler/oslc/cm/services/";

	static JsonObject json(HttpResponse<String> response) {
		return Json.createReader(new StringReader(response.body())).readObject();
	}

	@Test
	void catalogHasOneServiceProviderPerSpace() throws Exception {
		HttpResponse<String> catalog = new Http().get("/application/v1/oslc/cm/catalog");
		assertEquals(200, catalog.statusCode());
		for (String space : new String[] {ALPHA, BETA}) {
			// Service provider URLs are absolute, built on the base URL the client called.
			assertTrue(catalog.body().contains(Http.BASE + "/application/v1/oslc/cm/services/" + space), catalog.body());
		}
	}

	@Test
	void licencedServicesAnswer401() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		String change = "/resources/v1/modeler/oslc/cm/changerequest/" + CR;
		String query = "/application/v1/oslc/cm/query/changerequest/" + ALPHA + "?oslc.select=dcterms:title&oslc.where=dcterms:title=x";
		// Every OSLC service, query format, read format and the PUT of an empty RDF body are
		// refused at the same licence check.
		HttpResponse<?>[] refused = {http.get("/application/v1/oslc/cm/services/" + ALPHA), http.get(query), http.get(query, "Accept", "application/json"),
				http.get(change, "Accept", "application/rdf+xml"), http.get(change, "Accept", "application/x-oslc-compact+xml"),
				http.get(change, "Accept", "application/x-oslc-compact+json"),
				http.send("PUT", change, "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>", "Content-Type", "application/rdf+xml")};
		for (HttpResponse<?> response : refused) {
			assertEquals(401, response.statusCode(), response.uri().toString());
			// The body is read as a string; each refusal names the missing licence.
			assertTrue(response.body().toString().contains("No licence reserved"), response.body().toString());
		}
	}

	@Test
	void changesAreReadWithTheirLinksAndPeople() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		JsonObject request = json(http.get(SERVICES + "changerequest/" + CR)).getJsonObject("changerequest");
		assertEquals("Alice Martin", request.getString("changeCoordinator"));
		// Links come back as objects with the linked id under "pid" and, for items, a "name".
		assertEquals("D1000000000000000000000000000001", request.getJsonObject("reportedAgainst").getString("pid"));
		assertEquals("[\"Carol Reyes\"]", request.getJsonObject("people").getJsonArray("reviewers").toString());

		JsonObject order = json(http.get(SERVICES + "changeorder/" + CO)).getJsonObject("changeorder");
		assertEquals(CR, order.getJsonObject("relatedCR").getString("pid"));
		assertEquals("REQ-0000001", json(http.get(SERVICES + "changeorder/E2000000000000000000000000000002")).getJsonObject("changeorder")
				.getJsonObject("reportedAgainst").getString("name"));
		assertEquals("[\"Alice Martin\"]", order.getJsonObject("people").getJsonArray("approvers").toString());

		JsonObject action = json(http.get(SERVICES + "changeaction/" + CA)).getJsonObject("changeaction");
		assertEquals(CO, action.getJsonObject("governingCO").getString("pid"));
		assertEquals("[\"Bob Stone\"]", action.getJsonObject("people").getJsonArray("assignees").toString());
	}

	@Test
	void changesAreCreatedInTheProjectOfTheSecurityContext() throws Exception {
		// Signed in with a Supplier.Beta role, so the organization read back below comes from the
		// security context, not from the body.
		Http http = Http.signedIn("alice@SC@VPLMViewer.Supplier.Beta", "alice-pw");
		String[][] bodies = {{"changerequest", "{\"changerequest\":{\"description\":\"Quieter\",\"reportedAgainst\":{\"pid\":\"D4000000000000000000000000000004\"},"
				+ "\"attributes\":[{\"name\":\"Severity\",\"value\":\"Low\"}]}}"},
				{"changeorder", "{\"changeorder\":{\"policy\":\"Formal Change\",\"description\":\"Order\",\"reportedAgainst\":{\"pid\":\"\"},\"attributes\":[]}}"},
				{"changeaction", "{\"changeaction\":{\"description\":\"Act\",\"attributes\":[{\"name\":\"Synopsis\",\"value\":\"s\"}]}}"}};
		for (String[] body : bodies) {
			HttpResponse<String> created = http.send("POST", SERVICES + body[0], body[1], "Content-Type", "application/json");
			assertEquals(200, created.statusCode(), created.body());
			JsonObject change = json(created).getJsonObject(body[0]);
			// The returned rdf:resource is the collection URL of that kind, without the new id;
			// the id comes back under "pid".
			assertEquals(Http.BASE + "/resources/v1/modeler/oslc/cm/" + body[0], change.getString("rdf:resource"));
			JsonObject read = json(http.get(SERVICES + body[0] + "/" + change.getString("pid"))).getJsonObject(body[0]);
			assertEquals("Supplier", read.getString("organization"));
			// The originator is the full display name of the signed-in user, not the login.
			assertEquals("Alice Martin", read.getString("originator"));
		}
		JsonObject request = json(http.get(SERVICES + "changerequest/" + json(http.send("POST", SERVICES + "changerequest", bodies[0][1],
				"Content-Type", "application/json")).getJsonObject("changerequest").getString("pid"))).getJsonObject("changerequest");
		// Index 1 of the attributes array holds the Severity value sent at creation; a new request
		// starts in the Create state.
		assertEquals("Low", request.getJsonArray("attributes").getJsonObject(1).getString("value"));
		assertEquals("Create", request.getString("current"));
		assertEquals("REQ-0000004", request.getJsonObject("reportedAgainst").getString("name"));
		// A change request with no reportedAgainst at all is still created.
		assertEquals(200, http.send("POST", SERVICES + "changerequest", "{\"changerequest\":{\"description\":\"No item\",\"attributes\":[]}}",
				"Content-Type", "application/json").statusCode());
	}

	@Test
	void missingRequiredFieldGivesTheErrorJson() throws Exception {
		// A change order without a policy fails during creation; the server answers 500 with a
		// JSON error object.
		HttpResponse<String> refused = Http.signedIn("carol", "carol-pw").send("POST", SERVICES + "changeorder",
				"{\"changeorder\":{\"description\":\"no policy\",\"reportedAgainst\":{\"pid\":\"\"},\"attributes\":[]}}", "Content-Type", "application/json");
		assertEquals(500, refused.statusCode());
		assertEquals(1, json(refused).getInt("errorID"));
		assertTrue(json(refused).getString("errorMessage").startsWith("Unknown error occurred"));
		// An unknown change id also answers 500, not 404.
		assertEquals(500, Http.signedIn("carol", "carol-pw").get(SERVICES + "changeaction/UNKNOWN").statusCode());
	}

	@Test
	void dialogsAnswer401AtTheLicenceCheckAndThePagesAreServed() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		for (String dialog : new String[] {"create/changerequest/" + ALPHA, "changes/changeorder/" + ALPHA, "changerequest/smallView/" + CR,
				"changeaction/largeView/" + CA}) {
			HttpResponse<String> response = http.get("/view/v1/oslc/cm/" + dialog);
			// Dialogs refuse at the licence check like the OSLC services, while the static pages
			// behind them are served.
			assertEquals(401, response.statusCode(), dialog);
			assertTrue(response.body().contains("No licence reserved"), dialog);
		}
		for (String page : new String[] {"ENOChangeRequestCreate.html?cspid=" + ALPHA, "ENOChangeActionProperties.html?id=" + CA + "&preview=small",
				"ENOChgOSLCProvider.js"}) {
			assertEquals(200, http.get("/webapps/ENOChgOSLCProvider/" + page).statusCode(), page);
		}
	}
}
