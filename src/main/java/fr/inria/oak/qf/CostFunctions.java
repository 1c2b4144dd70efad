package fr.inria.oak.qf;

/**
 * Enumeration containing all conjunctive fragments cost estimation
 * methods supported by this solution.
 *
 */
public enum CostFunctions {
  /*
   * A cost model based on configured constants.
   */
  COST_MODEL,
  /*
   * A cost function that uses PostgreSQL to calculate a
   * fragment's cost.
   */
  POSTGRESQL
}
