package fr.inria.oak.estimator;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.rdfencoder.ExampleDatabase;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Estimates on the example data. Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password);
 * uses its own database.
 */
public class Method2EstimatorTest {

	private static final String DATABASE = "rdftest_load_estimator";
	private static ExampleSummary example;

	@BeforeClass
	public static void createDatabase() throws Exception {
		example = new ExampleSummary(DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * Returns one estimate per query, in the order the queries are written.
	 */
	private static double[] estimate(String queries) throws Exception {
		Map<String, ConjunctiveQuery> encoded = example.encode(queries);
		// The summary is built from exactly the queries being estimated.
		Method2Estimator estimator = new Method2Estimator(example.summary(encoded));
		double[] estimates = new double[encoded.size()];
		int i = 0;
		for (ConjunctiveQuery q : encoded.values()) {
			estimates[i++] = estimator.estimation(q);
		}
		return estimates;
	}

	/**
	 * One pattern: SummaryEstimator's cardinality for each place of the constants is the count of
	 * matching triples.
	 */
	@Test
	public void singlePatternIsTheCountOfItsTriples() throws Exception {
		double[] estimates = estimate(
				"all := <$S> :- triple($S, $P, $O);"
				+ "s := <$P> :- triple(<ex:alice>, $P, $O);"
				+ "p := <$S> :- triple($S, <ex:advisor>, $O);"
				+ "o := <$S> :- triple($S, $P, <ex:db101>);"
				+ "sp := <$O> :- triple(<ex:eve>, <ex:takesCourse>, $O);"
				+ "so := <$P> :- triple(<ex:alice>, $P, <ex:bob>);"
				+ "po := <$S> :- triple($S, " + ExampleSummary.TYPE + ", <ex:GraduateStudent>);");
		// 32 is the whole dataset. The other values are the triple counts for each placement of
		// the constants.
		assertEquals("[32.0, 6.0, 4.0, 3.0, 2.0, 1.0, 2.0]", java.util.Arrays.toString(estimates));
	}

	/**
	 * The advisors (carol, dave) are exactly the teachers: both join sides span the same keys, so
	 * 2 distinct values * (4 * 4) / (2 * 2) = 8, the true answer count.
	 */
	@Test
	public void joinOnTheSameValuesMultipliesOverTheDistinctValues() throws Exception {
		double[] estimates = estimate("q := <$S, $C> :- triple($S, <ex:advisor>, $P), triple($P, <ex:teaches>, $C);");
		// A delta of 0 requires the estimate to be exact, not just close.
		assertEquals(8, estimates[0], 0);
	}

	/**
	 * alice's advisor is carol and ai502 is taught by dave: the join ranges [carol, carol] and
	 * [dave, dave] do not meet, so nothing joins.
	 */
	@Test
	public void joinOfDisjointRangesIsEmpty() throws Exception {
		double[] estimates = estimate("q := <$P> :- triple(<ex:alice>, <ex:advisor>, $P), triple($P, <ex:teaches>, <ex:ai502>);");
		assertEquals(0, estimates[0], 0);
	}
}
