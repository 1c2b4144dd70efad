/*
 * JUnit tests for `Rule5.matches` against the schema loaded by `RuleTest`. A pattern must have
 * rdf:type as a constant property, full URI or qualified name, and a variable object; the subject
 * may be of any kind. Every other combination of property or object kind is expected to be
 * rejected. `produce` is not exercised here.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.BlankNode;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.reformulator.exceptions.SchemaException;

import java.io.FileNotFoundException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class Rule5Test extends RuleTest {
	@Override
	@Before
	public void setUp() throws SchemaException, FileNotFoundException {
		super.setUp();
		// The no-argument constructor is used here, yet the cases below still expect rdf:type to
		// be recognised.
		rule = new Rule5();
	}

	@Test
	public void testMatchesTrueQuickURI() {
		// Passes through `isRdfType` in its qualified-name form.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeQURI(), new Variable("Y"));
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectVariable() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), new Variable("Y"));
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectBlankNode() {
		TriplePattern pattern = new TriplePattern(new BlankNode("_b"), RDFTypeURI(), new Variable("Y"));
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectURI() {
		// A URI subject still matches, because `matches` never looks at the subject.
		TriplePattern pattern = new TriplePattern(new Constant.URI("someURI"), RDFTypeURI(), new Variable("Y"));
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyLiteralType() {
		// The object is a variable, so this case depends only on `isRdfType` rejecting a Literal
		// that carries the rdf:type text.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeLiteral(), new Variable("Y"));
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectURI() {
		// A class URI object is `Rule4`'s case, not `Rule5`'s.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpBookURI());
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectLiteral() {
		// A Literal object fails the `isVariable` test, just as a URI does.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpBookLiteral());
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalseObjectBlankNode() {
		// A blank node object is rejected too: only a true `Variable` passes.
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), new BlankNode("_b"));
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyNotRDFType() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), dblpDatatypeFieldURI(), new Variable("Y"));
		// A constant property other than rdf:type fails the `isRdfType` check.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyVariable() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), new Variable("P"), new Variable("Y"));
		// A variable property fails the `isConstant` guard first; that pattern is `Rule6`'s
		// responsibility.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyBlankNode() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), new BlankNode("_b"), new Variable("Y"));
		// A blank node property is expected to fail the `isConstant` guard as well.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

}
