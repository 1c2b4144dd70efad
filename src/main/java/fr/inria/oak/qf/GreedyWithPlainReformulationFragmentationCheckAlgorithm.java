/*
 * Runs the inherited greedy search and then weighs one extra candidate, the complete fragmentation
 * of the query atoms, keeping it only if it is strictly cheaper than the greedy result. That
 * candidate is costed only when the greedy run has not already analysed it, and it is marked as
 * analysed before its cost is computed. A progress entry is added only when the candidate wins.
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
 * Class that represents a Greedy algorithm (with a final check of the plain
 * reformulation fragmentation) to search for an optimal fragmentation.
 * 
 *  
 * 
 */
public class GreedyWithPlainReformulationFragmentationCheckAlgorithm extends GreedyAlgorithm {

  /**
   * Constructor.
   */
  public GreedyWithPlainReformulationFragmentationCheckAlgorithm(
      Connection conn,
      String encodedTriplesTableName,
      String statisticsTableNamePrefix,
      String statisticsTableNameSuffix,
      Reasoner reasoner,
      String name,
      ConjunctiveQuery query,
      Config config
      )
      throws ReasonerException {
    // Pure pass-through; all setup happens in the Algorithm base class.
    super(
        conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner,
        name, query, config
        );
  }

  /**
   * Constructor.
   */
  public GreedyWithPlainReformulationFragmentationCheckAlgorithm(MinMaxSummary summary, Reasoner reasoner,
      String name, ConjunctiveQuery query, Config config)
      throws ReasonerException {
    // Summary-based variant, passed straight to the parent.
    super(summary, reasoner, name, query, config);
  }

  @Override
  public FragmentationAlgorithm getAlgorithmName() {
    return FragmentationAlgorithm.GREEDY_WITH_CHECK;
  }

  @Override
  public Fragmentation _run()
      throws InexistentFragmentException, CostFunctionException, InvalidQueryException,
      UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException,
      QueryConversionException, ImmutablePropertyException, ReasonerException {
    // This timer starts before the greedy search, so any progress entry added by the final check
    // counts the whole greedy run in its elapsed time.
    long start = System.currentTimeMillis();
    Fragmentation bestFragmentation = super._run();
    // Built from the same estimator, name, query and atoms as the greedy start, so the two results
    // are costed on the same basis.
    Fragmentation singleFragmentFragmentation = Fragmentation
        .createCompleteFragmentation(
            cardinalityEstimator, name, query, this.atoms);
    // When the greedy run already analysed this fragmentation, it is treated as already considered
    // and skipped.
    if (!hadAnalyseFragmentation(singleFragmentFragmentation)) {
      addAnalysedFragmentation(singleFragmentFragmentation);
      double singleFragmentFragmentationCost = singleFragmentFragmentation.getCost();
      // The comparison is strict here too, so on a tie the greedy result is kept.
      if (singleFragmentFragmentationCost < bestFragmentation.getCost()) {
        bestFragmentation = singleFragmentFragmentation;
        // Appends a new best-cost entry after the greedy trace, with elapsed time measured from
        // this method's own start.
        addProgress(
            System.currentTimeMillis() - start,
            singleFragmentFragmentationCost
            );
        Debugger
            .log("Best fragmentation updated to: " + bestFragmentation.toStringWithCost());
      }
    }
    return bestFragmentation;
  }

}
