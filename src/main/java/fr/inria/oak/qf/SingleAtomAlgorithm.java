/*
 * Baseline algorithm that returns the fragmentation with one fragment per query atom, without any
 * search. Both constructors pass a null config to Algorithm, one over database statistics tables
 * and one over a MinMaxSummary.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.sql.Connection;

/**
 * Produce the single atom fragmentation, with one fragment per query atom.
 *
 */
public class SingleAtomAlgorithm extends Algorithm {
	
	public SingleAtomAlgorithm(
			Connection conn,
			String encodedTriplesTableName,
			String statisticsTableNamePrefix,
			String statisticsTableNameSuffix,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query) throws ReasonerException {
		super(conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, null);
	}
	
	public SingleAtomAlgorithm(
			MinMaxSummary summary,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query) throws ReasonerException {
		super(summary, reasoner, name, query, null);
	}

	@Override
	public FragmentationAlgorithm getAlgorithmName() {
		return FragmentationAlgorithm.SINGLE_ATOM;
	}

	@Override
	public Fragmentation _run() throws IllegalStateException, CostFunctionException {
		// This is the same starting fragmentation that Sharp Greedy begins from, built over the
		// inherited estimator, query name, query and atoms.
		Fragmentation fragmentation = Fragmentation.createSingleAtomFragmentation(
			cardinalityEstimator, this.name, this.query, this.atoms);
		// Recorded as analysed, so the report shows a single explored fragmentation.
		addAnalysedFragmentation(fragmentation);

		return fragmentation;
	}
}
