/*
 * Drives the running RM provider over HTTP through the Http helper. The tests check status codes,
 * headers and body text of its catalogs, service providers, queries, requirement reads, update,
 * dialogs and browsing services. The root catalog is read without signing in; every other request
 * signs in first as one of the test users. Bodies are compared by substring, so an assertion
 * proves only that a piece of text is present or absent, not the document's shape.
 */
package com.lanvebex.oslc.provider.rm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.it.Http;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The Requirements Management services as a client calls them. */
class RmProviderIT {

	/**
	 * These are the physical ids that the assertions expect to find in the server's data. Each is
	 * a 32-character hex string, so renaming one means changing that data too.
	 */
	static final String ALPHA = "AA000000000000000000000000000001", SPEC = "5E000000000000000000000000000001",
			REQ = "D1000000000000000000000000000001", SUB_REQ = "D2000000000000000000000000000002", DERIVED = "D3000000000000000000000000000003";
	/**
	 * APP is a path relative to Http.BASE and is passed as such to get. RESOURCE is absolute,
	 * because the bodies write links as full URIs.
	 */
	static final String APP = "/application/v1/oslc/rm", RESOURCE = Http.BASE + "/resources/v1/modeler/oslc/rm/requirement/";

	/**
	 * Both parts are form-encoded in UTF-8, so characters like ':', '=', '<' and '#' survive. For
	 * example, "dcterms:title=Wet road stopping" becomes "dcterms%3Atitle%3DWet+road+stopping".
	 */
	static String query(String select, String where) {
		return "?oslc.select=" + URLEncoder.encode(select, StandardCharsets.UTF_8) + "&oslc.where=" + URLEncoder.encode(where, StandardCharsets.UTF_8);
	}

	@Test
	void catalogsListTheSpacesAndTheirSpecifications() throws Exception {
		// A fresh Http without sign-in must still get 200 for the root catalog.
		HttpResponse<String> root = new Http().get(APP + "/catalog");
		assertEquals(200, root.statusCode());
		// Both links are matched with Http.BASE in front, so the catalog must write absolute URIs.
		assertTrue(root.body().contains(Http.BASE + APP + "/rs_catalog/" + ALPHA) && root.body().contains(Http.BASE + APP + "/services/" + ALPHA), root.body());

		String space = Http.signedIn("alice", "alice-pw").get(APP + "/rs_catalog/" + ALPHA).body();
		assertTrue(space.contains(APP + "/rs_services/" + SPEC), space);
		assertTrue(space.contains("Requirement Specification : Braking System Specification"));
		// The space catalog must list the specification but no entry marked "(version)".
		assertFalse(space.contains("(version)"), "versions are no service providers");
	}

	@Test
	void serviceProvidersOfferQueryAndDialogs() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		String spec = http.get(APP + "/rs_services/" + SPEC).body();
		// The specification's provider must offer its query and a selection view. The space's
		// provider must offer its own query and a creation dialog.
		assertTrue(spec.contains(APP + "/query/rs_requirement/" + SPEC) && spec.contains("/view/v1/oslc/rm/rs_requirements/" + SPEC), spec);
		String space = http.get(APP + "/services/" + ALPHA).body();
		assertTrue(space.contains(APP + "/query/requirement/" + ALPHA) && space.contains("/view/v1/oslc/rm/create/requirement/" + ALPHA), space);
		String named = Http.signedIn("bob", "bob-pw").get(APP + "/rs_services/5E000000000000000000000000000003").body();
		// The short title RS-R&D must come back with its ampersand escaped as &amp;.
		assertTrue(named.contains(">RS-R&amp;D</oslc:shortTitle>"), named);
	}

	@Test
	void queriesSelectAndFilterTheRequirements() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		String bySpec = http.get(APP + "/query/rs_requirement/" + SPEC + query("dcterms:title,oslc:shortTitle", "rdf:type=<http://open-services.net/ns/rm#Requirement>")).body();
		// Filtering on rdf:type must return both REQ and DERIVED, and the short title selected as
		// a name such as REQ-0000001.
		assertTrue(bySpec.contains(RESOURCE + REQ) && bySpec.contains(RESOURCE + DERIVED) && bySpec.contains("REQ-0000001"), bySpec);
		// The chapter id must not appear among the rows.
		assertFalse(bySpec.contains("C0000000000000000000000000000001"), "chapters are no requirements");

		String bySpace = http.get(APP + "/query/requirement/" + ALPHA + query("dcterms:title", "dcterms:title=Wet road stopping")).body();
		// The title filter must keep SUB_REQ and leave out REQ.
		assertTrue(bySpace.contains(RESOURCE + SUB_REQ) && !bySpace.contains(RESOURCE + REQ), bySpace);
		String beta = Http.signedIn("bob", "bob-pw").get(APP + "/query/requirement/BB000000000000000000000000000001"
				+ query("dcterms:title", "rdf:type=<http://open-services.net/ns/rm#Requirement>")).body();
		assertTrue(beta.contains(">Boot time &amp; splash</dcterms:title>"), beta);

		// A query with only oslc.select, or only oslc.where, is answered with 206 rather than 200.
		assertEquals(206, http.get(APP + "/query/requirement/" + ALPHA + "?oslc.select=dcterms:title").statusCode());
		assertEquals(206, http.get(APP + "/query/rs_requirement/" + SPEC + "?oslc.where=dcterms:title=x").statusCode());
	}

	@Test
	void requirementIsReadWithItsLinksAndEtag() throws Exception {
		Http http = Http.signedIn("alice@SC@VPLMViewer.Supplier.Beta", "alice-pw");
		// This read asks for RDF/XML explicitly. The next read, of SUB_REQ, sends no Accept
		// header, yet it is still matched against the same RDF markup.
		HttpResponse<String> rdf = http.get("/resources/v1/modeler/oslc/rm/requirement/" + REQ, "Accept", "application/rdf+xml");
		assertEquals(200, rdf.statusCode());
		assertTrue(rdf.headers().firstValue("ETag").isPresent());
		String body = rdf.body();
		assertTrue(body.contains("<oslc_rm:decomposedBy rdf:resource=\"" + RESOURCE + SUB_REQ), body);
		assertTrue(body.contains("<oslc_rm:satisfiedBy rdf:resource=\"" + RESOURCE + DERIVED), body);
		// A link to a change is written as affectedBy with the absolute changerequest URI of the
		// change provider.
		assertTrue(body.contains("<oslc_rm:affectedBy rdf:resource=\"" + Http.BASE + "/resources/v1/modeler/oslc/cm/changerequest/E1000000000000000000000000000001"), body);
		assertTrue(body.contains(APP + "/rs_services/" + SPEC) && body.contains("<dcterms:subject>Safety</dcterms:subject>"), body);

		String derived = http.get("/resources/v1/modeler/oslc/rm/requirement/" + SUB_REQ).body();
		// The link is checked from the other end: SUB_REQ must point back to REQ through
		// decomposes.
		assertTrue(derived.contains("<oslc_rm:decomposes rdf:resource=\"" + RESOURCE + REQ), derived);

		String compact = http.get("/resources/v1/modeler/oslc/rm/requirement/" + REQ, "Accept", "application/x-oslc-compact+xml").body();
		// The compact representation must carry a largeView link for the same id.
		assertTrue(compact.contains("oslc:Compact") && compact.contains("/view/v1/oslc/rm/requirement/largeView/" + REQ), compact);
	}

	@Test
	void requirementUpdateStopsAtTheLicenceCheck() throws Exception {
		HttpResponse<String> put = Http.signedIn("alice", "alice-pw").send("PUT", "/resources/v1/modeler/oslc/rm/requirement/" + REQ,
				"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description/></rdf:RDF>",
				"Content-Type", "application/rdf+xml", "If-Match", "x");
		// The If-Match value "x" is arbitrary, so a 401 here shows that the licence refusal is
		// answered before the ETag is ever compared.
		assertEquals(401, put.statusCode());
		assertTrue(put.body().contains("No licence reserved"), put.body());
	}

	@Test
	void dialogsAndPreviews() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		// The view answers with a Location header. orElse("") turns a missing header into a failed
		// assertion instead of an exception.
		assertTrue(http.get("/view/v1/oslc/rm/rs_requirements/" + SPEC).headers().firstValue("Location").orElse("")
				.endsWith("/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html?mode=rspselect&id=" + SPEC));
		assertTrue(http.get("/view/v1/oslc/rm/requirements/" + ALPHA).headers().firstValue("Location").orElse("")
				.contains("/webapps/ENOOSLCIssueProvider/ENODataGrid.html?cspid=" + ALPHA + "&type=type_Requirement&domainPath=/rm/requirement"));
		// Both creation dialogs must refuse alice with 401.
		assertEquals(401, http.get("/view/v1/oslc/rm/create/requirement/" + ALPHA).statusCode());
		assertEquals(401, http.get("/view/v1/oslc/rm/create/rs_requirement/" + SPEC).statusCode());
		String preview = http.get("/view/v1/oslc/rm/requirement/smallView/" + REQ).body();
		// The small preview page embeds the mode and the id as script text.
		assertTrue(preview.contains("mode = \"smallPreview\", id = \"" + REQ + "\""), preview);
		// The redirect targets themselves must be served with 200.
		assertEquals(200, http.get("/webapps/ReqOSLCDelegatedUI/ReqOSLCDelegatedUI.html?mode=rspselect&id=" + SPEC).statusCode());
		assertEquals(200, http.get("/webapps/ENOOSLCIssueProvider/ENODataGrid.html").statusCode());
	}

	@Test
	void browsingServicesAndTheLicenceOfAuthoring() throws Exception {
		Http http = Http.signedIn("alice", "alice-pw");
		String bps = "/resources/v1/bps/oslc/rm/";
		String csrf = http.get(bps + "GetCSRFToken").body();
		assertTrue(csrf.contains("\"csrfTokenName\""), csrf);
		String expand = http.send("POST", bps + "expand", "{\"pid\":\"" + SPEC + "\"}", "Content-Type", "application/json").body();
		// The expand call returns every level below SPEC, so SUB_REQ must appear with level 3.
		assertTrue(expand.contains("\"pid\":\"" + SUB_REQ + "\"") && expand.contains("\"level\":3"), expand);
		// The brackets of attribute[Title] are sent percent-encoded as %5B and %5D.
		assertTrue(http.get(bps + "info?pid=" + REQ + "&select=attribute%5BTitle%5D").body().contains("\"attribute[Title]\":\"Stopping distance\""));
		assertTrue(http.get(bps + "content?pid=" + REQ).body().contains("stops within 40 m"));
		assertTrue(http.get(bps + "custom/Requirement").body().contains("\"Functional Requirement\""));
		for (String path : new String[] {"Requirement/create", "Requirement/insertnew"}) {
			// substring(8, length - 1) assumes the token body is {"csrf":VALUE}. It drops the
			// eight characters of {"csrf": and the closing brace, so VALUE is sent again under
			// csrf.
			HttpResponse<String> refused = http.send("POST", bps + path, "{\"csrf\":" + csrf.substring(8, csrf.length() - 1) + ",\"parentId\":\"" + SPEC + "\"}",
					"Content-Type", "application/json");
			assertEquals(401, refused.statusCode());
			assertTrue(refused.body().contains("No licence reserved"), refused.body());
		}
	}
}
