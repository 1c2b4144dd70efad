/*
 * Checked exception wrapping another exception, kept in its own field and returned by
 * getOriginalException rather than getCause.
 */
package fr.inria.oak.qf;

public class CostFunctionException extends Exception {

  // Default Serial Version UID.
  private static final long serialVersionUID = 1L;
  
  private final Exception exception;
  
  public CostFunctionException(Exception e) {
    this.exception = e;
  }
  
  public Exception getOriginalException() {
    return this.exception;
  }
}
