/*
 * Exercises ConjunctiveQuery's string form and its equality. Each test builds a head list and a
 * body of triple patterns, constructs the query, and may add result modifiers. It then compares
 * the query against an expected string or against a second query built the same way. The string
 * tests fix how modifiers wrap the base query in list order. The equality tests show that head
 * order, body order and modifier order all count.
 */
package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ConjunctiveQueryTest {

	/**
	 * A new query starts with an empty modifier list, because the field is initialised to an empty
	 * ArrayList and the constructor does not change it.
	 */
	@Test
	public void testModifiers() {
		// Build the query
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));

		ConjunctiveQuery query = new ConjunctiveQuery(head, body);

		// Make sure there are no result modifiers
		Assert.assertTrue(query.getResultModifiers().isEmpty());
	}

	@Test
	public void testToStringWithMultiplePatterns() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));
		
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		// The blank node _b0 appears again in the fourth pattern, and the output prints both
		// occurrences under that same name.
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("someURI"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Constant.URI("anotherURI"), new Variable("X1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal("anotherLiteral")));
		
		ConjunctiveQuery query = new ConjunctiveQuery(head, body);
		
		// Expected form: the head in angle brackets, then " :- ", then each pattern on its own
		// tab-indented line as triple(s,p,o). URI constants print inside angle brackets, while
		// QURIs, literals and blank nodes print their raw value. ConjunctiveQuery.toString drops
		// the last character of the base string and appends ";" itself, so with no modifiers the
		// string still ends in a single ";".
		String expected = "<X1,someLiteral> :- \n\ttriple(X1,P1,Y1),\n\ttriple(_b0,<someURI>,Y2),\n\ttriple(Y2,<anotherURI>,X1),\n\ttriple(_b0,someQURI,anotherLiteral);";
		Assert.assertEquals(expected, query.toString());
	}
	
	@Test
	public void testToStringWithResultModifier() {
		// Build query
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));
		
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("someURI"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Constant.URI("anotherURI"), new Variable("X1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal("anotherLiteral")));
		
		ConjunctiveQuery query = new ConjunctiveQuery(head, body);
		
		// Check modifiers
		query.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);

		
		// With one COUNT modifier, toString writes "COUNT(", then the base query without its final
		// character, then one ")" for the single modifier, then ";". This gives the trailing "));"
		// after the last pattern.
		String expected = "COUNT(<X1,someLiteral> :- \n\ttriple(X1,P1,Y1),\n\ttriple(_b0,<someURI>,Y2),\n\ttriple(Y2,<anotherURI>,X1),\n\ttriple(_b0,someQURI,anotherLiteral));";
		Assert.assertEquals(expected, query.toString());
	}

	@Test
	public void testToStringWithResultModifiers1() {
		// Build query
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("someURI"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Constant.URI("anotherURI"), new Variable("X1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal("anotherLiteral")));

		ConjunctiveQuery query = new ConjunctiveQuery(head, body);

		// Check modifiers
		query.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
		// Modifiers added later nest inside earlier ones, so COUNT, added first, becomes the
		// outermost wrapper.
		query.addResultModifier(ConjunctiveQuery.ResultModifiers.DISTINCT);


		// Trace: the first loop writes "COUNT(" then "DISTINCT(", and the base query follows. The
		// second loop then adds two ")" for the two modifiers, and a final ";" is appended.
		// Together with the last pattern's own closing parenthesis, the string ends in ")));".
		String expected = "COUNT(DISTINCT(<X1,someLiteral> :- \n\ttriple(X1,P1,Y1),\n\ttriple(_b0,<someURI>,Y2),\n\ttriple(Y2,<anotherURI>,X1),\n\ttriple(_b0,someQURI,anotherLiteral)));";
		Assert.assertEquals(expected, query.toString());
	}

	@Test
	public void testToStringWithResultModifiers2() {
		// Build query
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("someURI"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Constant.URI("anotherURI"), new Variable("X1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal("anotherLiteral")));

		ConjunctiveQuery query = new ConjunctiveQuery(head, body);

		// Check modifiers
		List<ConjunctiveQuery.ResultModifiers> resultModifiers = new ArrayList<ConjunctiveQuery.ResultModifiers>();
		resultModifiers.add(ConjunctiveQuery.ResultModifiers.DISTINCT);
		resultModifiers.add(ConjunctiveQuery.ResultModifiers.COUNT);
		// setResultModifiers replaces the list with this one, so toString walks the given order,
		// DISTINCT then COUNT.
		query.setResultModifiers(resultModifiers);


		// Reversing the list reverses the nesting: DISTINCT is now outermost, with COUNT inside
		// it.
		String expected = "DISTINCT(COUNT(<X1,someLiteral> :- \n\ttriple(X1,P1,Y1),\n\ttriple(_b0,<someURI>,Y2),\n\ttriple(Y2,<anotherURI>,X1),\n\ttriple(_b0,someQURI,anotherLiteral)));";
		Assert.assertEquals(expected, query.toString());
	}

	   
	/**
	 * Two queries built separately from equal heads and equal bodies in the same order, with no
	 * modifiers, must compare equal. The two empty modifier lists are equal, so the decision
	 * passes to Query.equals.
	 */
	@Test
	public void testEqualsTrue1() {
		List<Term> head1 = new ArrayList<Term>();
		head1.add(new Variable("X1"));
		head1.add(new Variable("Y2"));
		
		List<TriplePattern> body1 = new ArrayList<TriplePattern>();
		body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		// This URI value contains the angle brackets as part of the string. Both queries use the
		// same string, so the values still match.
		body1.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		
		ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
		
		
		List<Term> head2 = new ArrayList<Term>();
		head2.add(new Variable("X1"));
		head2.add(new Variable("Y2"));
		
		List<TriplePattern> body2 = new ArrayList<TriplePattern>();
		body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body2.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		
		ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
		
		Assert.assertTrue(query1.equals(query2));
	}
	
	/**
	 * Equal modifier lists in the same order (COUNT, DISTINCT), plus equal base queries, give
	 * equality.
	 */
	@Test
	public void testEqualsTrue2() {
		List<Term> head1 = new ArrayList<Term>();
		head1.add(new Variable("X1"));
		
		List<TriplePattern> body1 = new ArrayList<TriplePattern>();
		body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		
		ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
		query1.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
		query1.addResultModifier(ConjunctiveQuery.ResultModifiers.DISTINCT);
		
		List<Term> head2 = new ArrayList<Term>();
		head2.add(new Variable("X1"));
		
		List<TriplePattern> body2 = new ArrayList<TriplePattern>();
		body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		
		ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
		query2.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
		query2.addResultModifier(ConjunctiveQuery.ResultModifiers.DISTINCT);
		
		Assert.assertTrue(query1.equals(query2));
	}
	   
	   /**
	    * The body and the head terms are the same, but the heads are listed as X1,Y2 and Y2,X1.
	    * The swapped head order is expected to make the queries unequal.
	    */
	   @Test
	   public void testEqualsFalse1() {
		   List<Term> head1 = new ArrayList<Term>();
			head1.add(new Variable("X1"));
			head1.add(new Variable("Y2"));
			
			List<TriplePattern> body1 = new ArrayList<TriplePattern>();
			body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
			
			
			List<Term> head2 = new ArrayList<Term>();
			head2.add(new Variable("Y2"));
			head2.add(new Variable("X1"));
			
			List<TriplePattern> body2 = new ArrayList<TriplePattern>();
			body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
			
			Assert.assertFalse(query1.equals(query2));
	   }
	   
	   /**
	    * The same two patterns appear in swapped order. Equality is expected to fail, so body
	    * comparison is order-sensitive, as the equals documentation states.
	    */
	   @Test
	   public void testEqualsFalse2() {
		   List<Term> head1 = new ArrayList<Term>();
			head1.add(new Variable("X1"));
			head1.add(new Variable("Y2"));
			
			List<TriplePattern> body1 = new ArrayList<TriplePattern>();
			body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			body1.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
			
			ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
			
			
			List<Term> head2 = new ArrayList<Term>();
			head2.add(new Variable("X1"));
			head2.add(new Variable("Y2"));
			
			List<TriplePattern> body2 = new ArrayList<TriplePattern>();
			body2.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
			body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
			
			Assert.assertFalse(query1.equals(query2));
	   }
	   
	   /**
	    * The bodies differ in content as well as order, because query2 has an extra blank-node
	    * pattern. The queries must not be equal.
	    */
	   @Test
	   public void testEqualsFalse3() {
		   List<Term> head1 = new ArrayList<Term>();
			head1.add(new Variable("X1"));
			
			List<TriplePattern> body1 = new ArrayList<TriplePattern>();
			body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
			
			
			List<Term> head2 = new ArrayList<Term>();
			head2.add(new Variable("X1"));
			
			List<TriplePattern> body2 = new ArrayList<TriplePattern>();
			body2.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
			body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
			
			Assert.assertFalse(query1.equals(query2));
	   }
	   
	   /**
	    * The modifier lists differ in length: [COUNT, DISTINCT] against [COUNT]. The List.equals
	    * check fails first, so the base queries are never compared.
	    */
	   @Test
	   public void testEqualsFalse4() {
		   List<Term> head1 = new ArrayList<Term>();
			head1.add(new Variable("X1"));
			
			List<TriplePattern> body1 = new ArrayList<TriplePattern>();
			body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
			query1.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
			query1.addResultModifier(ConjunctiveQuery.ResultModifiers.DISTINCT);
			
			List<Term> head2 = new ArrayList<Term>();
			head2.add(new Variable("X1"));
			
			List<TriplePattern> body2 = new ArrayList<TriplePattern>();
			body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
			query2.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
			
			Assert.assertFalse(query1.equals(query2));
	   }
	   
	   /**
	    * The modifiers are the same but in opposite order. List.equals compares element by
	    * element, COUNT against DISTINCT at index 0, so equals returns false before the bodies are
	    * reached.
	    */
	   @Test
	   public void testEqualsFalse5() {
		   List<Term> head1 = new ArrayList<Term>();
			head1.add(new Variable("X1"));
			
			List<TriplePattern> body1 = new ArrayList<TriplePattern>();
			body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query1 = new ConjunctiveQuery(head1, body1);
			query1.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
			query1.addResultModifier(ConjunctiveQuery.ResultModifiers.DISTINCT);
			
			List<Term> head2 = new ArrayList<Term>();
			head2.add(new Variable("X1"));
			
			List<TriplePattern> body2 = new ArrayList<TriplePattern>();
			body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
			
			ConjunctiveQuery query2 = new ConjunctiveQuery(head2, body2);
			query2.addResultModifier(ConjunctiveQuery.ResultModifiers.DISTINCT);
			query2.addResultModifier(ConjunctiveQuery.ResultModifiers.COUNT);
			
			Assert.assertFalse(query1.equals(query2));
	   	}
	}
