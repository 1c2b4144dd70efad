package fr.inria.oak.qf;

/**
 * CostFunction defines a contract which a method must fulfill to be
 * used as a method of estimating fragmented queries costs.
 *
 */
public interface CostFunction {

  /**
   * The name identifying the cost function.
   *
   * @return The cost function name.
   */
  public CostFunctions getCostFunctionName();

  /**
   * The cost estimation method itself. Calculates the given input
   * fragmentation's estimated cost.
   *
   * @param fragmentation
   *          The fragmentation object.
   * @return The estimated cost.
   * @throws CostFunctionException
   */
  public Double getCost(Fragmentation fragmentation) throws CostFunctionException;

  /**
   * The cost estimation method itself. Calculates the given input
   * fragment cost.
   *
   * @param fragment
   *          The fragment object.
   * @param fragmentation
   *          The fragmentation to which the fragment belongs to.
   * @return The estimated cost.
   * @throws CostFunctionException
   */
  public Double getCost(Fragment fragment, Fragmentation fragmentation) throws CostFunctionException;
}
