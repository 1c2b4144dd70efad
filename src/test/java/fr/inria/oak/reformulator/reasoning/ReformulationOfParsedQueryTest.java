package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.NamedConjunctiveQuery;

import java.io.FileReader;

import org.junit.Assert;
import org.junit.Test;

/**
 * A query read from a queries file is reformulated under an RDFS schema by both reasoners to the
 * same union.
 */
public class ReformulationOfParsedQueryTest {

	@Test
	public void testReasonersAgreeOnParsedQuery() throws Exception {
		// getQuery takes a file path and a query name, and "graduates" must be one of the names in
		// two_queries.queries.
		NamedConjunctiveQuery named = ConjunctiveQueryUtils.getQuery(
				getClass().getResource("/two_queries.queries").getFile(), "graduates");
		Schema schema = new Schema(new FileReader(getClass().getResource("/valid_format.rdf").getFile()));

		// Both reasoners get the same Schema instance, so any difference comes from the reasoner
		// alone.
		UnionOfConjunctiveQueries naive = new NaiveReasoner(schema).reformulate(named.query);
		UnionOfConjunctiveQueries concurrent = new ConcurrentReasoner(2, schema).reformulate(named.query);

		// Person: itself, Employee and the domain of both properties; degreeFrom: itself and
		// doctoralDegreeFrom; the literal's atom has no reformulation.
		Assert.assertEquals(8, naive.size());
		// Equal sizes together with the containment check below show that the unions match, as
		// long as no two naive queries share a signature.
		Assert.assertEquals(naive.size(), concurrent.size());
		// Fresh variables are numbered by one global counter, so the unions are compared up to
		// variable names.
		SignedConjunctiveQueriesSet signatures = new SignedConjunctiveQueriesSet();
		signatures.addAll(naive.getConjunctiveQueries());
		for (ConjunctiveQuery query : concurrent.getConjunctiveQueries()) {
			Assert.assertTrue(query.toString(), signatures.contains(query));
		}
	}
}
