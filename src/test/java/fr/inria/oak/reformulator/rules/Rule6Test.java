/*
 * JUnit tests for `Rule6.matches`. A pattern is accepted exactly when its property is a variable.
 * Subjects and objects cover variables, URIs, blank nodes and literals. Blank-node, URI and
 * Literal properties are all expected to be rejected.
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

public class Rule6Test extends RuleTest {
	@Override
	@Before
	public void setUp() throws SchemaException, FileNotFoundException {
		super.setUp();
		// A fresh `Rule6` is assigned after the parent has loaded the schema.
		rule = new Rule6();
	}

	@Test
	public void testMatchesTrueSubjectVariableObjectLiteral() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), new Variable("P"),
				new Constant.Literal("someLiteral"));
		// The three true cases vary the subject and object kinds while keeping the property a
		// variable.
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectURIObjectVariable() {
		TriplePattern pattern = new TriplePattern(dblpDocumentURI(), new Variable("P"), new Variable("X"));
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesTrueSubjectBlankNodeObjectURI() {
		TriplePattern pattern = new TriplePattern(new BlankNode("_b"), new Variable("P"), dblpDocumentURI());
		Assert.assertTrue(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyBlankNode() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), new BlankNode("_b"),
				new Constant.Literal("someLiteral"));
		// A blank node in the property slot is not a `Variable`, so it is rejected.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyURI() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(),
				new Constant.Literal("someLiteral"));
		// Constant rdf:type is rejected here because `Rule6` only binds variable properties;
		// `Rule5` and `Rule4` handle rdf:type.
		Assert.assertFalse(rule.matches(pattern, schema));
	}

	@Test
	public void testMatchesFalsePropertyLiteral() {
		TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeLiteral(),
				new Constant.Literal("someLiteral"));
		Assert.assertFalse(rule.matches(pattern, schema));
	}
}
