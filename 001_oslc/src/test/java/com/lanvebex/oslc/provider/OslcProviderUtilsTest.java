/*
 * Checks three answers of the provider helpers: the RDF/XML text of a model, the type of a change
 * service provider resource, and the error response, whose entity kind depends on the status.
 */
package com.lanvebex.oslc.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.model.OslcModelUtils;

import jakarta.ws.rs.core.Response;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.vocabulary.RDF;
import org.junit.jupiter.api.Test;

/** The RDF/XML answers of the providers. */
class OslcProviderUtilsTest {

	@Test
	void literalRdfTypeIsWrittenAsAResourceReference() throws Exception {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rdf", RDF.getURI());
		// The type is added as a plain string literal, not a resource, so the assertions below
		// show that the writer still emits it as an rdf:resource reference with no element body.
		model.createResource("http://h/r/1").addProperty(RDF.type, "http://open-services.net/ns/rm#Requirement");
		Response response = OslcProviderUtils.responseRdf(model, "http://h/r/1");
		String xml = (String) response.getEntity();
		assertEquals("application/rdf+xml", response.getMediaType().toString());
		assertTrue(xml.contains("<rdf:type rdf:resource=\"http://open-services.net/ns/rm#Requirement\"/>"), xml);
		assertFalse(xml.contains("</rdf:type>"));
	}

	@Test
	void changeServiceProviderIsTypedAsAServiceProvider() {
		Model model = OslcModelUtils.createEnoviaOslcModel();
		assertTrue(OslcModelUtils.createServiceProviderCMRdfResourceHeader(model, "http://h/sp", "Alpha", "Alpha changes")
				.hasProperty(RDF.type, model.createResource("http://open-services.net/ns/core#ServiceProvider")));
	}

	@Test
	void errorsOtherThan500AreOslcErrorResources() throws Exception {
		Response response = OslcProviderUtils.responseError(404, "no such requirement");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		((jakarta.ws.rs.core.StreamingOutput) response.getEntity()).write(out);
		assertEquals(404, response.getStatus());
		// The streamed body starts with the reason phrase of the status, here "Not Found" for 404,
		// then a newline and the given message.
		assertTrue(out.toString().contains("Not Found\nno such requirement"), out.toString());
		// Status 500 is the exception: its entity is the message string itself rather than a
		// streamed error resource.
		assertEquals("boom", OslcProviderUtils.responseError(500, "boom").getEntity());
	}
}
