/*
 * Runs the Sharp Greedy search and then compares its result with the complete single-fragment
 * fragmentation, returning the cheaper of the two. The extra candidate is costed and counted only
 * when the greedy search has not already analysed it.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.Debugger;

import java.sql.Connection;

/**
 * "Sharp Greedy" fragmentation algorithm implementation class with "Plain Reformulation" fragment check.
 * <p>
 * Runs {@link SharpGreedyAlgorithm}, then checks its selected fragmentation
 * against the single-fragment fragmentation ("Plain Reformulation").
 * <p>
 * Chosen fragmentation (and cost) is set to the minimum of the two.
 * 
 */
public class SharpGreedyWithPlainReformulationFragmentationCheckAlgorithm extends SharpGreedyAlgorithm {
	
	public SharpGreedyWithPlainReformulationFragmentationCheckAlgorithm(
			Connection conn,
			String encodedTriplesTableName,
			String statisticsTableNamePrefix,
			String statisticsTableNameSuffix,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query,
			Config config) throws ReasonerException {
		super(conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, config);
	}
	
	public SharpGreedyWithPlainReformulationFragmentationCheckAlgorithm(
			MinMaxSummary summary,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query,
			Config config) throws ReasonerException {
		super(summary, reasoner, name, query, config);
	}
	
	@Override
	public FragmentationAlgorithm getAlgorithmName() {
		return FragmentationAlgorithm.SHARP_GREEDY_WITH_CHECK;
	}
	
	@Override
	public Fragmentation _run() throws InexistentFragmentException, CostFunctionException, InvalidQueryException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException {
		// Taken before the greedy run, so the progress time of a late improvement includes the
		// whole greedy search.
		long start = System.currentTimeMillis();
		
		Fragmentation bestFragmentation = super._run();
		
		Fragmentation singleFragmentFragmentation = Fragmentation.createCompleteFragmentation(
				this.cardinalityEstimator, this.name, this.query, this.atoms);
		// If the greedy search already analysed this fragmentation, its cost was already weighed
		// against the greedy best, so the check is skipped and the greedy result stands.
		if (!hadAnalyseFragmentation(singleFragmentFragmentation)) { // If fragmentation already analysed, do not re-analyse!
			addAnalysedFragmentation(singleFragmentFragmentation);
			double singleFragmentFragmentationCost = singleFragmentFragmentation.getCost();
			
			// A strict comparison: on a tie the greedy result is kept. For example, greedy cost
			// 120 and complete cost 100 selects the complete fragmentation and adds a progress
			// point at cost 100.
			if (singleFragmentFragmentationCost < bestFragmentation.getCost()) {
				bestFragmentation = singleFragmentFragmentation;
				addProgress((System.currentTimeMillis() - start), singleFragmentFragmentationCost);
				Debugger.log("Best fragmentation updated to: " + bestFragmentation.toStringWithCost());
			}
		}
		
		return bestFragmentation;
	}
}
