/*
 * Exercises the Query constructor and its accessors through JUnit 4 cases. Each case builds a head
 * list of terms and a body list of triple patterns, constructs a Query, then inspects toString,
 * getTriplePatterns, getClusters, getHead, getVariables or equals. Several cases use assertSame
 * and assertNotSame to pin down that construction makes equal Variable objects in the head and
 * body into one shared instance, while blank nodes keep their own. The cluster cases expect a map
 * from each variable to the set of body patterns that mention it, and the equality cases expect
 * value-based comparison that depends on order. Each case builds all of its own inputs, so nothing
 * is shared between cases.
 */
package fr.inria.oak.conjunctivequery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class QueryTest {

	@Test
	public void testToStringWithEmptyHeadAndNullBody() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = null;
		Query query = new Query(head, body);
		// An empty head prints as a bare pair of angle brackets, and a null body adds no pattern
		// text, leaving only the separator and the closing semicolon.
		assertEquals("<> :- ;", query.toString());
	}

	@Test
	public void testToStringWithEmptyHeadAndEmptyBody() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		Query query = new Query(head, body);
		// This is the same expected text as with a null body, so the two must stay
		// indistinguishable in the printed form.
		assertEquals("<> :- ;", query.toString());
	}

	@Test
	public void testToStringWithNullHead() {
		List<Term> head = null;
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Constant.URI("someURI"), new Variable("X1")));
		Query query = new Query(head, body);
		// The head is null, yet the printed head holds X1: a missing head is filled from the body,
		// here from its single distinct variable, X1, which appears twice.
		assertEquals("<X1> :- \n\ttriple(X1,<someURI>,X1);", query.toString());
	}

	@Test
	public void testToStringWithEmptyHead() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Constant.URI("someURI"), new Variable("X1")));
		Query query = new Query(head, body);
		// An empty but non-null head stays empty rather than being filled from the body, unlike
		// the null head case above.
		assertEquals("<> :- \n\ttriple(X1,<someURI>,X1);", query.toString());
	}

	@Test
	public void testToStringWithMultiplePatterns() {

		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("someURI"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Constant.URI("anotherURI"), new Variable("X1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal(
				"anotherLiteral")));

		Query query = new Query(head, body);
		// Each pattern follows a newline and a tab, patterns are separated by commas and the last
		// ends with a semicolon; plain URIs are wrapped in angle brackets, while the qualified
		// URI, literals, variables and blank nodes print bare.
		String expected = "<X1,someLiteral> :- \n\ttriple(X1,P1,Y1),"
				+ "\n\ttriple(_b0,<someURI>,Y2),\n\ttriple(Y2,<anotherURI>,X1),"
				+ "\n\ttriple(_b0,someQURI,anotherLiteral);";

		assertEquals(expected, query.toString());
	}

	@Test
	public void testVariablesConsolidationWithNullBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		List<TriplePattern> body = null;
		Query query = new Query(head, body);

		// A null body is kept as null rather than replaced by an empty list, even when the head
		// holds a variable.
		assertNull(query.getTriplePatterns());
	}

	@Test
	public void testVariablesConsolidationWithEmptyBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		Query query = new Query(head, body);

		// An empty body comes back as an equal empty list; the head variable X1 adds no pattern to
		// it.
		assertEquals(new ArrayList<TriplePattern>(), query.getTriplePatterns());
	}

	@Test
	public void testVariablesConsolidationPatternsWithDiffVariables() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Variable("X2"));
		head.add(new Variable("X3"));
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("X2"), new Variable("P2"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("X3"), new Variable("P3"), new Constant.Literal("someLiteral")));

		Query query = new Query(head, body);

		// No variable is repeated across the body's patterns, so the result must equal the input
		// list both in value and in order.
		assertEquals(body, query.getTriplePatterns());
	}

	@Test
	public void testVariablesConsolidationPatternWithCommonVariables() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y1")));

		Query query = new Query(head, body);
		TriplePattern pattern = (TriplePattern) query.getTriplePatterns().toArray()[0];

		// Y1 fills two positions of one pattern; after construction both must refer to the same
		// Variable instance, not merely to equal ones.
		assertSame(pattern.subject, pattern.object);
	}

	@Test
	public void testVariablesConsolidationPatternsWithCommonVariables1() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		// The following consolidation and cluster cases share this five-pattern body: X1 links
		// patterns 1 and 4, P1 and Y1 link 1 and 2, Y2 links 2 and 3, P3 and Y3 occur once, and
		// blank node _b0 occurs in patterns 4 and 5.
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);
		// Indexes 0 and 3 rely on getTriplePatterns keeping the body order, so pattern1 has X1 as
		// subject and pattern4 has X1 as object.
		TriplePattern pattern1 = (TriplePattern) query.getTriplePatterns().toArray()[0];
		TriplePattern pattern4 = (TriplePattern) query.getTriplePatterns().toArray()[3];

		// X1 sits in two different patterns, so the merging of variables spans the whole body, not
		// just a single pattern.
		assertSame(pattern1.subject, pattern4.object);
	}

	@Test
	public void testVariablesConsolidationPatternsWithCommonVariables2() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);
		TriplePattern pattern1 = (TriplePattern) query.getTriplePatterns().toArray()[0];
		TriplePattern pattern2 = (TriplePattern) query.getTriplePatterns().toArray()[1];

		// A variable in the property position is merged too: P1 in patterns 1 and 2 must be one
		// object.
		assertSame(pattern1.property, pattern2.property);
	}

	@Test
	public void testVariablesConsolidationPatternsWithCommonVariables3() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);
		TriplePattern pattern1 = (TriplePattern) query.getTriplePatterns().toArray()[0];
		TriplePattern pattern2 = (TriplePattern) query.getTriplePatterns().toArray()[1];

		// Y1 is the object of the first pattern and the subject of the second, so the merge also
		// works across different positions.
		assertSame(pattern1.object, pattern2.subject);
	}

	@Test
	public void testVariablesConsolidationPatternsWithCommonVariables4() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);
		TriplePattern pattern2 = (TriplePattern) query.getTriplePatterns().toArray()[1];
		TriplePattern pattern3 = (TriplePattern) query.getTriplePatterns().toArray()[2];

		// Y2 likewise links the object of pattern 2 to the subject of pattern 3.
		assertSame(pattern2.object, pattern3.subject);
	}

	@Test
	public void testVariablesConsolidationPatternsWithCommonVariables5() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);
		TriplePattern pattern4 = (TriplePattern) query.getTriplePatterns().toArray()[3];
		TriplePattern pattern5 = (TriplePattern) query.getTriplePatterns().toArray()[4];

		// Both positions hold a BlankNode named _b0, yet they must stay distinct objects, so blank
		// nodes are left unmerged, unlike variables.
		assertNotSame(pattern4.subject, pattern5.object);
	}

	@Test
	public void testVariablesClustersWithInexistentVariable() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));
		Query query = new Query(head, body);

		// Y4 occurs nowhere in the body, so the cluster map has no entry for it and get returns
		// null rather than an empty set.
		assertNull(query.getClusters().get(new Variable("Y4")));
	}

	@Test
	public void testVariablesClustersWithVariableInOnePattern() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Set<TriplePattern> cluster = new HashSet<TriplePattern>();
		// The expected set is built from fresh objects, so the comparison relies on TriplePattern
		// equality being by value.
		cluster.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);

		// Y3 occurs only in the fifth pattern, so its cluster is a one-element set.
		assertEquals(cluster, query.getClusters().get(new Variable("Y3")));
	}

	@Test
	public void testVariablesClustersWithVariableInMultiplePattern1() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Set<TriplePattern> cluster = new HashSet<TriplePattern>();
		cluster.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		cluster.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));

		Query query = new Query(head, body);

		// Y2 is the object in pattern 2 and the subject in pattern 3; a pattern joins a variable's
		// cluster whichever position holds that variable.
		assertEquals(cluster, query.getClusters().get(new Variable("Y2")));
	}

	@Test
	public void testVariablesClustersWithVariableInMultiplePattern1Consolidation() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);

		Variable y2 = new Variable("Y2");
		TriplePattern t2 = new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2"));
		TriplePattern t3 = new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral"));
		Set<TriplePattern> qpats = query.getClusters().get(y2);
		assertTrue(qpats.contains(t2));
		assertTrue(qpats.contains(t3));
		// Two contains checks plus a size of 2 rule out any extra pattern in Y2's cluster, such as
		// the first one, which holds Y1 but not Y2.
		assertEquals(qpats.size(), 2);
	}

	@Test
	public void testVariablesClustersWithVariableInMultiplePattern2() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Set<TriplePattern> cluster = new HashSet<TriplePattern>();
		cluster.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		cluster.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));

		Query query = new Query(head, body);

		// P1 is the property of patterns 1 and 2, so the property position also counts toward
		// clusters.
		assertEquals(cluster, query.getClusters().get(new Variable("P1")));
	}

	@Test
	public void testVariablesClustersWithVariableInMultiplePattern2Consolidation1() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Query query = new Query(head, body);

		Variable p1 = new Variable("P1");
		TriplePattern t1 = new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1"));
		TriplePattern t2 = new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2"));
		Set<TriplePattern> qpats = query.getClusters().get(p1);
		assertTrue(qpats.contains(t1));
		assertTrue(qpats.contains(t2));
		// A size of 2 shows that the two P1 patterns stay separate set members, since their
		// subjects and objects differ, even though they share the merged P1.
		assertEquals(qpats.size(), 2);
	}

	@Test
	public void testVariablesClustersWithVariableInMultiplePattern2Consolidation2() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("Y2"), new Variable("P3"), new Constant.Literal("someLiteral")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("X1")));
		body.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"), new BlankNode("_b0")));

		Set<TriplePattern> cluster = new HashSet<TriplePattern>();
		cluster.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		cluster.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y2")));

		Query query = new Query(head, body);

		// The set's iteration order is not fixed, but with exactly two members, indexes 0 and 1
		// pick both of them either way.
		TriplePattern pattern1 = (TriplePattern) query.getClusters().get(new Variable("P1")).toArray()[0];
		TriplePattern pattern2 = (TriplePattern) query.getClusters().get(new Variable("P1")).toArray()[1];

		// The patterns stored in the cluster carry the merged terms, so their P1 property is a
		// single shared instance.
		assertSame(pattern1.property, pattern2.property);
	}

	@Test
	public void testHeadWithNullHeadAndBody() {
		List<Term> head = null;
		List<TriplePattern> body = null;
		Query query = new Query(head, body);

		// Even with both inputs null, the head comes back as an empty, non-null list.
		assertEquals(new ArrayList<Term>(), query.getHead());
	}

	@Test
	public void testHeadWithEmptyHeadAndNullBody() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = null;
		Query query = new Query(head, body);

		// An empty head stays an equal empty list when there is no body to draw from.
		assertEquals(new ArrayList<Term>(), query.getHead());
	}

	@Test
	public void testHeadWithNonEmptyHeadAndEmptyBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));
		head.add(new Variable("X2"));
		head.add(new Constant.URI("<someURI>"));
		head.add(new Constant.QURI("someQURI"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		ArrayList<Term> expectedHead = new ArrayList<Term>();

		expectedHead.add(new Variable("X1"));
		expectedHead.add(new Constant.Literal("someLiteral"));
		expectedHead.add(new Variable("X2"));
		expectedHead.add(new Constant.URI("<someURI>"));
		expectedHead.add(new Constant.QURI("someQURI"));

		Query query = new Query(head, body);

		// With an empty body, every head term, constants included, is returned in the given order
		// and compares equal by value.
		assertEquals(expectedHead, query.getHead());
	}

	@Test
	public void testHeadWithNonEmptyHeadAndNonEmptyBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		head.add(new Constant.Literal("someLiteral"));
		head.add(new Variable("X2"));
		head.add(new Constant.URI("<someURI>"));
		head.add(new Constant.QURI("someQURI"));
		head.add(new Variable("X3"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new Variable("X2"), new Variable("P2"), new Variable("Y2")));
		body.add(new TriplePattern(new Variable("X3"), new Variable("P3"), new Constant.Literal("someLiteral")));

		ArrayList<Term> expectedHead = new ArrayList<Term>();
		expectedHead.add(new Variable("X1"));
		expectedHead.add(new Constant.Literal("someLiteral"));
		expectedHead.add(new Variable("X2"));
		expectedHead.add(new Constant.URI("<someURI>"));
		expectedHead.add(new Constant.QURI("someQURI"));
		expectedHead.add(new Variable("X3"));

		Query query = new Query(head, body);

		// A body does not reorder or drop head terms: the constants between the variables keep
		// their places.
		assertEquals(expectedHead, query.getHead());
	}

	@Test
	public void testHeadVariablesConsolidarionWithBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		Variable x1 = new Variable("X1");
		body.add(new TriplePattern(x1, new Variable("P1"), new Variable("Y1")));

		ArrayList<Term> expectedHead = new ArrayList<Term>();
		expectedHead.add(x1);

		Query query = new Query(head, body);

		// The head's X1 and the body's x1 are separate objects; assertSame shows that construction
		// replaces the head entry with the body's instance, tying head and body to one variable.
		assertSame(expectedHead.get(0), query.getHead().get(0));

	}

	@Test
	public void testHeadVariablesConsolidarionWithNullHead() {
		List<Term> head = null;
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Constant.URI("<someURI>"), new Variable("X1")));

		ArrayList<Term> expectedHead = new ArrayList<Term>();
		expectedHead.add(new Variable("X1"));

		Query query = new Query(head, body);

		// With a null head, the head is derived from the body: X1 appears twice there but only
		// once in the result list.
		assertEquals(expectedHead, query.getHead());
	}

	@Test
	public void testHeadVariablesConsolidarionWithEmptyHead() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Constant.URI("<someURI>"), new Variable("X1")));

		Query query = new Query(head, body);

		// This is the same body as the case above, but with an empty list instead of null, and the
		// head must stay empty.
		assertTrue(query.getHead().isEmpty());
	}

	@Test
	public void testGetVariablesWithEmptyBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		List<TriplePattern> body = new ArrayList<TriplePattern>();

		Query query = new Query(head, body);

		// Variables are gathered from the body only, so the head's X1 is not counted when the body
		// is empty.
		assertTrue(query.getVariables().isEmpty());
	}

	@Test
	public void testGetVariablesPatternsWithDiffVariablesSize() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal(
				"someLiteral")));

		Query query = new Query(head, body);

		// The four variables are X1, P1, Y1 and Y2; the blank node, the URI, the qualified URI and
		// the literal are not counted.
		assertEquals(4, query.getVariables().size());
	}

	@Test
	public void testGetVariablesPatternsWithDiffVariables() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));

		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		body.add(new TriplePattern(new BlankNode("_b0"), new Constant.QURI("someQURI"), new Constant.Literal(
				"someLiteral")));

		List<Variable> variables = new ArrayList<Variable>();
		variables.add(new Variable("X1"));
		variables.add(new Variable("P1"));
		variables.add(new Variable("Y1"));
		variables.add(new Variable("Y2"));

		Query query = new Query(head, body);

		// containsAll checks by equality, so these fresh Variable objects match whatever instances
		// the query holds.
		assertTrue(query.getVariables().containsAll(variables));

	}

	@Test
	public void testGetVariablesPatternWithCommonVariablesSize() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y1")));

		Query query = new Query(head, body);

		// Y1 appears twice in one pattern but is counted once, so together with P1 the count is 2.
		assertEquals(2, query.getVariables().size());
	}

	@Test
	public void testGetVariablesPatternWithCommonVariables() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("Y1"), new Variable("P1"), new Variable("Y1")));

		List<Variable> variables = new ArrayList<Variable>();
		variables.add(new Variable("Y1"));
		variables.add(new Variable("P1"));

		Query query = new Query(head, body);

		// Together with the size check above, this fixes the result to exactly Y1 and P1.
		assertTrue(query.getVariables().containsAll(variables));
	}

	@Test
	public void testEqualsTrue() {

		List<Term> head1 = new ArrayList<Term>();
		head1.add(new Variable("X1"));
		head1.add(new Variable("Y2"));
		List<TriplePattern> body1 = new ArrayList<TriplePattern>();
		body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body1.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		Query query1 = new Query(head1, body1);

		List<Term> head2 = new ArrayList<Term>();
		head2.add(new Variable("X1"));
		head2.add(new Variable("Y2"));
		List<TriplePattern> body2 = new ArrayList<TriplePattern>();
		body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body2.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		Query query2 = new Query(head2, body2);

		// Queries built from separate but equal objects compare equal, so equals compares content,
		// not identity.
		assertTrue(query1.equals(query2));
	}

	@Test
	public void testEqualsFalse1() {

		List<Term> head1 = new ArrayList<Term>();
		head1.add(new Variable("X1"));
		head1.add(new Variable("Y2"));
		List<TriplePattern> body1 = new ArrayList<TriplePattern>();
		body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		Query query1 = new Query(head1, body1);

		List<Term> head2 = new ArrayList<Term>();
		head2.add(new Variable("Y2"));
		head2.add(new Variable("X1"));
		List<TriplePattern> body2 = new ArrayList<TriplePattern>();
		body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		Query query2 = new Query(head2, body2);

		// Head order matters: the same two variables in swapped order make the queries unequal.
		assertFalse(query1.equals(query2));
	}

	@Test
	public void testEqualsFalse2() {

		List<Term> head1 = new ArrayList<Term>();
		head1.add(new Variable("X1"));
		head1.add(new Variable("Y2"));
		List<TriplePattern> body1 = new ArrayList<TriplePattern>();
		body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		body1.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		Query query1 = new Query(head1, body1);

		List<Term> head2 = new ArrayList<Term>();
		head2.add(new Variable("X1"));
		head2.add(new Variable("Y2"));
		List<TriplePattern> body2 = new ArrayList<TriplePattern>();
		body2.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		Query query2 = new Query(head2, body2);

		// Body order matters as well: the same two patterns listed in reverse order are unequal.
		assertFalse(query1.equals(query2));
	}

	@Test
	public void testEqualsFalse3() {

		List<Term> head1 = new ArrayList<Term>();
		head1.add(new Variable("X1"));
		List<TriplePattern> body1 = new ArrayList<TriplePattern>();
		body1.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		Query query1 = new Query(head1, body1);

		List<Term> head2 = new ArrayList<Term>();
		head2.add(new Variable("X1"));
		List<TriplePattern> body2 = new ArrayList<TriplePattern>();
		body2.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"), new Variable("Y2")));
		body2.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));
		Query query2 = new Query(head2, body2);

		// A body holding the first query's pattern plus one more is unequal, so equals does not
		// merely test containment.
		assertFalse(query1.equals(query2));
	}

	@Test
	public void testEqualsWithNullBody() {
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("X1"));
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(new TriplePattern(new Variable("X1"), new Variable("P1"), new Variable("Y1")));

		// A null body, which the constructor keeps, equals only another null body.
		assertFalse(new Query(head, null).equals(new Query(head, body)));
		assertTrue(new Query(head, null).equals(new Query(head, null)));
	}
}
