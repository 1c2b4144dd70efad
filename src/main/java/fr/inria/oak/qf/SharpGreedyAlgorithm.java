/*
 * Greedy search over fragmentations that starts from one fragment per atom. addAdequateMoves fills
 * a store of candidate moves for a fragmentation, and popMove takes the cheapest of them. Each
 * accepted move becomes the new best and contributes its own moves. The search ends when the
 * cheapest move costs more than the best or no moves remain. Progress points (elapsed ms, cost)
 * are recorded at time 0, at each improvement and at exit.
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
 * "Sharp Greedy" fragmentation algorithm implementation class.
 * 
 */
public class SharpGreedyAlgorithm extends Algorithm {
	
	public SharpGreedyAlgorithm(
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
	
	public SharpGreedyAlgorithm(
			MinMaxSummary summary,
			Reasoner reasoner,
			String name,
			ConjunctiveQuery query,
			Config config) throws ReasonerException {
		super(summary, reasoner, name, query, config);
	}
	
	@Override
	public FragmentationAlgorithm getAlgorithmName() {
		return FragmentationAlgorithm.SHARP_GREEDY;
	}
	
	@Override
	public Fragmentation _run() throws InexistentFragmentException, CostFunctionException, InvalidQueryException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException {
		Fragmentation bestFragmentation = Fragmentation.createSingleAtomFragmentation(
				this.cardinalityEstimator, this.name, this.query, this.atoms);
		
		// Kept as a Double; the later comparisons unbox it.
		Double bestFragmentationCost = bestFragmentation.getCost();
		addProgress(0, bestFragmentationCost);
		addAnalysedFragmentation(bestFragmentation);
		Debugger.log("Initial (single atom) fragmentation: " + bestFragmentation.toStringWithCost());
		
		Debugger.log("Calculating initial fragmentation moves...");
		// Timing starts after the initial cost is known, so progress times measure the move search
		// only, with the initial point fixed at 0.
		long start = System.currentTimeMillis();
		// The current best cost is passed along with the fragmentation to addAdequateMoves.
		addAdequateMoves(bestFragmentation, bestFragmentationCost);
		Debugger.log("Initial fragmentation moves calculation finished after " + Long.toString((System.currentTimeMillis() - start)) + " ms. " + Integer.toString(possibleMovesCount()) + " moves added.");
		
		while (havePossibleMoves()) {
			
			Move move = popMove();
			
			Debugger.log("Best fragmentation: " + bestFragmentation.toStringWithCost());
			Debugger.log("Moves: " + movesString());
			Debugger.log("Current move: " + move.toString());
			
			// A Possible Move has the minimum cost among all stored moves.
			// If the moved (best) fragmentation is not better than the current
			// best solution, the previous one was better as well. And that means
			// that it was the overall minimum and we can return it.
			if (move.newFragmentation.getCost() > bestFragmentationCost) {
				break;
			}
			
			// Only a strictly higher cost stops the search, so a move of equal cost is accepted.
			// For example, with a best of 50 a popped move of 50 replaces it and expansion
			// continues.
			bestFragmentation = move.newFragmentation;
			bestFragmentationCost = move.newFragmentation.getCost();
			addProgress((System.currentTimeMillis() - start), bestFragmentationCost);
			Debugger.log("Best fragmentation updated to: " + bestFragmentation.toStringWithCost());
			
			Debugger.log("Calculating current move moves...");
			long startForVerbose = System.currentTimeMillis();
			// Moves are generated from the newly accepted fragmentation against its cost, and are
			// added to those already stored.
			int addedMoves = addAdequateMoves(move.newFragmentation, bestFragmentationCost);
			Debugger.log("Current move moves calculation finished after " + Long.toString((System.currentTimeMillis() - startForVerbose)) + " ms. " + Integer.toString(addedMoves) + " moves added.");
		}
		// A final point is recorded even when no improvement happened, so the progression always
		// ends at the search's finish time.
		addProgress((System.currentTimeMillis() - start), bestFragmentationCost);
		return bestFragmentation;
	}
}
