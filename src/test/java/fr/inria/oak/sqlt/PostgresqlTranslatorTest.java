/*
 * Checks the SQL text that the Postgres translator builds from small queries over two or three
 * triple patterns that share the variable $X. Each test builds its own patterns and rebuilds the
 * expected string from the same SQLTranslator constants and clause builders that the translator
 * uses, so the checks follow the configured prefixes, table name and semantics rather than fixed
 * SQL text. Where the query may hand its patterns back in either order, the tests accept both
 * orders.
 */
package fr.inria.oak.sqlt;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PostgresqlTranslatorTest {
	private PostgresqlTranslator translator;
	
	/**
	 * A new translator is made for each test, though the translator has no instance state and
	 * reads only static settings.
	 */
	@Before
	public void setUp() throws Exception {
		translator = new PostgresqlTranslator();
	}

	@Test
	public void testTranslate() throws QueryConversionException {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		
		Variable varX = new Variable("$X");
		TriplePattern t1 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.rdf.com/type"), 
				new Constant.URI("http://www.transport.com/Car"));
		
		TriplePattern t2 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/speed"), 
				new Constant.Literal("20km/h"));
		head.add(varX);
		body.add(t1);
		body.add(t2);
		
		ConjunctiveQuery q = new ConjunctiveQuery(head, body);
		// Head and body are read back from q so that the expected string is built from the same
		// patterns, in the same order, that translate reads from the query.
		head = q.getHead();
		body = new ArrayList<TriplePattern>(q.getTriplePatterns());
		
		String ttname = PostgresqlTranslator.DEFAULT_TRIPLE_TABLE_NAME;
		String translated = translator.translate(ttname, q);
		
		// t1 and t2 both hold constants, so the selections begin with WHERE and translate passes
		// AND to the join builder; the expected string has to use that same pairing.
		String expected = translator.generateSelectClause(head, body) + 
				translator.generateFromClause(ttname, body) + 
				translator.generateSelectionClauses(SQLTranslator.WHERE, body) + 
				translator.generateJoinClauses(SQLTranslator.AND, q);
		
		Assert.assertEquals(expected, translated);
	}

	@Test
	public void testGenerateSelectClause() throws QueryConversionException {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		
		Variable varX = new Variable("$X");
		TriplePattern t1 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.rdf.com/type"), 
				new Constant.URI("http://www.transport.com/Car"));
		
		TriplePattern t2 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/speed"), 
				new Constant.Literal("20km/h"));
		head.add(varX);
		body.add(t1);
		body.add(t2);
		
		String translated = translator.generateSelectClause(head, body);
		
		// DISTINCT appears here only when SEMANTICS is set to SET in the configuration file. $X is
		// the subject of both patterns, and the first pattern in the list wins, so t1 is used. A
		// single head term ends with SPACE rather than COMMA.
		String expected = SQLTranslator.SELECT 
				+ SQLTranslator.DISTINCT
				+ SQLTranslator.RELATION_PREFIX + t1.name + SQLTranslator.DOT + TripleTermEnum.SUBJECT 
				+ SQLTranslator.AS + SQLTranslator.ATTRIBUTES_PREFIX + "1"
				+ SQLTranslator.SPACE;
		
		Assert.assertEquals(expected, translated);
	}

	@Test
	public void testGenerateFromClause() throws QueryConversionException {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		
		Variable varX = new Variable("$X");
		TriplePattern t1 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.rdf.com/type"), 
				new Constant.URI("http://www.transport.com/Car"));
		
		TriplePattern t2 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/speed"), 
				new Constant.Literal("20km/h"));
		head.add(varX);
		body.add(t1);
		body.add(t2);
		
		String ttname = PostgresqlTranslator.DEFAULT_TRIPLE_TABLE_NAME;
		String translated = translator.generateFromClause(ttname, body);
		
		// With two patterns, a COMMA follows the first alias and a SPACE follows the last.
		String expected = SQLTranslator.FROM + ttname + SQLTranslator.AS 
				+ SQLTranslator.RELATION_PREFIX + t1.name + SQLTranslator.COMMA
				+ ttname + SQLTranslator.AS + SQLTranslator.RELATION_PREFIX + t2.name 
				+ SQLTranslator.SPACE;
		
		Assert.assertEquals(expected, translated);
	}

	@Test
	public void testGenerateSelectionClauses() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		
		Variable varX = new Variable("$X");
		TriplePattern t1 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.rdf.com/type"), 
				new Constant.URI("http://www.transport.com/Car"));
		
		TriplePattern t2 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/speed"), 
				new Constant.Literal("20km/h"));
		head.add(varX);
		body.add(t1);
		body.add(t2);
		
		String prefix = SQLTranslator.WHERE;
		String translated = translator.generateSelectionClauses(prefix, body);
		
		// quoteLiteral is private, so its quoting and quote-doubling are repeated here for each
		// constant.
		String term = ((Constant) t1.property).value;
		term = SQLTranslator.QUOTE +
		term.replace(SQLTranslator.QUOTE.toString(),
			SQLTranslator.ESCAPE_QUOTE) +
		SQLTranslator.QUOTE + SQLTranslator.SPACE;
		// The expected piece leaves out the WHERE or AND in front of it, so it matches wherever it
		// falls. It ends in two spaces, one from the quoted term and one that the builder appends.
		String expected1 = SQLTranslator.RELATION_PREFIX + t1.name + SQLTranslator.DOT 
				+ t1.getPosition(t1.property) + SQLTranslator.EQUALS 
				+ term + SQLTranslator.SPACE;

		// The four constants are checked one at a time with contains, because only their presence
		// is asserted and not their order or the conjunction between them.
		Assert.assertTrue("The translation:\n" + translated + "\n does not contain:\n" + expected1, translated.contains(expected1));
		
		term = ((Constant) t1.object).value;
		term = SQLTranslator.QUOTE +
		term.replace(SQLTranslator.QUOTE.toString(),
			SQLTranslator.ESCAPE_QUOTE) +
		SQLTranslator.QUOTE + SQLTranslator.SPACE;
		String expected2 = SQLTranslator.RELATION_PREFIX + t1.name + SQLTranslator.DOT 
				+ t1.getPosition(t1.object) + SQLTranslator.EQUALS 
				+ term + SQLTranslator.SPACE;

		Assert.assertTrue("The translation:\n" + translated + "\n does not contain:\n" + expected2, translated.contains(expected2));
		
		
		term = ((Constant) t2.property).value;
		term = SQLTranslator.QUOTE +
		term.replace(SQLTranslator.QUOTE.toString(),
			SQLTranslator.ESCAPE_QUOTE) +
		SQLTranslator.QUOTE + SQLTranslator.SPACE;
		String expected3 = SQLTranslator.RELATION_PREFIX + t2.name + SQLTranslator.DOT 
				+ t2.getPosition(t2.property) + SQLTranslator.EQUALS 
				+ term + SQLTranslator.SPACE;

		Assert.assertTrue("The translation:\n" + translated + "\n does not contain:\n" + expected3, translated.contains(expected3));
		
		
		term = ((Constant) t2.object).value;
		term = SQLTranslator.QUOTE +
		term.replace(SQLTranslator.QUOTE.toString(),
			SQLTranslator.ESCAPE_QUOTE) +
		SQLTranslator.QUOTE + SQLTranslator.SPACE;
		String expected4 = SQLTranslator.RELATION_PREFIX + t2.name + SQLTranslator.DOT 
				+ t2.getPosition(t2.object) + SQLTranslator.EQUALS 
				+ term + SQLTranslator.SPACE;
		
		Assert.assertTrue("The translation:\n" + translated + "\n does not contain:\n" + expected4, translated.contains(expected4));
		
	}

	@Test
	public void testGenerateJoinClauses() {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		
		Variable varX = new Variable("$X");
		TriplePattern t1 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.rdf.com/type"), 
				new Constant.URI("http://www.transport.com/Car"));
		
		TriplePattern t2 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/speed"), 
				new Constant.Literal("20km/h"));
		head.add(varX);
		body.add(t1);
		body.add(t2);
		
		ConjunctiveQuery q = new ConjunctiveQuery(head, body);
		
		String prefix = SQLTranslator.WHERE;
		String translated = translator.generateJoinClauses(prefix, q);
		
		// t1 and t2 are taken again from the query, so the names and positions in the expected
		// text match the patterns that the join builder walked.
		Iterator<TriplePattern> itTp = q.getTriplePatterns().iterator();
		t1 = itTp.next();
		t2 = itTp.next();
		// $X sits once in each of two patterns, so exactly one equality is emitted, and it carries
		// the WHERE prefix because it is the first condition.
		String expected1 = SQLTranslator.WHERE + SQLTranslator.RELATION_PREFIX + t1.name + SQLTranslator.DOT 
				+ t1.getPosition(varX) + SQLTranslator.EQUALS + SQLTranslator.RELATION_PREFIX 
				+ t2.name + SQLTranslator.DOT + t2.getPosition(varX) + SQLTranslator.SPACE;
		
		String expected2 = SQLTranslator.WHERE + SQLTranslator.RELATION_PREFIX + t2.name + SQLTranslator.DOT 
				+ t2.getPosition(varX) + SQLTranslator.EQUALS + SQLTranslator.RELATION_PREFIX 
				+ t1.name + SQLTranslator.DOT + t1.getPosition(varX) + SQLTranslator.SPACE;
		
		// The one condition may name either pattern first, depending on the order in which the
		// query lists the patterns that share $X.
		Assert.assertTrue(expected1.equals(translated)||expected2.equals(translated));
		
	}
	
	@Test
	public void testTranslateUnionOfConjunctiveQueries() throws QueryConversionException {
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		
		Variable varX = new Variable("$X");
		TriplePattern t1 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.rdf.com/type"), 
				new Constant.URI("http://www.transport.com/Car"));
		
		TriplePattern t2 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/speed"), 
				new Constant.Literal("20km/h"));
		
		TriplePattern t3 = new TriplePattern(new Variable("$X"), 
				new Constant.URI("http://www.transport.com/fuel"), 
				new Variable("$F"));
		
		head.add(varX);
		body.add(t1);
		body.add(t2);
		
		ConjunctiveQuery q1 = new ConjunctiveQuery(head, body);
		
		// t3 adds $F, which occurs in only one pattern, so it adds no join condition. It does add
		// a second $X join: with three patterns the builder writes three pairwise equalities.
		body.add(t3);
		ConjunctiveQuery q2 = new ConjunctiveQuery(head, body);
		
		ArrayList<ConjunctiveQuery> qs = new ArrayList<ConjunctiveQuery>();
		qs.add(q1);
		qs.add(q2);
		UnionOfConjunctiveQueries union = new UnionOfConjunctiveQueries(qs);
		
		String translated = translator.translate(union);
		
		// UNION is " UNION ALL " under BAG semantics and " UNION " under SET semantics, and it
		// appears only between the parts, never after the last one.
		String expected1 = translator.translate(q1) + SQLTranslator.UNION 
				+ translator.translate(q2);
		
		String expected2 = translator.translate(q2) + SQLTranslator.UNION 
				+ translator.translate(q1);
		
		// Either order of the two parts is accepted, because the union may list its queries in a
		// different order from the one they were added in.
		Assert.assertTrue("The translation is:\n" + translated +"\n and the expected result was either: (a)" 
					+ expected1 + "\n(b)" + expected2, translated.equals(expected1) || translated.equals(expected2));
	}
}
