/*
 * JUnit tests for `Rule4` against the dblp schema that `RuleTest.setUp` loads before each test.
 * The `matches` cases show which patterns `Rule4` accepts: rdf:type, in full or qualified form,
 * with a constant URI object that the schema supports. Any kind of subject is allowed. Cases are
 * rejected when the property is a literal, variable, blank node or another URI. They are also
 * rejected when the object is a variable, blank node, literal, or the Book class. One `produce`
 * case checks that a derived range reaches a sub-property.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.BlankNode;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.reformulator.exceptions.SchemaException;

import java.io.FileNotFoundException;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class Rule4Test extends RuleTest {
	@Override
	@Before
	public void setUp() throws SchemaException, FileNotFoundException {
		// The schema must be loaded by the parent first; a fresh rule is assigned before every
		// test.
		super.setUp();
		rule = new Rule4();
	}

	@Test
	public void testMatchesTrueQuickURI() {
		// The qualified "rdf:type" form is expected to match just like the full URI.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeQURI(), dblpDocumentURI());
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectVariable() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpDocumentURI());
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectBlankNode() {
		// Subject kind does not matter: variable, blank node and URI subjects all match.
		TriplePattern pattern = new TriplePattern(new BlankNode("_b"), RDFTypeURI(), dblpDocumentURI());
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectURI() {
		TriplePattern pattern = new TriplePattern(new Constant.URI("someURI"), RDFTypeURI(), dblpDocumentURI());
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueWithRangeButNoDomain() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), xmlSchemaStringURI());
		// Expected true even though the test name says the schema gives xsd:string only a range,
		// with no domain.
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyLiteralType() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeLiteral(), dblpDocumentURI());
		// A Literal with the rdf:type text must not pass for the property, so the term kind
		// counts, not only its text.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectWithNoDomain() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpBookURI());
		// Expected false: per the test name, the Book class has no domain in the schema.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectLiteralClass() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpDocumentLiteral());
		// A Literal spelling the Document IRI is rejected, whereas the URI form at 203 is
		// accepted.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectVariable() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), new Variable("Y"));
		// Variable objects are left to `Rule5`, so `Rule4` must reject them.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectBlankNode() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), new BlankNode("_b"));
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyNotRDFType() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), dblpDatatypeFieldURI(), dblpDocumentURI());
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyVariable() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), new Variable("P"), dblpDocumentURI());
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyBlankNode() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), new BlankNode("_b"), dblpDocumentURI());
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testProduceWithSubPropertyOfRangeProperty() {
		// datatypeField has the range xsd:string, so its sub property booktitle gives that range
		// too.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), xmlSchemaStringURI());
		boolean found = false;
		// The cast reaches `produce(TriplePattern, Collection)`, which is declared on `FOLRule`
		// rather than `Rule`; it throws `ClassCastException` if `Rule4` is not a `FOLRule`.
		for (TriplePattern produced : ((FOLRule) rule).produce(pattern, Collections.singleton(schema))) {
			// The OR accumulates across all produced patterns, so one booktitle pattern anywhere
			// is enough.
			found = found || produced.property.equals(dblpBookTitleURI());
		}
		Assert.assertTrue(found);
	}

}
