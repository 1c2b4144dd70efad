package fr.inria.oak.qf;

import com.beust.jcommander.Parameter;

/**
 * Class storing parameters required to run QF Application.
 * 
 *  
 * 
 */
public class Parameters extends fr.inria.oak.utils.Parameters {

  /** Fragmentation algorithm to be applied. */
  @Parameter(
      names = { "-a", "-algorithm" },
      required = true,
      validateWith = ExistentAlgorithmValidator.class,
      description = "Fragmentation algorithm"
      )
  private String algorithm;

  /** Query name. */
  @Parameter(
      names = { "-q", "-query" },
      required = true,
      description = "Query name"
      )
  private String query;

  /**
   * Returns fragmentation algorithm to be applied.
   * 
   * @return fragmentation algorithm to be applied
   */
  public final FragmentationAlgorithm getAlgorithm() {
    // Throws IllegalArgumentException when the string is not an exact enum constant name.
    return FragmentationAlgorithm.valueOf(this.algorithm);
  }

  /**
   * Sets fragmentation algorithm to be applied.
   * 
   * @param algorithm
   *          fragmentation algorithm to be applied.
   */
  public final void setAlgorithm(String algorithm) {
    // No validation here, unlike command-line input, so an invalid name is only detected when
    // getAlgorithm is called.
    this.algorithm = algorithm;
  }

  /**
   * Returns query name.
   * 
   * @return query name
   */
  public final String getQueryName() {
    return query;
  }

  /**
   * Sets query name.
   * 
   * @param query
   *          query name
   */
  public final void setQueryName(String query) {
    this.query = query;
  }

}
