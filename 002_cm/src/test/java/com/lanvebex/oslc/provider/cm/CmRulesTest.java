/*
 * Tests change-service rules without going through HTTP: which lifecycle predicates each policy
 * state sets, which fields a PUT body gives for writing, and how the model builders type query
 * results, creation dialogs and query capabilities.
 */
package com.lanvebex.oslc.provider.cm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.provider.cm.resource.CMResourceModel;
import com.lanvebex.oslc.provider.cm.resource.RdfCMDescription;
import com.lanvebex.oslc.utils.OslcStatePredicates;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.xml.bind.JAXBContext;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import matrix.util.StringList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.RDF;
import org.junit.jupiter.api.Test;

/** The rules behind the change services that the licence check does not hide. */
class CmRulesTest {

	/**
	 * Seeds every predicate name with false, asks for the map of this policy and state, then drops
	 * the false entries, leaving only the predicates the state turns on.
	 */
	static Map<String, Boolean> predicates(String policy, String state) throws Exception {
		Map<String, Boolean> all = new HashMap<>();
		for (String p : OslcCm.predicateList.split(",")) {
			all.put(p, false);
		}
		Map<String, Boolean> result = new OslcStatePredicates().getStatePredicateValueMap(null, policy, state, all);
		result.values().removeIf(v -> !v);
		return result;
	}

	@Test
	void statesOfEachPolicyGiveTheirLifecyclePredicates() throws Exception {
		assertEquals(Map.of("oslc_cm:closed", true), predicates("Change Request", "Cancelled"));
		// Fast track In Work is both in progress and approved; below, Formal Change Implemented
		// and Change Action Complete turn on 5 and 4 predicates.
		assertEquals(Map.of("oslc_cm:inprogress", true, "oslc_cm:approved", true), predicates("Fast track Change", "In Work"));
		assertEquals(5, predicates("Formal Change", "Implemented").size());
		assertEquals(4, predicates("Change Action", "Complete").size());
		assertEquals(Map.of("oslc_cm:closed", true), predicates("Change Action", "Cancelled"));
		assertEquals(Map.of("oslc_cm:approved", true, "oslc_cm:reviewed", true), predicates("Issue", "Review"));
		// Policy names are matched exactly: a different letter case makes the lookup throw
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> predicates("Fast Track Change", "In Work"));

		Model model = CmModelUtils.createOslcModel();
		// Unlike the map form, the properties form writes every listed predicate as a boolean
		// literal, false ones included, as the closed check shows.
		Resource change = new OslcStatePredicates().getStatePredicateProperties(null, new StringList(OslcCm.predicateList.split(",")),
				model.createResource("http://h/c"), model, "Change Action", "Prepare");
		assertTrue(change.hasLiteral(model.createProperty(OslcCm.namespace + "inprogress"), true));
		assertTrue(change.hasLiteral(model.createProperty(OslcCm.namespace + "closed"), false));
	}

	static RdfCMDescription putBody(String properties) throws Exception {
		String xml = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dcterms=\"http://purl.org/dc/terms/\""
				+ " xmlns:oslc=\"http://open-services.net/ns/core#\" xmlns:oslc_cm=\"http://open-services.net/ns/cm#\"><rdf:Description>"
				+ properties + "</rdf:Description></rdf:RDF>";
		// Wraps the given properties in an rdf:Description under rdf:RDF with the four namespaces
		// and unmarshals them through CMResourceModel.
		return ((CMResourceModel) JAXBContext.newInstance(CMResourceModel.class).createUnmarshaller().unmarshal(new StringReader(xml))).getRd();
	}

	@Test
	void putBodyGivesTheFieldsToWrite() throws Exception {
		RdfCMDescription rd = putBody("<dcterms:description>Quieter</dcterms:description><oslc:shortTitle>CR-1</oslc:shortTitle>"
				+ "<dcterms:subject>High</dcterms:subject><oslc_cm:relatedChangeRequest rdf:resource=\"http://h/co/1\"/>"
				+ "<oslc_cm:affectsRequirement rdf:resource=\"http://h/req/1\"/><oslc_cm:affectsRequirement rdf:resource=\"\"/>");
		OslcResourceUtils utils = new OslcResourceUtils();
		// A null property list asks for every field: description maps to "description", shortTitle
		// to "name" and subject to the Severity attribute.
		assertEquals(Map.of("description", List.of("Quieter"), "name", List.of("CR-1")), utils.getBasicFieldMap(rd, null));
		assertEquals(Map.of("Severity", List.of("High")), utils.getAttributeFieldMap(rd, null));
		assertEquals(Map.of("from[Change Action].to", List.of("http://h/co/1"), "from[Reported Against Change].to", List.of("http://h/req/1")),
				utils.getRelationshipFieldMap(rd, null));
		// A list of property names limits each map to those names.
		assertEquals(Map.of("description", List.of("Quieter")), utils.getBasicFieldMap(rd, List.of("dcterms:description")));
		assertEquals(Map.of("from[Change Action].to", List.of("http://h/co/1")), utils.getRelationshipFieldMap(rd, List.of("oslc_cm:relatedChangeRequest")));

		RdfCMDescription bare = putBody("<oslc:shortTitle>CR-1</oslc:shortTitle>");
		// Without a description the full basic map throws, while the attribute map still gives
		// Severity with an empty value.
		assertThrows(FrameworkException.class, () -> utils.getBasicFieldMap(bare, null));
		assertEquals(Map.of("Severity", List.of("")), utils.getAttributeFieldMap(bare, null));
		// Asking only for shortTitle skips the description rule and gives an empty map, even
		// though the body holds a shortTitle.
		assertTrue(utils.getBasicFieldMap(bare, List.of("oslc:shortTitle")).isEmpty());
		assertEquals(Map.of("description", List.of("Quieter")), utils.getBasicFieldMap(putBody("<dcterms:description>Quieter</dcterms:description>"), null));
	}

	@Test
	void modelBuildersTypeQueryResultsAndDialogs() {
		Model model = CmModelUtils.createOslcModel();
		// Query results of the Change Action type are typed as change requests and those of Issue
		// as defects; other types get no rdf:type.
		assertTrue(CmModelUtils.createSChangeQueryRdfResourceHeader(model, "http://h/ca", "Change Action").hasProperty(RDF.type, OslcCm.changeRequest));
		assertTrue(CmModelUtils.createSChangeQueryRdfResourceHeader(model, "http://h/is", "Issue").hasProperty(RDF.type, OslcCm.defect));
		assertTrue(!CmModelUtils.createSChangeQueryRdfResourceHeader(model, "http://h/x", "Part").hasProperty(RDF.type));
		// The JSON header puts the resource URI under "rdf:about".
		assertEquals("http://h/ca", CmModelUtils.createQueryBaseJSONResourceHeader(new TreeMap<>(), "http://h/ca", "CA-1", "").get("rdf:about"));

		Resource service = model.createResource(OslcCore.Service);
		Resource dialog = CmModelUtils.creationDialogRdfResource(service, "http://h/create", OslcCm.defect, "Create", "");
		assertTrue(service.hasProperty(OslcCore.creationDialog, dialog));
		// The dialog carries both the default usage and the one passed in, while its resource type
		// is change request whatever usage was given.
		assertTrue(dialog.hasProperty(OslcCore.usage, OslcCore.Default) && dialog.hasProperty(OslcCore.usage, OslcCm.defect));
		assertTrue(dialog.hasProperty(OslcCore.resourceType, OslcCm.changeRequest) && dialog.hasProperty(OslcCore.hintWidth, "680px"));
		Resource query = CmModelUtils.createQueryRdfResource(service, "http://h/query", "label", "Query", "http://h/shape", OslcCm.changeRequest);
		assertTrue(service.hasProperty(OslcCore.queryCapability, query) && query.hasProperty(OslcCore.usage, OslcCore.Default));
	}
}
