package fr.inria.oak.qf;

/**
 * Class that represents an exception thrown when a required cost function is
 * missing.
 * 
 * 
 */
public class MissingCostFunctionException extends Exception {

  /** Serial version UID. */
  private static final long serialVersionUID = 1L;

}
