/*
 * Baseline algorithm that returns the complete fragmentation, with all query atoms in one
 * fragment, without any search. Both constructors pass a null config to Algorithm, one over
 * database statistics tables and one over a MinMaxSummary.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.sql.Connection;

/**
 * Produce the complete fragmentation, with all the query atoms in a single fragment
 * ("Plain Reformulation").
 * 
 */
public class ReformulationAlgorithm extends Algorithm {
	
	public ReformulationAlgorithm(
			Connection conn,
			String encodedTriplesTableName,
			String statisticsTableNamePrefix,
			String statisticsTableNameSuffix,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query) throws ReasonerException {
		super(conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, null);
	}
	
	public ReformulationAlgorithm(
			MinMaxSummary summary,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query) throws ReasonerException {
		super(summary, reasoner, name, query, null);
	}

	@Override
	public FragmentationAlgorithm getAlgorithmName() {
		return FragmentationAlgorithm.REFORMULATION;
	}

	@Override
	public Fragmentation _run() throws IllegalStateException, CostFunctionException {
		// The fragmentation is built over the inherited estimator, query name, query and atoms, so
		// its cost is computed the same way as in the search algorithms.
		Fragmentation fragmentation = Fragmentation.createCompleteFragmentation(
			cardinalityEstimator, this.name, this.query, this.atoms);
		// Recorded as analysed, so the execution report counts exactly one explored fragmentation.
		addAnalysedFragmentation(fragmentation);
		
		return fragmentation;
	}
}
