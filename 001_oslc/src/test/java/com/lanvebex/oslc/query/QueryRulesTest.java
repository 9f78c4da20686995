/*
 * Covers the translation of OSLC query parameters into PLM select lists and where expressions, the
 * parser factory's refusal of quotes and backslashes, and what the property dictionary says about
 * each known property.
 */
package com.lanvebex.oslc.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.oslc.query.rules.OslcParsersFactory;
import com.lanvebex.oslc.utils.OslcXMLWriter;

import java.util.List;
import java.util.Map;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.DCTerms;
import org.junit.jupiter.api.Test;

/** How OSLC select and where clauses become PLM selects and where expressions. */
class QueryRulesTest {

	@Test
	void selectMapsKnownPropertiesAndSkipsOthers() {
		// Empty entries, the unknown prefix and the space-led dcterms:created entry add nothing;
		// the mapped ones keep their order.
		assertEquals(List.of("attribute[Title]", "type", "from[Sub Requirement].to"),
				OslcPLMQueryParser.parseSelect("dcterms:title,rdf:type,,unknown:x, dcterms:created,oslc_rm:decomposedBy"));
		assertTrue(OslcPLMQueryParser.parseSelect(null).isEmpty());
	}

	@Test
	void queryResultsCarryTheLastSelectOnly() {
		// parseSelect leaves its result in shared state: only the last call decides which
		// properties updateResource writes below, so "attribute[Title]" is dropped and
		// "description" kept.
		OslcPLMQueryParser.parseSelect("dcterms:title");
		OslcPLMQueryParser.parseSelect("dcterms:description");
		Model model = ModelFactory.createDefaultModel();
		Resource change = OslcXMLWriter.updateResource(model, model.createResource("http://h/c/1"),
				Map.of("attribute[Title]", "Brakes", "description", "Pads"));
		assertFalse(change.hasProperty(DCTerms.title));
		assertEquals("Pads", change.getProperty(DCTerms.description).getString());
	}

	@Test
	void whereJoinsEqualityClausesAndSkipsUnsupportedOnes() {
		assertEquals("attribute[Title] == \"Brakes\" && type == \"Requirement\"",
				OslcPLMQueryParser.parseWhere("dcterms:title=Brakes&rdf:type=<Requirement>&dcterms:title>x"));
		// A double-quoted value gives an empty expression for the whole clause rather than the
		// quoted text.
		assertEquals("", OslcPLMQueryParser.parseWhere("dcterms:title=\"quoted\""));
		assertEquals("", OslcPLMQueryParser.parseWhere(""));
	}

	@Test
	void inClauseMatchesAnyOfTheUrisAndRefusesQuotes() {
		// An in list becomes one double-quoted expression of single-quoted URI equalities joined
		// by "||".
		assertEquals("\"(attribute[HD_OSLC_URI].value == 'http://a/1' || attribute[HD_OSLC_URI].value == 'http://a/2')\"",
				OslcPLMQueryParser.parseWhere("oslc.uri in [<http://a/1>,<http://a/2>]"));
		assertEquals("\"(attribute[HD_OSLC_URI].value == 'http://login.example/in/1' || attribute[HD_OSLC_URI].value == 'http://a/2')\"",
				OslcPLMQueryParser.parseWhere("oslc.uri in [<http://login.example/in/1>,<http://a/2>]"));
		// Each input holds a single quote or a backslash, and each parser returns null for it
		// instead of an expression.
		assertNull(OslcParsersFactory.getOslcWhereClauseEqualOperatorParser("oslc.uri in [<a'b>]").parse());
		assertNull(OslcParsersFactory.getOslcWhereClauseInOperatorParser("dcterms:title=a\\b").parse());
	}

	@Test
	void dictionaryTellsReadOnlyRequiredAndDatabaseType() {
		OslcPLMDictionary dictionary = new OslcPLMDictionary();
		assertTrue(dictionary.isReadOnly("dcterms:title"));
		assertFalse(dictionary.isReadOnly("dcterms:description"));
		assertTrue(dictionary.isRequired("dcterms:description"));
		assertFalse(dictionary.isRequired("oslc:shortTitle"));
		assertEquals("attribute", dictionary.getDBType("dcterms:subject"));
		assertEquals("relationship", dictionary.getDBType("oslc_rm:decomposedBy"));
		// A known property without a database type gives null, as an unknown one does.
		assertNull(dictionary.getDBType("dsx:type"));
		assertEquals("attribute[Severity]", dictionary.getValue("dcterms:subject"));
		assertFalse(dictionary.isReadOnly("unknown:x"));
		assertNull(dictionary.getDBType("unknown:x"));
	}
}
