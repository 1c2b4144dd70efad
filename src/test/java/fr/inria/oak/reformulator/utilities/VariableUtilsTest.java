/*
 * Tests three VariableUtils operations: fresh-variable naming driven by its static counter, and
 * replacement of one variable in a query head and in a query body. Each check compares whole lists
 * with equals, so it relies on the equals of Term and TriplePattern.
 */
package fr.inria.oak.reformulator.utilities;

import fr.inria.oak.conjunctivequery.BlankNode;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * A test object for VariableUtils.
 * 
 *
 */
public class VariableUtilsTest {
	/**
	 * Assumes no fresh variable was made earlier in this JVM. The three discarded calls then move
	 * the shared counter from 0 to 3, so the fourth call yields "$FV_3".
	 */
	@Test
	public void testGenerateFreshVariable() {
		VariableUtils.generateFreshVariable();
		VariableUtils.generateFreshVariable();
		VariableUtils.generateFreshVariable();
		// now the next generated variable should use the name "$FV_3":
		Assert.assertTrue(VariableUtils.generateFreshVariable().equals(new Variable("$FV_3")));
	}

	
	@Test
	public void testReplaceVariableInHead() {	
		// X1 appears as a Variable and also as the text of a literal, a URI and a QURI; only the
		// Variable must be replaced, because replacement requires isVariable and equality with the
		// target.
		ArrayList<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Variable("X2"));
		head.add(new Constant.Literal("someLiteral"));
		head.add(new Constant.Literal("X1"));
		head.add(new Constant.URI("someURI"));
		head.add(new Constant.URI("X1"));
		head.add(new Constant.QURI("someQURI"));
		head.add(new Constant.QURI("X1"));
		
		Term replacement = new Constant.URI("replacement");
		
		ArrayList<Term> expectedResultHead = new ArrayList<Term>();
		expectedResultHead.add(replacement);
		expectedResultHead.add(new Variable("X2"));
		expectedResultHead.add(new Constant.Literal("someLiteral"));
		expectedResultHead.add(new Constant.Literal("X1"));
		expectedResultHead.add(new Constant.URI("someURI"));
		expectedResultHead.add(new Constant.URI("X1"));
		expectedResultHead.add(new Constant.QURI("someQURI"));
		expectedResultHead.add(new Constant.QURI("X1"));
		
		
		// Expected result: only index 0 becomes the replacement, and the other seven terms keep
		// their order.
		List<Term> resultHead = VariableUtils.replaceVariableInHead(head, new Variable("X1"), replacement);
		Assert.assertTrue(resultHead.equals(expectedResultHead));
	}
	
	
	@Test
	public void testReplaceVariableInBody() {		
		// Variable Y1 is the object of the first pattern and the subject of the second; the last
		// three hold "Y1" only as a literal, blank node, URI or QURI, so they contain no Variable
		// Y1 and must be kept as they are.
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		// triggering triple pattern:
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		// triggering triple pattern:
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		// non-triggering triple pattern:
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("Y1")));
		// non-triggering triple pattern:
		body.add(new TriplePattern(new BlankNode("Y1"), new Constant.URI("Y1"), new Variable("X1")));
		// non-triggering triple pattern:
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("Y1"), new BlankNode("_b0")));
		

		Term replacement = new Constant.URI("replacement");
		
		List<TriplePattern> relaxedBody = new ArrayList<TriplePattern>();
		// The first pattern gets the replacement as its object and the second as its subject,
		// while P1 and the other variables stay put.
		relaxedBody.add(new TriplePattern(new Variable("X1"),new Variable("P1"),replacement));
		relaxedBody.add(new TriplePattern(replacement,new Variable("P1"),new Variable("Y2")));
		relaxedBody.add(new TriplePattern(new Variable("Y2"), new Variable("P3"),new Constant.Literal("Y1")));
		relaxedBody.add(new TriplePattern(new BlankNode("Y1"), new Constant.URI("Y1"), new Variable("X1")));
		relaxedBody.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("Y1"), new BlankNode("_b0")));

		List<TriplePattern> resultBody = VariableUtils.replaceVariableInBody(body, new Variable("Y1"), replacement);
		Assert.assertTrue(resultBody.equals(relaxedBody));
	}
}
