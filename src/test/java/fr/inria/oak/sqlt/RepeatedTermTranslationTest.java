/*
 * Translates a two-pattern conjunctive query to SQL with PostgresqlTranslator and searches the
 * generated text. It checks that a variable in both subject and object becomes an equality between
 * two columns of the same alias. It also checks that a constant repeated in one pattern is still
 * compared in its object position.
 */
package fr.inria.oak.sqlt;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * A term that occurs twice inside one pattern must constrain both of its positions.
 */
public class RepeatedTermTranslationTest {

	@Test
	public void testRepeatedVariableAndConstant() throws QueryConversionException {
		// triple($X, <http://a>, $X), triple($Y, <http://a>, <http://a>)
		TriplePattern t1 = new TriplePattern(new Variable("$X"), new Constant.URI("http://a"), new Variable("$X"));
		// Repeats the constant as property and object; the object position must get its own
		// comparison, not only the property one.
		TriplePattern t2 = new TriplePattern(new Variable("$Y"), new Constant.URI("http://a"), new Constant.URI("http://a"));
		List<Term> head = new ArrayList<Term>();
		head.add(new Variable("$X"));
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(t1);
		body.add(t2);
		String sql = new PostgresqlTranslator().translate("triples", new ConjunctiveQuery(head, body));

		// Column prefix of each pattern: relation prefix, pattern name and a dot, the form the
		// assertions below search for.
		String r1 = SQLTranslator.RELATION_PREFIX + t1.name + SQLTranslator.DOT;
		String r2 = SQLTranslator.RELATION_PREFIX + t2.name + SQLTranslator.DOT;
		// The subject column of the first pattern must be equated with its own object column.
		Assert.assertTrue(sql, sql.contains(r1 + TripleTermEnum.SUBJECT + SQLTranslator.EQUALS + r1 + TripleTermEnum.OBJECT));
		Assert.assertTrue(sql, sql.contains(r2 + TripleTermEnum.OBJECT + SQLTranslator.EQUALS + "'http://a'"));
	}
}
