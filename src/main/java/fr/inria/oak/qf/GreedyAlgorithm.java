/*
 * Searches for a cheap fragmentation of the query by greedy local search, starting from the
 * fragmentation with one fragment per atom. Candidate moves are kept in a pool held by the base
 * Algorithm class: each move taken from the pool is adopted as the new best if it is strictly
 * cheaper, and further moves are then generated from it. The best-cost trace (addProgress) and the
 * record of analysed fragmentations also live in the base class. A caller builds the object
 * through one of the constructors and then runs _run.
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
 * Class that represents a Greedy algorithm to search for an optimal fragmentation.
 * 
 *  
 * 
 */
public class GreedyAlgorithm extends Algorithm {

  /**
   * Constructor.
   */
  public GreedyAlgorithm(Connection conn, String encodedTriplesTableName,
      String statisticsTableNamePrefix, String statisticsTableNameSuffix, Reasoner reasoner,
      String name, ConjunctiveQuery query, Config config)
      throws ReasonerException {
    // Passes everything through to the base constructor; this subclass keeps no state of its own.
    super(conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix,
        reasoner, name, query, config);
  }

  /**
   * Constructor.
   */
  public GreedyAlgorithm(MinMaxSummary summary, Reasoner reasoner, String name,
      ConjunctiveQuery query, Config config)
      throws ReasonerException {
    // Variant that is built from a precomputed MinMaxSummary instead of a database connection and
    // table names.
    super(summary, reasoner, name, query, config);
  }

  @Override
  public FragmentationAlgorithm getAlgorithmName() {
    return FragmentationAlgorithm.GREEDY;
  }

  @Override
  public Fragmentation _run()
      throws InexistentFragmentException, CostFunctionException, InvalidQueryException,
      UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException,
      QueryConversionException, ImmutablePropertyException, ReasonerException {
    // The single-atom fragmentation is the starting point, and its cost is the first bound any
    // move has to beat.
    Fragmentation bestFragmentation = Fragmentation.createSingleAtomFragmentation(
        cardinalityEstimator, name, query, this.atoms);
    Double bestFragmentationCost = bestFragmentation.getCost();
    // Each progress entry pairs the elapsed milliseconds with the best cost so far, so the
    // starting cost is logged at time zero.
    addProgress(0L, bestFragmentationCost);
    addAnalysedFragmentation(bestFragmentation);
    Debugger
        .log("Initial (single atom) fragmentation: " + bestFragmentation.toStringWithCost());
    Debugger.log("Calculating initial fragmentation moves...");
    long start = System.currentTimeMillis();
    // Seeds the move pool from the starting fragmentation and hands the current best cost along to
    // the base class.
    addAdequateMoves(bestFragmentation, bestFragmentationCost);
    Debugger.log("Initial fragmentation moves calculation finished after "
        + Long.toString(System.currentTimeMillis() - start) + " ms. "
        + Integer.toString(possibleMovesCount()) + " moves added.");
    // The loop stops only when the pool is empty, so the search ends once addAdequateMoves stops
    // adding moves.
    while (havePossibleMoves()) {
      Move move = popMove();
      Debugger.log("Best fragmentation: " + bestFragmentation.toStringWithCost());
      Debugger.log("Moves: " + movesString());
      Debugger.log("Current move: " + move.toString());
      // The comparison is strict, so a move with equal cost does not replace the best and ties
      // keep the earlier fragmentation.
      if (move.newFragmentation.getCost() < bestFragmentationCost) {
        bestFragmentation = move.newFragmentation;
        bestFragmentationCost = move.newFragmentation.getCost();
        addProgress(System.currentTimeMillis() - start, bestFragmentationCost);
        Debugger.log("Best fragmentation updated to: " + bestFragmentation.toStringWithCost());
      }
      Debugger.log("Calculating current move moves...");
      long startForVerbose = System.currentTimeMillis();
      // New moves are generated from the move's fragmentation even when it did not improve on the
      // best, so the search can pass through costlier states. The bound passed here is the best
      // cost, which may have just been updated.
      int addedMoves = addAdequateMoves(move.newFragmentation, bestFragmentationCost);
      Debugger.log("Current move moves calculation finished after "
          + Long.toString(System.currentTimeMillis() - startForVerbose) + " ms. "
          + Integer.toString(addedMoves) + " moves added.");
    }
    // The final entry records the total elapsed time, so the trace ends at the finish even if the
    // last improvement came earlier.
    addProgress(System.currentTimeMillis() - start, bestFragmentationCost);
    return bestFragmentation;
  }

}
