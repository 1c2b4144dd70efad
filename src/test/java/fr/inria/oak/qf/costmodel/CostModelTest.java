package fr.inria.oak.qf.costmodel;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.parser.CQParser;
import fr.inria.oak.db.PostgresDataSource;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.qf.AlgorithmCache;
import fr.inria.oak.qf.AlgorithmFactory;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;
import fr.inria.oak.qf.Fragment;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.reformulator.reasoning.NaiveReasoner;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.DictionaryUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database with the
 * example triples. With an empty schema the only reformulation of a query is itself and, for an
 * atom with a variable property, that atom with rdf:type; with index1 0, index2 1 and the other
 * constants 0 a fragment costs the sum of its atoms' access cardinalities.
 */
public class CostModelTest {

	private static final String DATABASE = "rdftest_qfcost";
	private static final String EX = "http://example.org/";
	private static final String TYPE = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";

	@BeforeClass
	public static void createDatabase() throws Exception {
		// No RDFS schema is encoded here; Costed reasons with an empty one.
		ExampleDatabase.createEncoded(DATABASE);
		// The same constants as the cost computed in Costed, so the algorithm and the test cost
		// alike.
		AlgorithmCache.setCostFunction(new CostModel("test", 0F, 0F, 0F, 0F, 1F, false, false));
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * Along a chain from a constant, each atom is reached through the atoms before it and costs the
	 * estimated size of the chain up to it, also the last atom, joined in a later pass than the
	 * all-variable atom before it. Without a constant, the knows atom is scanned alone and the
	 * all-variable atom is then read through it, not scanned alone; its other reformulation, an
	 * rdf:type atom with a constant property, is scanned alone like the knows atom.
	 */
	@Test
	public void costsEachAtomThroughTheAtomsCostedBefore() throws Exception {
		Costed chain = new Costed("qf_cost_chain := <$X, $S> :- triple($X, " + TYPE + ", <" + EX
				+ "GraduateStudent>), triple($X, <" + EX + "advisor>, $P), triple($P, <" + EX + "knows>, $Q), "
				+ "triple($Q, $V, $R), triple($R, <" + EX + "knows>, $S);");
		// For atoms a, b, c this sums est(a) + est(a,b) + est(a,b,c), over every reformulation.
		double expected = 0;
		for (List<TriplePattern> atoms : chain.reformulations) {
			for (int i = 1; i <= atoms.size(); i++) {
				expected += chain.estimation(atoms.subList(0, i));
			}
		}
		assertEquals(expected, chain.cost, 1e-9);

		Costed variables = new Costed("qf_cost_variables := <$X, $Z> :- triple($X, <" + EX + "knows>, $Y), "
				+ "triple($Y, $P, $Z);");
		expected = 0;
		for (List<TriplePattern> atoms : variables.reformulations) {
			// The first atom, knows, is scanned alone.
			expected += variables.estimation(atoms.subList(0, 1));
			// A variable-property atom is read through the knows atom, costing the estimate of
			// both; the rdf:type reformulation has a constant property and costs its own atom
			// alone.
			expected += atoms.get(1).property.isVariable() ? variables.estimation(atoms)
					: variables.estimation(atoms.subList(1, 2));
		}
		// The query itself and its rdf:type reformulation.
		assertEquals(2, variables.reformulations.size());
		assertEquals(expected, variables.cost, 1e-9);
	}

	/**
	 * The cost of the single fragment of a query, its reformulations and their estimator.
	 */
	private static class Costed {
		final double cost;
		final List<List<TriplePattern>> reformulations = new ArrayList<List<TriplePattern>>();
		final CardinalityEstimatorWrapper estimator;

		Costed(String text) throws Exception {
			Map<String, ConjunctiveQuery> parsed = new CQParser(new StringReader(text)).parse();
			String name = parsed.keySet().iterator().next();
			Set<String> constants = ConjunctiveQueryUtils.getConstants(parsed.get(name));
			// rdf:type must be in the dictionary as well: the reasoner below takes its key.
			constants.add(URI.RDF_TYPE);
			Dictionary dictionary = DictionaryUtils.createMemoryDictionary(DatabaseHandlerFactory.createDatabaseHandler(
					new PostgresDataSource("127.0.0.1", 5432, DATABASE, "postgres", ""), "dictionary"), 1000, constants);
			// A schema with no statements, so reformulation adds only the rdf:type variant.
			Schema emptySchema = new Schema(new StringReader(
					"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>"));
			ConjunctiveQuery query = ConjunctiveQueryUtils.encode(parsed.get(name), dictionary);

			// REFORMULATION puts all atoms in one fragment, whose cost is the query's.
			Fragmentation fragmentation = AlgorithmFactory.createAlgorithm(FragmentationAlgorithm.REFORMULATION,
					ExampleDatabase.connect(DATABASE), "encoded_triples", "encoded_", "_stats",
					new NaiveReasoner(emptySchema, dictionary.getKey(URI.RDF_TYPE).toString()), name, query, null)
					.run();
			Fragment fragment = fragmentation.getFragments().iterator().next();
			fragment.setQuery(fragmentation);
			cost = new CostModel("test", 0F, 0F, 0F, 0F, 1F, false, false).getCost(fragment, fragmentation);
			// Estimations below come from the fragment's own estimator, the one the cost was
			// computed with.
			estimator = fragment.getCardinalityEstimator();
			for (ConjunctiveQuery reformulation : estimator.getReformulator()
					.reformulate(fragment.getQueryName(), fragment.getQuery(fragmentation)).getConjunctiveQueries()) {
				// Copied into lists so that prefixes can be taken with subList in atom order.
				reformulations.add(new ArrayList<TriplePattern>(reformulation.getTriplePatterns()));
			}
		}

		double estimation(List<TriplePattern> atoms) {
			// The head is empty: an estimation depends only on the atoms.
			return estimator.estimation(new ConjunctiveQuery(new HashSet<Term>(), atoms));
		}
	}
}
