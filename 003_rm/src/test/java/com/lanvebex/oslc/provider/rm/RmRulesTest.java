/*
 * Checks the rules behind the requirement update and the specification query. Parsed PUT bodies
 * are fed through the field maps of OslcResourceUtils. A private RmRequirement method is called
 * through reflection inside a transaction that is always aborted. The last test runs RmQuery on a
 * specification and on an unknown id. The tests use an anonymous context, so they need the backing
 * store that ContextUtil reaches.
 */
package com.lanvebex.oslc.provider.rm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.provider.rm.resource.jaxb.RMResourceModel;
import com.lanvebex.oslc.provider.rm.resource.jaxb.RdfRMDescription;
import com.lanvebex.oslc.query.OslcPLMQueryParser;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import jakarta.xml.bind.JAXBContext;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

/** The rules behind the requirement update and the specification query. */
class RmRulesTest {

	static RdfRMDescription putBody(String properties) throws Exception {
		String xml = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dcterms=\"http://purl.org/dc/terms/\""
				+ " xmlns:oslc_rm=\"http://open-services.net/ns/rm#\"><rdf:Description rdf:about=\"http://h/r\">" + properties
				+ "</rdf:Description></rdf:RDF>";
		return ((RMResourceModel) JAXBContext.newInstance(RMResourceModel.class).createUnmarshaller().unmarshal(new StringReader(xml))).getRd();
	}

	@Test
	void putBodyGivesTheFieldsToWriteFilteredByOslcProperties() throws Exception {
		RdfRMDescription rd = putBody("<dcterms:title>Shorter stop</dcterms:title><dcterms:description>In 38 m</dcterms:description>"
				+ "<dcterms:subject>Safety</dcterms:subject><oslc_rm:decomposedBy rdf:resource=\"http://h/r/2\"/>"
				+ "<oslc_rm:satisfiedBy rdf:resource=\"http://h/r/3\"/><oslc_rm:satisfiedBy rdf:resource=\"\"/>");
		OslcResourceUtils utils = new OslcResourceUtils();
		// A null filter means every property counts. Only description lands in the basic map.
		assertEquals(Map.of("description", List.of("In 38 m")), utils.getBasicFieldMap(rd, null));
		// title maps to the Title attribute and subject to Requirement Category.
		assertEquals(Map.of("Title", List.of("Shorter stop"), "Requirement Category", List.of("Safety")), utils.getAttributeFieldMap(rd, null));
		// decomposedBy maps to Sub Requirement and satisfiedBy to Derived Requirement. The
		// Reported Against Change key is present with an empty list even though the body has no
		// affectedBy.
		assertEquals(Map.of("from[Sub Requirement].to", List.of("http://h/r/2"), "from[Derived Requirement].to", List.of("http://h/r/3"),
				"to[Reported Against Change].from", List.of()), utils.getRelationshipFieldMap(rd, null));

		// With the filter ["dcterms:title"], only Title survives, and the basic and relationship
		// maps come back empty.
		List<String> onlyTitle = List.of("dcterms:title");
		assertTrue(utils.getBasicFieldMap(rd, onlyTitle).isEmpty());
		assertEquals(Map.of("Title", List.of("Shorter stop")), utils.getAttributeFieldMap(rd, onlyTitle));
		assertTrue(utils.getRelationshipFieldMap(rd, onlyTitle).isEmpty());
		assertEquals(List.of("http://h/r/2"), utils.getRelationshipFieldMap(putBody("<oslc_rm:decomposedBy rdf:resource=\"http://h/r/2\"/>"), null)
				.get("from[Sub Requirement].to"), "links are read without a description");
		// The parseType attribute must be kept on shortTitle.
		assertEquals("Literal", putBody("<oslc:shortTitle xmlns:oslc=\"http://open-services.net/ns/core#\" rdf:parseType=\"Literal\">R</oslc:shortTitle>")
				.getShortTitle().getParseType());
	}

	@Test
	void putLinksAnAffectingChangeWithTheChangeAsFromEnd() throws Exception {
		Context ctx = ContextUtil.getAnonymousContext();
		DomainObject req = new DomainObject("D2000000000000000000000000000002");
		// updateRelationships is private, so the test reaches it through reflection. Its two
		// string arguments are the object id and the base URL.
		Method update = RmRequirement.class.getDeclaredMethod("updateRelationships", Context.class, DomainObject.class, Map.class, String.class, String.class);
		update.setAccessible(true);
		// The transaction is aborted in the finally block, so the new link is never kept, even
		// when the assertion fails.
		ContextUtil.startTransaction(ctx, true);
		try {
			update.invoke(new RmRequirement(), ctx, req, Map.of("to[Reported Against Change].from",
					List.of("http://h/plm/resources/v1/modeler/oslc/cm/changerequest/E1000000000000000000000000000001")), req.getObjectId(ctx), "http://h/plm");
			assertEquals("E1000000000000000000000000000001", req.getInfo(ctx, "to[Reported Against Change].from.physicalid"));
		} finally {
			ContextUtil.abortTransaction(ctx);
		}
	}

	@Test
	void specificationQueryWalksChaptersAndSubRequirementsAndKeepsRequirements() throws Exception {
		// The parsed where clause still holds the full type URI. It is swapped for the bare type
		// name "Requirement" before the query gets it.
		String where = OslcPLMQueryParser.parseWhere("rdf:type=<http://open-services.net/ns/rm#Requirement>")
				.replace("http://open-services.net/ns/rm#Requirement", "Requirement");
		MapList rows = RmQuery.getRSPRelatedRequirements(ContextUtil.getAnonymousContext(), new DomainObject("5E000000000000000000000000000001"),
				OslcPLMQueryParser.parseSelect("dcterms:title,oslc_rm:decomposedBy"), where);
		// Only the two requirements must come back. The chapters walked on the way to them are not
		// kept as rows.
		assertEquals(2, rows.size(), rows.toString());
		Map<?, ?> stopping = (Map<?, ?>) rows.stream().filter(r -> "REQ-0000001".equals(((Map<?, ?>) r).get("name"))).findFirst().get();
		assertEquals("Stopping distance", stopping.get("attribute[Title]"));
		// decomposedBy is selected as from[Sub Requirement].to, and the row holds the related
		// requirement's name, not a URI.
		assertEquals("REQ-0000002", stopping.get("from[Sub Requirement].to"));
		// An unknown specification id must throw FrameworkException rather than return an empty
		// MapList.
		assertThrows(FrameworkException.class, () -> RmQuery.getRSPRelatedRequirements(ContextUtil.getAnonymousContext(),
				new DomainObject("5E000000000000000000000000000009"), new StringList(), ""), "a failed expansion is no empty result");
	}
}
