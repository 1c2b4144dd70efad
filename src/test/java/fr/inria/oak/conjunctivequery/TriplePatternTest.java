package fr.inria.oak.conjunctivequery;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class TriplePatternTest {
	
	/**
	 * Checks if all the triple pattern's terms are variables.
	 */
	@Test
	public void testGetVariablesAllVariables() {
		Variable subject = new Variable("X");
		Variable property = new Variable("Y");
		Variable object = new Variable("Z");
		// The expected list depends on order: subject, then property, then object.
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		Variable[] variablesArray = { subject, property, object };
		
		Assert.assertEquals(Arrays.asList(variablesArray), triplePattern.getVariables());
	}
	
	/**
	 * Checks if the subject and the object of the triple pattern are variables.
	 */
	@Test
	public void testGetVariablesSubjectAndObjectAreVariables() {
		Variable subject = new Variable("X");
		// A blank node is not a variable, so only the subject and object are expected.
		BlankNode property = new BlankNode("_b0");
		Variable object = new Variable("Z");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		Variable[] variablesArray = { subject, object };
		
		Assert.assertEquals(Arrays.asList(variablesArray), triplePattern.getVariables());
	}
	
	/**
	 * Checks if the property is a variable.
	 */
	@Test
	public void testGetVariablesPropertyIsAVariable() {
		// The URI value includes literal quote characters; only the property is expected as a
		// variable.
		Constant.URI subject = new Constant.URI("\"someURI\"");
		Variable property = new Variable("Y");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		Variable[] variablesArray = { property };
		
		Assert.assertEquals(Arrays.asList(variablesArray), triplePattern.getVariables());
	}
	
	/**
	 * Checks that the returned list is empty when none of the
	 * triple pattern's terms is a variable.
	 */
	@Test
	public void testGetVariablesNoneAVariables() {
		Constant.QURI subject = new Constant.QURI("someQURI");
		BlankNode property = new BlankNode("_b0");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		// An empty array gives an empty list, matching a pattern with no variables.
		Variable[] variablesArray = { };
		
		Assert.assertEquals(Arrays.asList(variablesArray), triplePattern.getVariables());
	}

	/**
	 * Checks if the returned list of terms is correct.
	 */
	@Test
	public void testGetTerms1() {
		BlankNode subject = new BlankNode("_b0");
		Variable property = new Variable("Y");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		Term[] termsArray = { subject, property, object };
		
		// getTerms always returns three terms in position order, whatever their kinds.
		Assert.assertEquals(Arrays.asList(termsArray), triplePattern.getTerms());
	}
	
	/**
	 * Checks if the returned list of terms is correct.
	 */
	@Test
	public void testGetTerms2() {
		Constant.URI subject = new Constant.URI("\"someURI\"");
		BlankNode property = new BlankNode("_b0");
		Constant.QURI object = new Constant.QURI("someQURI");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		Term[] termsArray = { subject, property, object };
		
		Assert.assertEquals(Arrays.asList(termsArray), triplePattern.getTerms());
	}
	
	/**
	 * Checks if the triple term enum that corresponds to
	 * the position of the term within the query is returned.
	 */
	@Test
	public void testGetPosition1() {
		TriplePattern tp = new TriplePattern(new Variable("Y"),
				new BlankNode("_b0"), new Constant.Literal("someLiteral"));
		
		// Freshly built terms are used, so the lookup relies on value equality, not identity.
		Assert.assertEquals(tp.getPosition(new Variable("Y")), TripleTermEnum.SUBJECT);
		Assert.assertEquals(tp.getPosition(new BlankNode("_b0")), TripleTermEnum.PROPERTY);
		Assert.assertEquals(tp.getPosition(new Constant.Literal("someLiteral")), TripleTermEnum.OBJECT);
		// A variable absent from the pattern gives null rather than a position.
		Assert.assertNull(tp.getPosition(new Variable("B")));
	}
	
	/**
	 * Checks if the returned string is correct.
	 */
	@Test
	public void testToString1() {
		BlankNode subject = new BlankNode("_b0");
		Variable property = new Variable("Y");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		// The name is read back from the pattern because automatic names depend on how many
		// patterns came before.
		Assert.assertEquals(new StringBuilder(triplePattern.name).append("(_b0,Y,someLiteral)").toString(), triplePattern.toString());
	}
	
	/**
	 * Checks if the returned string is correct.
	 */
	@Test
	public void testToString2() {
		Constant.URI subject = new Constant.URI("someURI");
		BlankNode property = new BlankNode("_b0");
		Constant.QURI object = new Constant.QURI("someQURI");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		// A URI prints inside angle brackets and a QURI prints bare.
		Assert.assertEquals(new StringBuilder(triplePattern.name).append("(<someURI>,_b0,someQURI)").toString(), triplePattern.toString());
	}
	
	/**
	 * Checks that triple patterns with equal terms are equal.
	 */
	@Test
	public void testEqualsTrue() {
		BlankNode subject = new BlankNode("_b0");
		Variable property = new Variable("Y");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		BlankNode subjectAux = new BlankNode("_b0");
		Variable propertyAux = new Variable("Y");
		Constant.Literal objectAux = new Constant.Literal("someLiteral");
		// Separately created patterns get different names yet must still compare equal.
		TriplePattern triplePatternAux = new TriplePattern(subjectAux, propertyAux, objectAux);
		
		Assert.assertTrue(triplePattern.equals(triplePatternAux));
	}
	
	/**
	 * Checks that triple patterns with a differing term are not equal.
	 */
	@Test
	public void testEqualsFalse1() {
		BlankNode subject = new BlankNode("_b0");
		Variable property = new Variable("Y");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		BlankNode subjectAux = new BlankNode("_b0");
		Variable propertyAux = new Variable("Y");
		Constant.Literal objectAux = new Constant.Literal("anotherLiteral");
		TriplePattern triplePatternAux = new TriplePattern(subjectAux, propertyAux, objectAux);
		
		Assert.assertFalse(triplePattern.equals(triplePatternAux));
	}
	
	/**
	 * Checks that triple patterns with differing terms are not equal.
	 */
	@Test
	public void testEqualsFalse2() {
		BlankNode subject = new BlankNode("_b0");
		Variable property = new Variable("Y");
		Constant.Literal object = new Constant.Literal("someLiteral");
		TriplePattern triplePattern = new TriplePattern(subject, property, object);
		
		// A QURI with the blank node's text differs from that blank node, so the subjects differ
		// as well as the objects.
		Constant.QURI subjectAux = new Constant.QURI("_b0");
		Variable propertyAux = new Variable("Y");
		Constant.Literal objectAux = new Constant.Literal("anotherLiteral");
		TriplePattern triplePatternAux = new TriplePattern(subjectAux, propertyAux, objectAux);
		
		Assert.assertFalse(triplePattern.equals(triplePatternAux));
	}
}
