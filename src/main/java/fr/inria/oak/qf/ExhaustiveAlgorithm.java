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
 * Implementation of a fragmentation algorithm that
 * exhaustively explores all fragmentations reachable
 * starting from a single atom query.
 *
 */
public class ExhaustiveAlgorithm extends Algorithm {

  @Override
  public FragmentationAlgorithm getAlgorithmName() {
    return FragmentationAlgorithm.EXHAUSTIVE;
  }

  public ExhaustiveAlgorithm(Connection atomEstimatorConn, 
        String encodedTriplesTableName,
        String statisticsTableNamePrefix, 
        String statisticsTableNameSuffix,
        Reasoner reasoner,
        String queryName,
        ConjunctiveQuery query,
        Config config) throws ReasonerException {
    
    super(atomEstimatorConn, encodedTriplesTableName, statisticsTableNamePrefix,
        statisticsTableNameSuffix, reasoner, queryName, query, config);
  }
  
  /**
   * Constructor which uses a summary which is already loaded in
   * memory.
   * 
   * @param summary
   *          Summary already loaded in memory.
   * @param reasoner
   *          RDFS reasoner.
   * @param queryName
   *          The name of the reformulation.
   * @param query
   *          The query to be fragmented.
   * @param config
   *          Application config properties.
   * @throws ReasonerException
   */
  public ExhaustiveAlgorithm(MinMaxSummary summary,
      Reasoner reasoner, String queryName, ConjunctiveQuery query, 
        Config config) throws ReasonerException {
    super(summary, reasoner, queryName, query, config);
  }

  /**
   * Calculates and returns the best fragmentation found
   * by exhaustive exploration.
   *
   * @return The best fragmentation for the current algorithm
   *         instance.
   * @throws InexistentFragmentException
   * @throws CostFunctionException
   * @throws InvalidQueryException
   * @throws ImmutablePropertyException 
   * @throws QueryConversionException 
   * @throws InexistentHeadTermException 
   * @throws QueryBodyCoverageException 
   * @throws UnsupportedSqlSyntaxException 
   * @throws ReasonerException 
   */
  @Override
  public Fragmentation _run() throws InexistentFragmentException,
    CostFunctionException, InvalidQueryException,
    UnsupportedSqlSyntaxException, QueryBodyCoverageException,
    InexistentHeadTermException, QueryConversionException,
    ImmutablePropertyException, ReasonerException {


    // Initiating the best fragmentation with a trivial (single
    // atom per fragment) fragmentation.
    Fragmentation bestFragmentation = Fragmentation
        .createSingleAtomFragmentation(
            this.cardinalityEstimator,
            this.name, 
            this.query, 
            this.atoms
            );
    
    // Costs are compared strictly below, so a move of equal cost never replaces the current best.
    Double bestFragmentationCost = bestFragmentation.getCost();

    // The first progress point is at time 0, recorded before the timer below starts.
    this.addProgress(0, bestFragmentationCost);

    this.addAnalysedFragmentation(bestFragmentation);

    Debugger.log("Initial (single atom) fragmentation: " + bestFragmentation.toStringWithCost());

    // The moves reachable from the initial fragmentation are
    // queued first; each explored move queues its own moves.

    Debugger.log("Calculating initial fragmentation moves...");

    // Start time, also used for progress tracking.
    long start = System.currentTimeMillis();

    // Get single fragment moves for all fragments.
    this.addAdequateMoves(bestFragmentation);
    
    Debugger.log("Initial fragmentation moves calculation finished after "
          + Long.toString(System.currentTimeMillis() - start)
          + " ms. " + Integer.toString(possibleMovesCount())
          + " moves added.");

    // Each move explored queues the moves of its own result, so the loop ends only when
    // addAdequateMoves stops adding new ones.
    while(this.havePossibleMoves()) {

      // Pick the next queued move.
      Move move = this.popMove();

      Debugger.log("Best fragmentation: " 
          + bestFragmentation.toStringWithCost());

      Debugger.log("Moves: " + movesString());

      Debugger.log("Current move: " + move.toString());

      // If the new generated fragmentation has a lower cost
      // than the best one so far, then it becomes the new
      // best fragmentation.
      if (move.newFragmentation.getCost() < bestFragmentationCost) {
        bestFragmentation = move.newFragmentation;
        bestFragmentationCost = move.newFragmentation.getCost();
        
        // Progress is recorded only when the best cost improves, with the time elapsed since the
        // initial moves began.
        this.addProgress(
            System.currentTimeMillis() - start, 
            bestFragmentationCost);

        Debugger.log("Best fragmentation updated to: "
            + bestFragmentation.toStringWithCost());
      }
      
      Debugger.log("Calculating current move moves...");
      
      long startForVerbose = System.currentTimeMillis();


      // Adds a single fragment move for all single fragments
      // in the given fragmentation.
      int addedMoves = this.addAdequateMoves(move.newFragmentation);
      
      Debugger.log("Current move moves calculation finished after "
          + Long.toString(System.currentTimeMillis() - startForVerbose)
          + " ms. " + Integer.toString(addedMoves) + " moves added.");
    }

    // Records the final progress.
    this.addProgress(System.currentTimeMillis() - start,
            bestFragmentationCost);

    return bestFragmentation;
  }
}
